package net.privomex.kaisengrades;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import host.Launcher;
import host.client.ClientMain;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import net.privomex.kaisengrades.network.KaisenNetwork;

/** A launcher with its world in a test folder: run commands, read screens, send packets as a player. */
public final class KaisenWorld implements AutoCloseable {
    public final Launcher launcher;

    public KaisenWorld(Path dir) {
        // Launcher output goes to an in-memory stream nobody reads, so tests print nothing and
        // read results only from what run() returns.
        this.launcher = new Launcher(dir.resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
    }

    /** Runs each line as a launcher command; returns what the last one printed. */
    public String run(String... lines) {
        // With no lines this returns the empty string; every line runs, but only the last one's
        // output is kept.
        String out = "";
        for (String line : lines) out = launcher.run(line);
        return out;
    }

    /** What the active player's client drew, folded to plain latin letters. */
    public String screen() {
        return ClientMain.fold(launcher.run("screen"));
    }

    /** Sends a mod packet to the server as if NAME's client had sent it (encoded and decoded for real). */
    public void send(String name, Object message) {
        ServerPlayer player = launcher.player(name);
        // The static toServer hook is rebound on every call so the decoded packet arrives as
        // NAME's; it stays bound to NAME until the next send.
        SimpleChannel.toServer = bytes -> KaisengradesuiMod.PACKET_HANDLER.receive(bytes, player);
        KaisenNetwork.sendToServer(message);
        // One tick follows each packet, so callers check state only after the server has ticked.
        launcher.run("tick");
    }

    @Override
    public void close() {
        launcher.stop();
    }
}
