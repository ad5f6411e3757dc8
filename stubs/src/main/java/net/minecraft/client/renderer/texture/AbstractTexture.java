// Stand-in for Minecraft's AbstractTexture, for running the mod without the game.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {}
