// One player's game client (its own class loader) as the launcher drives it, for running the mod without the game.
package host.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import host.ClientHost;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import net.privomex.kaisengrades.KaisengradesuiMod;
import net.privomex.kaisengrades.grades.KaisenText;

public final class ClientMain implements ClientHost {
    private static final String LATIN = "abcdefghijklmnopqrstuvwxyz";
    private static final Map<String, Integer> KEYS = Map.of("enter", 257, "escape", 256, "backspace", 259);

    private Minecraft mc;
    private double mouseX = -1, mouseY = -1;
    private BufferedImage frame;
    private List<GuiGraphics.Text> drawn = List.of();
    /** Packets and ticks leave the frame stale; it is drawn when next read, not once per tick. */
    private boolean stale;

    @Override
    public void start(String name, UUID uuid, Path gameDir, Consumer<byte[]> toServer) {
        System.setProperty("java.awt.headless", "true");
        SimpleChannel.toServer = toServer;
        mc = new Minecraft(gameDir.toFile());
        FMLLoader.load(Dist.CLIENT);
        GameProfile profile = new GameProfile(uuid, name);
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, profile, new ClientPacketListener(profile));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        render();
    }

    @Override
    public void receive(byte[] packet) {
        if (packet.length == 0) mc.m_91152_(null); // the server closed the player's container
        else KaisengradesuiMod.PACKET_HANDLER.receive(packet, null);
        stale = true;
    }

    @Override
    public void tick() {
        mc.m_91398_();
        stale = true;
    }

    /** K goes to the open screen, or with none open clicks the key mappings bound to it; then a client tick runs. */
    @Override
    public String key() {
        // 75 is GLFW's key code for K, in the same code space as the entries in KEYS.
        if (mc.f_91080_ != null) mc.f_91080_.m_7933_(75, 0, 0);
        else KeyMapping.m_90835_(75);
        tick();
        return "key K -> " + name(mc.f_91080_);
    }

    @Override
    public String click(String label) {
        Screen s = mc.f_91080_;
        if (s == null) return "error: no screen open";
        String want = fold(label);
        AbstractWidget hit = null;
        // Exact matches are searched in a full pass before partial ones, so with widgets "Go back"
        // then "Go", clicking "go" picks "Go" although "Go back" comes first.
        for (AbstractWidget w : s.m_6702_()) if (hit == null && fold(w.m_6035_().getString()).equals(want)) hit = w;
        for (AbstractWidget w : s.m_6702_()) if (hit == null && fold(w.m_6035_().getString()).contains(want)) hit = w;
        if (hit == null) return "error: no widget labelled \"" + label + "\" on " + name(s);
        String what = "[" + hit.m_6035_().getString() + "]" + (hit.f_93623_ ? "" : " (inactive)");
        clickAt(hit.m_252754_() + hit.m_5711_() / 2.0, hit.m_252907_() + hit.m_93694_() / 2.0);
        return "clicked " + what + " -> " + name(mc.f_91080_);
    }

    @Override
    public String clickAt(double x, double y) {
        Screen s = mc.f_91080_;
        if (s == null) return "error: no screen open";
        mouseX = x;
        mouseY = y;
        boolean taken = s.m_6375_(x, y, 0);
        render();
        return (taken ? "clicked " : "nothing to click at ") + (int) x + "," + (int) y + " -> " + name(mc.f_91080_);
    }

    @Override
    public String type(String text) {
        if (mc.f_91080_ == null) return "error: no screen open";
        int taken = 0;
        for (char c : text.toCharArray()) if (mc.f_91080_ != null && mc.f_91080_.m_5534_(c, 0)) taken++;
        render();
        return "typed " + taken + "/" + text.length() + " chars -> " + name(mc.f_91080_);
    }

    @Override
    public String press(String key) {
        Integer code = KEYS.get(key.trim().toLowerCase(Locale.ROOT));
        if (code == null) return "error: unknown key \"" + key + "\" (enter, escape, backspace)";
        if (mc.f_91080_ == null) return "error: no screen open";
        boolean taken = mc.f_91080_.m_7933_(code, 0, 0);
        render();
        return "pressed " + key.trim() + (taken ? "" : " (ignored)") + " -> " + name(mc.f_91080_);
    }

    @Override
    public String scroll(double x, double y, double amount) {
        if (mc.f_91080_ == null) return "error: no screen open";
        mouseX = x;
        mouseY = y;
        boolean taken = mc.f_91080_.m_6050_(x, y, amount);
        render();
        return "scrolled " + amount + (taken ? "" : " (ignored)") + " -> " + name(mc.f_91080_);
    }

    @Override
    public String screen() {
        if (stale) render();
        Screen s = mc.f_91080_;
        StringBuilder b = new StringBuilder("screen: ").append(name(s));
        for (GuiGraphics.Text t : drawn) b.append('\n').append(t.text()).append(" @").append(t.x()).append(',').append(t.y());
        if (s != null)
            for (AbstractWidget w : s.m_6702_())
                b.append("\n[").append(w.m_6035_().getString()).append("] ").append(w.m_252754_()).append(',').append(w.m_252907_())
                        .append(' ').append(w.m_5711_()).append('x').append(w.m_93694_()).append(w.f_93623_ ? " active" : " inactive");
        List<SoundInstance> playing = mc.m_91106_().playing();
        if (!playing.isEmpty())
            b.append("\nplaying: ").append(String.join(", ", playing.stream().map(p -> p.m_7904_().toString()).toList()));
        return b.toString();
    }

    @Override
    public void shot(Path png) {
        render();
        try {
            if (png.getParent() != null) Files.createDirectories(png.getParent());
            ImageIO.write(frame, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void guiScale(int scale) {
        mc.f_91066_.m_231928_().m_231514_(scale);
        mc.m_5741_();
        render();
    }

    @Override
    public void stop() {
        mc.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        SimpleChannel.toServer = null;
    }

    /** One frame: the world (sky placeholder), the HUD overlays, then the open screen on top. */
    private void render() {
        Window w = mc.m_91268_();
        BufferedImage img = new BufferedImage(w.m_85441_(), w.m_85442_(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(img, w.m_85449_());
        g.m_280509_(0, 0, w.m_85445_(), w.m_85446_(), mc.f_91073_ != null ? 0xFF78A7FF : 0xFF000000);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, 0);
        frame = img;
        drawn = g.drawn();
        stale = false;
    }

    private static String name(Screen s) { return s == null ? "none" : s.getClass().getSimpleName(); }

    /** Lower case, small-caps letters read as the latin ones, trimmed: how labels (and the tests' screen dumps) are matched. */
    public static String fold(String s) {
        String caps = KaisenText.smallCaps(LATIN);
        StringBuilder b = new StringBuilder();
        for (char c : s.trim().toLowerCase(Locale.ROOT).toCharArray()) {
            // A small-caps letter at index i of caps maps back to LATIN.charAt(i); any other char
            // is kept as lowercased.
            int i = caps.indexOf(c);
            b.append(i >= 0 ? LATIN.charAt(i) : c);
        }
        return b.toString();
    }
}
