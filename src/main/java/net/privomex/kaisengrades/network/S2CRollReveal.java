/*
 * Server-to-client message that tells the client to play the roll-reveal overlay for a technique,
 * trait and tier, with flags for a reroll and a trait-only reveal. Null strings are replaced when
 * the message is built, so encode never gets null. Encode and decode must agree on the order of
 * the fields.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenRollRevealOverlay;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the client to play the roll-reveal. Carries the rolled technique, its trait and its tier.
 */
public class S2CRollReveal {

    public String technique;
    public String trait;
    public String tier;
    public boolean reroll;
    /** When true, reveal only the trait. */
    public boolean traitOnly;

    /**
     * The no-arg form gives empty strings and tier "COMMON", the same fallbacks the full
     * constructor uses for null arguments; both flags stay false.
     */
    public S2CRollReveal() {
        this.technique = "";
        this.trait = "";
        this.tier = "COMMON";
    }

    public S2CRollReveal(String technique, String trait, String tier, boolean reroll) {
        this(technique, trait, tier, reroll, false);
    }

    public S2CRollReveal(String technique, String trait, String tier, boolean reroll, boolean traitOnly) {
        this.technique = technique == null ? "" : technique;
        this.trait = trait == null ? "" : trait;
        this.tier = tier == null ? "COMMON" : tier;
        this.reroll = reroll;
        this.traitOnly = traitOnly;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(technique);
        buf.m_130070_(trait);
        buf.m_130070_(tier);
        buf.writeBoolean(reroll);
        buf.writeBoolean(traitOnly);
    }

    public static S2CRollReveal decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three strings and then the two flags are
        // read in the order encode wrote them.
        return new S2CRollReveal(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readBoolean(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenRollRevealOverlay.begin(this)));
        c.setPacketHandled(true);
    }
}
