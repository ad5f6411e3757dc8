// Stand-in for Minecraft's ClientLevel, for running the mod without the game.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {}
