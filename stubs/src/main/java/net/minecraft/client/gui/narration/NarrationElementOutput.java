// Stand-in for Minecraft's NarrationElementOutput (narration is not run), for running the mod without the game.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {}
