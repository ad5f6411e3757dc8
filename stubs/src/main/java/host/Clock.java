// Launcher clock shared by every class loader (stand-in time source), for running the mod without the game.
package host;

public final class Clock {
    private static long now = System.currentTimeMillis();

    public static long now() { return now; }

    public static void advance(long ms) { now += ms; }
}
