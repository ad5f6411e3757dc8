package net.privomex.kaisengrades.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Reads the Cursed Arts prestige rank by reflection, so KaisenGrades can use it
 * <b>without a compile dependency</b> — this mod still loads fine without Cursed Arts installed.
 * Resolution is lazy and cached; if anything is missing (mod absent, API changed), it silently
 * reports no rank rather than erroring.
 */
public final class CursedArtsBridge {
    private CursedArtsBridge() {}

    /**
     * Set before the lookups run, so a failed lookup is never retried on later calls.
     */
    private static boolean checked;
    private static Method get;            // CursedArtsData.get(ServerLevel) -> data
    private static Method getOrCreate;     // data.getOrCreate(UUID) -> PlayerPrestige
    private static Field rank;             // PlayerPrestige.rank (int)

    /** The player's Cursed Arts prestige rank, or 0 if Cursed Arts isn't loaded / data absent. */
    public static int prestigeRank(ServerLevel level, UUID player) {
        try {
            if (!checked) {
                checked = true;
                Class<?> data = Class.forName("net.privomex.cursedarts.data.CursedArtsData");
                get = data.getMethod("get", ServerLevel.class);
                getOrCreate = data.getMethod("getOrCreate", UUID.class);
                rank = Class.forName("net.privomex.cursedarts.data.CursedArtsData$PlayerPrestige")
                        .getField("rank");
            }
            // A lookup that failed on an earlier call leaves get null while checked is true.
            if (get == null) {
                return 0;
            }
            // get is static, hence the null receiver.
            Object store = get.invoke(null, level);
            Object prestige = getOrCreate.invoke(store, player);
            return rank.getInt(prestige);
        } catch (Throwable t) {
            get = null; // remember the failure so we stop retrying
            return 0;
        }
    }
}
