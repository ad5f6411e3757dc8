// Stand-in for Minecraft's Util (host API), for running the mod without the game.
package net.minecraft;

import java.util.concurrent.Executor;

public final class Util {
    private Util() {}

    /** getMillis: the launcher's clock. */
    public static long m_137550_() { return host.Clock.now(); }

    /** backgroundExecutor: runs the work on the caller's thread, so runs stay deterministic */
    public static Executor m_183991_() { return Runnable::run; }
}
