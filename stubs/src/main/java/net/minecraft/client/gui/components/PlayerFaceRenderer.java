// Stand-in for Minecraft's PlayerFaceRenderer (the face is a flat placeholder of the skin), for running the mod without the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    public static void m_280354_(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        // Draws the face layer only; Minecraft also draws the hat layer over it.
        g.m_280411_(skin, x, y, size, size, 8, 8, 8, 8, 64, 64);
    }
}
