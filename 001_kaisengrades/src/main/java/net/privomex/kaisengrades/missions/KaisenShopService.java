package net.privomex.kaisengrades.missions;

import java.util.ArrayList;
import java.util.List;

import net.privomex.kaisengrades.network.C2SShopAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenShop;
import net.privomex.kaisengrades.network.ShopPayload;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the Shop menu; coins are the Kaisen Pass wallet. */
public final class KaisenShopService {

    /** Starting prices of held armor and weapons an admin adds. */
    public static final int DEFAULT_ARMOR_PRICE = 500;
    public static final int DEFAULT_WEAPON_PRICE = 400;

    private KaisenShopService() {}

    /** Sends the whole catalog on tab 0 (Armor), 1 (Weapons) or 2 (Other). */
    public static void send(ServerPlayer player, int tab) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        int coins = d.player(player.m_20148_()).m_128451_("coins");
        List<ShopPayload.Row> rows = new ArrayList<>();
        for (int i = 0; i < d.shop.size(); i++) {
            CompoundTag r = d.shop.m_128728_(i);
            int price = r.m_128451_("price");
            rows.add(new ShopPayload.Row(i, r.m_128461_("tab"), r.m_128461_("kind"), r.m_128461_("item"),
                    KaisenMissionService.cut(r.m_128461_("name"), 96), r.m_128451_("amount"), price, coins >= price));
        }
        KaisenNetwork.sendToClient(player, new S2COpenShop(new ShopPayload(coins, rows, Math.max(0, Math.min(2, tab)),
                player.m_20310_(2), DEFAULT_ARMOR_PRICE, DEFAULT_WEAPON_PRICE)));
    }

    /** A shop action from C2SShopAction. */
    public static void handle(ServerPlayer player, C2SShopAction.Kind kind, int index, int quotedPrice, int tab) {
    }
}
