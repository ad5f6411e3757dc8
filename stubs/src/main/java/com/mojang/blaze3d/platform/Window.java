// Stand-in for blaze3d's Window (a fixed 1920x1080 framebuffer), for running the mod without the game.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int framebufferWidth = 1920, framebufferHeight = 1080;
    private double guiScale = 1;
    private int guiScaledWidth = framebufferWidth, guiScaledHeight = framebufferHeight;

    /** Largest scale up to the requested one (0 = as large as fits) keeping at least 320x240 GUI pixels. */
    public int m_85385_(int guiScale, boolean forceUnicode) {
        int i = 1;
        while (i != guiScale && i < framebufferWidth && i < framebufferHeight
                && framebufferWidth / (i + 1) >= 320 && framebufferHeight / (i + 1) >= 240) i++;
        if (forceUnicode && i % 2 != 0) i++;
        return i;
    }

    public void m_85378_(double scale) {
        guiScale = scale;
        int w = (int) (framebufferWidth / scale), h = (int) (framebufferHeight / scale);
        guiScaledWidth = framebufferWidth / scale > w ? w + 1 : w;
        guiScaledHeight = framebufferHeight / scale > h ? h + 1 : h;
    }

    public int m_85441_() { return framebufferWidth; }

    public int m_85442_() { return framebufferHeight; }

    public double m_85449_() { return guiScale; }

    public int m_85445_() { return guiScaledWidth; }

    public int m_85446_() { return guiScaledHeight; }
}
