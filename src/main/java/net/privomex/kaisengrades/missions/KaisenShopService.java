/*
 * Lets players browse and buy from the server's shop rows, and lets operators add, reprice,
 * resize, move and delete those rows. send turns each stored row into a payload row keyed by its
 * list index and flags whether the player's coins cover its price. handle resolves a client action
 * against that index and the requested tab, applies it to the shared saved data, marks it dirty,
 * replies in chat, and then re-sends the tab so the client sees the result. Coins are read from
 * and written to the same per-player record the Kaisen Pass uses.
 */
package net.privomex.kaisengrades.missions;

import java.util.ArrayList;
import java.util.List;

import net.privomex.kaisengrades.gifts.KaisenGiftService;
import net.privomex.kaisengrades.network.C2SShopAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenShop;
import net.privomex.kaisengrades.network.ShopPayload;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Server side of the Shop menu; coins are the Kaisen Pass wallet. */
public final class KaisenShopService {

    /** Starting prices of held armor and weapons an admin adds. */
    public static final int DEFAULT_ARMOR_PRICE = 500;
    public static final int DEFAULT_WEAPON_PRICE = 400;
    public static final int DEFAULT_OTHER_PRICE = 100;
    /** Row tab keys of tabs 0, 1, 2. */
    static final String[] TABS = {"ARMOR", "WEAPONS", "OTHER"};

    private KaisenShopService() {}

    /** Sends the whole catalog on tab 0 (Armor), 1 (Weapons) or 2 (Other). */
    public static void send(ServerPlayer player, int tab) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        int coins = d.player(player.m_20148_()).m_128451_("coins");
        List<ShopPayload.Row> rows = new ArrayList<>();
        // Each row is sent with its list index, which is how handle finds it again; deleting a row
        // shifts every later index down by one.
        for (int i = 0; i < d.shop.size(); i++) {
            CompoundTag r = d.shop.m_128728_(i);
            int price = r.m_128451_("price");
            rows.add(new ShopPayload.Row(i, r.m_128461_("tab"), r.m_128461_("kind"), r.m_128461_("item"),
                    KaisenMissionService.cut(r.m_128461_("name"), 96), r.m_128451_("amount"), price, coins >= price));
        }
        // The tab is clamped to 0..2 (5 becomes 2, -1 becomes 0), and the operator flag and
        // default prices go along so the client can show the editing controls.
        KaisenNetwork.sendToClient(player, new S2COpenShop(new ShopPayload(coins, rows, Math.max(0, Math.min(2, tab)),
                player.m_20310_(2), DEFAULT_ARMOR_PRICE, DEFAULT_WEAPON_PRICE)));
    }

    /** A shop action from C2SShopAction. */
    public static void handle(ServerPlayer player, C2SShopAction.Kind kind, int index, int quotedPrice, int tab) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        tab = Math.max(0, Math.min(2, tab));
        // A row is only used when the index is in range and the row still sits in the requested
        // tab, so an action from an outdated screen resolves to null instead of hitting a
        // different row.
        CompoundTag row = index >= 0 && index < d.shop.size() && d.shop.m_128728_(index).m_128461_("tab").equals(TABS[tab])
                ? d.shop.m_128728_(index) : null;
        String msg = null;
        // Any ADMIN_ action from a non-operator is refused here, before the held-item and row
        // branches run.
        if (kind.name().startsWith("ADMIN_") && !player.m_20310_(2)) msg = "Only operators can edit the shop.";
        else if (kind == C2SShopAction.Kind.ADMIN_ADD_HELD) {
            ItemStack held = player.m_21205_();
            if (held.m_41619_()) msg = "Hold an item first.";
            else {
                CompoundTag r = new CompoundTag();
                r.m_128359_("tab", TABS[tab]);
                r.m_128359_("kind", "ITEM");
                r.m_128359_("item", BuiltInRegistries.f_257033_.m_7981_(held.m_41720_()).toString());
                r.m_128359_("name", KaisenMissionService.cut(held.m_41786_().getString(), 96));
                r.m_128405_("amount", held.m_41613_());
                r.m_128405_("price", tab == 0 ? DEFAULT_ARMOR_PRICE : tab == 1 ? DEFAULT_WEAPON_PRICE : DEFAULT_OTHER_PRICE);
                // The held stack's tag is copied so that later changes to the held item do not
                // alter the stored row.
                if (held.m_41783_() != null) r.m_128365_("nbt", held.m_41783_().m_6426_());
                d.shop.add(r);
            }
        } else if (row == null) {
            if (kind != C2SShopAction.Kind.TAB && kind != C2SShopAction.Kind.OPEN) msg = "That item is no longer in this tab.";
        } else switch (kind) {
            case BUY -> msg = buy(player, d, row, quotedPrice);
            // For admin edits quotedPrice carries the new value: a price of at least 0, an amount
            // of at least 1, or a tab index clamped to 0..2.
            case ADMIN_PRICE -> row.m_128405_("price", Math.max(0, quotedPrice));
            case ADMIN_AMOUNT -> row.m_128405_("amount", Math.max(1, quotedPrice));
            case ADMIN_MOVE_TAB -> row.m_128359_("tab", TABS[Math.max(0, Math.min(2, quotedPrice))]);
            case ADMIN_DELETE -> d.shop.remove(index);
            default -> {}
        }
        // Marks the data dirty on every call, even when nothing changed.
        d.m_77762_();
        if (msg != null) player.m_213846_(Component.m_237113_(msg));
        send(player, tab);
    }

    /** Sells the row at the quoted price: takes the coins, gives the stack (overflow dropped); returns the reply. */
    private static String buy(ServerPlayer player, KaisenMissionsSavedData d, CompoundTag row, int quotedPrice) {
        int price = row.m_128451_("price");
        int coins = d.player(player.m_20148_()).m_128451_("coins");
        Item item = KaisenMissionService.item(row.m_128461_("item"));
        // The client's quoted price must match the stored one, so a price changed after the screen
        // opened is refused; quoted 400 against a stored 450 gives "The price changed to 450c."
        if (quotedPrice != price) return "The price changed to " + price + "c.";
        // A price of 500 with 320 coins gives "You need 180 more coins."
        if (coins < price) return "You need " + (price - coins) + " more coins.";
        if (item == null) return "That item is no longer sold.";
        // Coins are taken only after every check above has passed, since each failing check
        // returns before anything is charged.
        KaisenMissionService.add(d, player.m_20148_(), "coins", -price);
        ItemStack stack = new ItemStack(item, row.m_128451_("amount"));
        if (row.m_128441_("nbt")) stack.m_41751_(row.m_128469_("nbt").m_6426_());
        KaisenGiftService.give(player, stack);
        return "Bought " + row.m_128461_("name") + " for " + price + "c.";
    }
}
