package net.privomex.kaisengrades.victory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Registers every victory song's SoundEvent at mod-load via {@link RegisterEvent}.
 */
@Mod.EventBusSubscriber(modid = "kaisengradesui", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KaisenSounds {

    /** soundKey -> registered SoundEvent. Safe to read after the RegisterEvent fires. */
    public static final Map<String, SoundEvent> EVENTS = new LinkedHashMap<>();

    private KaisenSounds() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // This lambda runs only when the event is for the sound-event registry.
        event.register(ForgeRegistries.Keys.SOUND_EVENTS, helper -> {
            // Only songs registered before this event get a SoundEvent; later register() calls get
            // none.
            for (KaisenVictorySongs.Song song : KaisenVictorySongs.all()) {
                // For example, soundKey "victory.aizo" becomes kaisengrades:victory.aizo.
                ResourceLocation rl = new ResourceLocation("kaisengrades", song.soundKey());
                SoundEvent se = SoundEvent.m_262824_(rl);
                helper.register(rl, se);
                // EVENTS fills only here, so byKey returns null for everything until registration
                // has run.
                EVENTS.put(song.soundKey(), se);
            }
        });
    }

    /** The registered event for a soundKey, or null if unknown. */
    public static SoundEvent byKey(String soundKey) {
        return EVENTS.get(soundKey);
    }
}
