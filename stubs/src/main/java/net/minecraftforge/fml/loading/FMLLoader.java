// Stand-in for Forge's FMLLoader (loads the mod from the build output as Forge would), for running the mod without the game.
package net.minecraftforge.fml.loading;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class FMLLoader {
    private static boolean loaded;

    /** Once per class loader: constructs the @Mod class, registers every @Mod.EventBusSubscriber, fires the mod-bus setup events. */
    public static synchronized void load(Dist dist) {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = dist;
        ClassLoader cl = FMLLoader.class.getClassLoader();
        List<Class<?>> classes;
        try {
            Path root = Path.of(FMLLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // Finds mods by scanning one package here, where Forge reads mod metadata files.
            try (Stream<Path> files = Files.walk(root.resolve("net/privomex/kaisengrades"))) {
                classes = files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class")).sorted()
                        .map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')).<Class<?>>map(n -> {
                            try {
                                return Class.forName(n, false, cl);
                            } catch (ClassNotFoundException e) {
                                throw new IllegalStateException(e);
                            }
                        }).toList();
            }
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod == null) continue;
                ModLoadingContext.get().modId = mod.value();
                c.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            throw new IllegalStateException("mod loading failed", e);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null && Arrays.asList(s.value()).contains(dist))
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // Only the sound-event registry gets a RegisterEvent, and no setup events follow; Forge
        // fires one per registry, then the setup events.
        modBus.post(new RegisterEvent(ForgeRegistries.Keys.SOUND_EVENTS));
        if (dist == Dist.CLIENT) modBus.post(new RegisterKeyMappingsEvent());
    }
}
