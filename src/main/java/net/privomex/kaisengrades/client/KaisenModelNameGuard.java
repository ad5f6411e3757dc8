/*
 * Denies the name-tag render event for KaisenModelPlayer entities so the display models drawn in
 * screens show no floating name; the event is left alone for any other entity.
 */
package net.privomex.kaisengrades.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Suppresses name tags for the {@link KaisenModelPlayer} display models. */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
public final class KaisenModelNameGuard {

    private KaisenModelNameGuard() {}

    @SubscribeEvent
    public static void onRenderName(RenderNameTagEvent event) {
        if (event.getEntity() instanceof KaisenModelPlayer) {
            event.setResult(Event.Result.DENY);
        }
    }
}
