// Stand-in for Minecraft's SoundEvents (host API), for running the mod without the game.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_144243_ = of("block.amethyst_block.chime");
    public static final SoundEvent f_144050_ = of("block.amethyst_cluster.break");
    public static final SoundEvent f_11736_ = of("block.beacon.activate");
    public static final SoundEvent f_12513_ = of("ui.toast.challenge_complete");
    public static final Holder.Reference<SoundEvent> f_12209_ = holder("block.note_block.basedrum");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> f_12215_ = holder("block.note_block.harp");
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("block.note_block.hat");
    public static final Holder.Reference<SoundEvent> f_12355_ = holder("event.raid.horn");

    private SoundEvents() {}

    /**
     * Events are built directly and never put into a sound registry, unlike the game's, which
     * registers each one.
     */
    private static SoundEvent of(String id) { return SoundEvent.m_262824_(new ResourceLocation(id)); }

    private static Holder.Reference<SoundEvent> holder(String id) { return new Holder.Reference<>(of(id)); }
}
