// Stand-in for Minecraft's SoundSource (host API), for running the mod without the game.
package net.minecraft.sounds;

public enum SoundSource { MASTER }
