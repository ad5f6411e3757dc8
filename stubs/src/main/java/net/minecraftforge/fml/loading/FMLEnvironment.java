// Stand-in for Forge's FMLEnvironment, for running the mod without the game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed to server here; Forge sets this at launch.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
