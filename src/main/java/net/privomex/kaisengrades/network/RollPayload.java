/*
 * Carries a roll summary: a has-roll flag, technique, trait, tier, a credits count and progress
 * text. encode writes these six fields in declaration order, and decode reads them back in the
 * same order into a new instance. Unlike ProfilePayload's flag-gated blocks, nothing is skipped
 * when hasRoll is false.
 */
package net.privomex.kaisengrades.network;

import net.minecraft.network.FriendlyByteBuf;

/** Compact roll-only view. */
public class RollPayload {
    public boolean hasRoll;
    public String technique = "";
    public String trait = "";
    public String tier = "COMMON";
    public int credits;
    public String progressText = "";

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(hasRoll);
        buf.m_130070_(technique);
        buf.m_130070_(trait);
        buf.m_130070_(tier);
        buf.writeInt(credits);
        buf.m_130070_(progressText);
    }

    public static RollPayload decode(FriendlyByteBuf buf) {
        RollPayload p = new RollPayload();
        p.hasRoll = buf.readBoolean();
        p.technique = buf.m_130277_();
        p.trait = buf.m_130277_();
        p.tier = buf.m_130277_();
        p.credits = buf.readInt();
        p.progressText = buf.m_130277_();
        return p;
    }
}
