package net.privomex.kaisengrades.gifts;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every player's gift box, newest first. A gift is a tag: id (UUID), name, sender, sentAt (epoch ms),
 * message, items (stack tags), itemCount, titleId, titleName, titleColor, titleDesc, effectId,
 * commands (strings), permission (the sender's level, which the commands run at), claimed.
 */
public final class KaisenGiftsSavedData extends SavedData {

    /**
     * The whole saved compound holds one list tag per player, keyed by the player's UUID string.
     */
    private final CompoundTag boxes;

    public KaisenGiftsSavedData() {
        this(new CompoundTag());
    }

    private KaisenGiftsSavedData(CompoundTag boxes) {
        this.boxes = boxes;
    }

    public static KaisenGiftsSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(KaisenGiftsSavedData::load, KaisenGiftsSavedData::new, "kaisen_gifts");
    }

    public static KaisenGiftsSavedData load(CompoundTag tag) {
        return new KaisenGiftsSavedData(tag.m_128469_("boxes"));
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_("boxes", boxes);
        return tag;
    }

    /** The player's gift box, made if new; mark dirty after changing it. */
    public ListTag box(UUID player) {
        String key = player.toString();
        if (!boxes.m_128441_(key)) boxes.m_128365_(key, new ListTag());
        // Type 10 asks for a list of compound tags. The list returned is the stored one, so gifts
        // added to it are saved once the data is marked dirty.
        return boxes.m_128437_(key, 10);
    }
}
