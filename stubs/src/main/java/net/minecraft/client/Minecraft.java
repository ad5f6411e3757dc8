// Stand-in for Minecraft's client (one per player, per class loader), for running the mod without the game.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final File f_91069_;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory) {
        instance = this;
        f_91069_ = gameDirectory;
        window.m_85378_(window.m_85385_(f_91066_.m_231928_().m_231551_(), m_91390_()));
    }

    public static Minecraft m_91087_() { return instance; }

    /** Opens a screen (null closes it): the old one is told it was removed, the new one is laid out for the window. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() { return window; }

    public boolean m_91390_() { return false; }

    /** Applies the GUI scale option to the window and lays the open screen out again. */
    public void m_5741_() {
        window.m_85378_(window.m_85385_(f_91066_.m_231928_().m_231551_(), m_91390_()));
        if (f_91080_ != null) f_91080_.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }

    public SoundManager m_91106_() { return soundManager; }

    public TextureManager m_91097_() { return textureManager; }

    /** Offline: profiles stay as they are (no session server to fill their textures). */
    public MinecraftSessionService m_91108_() { return (profile, requireSecure) -> profile; }

    public SkinManager m_91109_() { return skinManager; }

    /** Queues work for the client thread; it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** One client tick: queued work, the Forge tick events around the sound tick. */
    public void m_91398_() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        soundManager.m_120389_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
