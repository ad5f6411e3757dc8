// Stand-in for Minecraft's InventoryScreen (entity models are flat placeholders), for running the mod without the game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

public class InventoryScreen {
    /** The entity standing with its feet at (x, y), {@code scale} px per block, and its name tag as the renderer decides. */
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        int w = Math.round(scale * 0.6f), h = Math.round(scale * 1.8f);
        if (entity instanceof AbstractClientPlayer p) g.m_280411_(p.m_108560_(), x - w / 2, y - h, w, h, 0, 0, 64, 64, 64, 64);
        else g.m_280509_(x - w / 2, y - h, x - w / 2 + w, y, 0xFF808080);
        RenderNameTagEvent event = new RenderNameTagEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.ALLOW || event.getResult() != Event.Result.DENY && entity instanceof Player)
            g.m_280137_(Minecraft.m_91087_().f_91062_, entity.m_7755_().getString(), x, y - h - 10, 0xFFFFFFFF);
    }
}
