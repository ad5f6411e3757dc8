// Stand-in for Minecraft's GuiGraphics: paints onto a java.awt image and keeps the strings drawn, for running the mod without the game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** A string drawn this frame, at its GUI position after the pose transform. */
    public record Text(String text, int x, int y) {}

    private final Graphics2D g;
    private final AffineTransform base;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissor = new ArrayDeque<>();
    private final List<Text> drawn = new ArrayList<>();
    private float[] tint = {1, 1, 1, 1};

    /** Paints onto {@code image}; one GUI pixel is {@code scale} image pixels. */
    public GuiGraphics(BufferedImage image, double scale) {
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        base = AffineTransform.getScaleInstance(scale, scale);
    }

    public List<Text> drawn() { return drawn; }

    public PoseStack m_280168_() { return pose; }

    private Graphics2D prepare(int argb) {
        g.setTransform(base);
        g.setClip(scissor.peek());
        g.transform(pose.m_85850_());
        g.setColor(new Color(argb, true));
        return g;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        prepare(argb).fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    /** Vertical gradient from the top colour to the bottom colour. */
    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {
        for (int y = y1; y < y2; y++) {
            float t = (y - y1) / (float) Math.max(1, y2 - y1 - 1);
            int c = 0;
            for (int s = 0; s < 32; s += 8)
                c |= Math.round(((top >>> s) & 255) + (((bottom >>> s) & 255) - ((top >>> s) & 255)) * t) << s;
            m_280509_(x1, y, x2, y + 1, c);
        }
    }

    /** Draws the text and, unless it lies wholly outside the scissor, records it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) font.draw(prepare((color & 0xFCFCFC) >> 2 | color & 0xFF000000), text, x + 1, y + 1);
        font.draw(prepare(color), text, x, y);
        AffineTransform t = pose.m_85850_();
        if (scissor.isEmpty() || t.createTransformedShape(new Rectangle(x, y, font.m_92895_(text), 9)).intersects(scissor.peek())) {
            Point2D p = t.transform(new Point2D.Float(x, y), null);
            drawn.add(new Text(text, (int) Math.round(p.getX()), (int) Math.round(p.getY())));
        }
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280246_(float r, float g, float b, float a) { tint = new float[] {r, g, b, a}; }

    /** Textures are not loaded: the quad is a flat placeholder coloured after the texture's name. */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uWidth, int vHeight,
            int texWidth, int texHeight) {
        int rgb = 0x404040 | texture.toString().hashCode() & 0x7F7F7F, c = 0;
        for (int s = 0; s < 24; s += 8) c |= Math.round(((rgb >> s) & 255) * tint[2 - s / 8]) << s;
        m_280509_(x, y, x + w, y + h, Math.round(255 * tint[3]) << 24 | c);
    }

    /** Items are drawn as a flat 16x16 placeholder. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        m_280509_(x, y, x + 16, y + 16, 0xFF8B8B8B);
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | 0x404040 | stack.m_41786_().getString().hashCode() & 0x7F7F7F);
    }

    /** The stack size in the slot's bottom-right corner when it is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String s = String.valueOf(stack.m_41613_());
        m_280056_(font, s, x + 19 - 2 - font.m_92895_(s), y + 6 + 3, 0xFFFFFF, true);
    }

    /** The stack's name in a tooltip box beside the mouse. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        String s = stack.m_41786_().getString();
        int x = mouseX + 12, y = mouseY - 12;
        m_280509_(x - 3, y - 3, x + font.m_92895_(s) + 3, y + 11, 0xF0100010);
        m_280056_(font, s, x, y, 0xFFFFFF, true);
    }

    /** Clips drawing to the rectangle (GUI coordinates, within any clip already set). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        if (!scissor.isEmpty()) r = r.intersection(scissor.peek());
        scissor.push(r);
    }

    public void m_280618_() { scissor.pop(); }
}
