/*
 * Card describing one duel participant. encode writes it field by field, and decode reads the
 * fields back in the same order into a fresh instance.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class DuelCard {
    public UUID uuid;
    public String name;
    public String grade;
    public int color;
    public int rating;
    public String technique;
    public String tier;
    public String cardBg;
    public int jrDelta;

    /**
     * Defaults give every string a non-null value, so encode can write a card built this way. tier
     * starts as "COMMON", while rating and jrDelta start at 0.
     */
    public DuelCard() {
        this.uuid = new UUID(0L, 0L);
        this.name = "";
        this.grade = "";
        this.color = 0xFFFFFF;
        this.technique = "";
        this.tier = "COMMON";
        this.cardBg = "";
    }

    /**
     * Order is uuid, name, grade, color, rating, technique, tier, cardBg, jrDelta. decode depends
     * on exactly this sequence.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(uuid);
        buf.m_130070_(name);
        buf.m_130070_(grade);
        buf.writeInt(color);
        buf.writeInt(rating);
        buf.m_130070_(technique);
        buf.m_130070_(tier);
        buf.m_130070_(cardBg);
        buf.writeInt(jrDelta);
    }

    public static DuelCard decode(FriendlyByteBuf buf) {
        // decode starts from a default card and overwrites every field, so the defaults matter
        // only for cards built directly.
        DuelCard c = new DuelCard();
        c.uuid = buf.m_130259_();
        c.name = buf.m_130277_();
        c.grade = buf.m_130277_();
        c.color = buf.readInt();
        c.rating = buf.readInt();
        c.technique = buf.m_130277_();
        c.tier = buf.m_130277_();
        c.cardBg = buf.m_130277_();
        c.jrDelta = buf.readInt();
        return c;
    }
}
