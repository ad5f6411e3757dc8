// Stand-in for Brigadier's Message (host API), for running the mod without the game.
package com.mojang.brigadier;

@FunctionalInterface
public interface Message {
    String getString();
}
