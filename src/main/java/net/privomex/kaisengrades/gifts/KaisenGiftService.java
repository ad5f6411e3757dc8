/*
 * Keeps each player's gift box and the actions on it. Gifts are tags in KaisenGiftsSavedData.
 * /giftadmin builds one from its arguments through gift(). deliver() resolves the named player,
 * and send() stamps an id and time and puts the gift first in the recipient's box. open() turns
 * the box into a GiftPayload for the client. handleAction() claims, deletes or refreshes one gift,
 * marks the store dirty on a change path and sends the box again through open(), so the menu shows
 * the saved state.
 */
package net.privomex.kaisengrades.gifts;

import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.network.C2SGiftAction;
import net.privomex.kaisengrades.network.GiftPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenGifts;
import net.privomex.kaisengrades.network.S2CToast;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server side of the Gifts menu, and /giftadmin (op) that sends gifts. */
@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenGiftService {

    private KaisenGiftService() {}

    /** Sends the player's gift box. */
    public static void open(ServerPlayer player) {
        // Builds one entry per tag in box order, so the newest gift is listed first;
        // unclaimedCount counts the entries not yet claimed.
        GiftPayload payload = new GiftPayload();
        ListTag box = KaisenGiftsSavedData.get(player.f_8924_).box(player.m_20148_());
        for (int i = 0; i < box.size(); i++) {
            CompoundTag g = box.m_128728_(i);
            GiftPayload.GiftEntry e = new GiftPayload.GiftEntry();
            e.id = g.m_128342_("id");
            e.name = g.m_128461_("name");
            e.sender = g.m_128461_("sender");
            // ago() returns an empty string for a stored time of 0 or less, so such a gift shows
            // no date.
            e.sentText = ago(g.m_128454_("sentAt"));
            e.claimed = g.m_128471_("claimed");
            e.description = g.m_128461_("message");
            // itemCount is the number of stored stack entries, not the sum of stack sizes; the
            // items command stores 1 for a whole held stack.
            e.itemCount = g.m_128451_("itemCount");
            // The title, effect and command flags only say that such an attachment exists; the
            // screen gets no effect pattern or command text.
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

    /** A gifts-menu action from C2SGiftAction: CLAIM a claimable gift, DELETE one that is not, REFRESH; replies with the box. */
    public static void handleAction(ServerPlayer player, C2SGiftAction.Type type, UUID giftId) {
        MinecraftServer server = player.f_8924_;
        KaisenGiftsSavedData data = KaisenGiftsSavedData.get(server);
        ListTag box = data.box(player.m_20148_());
        // Linear search for the first gift with the given id; i ends at box.size() when none
        // matches.
        int i = 0;
        while (i < box.size() && !box.m_128728_(i).m_128342_("id").equals(giftId)) i++;
        CompoundTag g = box.m_128728_(i);
        // A missing gift or a REFRESH only resends the box, with nothing changed or marked dirty.
        if (i == box.size() || type == C2SGiftAction.Type.REFRESH) {
            open(player);
            return;
        }
        // A gift that still has something to claim cannot be deleted; the player gets a chat
        // message instead and the box is only resent.
        if (type == C2SGiftAction.Type.DELETE) {
            if (claimable(g)) player.m_213846_(Component.m_237113_("Claim that gift before deleting it."));
            else box.remove(i);
        } else if (claimable(g)) {
            ListTag items = g.m_128437_("items", 10);
            // Each item is rebuilt from its stored tag and goes through give(), so a full
            // inventory never loses it.
            for (int k = 0; k < items.size(); k++) give(player, ItemStack.m_41712_(items.m_128728_(k)));
            KaisenGradesSavedData grades = KaisenGradesSavedData.get(server.m_129783_());
            KaisenPlayerData p = grades.getOrCreate(player.m_20148_(), player.m_36316_().getName());
            // putIfAbsent keeps a title the player already owns under the same id, while an effect
            // with the same id is replaced by the gift's pattern.
            if (!g.m_128461_("titleId").isEmpty()) p.titles.putIfAbsent(g.m_128461_("titleId"),
                    new KaisenPlayerData.Title(g.m_128461_("titleName"), g.m_128451_("titleColor"), g.m_128461_("titleDesc")));
            if (!g.m_128461_("effectId").isEmpty()) p.effects.put(g.m_128461_("effectId"), g.m_128461_("effectPattern"));
            // The title and effect live in the grades store, so that store is marked dirty
            // separately from the gift store.
            grades.m_77762_();
            ListTag commands = g.m_128437_("commands", 8);
            // In each command, {player} becomes the claimer's name and {uuid} their UUID. The
            // command runs from the server's own command source, cut down to the permission level
            // stored with the gift.
            for (int k = 0; k < commands.size(); k++) server.m_129892_().m_230957_(server.m_129893_().m_81324_().m_81325_(g.m_128451_("permission")),
                    commands.m_128778_(k).replace("{player}", player.m_36316_().getName()).replace("{uuid}", player.m_20148_().toString()));
            // The gift is marked claimed only after every attachment is handed out; a claimed gift
            // stays in the box until the player deletes it.
            g.m_128379_("claimed", true);
            S2CToast.send(player, "Gift claimed", g.m_128461_("name"), 0xFFE7CE8C);
        }
        // The gift store is marked dirty on both the DELETE and CLAIM paths, including refused
        // ones, before the box is resent.
        data.m_77762_();
        open(player);
    }

    /** Puts the stack in the player's inventory and drops what does not fit. */
    public static void give(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    /** Unclaimed with at least one attachment (items, title, effect or command), as the screen reads it. */
    private static boolean claimable(CompoundTag g) {
        return !g.m_128471_("claimed") && (g.m_128451_("itemCount") > 0 || !g.m_128461_("titleId").isEmpty()
                || !g.m_128461_("effectId").isEmpty() || g.m_128437_("commands", 8).size() > 0);
    }

    /** Puts a gift (the tag fields of KaisenGiftsSavedData) at the top of a player's box, online or not; an online one gets a toast. */
    public static void send(MinecraftServer server, UUID to, CompoundTag gift) {
        // Overwrites any id or sentAt already on the tag, so each call gives the gift a fresh id
        // and the current time.
        gift.m_128362_("id", UUID.randomUUID());
        gift.m_128356_("sentAt", System.currentTimeMillis());
        KaisenGiftsSavedData data = KaisenGiftsSavedData.get(server);
        // Index 0 keeps the box newest first, as open() lists it.
        data.box(to).add(0, gift);
        data.m_77762_();
        // An offline recipient gets no toast and finds the gift in the box the next time it opens.
        ServerPlayer online = server.m_6846_().m_11259_(to);
        if (online != null) S2CToast.send(online, "New gift", gift.m_128461_("name"), 0xFFE7CE8C);
    }

    /** /giftadmin items|title|effect|command &lt;player&gt; ... for op level 2. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The whole tree needs op level 2. Each branch builds a gift tag with gift(), adds its
        // attachment fields and hands it to deliver().
        event.getDispatcher().register(Commands.m_82127_("giftadmin").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("items").then(player().executes(c -> {
                    ItemStack held = c.getSource().m_81375_().m_21205_();
                    // An empty main hand is rejected before any gift is built.
                    if (held.m_41619_()) return fail(c, "Hold the items to gift.");
                    // The gift name is the stack count, "x " and the stack's display name, so 16
                    // held items read as "16x " plus their name.
                    CompoundTag g = gift(c, held.m_41613_() + "x " + held.m_41786_().getString(), "");
                    ListTag items = new ListTag();
                    // The held stack is saved as one tag and stays in the sender's hand; the
                    // recipient gets a stack rebuilt from that tag.
                    items.add(held.m_41739_(new CompoundTag()));
                    g.m_128365_("items", items);
                    g.m_128405_("itemCount", 1);
                    return deliver(c, g);
                })))
                .then(Commands.m_82127_("title").then(player().then(Commands.m_82129_("color", StringArgumentType.word())
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(c -> {
                            String name = StringArgumentType.getString(c, "name");
                            // Every # is removed, then exactly six hex digits are required:
                            // "#E7CE8C" becomes "E7CE8C" and parses to 0xE7CE8C.
                            String hex = StringArgumentType.getString(c, "color").replace("#", "");
                            if (!hex.matches("[0-9a-fA-F]{6}")) return fail(c, "Colour must be hex RRGGBB.");
                            CompoundTag g = gift(c, "Title: " + name, "");
                            // The title id is the name lowercased, with each run of other
                            // characters turned into one underscore: "Cursed King!" gives
                            // "cursed_king_". Names that map to the same id meet putIfAbsent at
                            // claim time, which keeps the first.
                            g.m_128359_("titleId", name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_"));
                            g.m_128359_("titleName", name);
                            g.m_128405_("titleColor", Integer.parseInt(hex, 16));
                            // The sender was set by gift() just above, so the description can
                            // quote it.
                            g.m_128359_("titleDesc", "Gifted by " + g.m_128461_("sender") + ".");
                            return deliver(c, g);
                        })))))
                .then(Commands.m_82127_("effect").then(player().then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("pattern", StringArgumentType.greedyString()).executes(c -> {
                            String name = StringArgumentType.getString(c, "name"), pattern = StringArgumentType.getString(c, "pattern");
                            // The message shows the name and the pattern joined by a middle dot.
                            CompoundTag g = gift(c, "Effect: " + name, name + " · " + pattern);
                            g.m_128359_("effectId", name);
                            g.m_128359_("effectPattern", pattern);
                            return deliver(c, g);
                        })))))
                .then(Commands.m_82127_("command").then(player().then(Commands.m_82129_("command", StringArgumentType.greedyString()).executes(c -> {
                    CompoundTag g = gift(c, "Special reward", "");
                    ListTag commands = new ListTag();
                    // The greedy argument takes the rest of the line, so one command with spaces
                    // fits in one string.
                    commands.add(StringTag.m_129297_(StringArgumentType.getString(c, "command")));
                    g.m_128365_("commands", commands);
                    // Counts down from 4 to the highest level the sender holds, and the
                    // requires(2) gate stops it at 2 at the latest. A level-3 op fails at 4 and
                    // stores 3.
                    int level = 4;
                    while (!c.getSource().m_6761_(level)) level--;
                    g.m_128405_("permission", level); // the command runs with no more rights than its sender's
                    return deliver(c, g);
                })))));
    }

    /** The recipient argument: a player name (online or known). */
    private static RequiredArgumentBuilder<CommandSourceStack, String> player() {
        // A single-word name that deliver() resolves later, so the recipient need not be online.
        return Commands.m_82129_("player", StringArgumentType.word());
    }

    /** Tells the source why the command failed; returns 0. */
    private static int fail(CommandContext<CommandSourceStack> c, String why) {
        // Returning 0 reports to Brigadier that the command did nothing.
        c.getSource().m_81352_(Component.m_237113_(why));
        return 0;
    }

    /** A new gift from the command's source. */
    private static CompoundTag gift(CommandContext<CommandSourceStack> c, String name, String message) {
        CompoundTag g = new CompoundTag();
        g.m_128359_("name", name);
        // The sender shown in the menu comes from the command source.
        g.m_128359_("sender", c.getSource().m_81357_());
        g.m_128359_("message", message);
        return g;
    }

    /** Sends the gift to the known player the command names. */
    private static int deliver(CommandContext<CommandSourceStack> c, CompoundTag gift) {
        MinecraftServer server = c.getSource().m_81377_();
        String name = StringArgumentType.getString(c, "player");
        // The name is resolved to a GameProfile from the server's known profiles. A name with no
        // match fails, and nothing is stored.
        GameProfile to = server.m_129927_().m_10996_(name).orElse(null);
        if (to == null) return fail(c, "Unknown player " + name + ".");
        // The gift goes to the profile's UUID, so the box follows the account rather than the
        // typed name.
        send(server, to.getId(), gift);
        c.getSource().m_288197_(() -> Component.m_237113_("Gift \"" + gift.m_128461_("name") + "\" sent to " + to.getName() + "."), false);
        return 1;
    }

    /** "5m ago", "3h ago", "2d ago"; "" when the date is unknown (also the clan mailbox's dates). */
    public static String ago(long at) {
        // A missing or zero time gives an empty string.
        if (at <= 0) return "";
        // Whole minutes elapsed, with a future time clamped to 0. 90 minutes gives "1h ago" and
        // 3000 minutes gives "2d ago", since both divisions truncate.
        long m = Math.max(0, System.currentTimeMillis() - at) / 60000;
        return m < 1 ? "just now" : m < 60 ? m + "m ago" : m < 1440 ? m / 60 + "h ago" : m / 1440 + "d ago";
    }
}
