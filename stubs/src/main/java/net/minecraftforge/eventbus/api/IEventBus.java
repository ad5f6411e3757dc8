// Stand-in for Forge's IEventBus, for running the mod without the game.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** Runs every listener of the event's type (subclasses included); true when the event ends canceled. */
    boolean post(Event event);
}
