// Stand-in for blaze3d's PoseStack (2D affine transforms only), for running the mod without the game.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>(java.util.List.of(new AffineTransform()));

    public void m_85836_() { stack.push(new AffineTransform(stack.peek())); }

    public void m_85849_() { stack.pop(); }

    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y); }

    public void m_252880_(float x, float y, float z) { stack.peek().translate(x, y); }

    /** The current transform (GUI coordinates). */
    public AffineTransform m_85850_() { return stack.peek(); }
}
