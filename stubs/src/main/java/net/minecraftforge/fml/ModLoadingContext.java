// Stand-in for Forge's ModLoadingContext, for running the mod without the game.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One shared instance, unlike Forge's per-thread context.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** Every config the mod registered. */
    public final List<ModConfig> configs = new ArrayList<>();
    /** The mod being constructed (set by FMLLoader). */
    public String modId;

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }
}
