// Stand-in for Minecraft's KeyMapping, for running the mod without the game.
package net.minecraft.client;

public class KeyMapping {
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this.key = keyCode; }

    /** One press of the key: every registered mapping bound to it counts a click. */
    public static void m_90835_(int keyCode) {
        for (KeyMapping k : Minecraft.m_91087_().f_91066_.f_92059_)
            if (k.key == keyCode) k.clickCount++;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
