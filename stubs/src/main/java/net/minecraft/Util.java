// Stand-in for Minecraft's Util (host API), for running the mod without the game.
package net.minecraft;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class Util {
    /** Runs background work on the caller's thread, so runs stay deterministic. */
    private static final ExecutorService BACKGROUND = new AbstractExecutorService() {
        public void execute(Runnable r) { r.run(); }
        public void shutdown() {}
        public List<Runnable> shutdownNow() { return List.of(); }
        public boolean isShutdown() { return false; }
        public boolean isTerminated() { return false; }
        public boolean awaitTermination(long t, TimeUnit u) { return true; }
    };

    private Util() {}

    /** getMillis: the launcher's clock. */
    public static long m_137550_() { return host.Clock.now(); }

    /** backgroundExecutor */
    public static ExecutorService m_183991_() { return BACKGROUND; }
}
