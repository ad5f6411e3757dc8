/*
 * Holds one page of the shop for a client: the coin balance, the current tab, an admin flag, two
 * default prices and the catalog rows. encode writes the header values and then a count-prefixed
 * row list. decode reads them back in the same order into a new list.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Snapshot of the shop catalog and coin balance. */
public class ShopPayload {

    public record Row(int index, String tab, String kind, String itemId, String name, int amount,
            int price, boolean affordable) {
    }

    public final int coins;
    public final List<Row> rows;
    public final boolean admin;
    public final int defaultArmorPrice;
    public final int defaultWeaponPrice;
    public final int tab;

    /**
     * The constructor takes tab before admin, and encode also writes tab before admin. Both,
     * however, come after coins, so the parameter list and the wire order do not fully line up.
     */
    public ShopPayload(int coins, List<Row> rows, int tab, boolean admin,
            int defaultArmorPrice, int defaultWeaponPrice) {
        this.coins = coins;
        this.rows = rows;
        this.tab = tab;
        this.admin = admin;
        this.defaultArmorPrice = defaultArmorPrice;
        this.defaultWeaponPrice = defaultWeaponPrice;
    }

    /**
     * The header order is coins, tab, admin, armor price, weapon price, and decode reads them in
     * that sequence.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(coins);
        buf.m_130130_(tab);
        buf.writeBoolean(admin);
        buf.m_130130_(defaultArmorPrice);
        buf.m_130130_(defaultWeaponPrice);
        buf.m_130130_(rows.size());
        // Each row writes its index, tab, kind, item id and name (with sizes 16, 16, 128 and 96),
        // then amount, price and the affordable flag.
        for (Row r : rows) {
            buf.m_130130_(r.index());
            buf.m_130072_(r.tab(), 16);
            buf.m_130072_(r.kind(), 16);
            buf.m_130072_(r.itemId(), 128);
            buf.m_130072_(r.name(), 96);
            buf.m_130130_(r.amount());
            buf.m_130130_(r.price());
            buf.writeBoolean(r.affordable());
        }
    }

    public static ShopPayload decode(FriendlyByteBuf buf) {
        int coins = buf.m_130242_();
        int tab = buf.m_130242_();
        boolean admin = buf.readBoolean();
        int armorPrice = buf.m_130242_();
        int weaponPrice = buf.m_130242_();
        List<Row> rows = new ArrayList<>();
        // The row count comes from the buffer. A count of 0 gives an empty row list.
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++) {
            rows.add(new Row(buf.m_130242_(), buf.m_130136_(16), buf.m_130136_(16),
                    buf.m_130136_(128), buf.m_130136_(96), buf.m_130242_(), buf.m_130242_(),
                    buf.readBoolean()));
        }
        return new ShopPayload(coins, rows, tab, admin, armorPrice, weaponPrice);
    }
}
