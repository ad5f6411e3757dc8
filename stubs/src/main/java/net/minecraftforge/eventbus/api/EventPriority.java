// Stand-in for Forge's EventPriority, for running the mod without the game.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
