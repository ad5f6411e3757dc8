package net.privomex.kaisengrades.gifts;

import java.util.UUID;

import net.privomex.kaisengrades.network.C2SGiftAction;
import net.privomex.kaisengrades.network.GiftPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenGifts;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Server side of the Gifts menu. */
public final class KaisenGiftService {

    private KaisenGiftService() {}

    /** Sends the player's gift box. */
    public static void open(ServerPlayer player) {
        GiftPayload payload = new GiftPayload();
        ListTag box = KaisenGiftsSavedData.get(player.f_8924_).box(player.m_20148_());
        for (int i = 0; i < box.size(); i++) {
            CompoundTag g = box.m_128728_(i);
            GiftPayload.GiftEntry e = new GiftPayload.GiftEntry();
            e.id = g.m_128342_("id");
            e.name = g.m_128461_("name");
            e.sender = g.m_128461_("sender");
            e.sentText = ago(g.m_128454_("sentAt"));
            e.claimed = g.m_128471_("claimed");
            e.description = g.m_128461_("message");
            e.itemCount = g.m_128451_("itemCount");
            e.hasTitle = !g.m_128461_("titleId").isEmpty();
            e.titleDisplay = g.m_128461_("titleName");
            e.titleColor = g.m_128451_("titleColor");
            e.hasEffect = !g.m_128461_("effectId").isEmpty();
            e.hasCommands = g.m_128437_("commands", 8).size() > 0;
            ListTag items = g.m_128437_("items", 10);
            for (int k = 0; k < items.size(); k++) e.items.add(ItemStack.m_41712_(items.m_128728_(k)));
            if (!e.claimed) payload.unclaimedCount++;
            payload.gifts.add(e);
        }
        KaisenNetwork.sendToClient(player, new S2COpenGifts(payload));
    }

    /** A gifts-menu action from C2SGiftAction. */
    public static void handleAction(ServerPlayer player, C2SGiftAction.Type type, UUID giftId) {
    }

    /** "5m ago", "3h ago", "2d ago"; "" when the date is unknown. */
    private static String ago(long at) {
        if (at <= 0) return "";
        long m = Math.max(0, System.currentTimeMillis() - at) / 60000;
        return m < 1 ? "just now" : m < 60 ? m + "m ago" : m < 1440 ? m / 60 + "h ago" : m / 1440 + "d ago";
    }
}
