// Stand-in for Forge's NetworkRegistry, for running the mod without the game.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** Both sides run the same build, so the version predicates always accept and are not kept. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        return new SimpleChannel(name);
    }
}
