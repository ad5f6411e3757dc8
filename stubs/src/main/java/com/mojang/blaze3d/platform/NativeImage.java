// Stand-in for blaze3d's NativeImage (an RGBA pixel buffer on java.awt), for running the mod without the game.
package com.mojang.blaze3d.platform;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final BufferedImage pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Decodes an image file (PNG, JPEG, GIF, BMP). */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage src = ImageIO.read(in);
        if (src == null) throw new IOException("Could not load image: unknown format");
        NativeImage img = new NativeImage(src.getWidth(), src.getHeight(), false);
        img.pixels.getGraphics().drawImage(src, 0, 0, null);
        return img;
    }

    public int m_84982_() { return pixels.getWidth(); }

    public int m_85084_() { return pixels.getHeight(); }

    /** The image as PNG bytes. */
    public byte[] m_85121_() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(pixels, "png", out);
        return out.toByteArray();
    }

    /** Scales the (x, y, w, h) part of this image onto the whole of {@code target}. */
    public void m_85034_(int x, int y, int w, int h, NativeImage target) {
        Graphics2D g = target.pixels.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(pixels, 0, 0, target.m_84982_(), target.m_85084_(), x, y, x + w, y + h, null);
        g.dispose();
    }

    @Override
    public void close() {}
}
