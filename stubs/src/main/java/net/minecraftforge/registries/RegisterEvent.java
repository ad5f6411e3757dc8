// Stand-in for Forge's RegisterEvent (fired once per registry), for running the mod without the game.
package net.minecraftforge.registries;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Set<ResourceLocation> names = new HashSet<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) { this.registryKey = registryKey; }

    /** Runs the consumer when this event is for that registry; a name may be registered once. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (!key.equals(registryKey)) return;
        consumer.accept((name, value) -> {
            if (!names.add(name)) throw new IllegalStateException("duplicate registration " + name + " in " + key.location());
        });
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation key, T value);
    }
}
