// The launcher playing the game's part: one server, one client per player, driven by text commands; for running the mod without the game.
package host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLLoader;
import net.privomex.kaisengrades.KaisengradesuiMod;

public final class Launcher {
    private record Packet(ServerPlayer from, byte[] data) {}

    private record Client(ClientHost host, ClientLoader loader, ArrayDeque<byte[]> inbox) {}

    private final Path world;
    private final PrintStream out;
    private final StringBuilder shown = new StringBuilder();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final ArrayDeque<Packet> toServer = new ArrayDeque<>();
    private MinecraftServer server;
    private String active;

    public static void main(String[] args) throws IOException {
        Path world = Path.of("run/world");
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--world")) world = Path.of(args[i + 1]);
        Launcher launcher = new Launcher(world, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.trim().equals("quit")) break;
            launcher.run(line);
        }
        launcher.stop();
    }

    /** Loads the mod (once per JVM, as the dedicated server) and starts a server on the world folder. */
    public Launcher(Path world, PrintStream out) {
        this.world = world;
        this.out = out;
        ServerPlayer.messageListener = (p, text) -> print("[" + p.m_36316_().getName() + "] " + text);
        FMLLoader.load(Dist.DEDICATED_SERVER);
        startServer();
    }

    private void startServer() {
        server = new MinecraftServer(world);
        try {
            Path ops = world.resolve("ops.txt");
            // Operators come from ops.txt as one UUID per line with no per-player level, whereas a
            // Minecraft server reads them from ops.json, which also stores each name and
            // permission level.
            if (Files.exists(ops)) for (String l : Files.readAllLines(ops)) if (!l.isBlank()) server.ops.add(UUID.fromString(l.trim()));
            for (ModConfig c : serverConfigs()) {
                c.load(world.resolve("serverconfig"));
                c.save(world.resolve("serverconfig"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
    }

    private static List<ModConfig> serverConfigs() {
        return ModLoadingContext.get().configs.stream().filter(c -> c.getType() == ModConfig.Type.SERVER).toList();
    }

    public MinecraftServer server() { return server; }

    /** The online player of that name, or null. */
    public ServerPlayer player(String name) { return server.m_6846_().m_11255_(name); }

    /** The client of that online player, or null. */
    public ClientHost client(String name) {
        Client c = clients.get(key(name));
        return c == null ? null : c.host;
    }

    /** Runs one command line, then delivers every queued packet; returns what it printed. */
    public String run(String line) {
        shown.setLength(0);
        try {
            String who = active, before = screenName();
            String[] w = line.trim().split("\\s+", 2);
            command(w[0].toLowerCase(), w.length > 1 ? w[1].trim() : "");
            pump();
            String after = screenName();
            if (who != null && who.equals(active) && after != null && !after.equals(before)
                    && !shown.toString().contains("-> " + after.substring(after.indexOf(' ') + 1) + "\n")) print(after);
        } catch (RuntimeException e) {
            boolean usage = e instanceof NumberFormatException
                    || e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().equals(Launcher.class.getName());
            if (!usage) e.printStackTrace();
            print("error: " + (usage ? e.getMessage() : e.toString()));
        }
        return shown.toString();
    }

    /** The first line of the active client's screen dump (its screen class), or null. */
    private String screenName() {
        Client c = active == null ? null : clients.get(key(active));
        return c == null ? null : c.host.screen().lines().findFirst().orElse("");
    }

    /** Logs every player out, stops every client and the server, saving everything. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) leave(p.m_36316_().getName());
        server.stop();
    }

    private void print(String s) {
        out.println(s);
        shown.append(s).append('\n');
    }

    private static String key(String name) { return name.toLowerCase(); }

    private void command(String cmd, String arg) {
        String[] a = arg.isEmpty() ? new String[0] : arg.split("\\s+");
        switch (cmd) {
            case "join" -> join(need(a, 1, "join NAME [op]")[0], a.length > 1 && a[1].equalsIgnoreCase("op"));
            case "leave" -> leave(online(need(a, 1, "leave NAME")[0]).m_36316_().getName());
            case "as" -> print("active: " + (active = online(need(a, 1, "as NAME")[0]).m_36316_().getName()));
            case "key" -> print(host().key());
            case "click" -> print(need(a, 1, "click LABEL | click X Y").length == 2 && a[0].matches("-?[\\d.]+") && a[1].matches("-?[\\d.]+")
                    ? host().clickAt(Double.parseDouble(a[0]), Double.parseDouble(a[1])) : host().click(arg));
            case "type" -> print(host().type(arg));
            case "press" -> print(host().press(need(a, 1, "press enter|escape|backspace")[0]));
            case "scroll" -> {
                need(a, 3, "scroll X Y N");
                print(host().scroll(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])));
            }
            case "screen" -> print(host().screen());
            case "shot" -> {
                Path png = Path.of(need(a, 1, "shot FILE.png")[0]);
                host().shot(png);
                print("saved " + png);
            }
            case "chat" -> chat(me(), arg);
            case "cmd" -> {
                if (arg.isEmpty()) throw new IllegalArgumentException("usage: cmd COMMAND");
                ServerPlayer p = me();
                server.m_129892_().m_230957_(p.m_20203_(), arg);
            }
            case "give" -> give(me(), stack(a, "give ITEM [COUNT]"));
            case "hold" -> hold(me(), stack(a, "hold ITEM [COUNT]"));
            case "inv" -> inv(me());
            case "use" -> use(me());
            case "pass" -> pass(me(), online(need(a, 1, "pass NAME")[0]));
            case "put" -> put(me(), stack(a, "put ITEM [COUNT]"));
            case "close" -> {
                ServerPlayer p = me();
                if (p.f_36096_ == null) throw new IllegalStateException("no container open");
                p.m_6915_();
                print(p.m_36316_().getName() + " closed the container");
            }
            case "hit" -> attack(me(), online(need(a, 1, "hit NAME")[0]), 1.0F);
            case "kill" -> {
                ServerPlayer target = online(need(a, 1, "kill NAME")[0]);
                attack(me(), target, target.m_21223_());
            }
            case "tick" -> tick(a.length > 0 ? Integer.parseInt(a[0]) : 1);
            case "config" -> config(need(a, 2, "config KEY VALUE")[0], arg.substring(a[0].length()).trim());
            case "save" -> {
                server.save();
                print("saved");
            }
            case "restart" -> {
                stop();
                startServer();
                print("server restarted");
            }
            case "quit" -> stop();
            default -> throw new IllegalArgumentException("unknown command \"" + cmd + "\" (join leave as key click type press scroll screen shot chat cmd give hold inv use pass put close hit kill tick config save restart quit)");
        }
    }

    private static String[] need(String[] a, int n, String usage) {
        if (a.length < n) throw new IllegalArgumentException("usage: " + usage);
        return a;
    }

    private ServerPlayer online(String name) {
        ServerPlayer p = player(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private ServerPlayer me() {
        if (active == null) throw new IllegalStateException("no active player (join NAME first)");
        return online(active);
    }

    private ClientHost host() {
        me();
        return clients.get(key(active)).host;
    }

    private void join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = server.m_6846_().join(new GameProfile(uuid, name));
        if (op && server.ops.add(uuid)) {
            try {
                Files.createDirectories(world);
                Files.write(world.resolve("ops.txt"), server.ops.stream().map(UUID::toString).toList());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        ArrayDeque<byte[]> inbox = new ArrayDeque<>();
        p.f_8906_.sink = inbox::add;
        try {
            URL classes = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
            // Each player's client gets its own class loader, so client-side static state is kept
            // apart per player, while the game runs one client per process.
            ClientLoader loader = new ClientLoader(classes);
            ClientHost host = (ClientHost) loader.loadClass("host.client.ClientMain").getDeclaredConstructor().newInstance();
            Path base = world.toAbsolutePath().getParent();
            host.start(name, uuid, (base != null ? base : Path.of("run")).resolve("clients").resolve(name), data -> toServer.add(new Packet(p, data)));
            clients.put(key(name), new Client(host, loader, inbox));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("client failed to start: " + e);
        }
        active = name;
        print(name + " joined" + (p.m_20310_(2) ? " (op)" : ""));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void leave(String name) {
        ServerPlayer p = online(name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().leave(p);
        Client c = clients.remove(key(name));
        c.host.stop();
        try {
            c.loader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        print(name + " left");
        if (name.equalsIgnoreCase(active)) active = clients.isEmpty() ? null : player(clients.keySet().iterator().next()).m_36316_().getName();
    }

    /** Delivers queued packets (client to server first) until no side has anything left to send. */
    private void pump() {
        for (int rounds = 0; !toServer.isEmpty() || clients.values().stream().anyMatch(c -> !c.inbox.isEmpty()); rounds++) {
            if (rounds > 10000) throw new IllegalStateException("packets keep flowing (loop?)");
            for (Packet pk; (pk = toServer.poll()) != null; )
                if (server.m_6846_().m_11314_().contains(pk.from)) KaisengradesuiMod.PACKET_HANDLER.receive(pk.data, pk.from);
            for (Client c : List.copyOf(clients.values()))
                for (byte[] data; (data = c.inbox.poll()) != null; ) c.host.receive(data);
        }
    }

    private void chat(ServerPlayer p, String text) {
        if (text.isEmpty()) throw new IllegalArgumentException("usage: chat TEXT");
        ServerChatEvent e = new ServerChatEvent(p, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        Component line = Component.m_237113_("<" + p.m_36316_().getName() + "> " + e.getMessage().getString());
        for (ServerPlayer to : List.copyOf(server.m_6846_().m_11314_())) to.m_213846_(line);
    }

    private static ItemStack stack(String[] a, String usage) {
        need(a, 1, usage);
        ResourceLocation id = new ResourceLocation(a[0].toLowerCase());
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == Items.f_41852_) throw new IllegalArgumentException("unknown item " + id);
        int count = a.length > 1 ? Integer.parseInt(a[1]) : 1;
        if (count < 1) throw new IllegalArgumentException("count must be at least 1");
        return new ItemStack(item, count);
    }

    private static String describe(ItemStack s) {
        return BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()) + " x" + s.m_41613_() + " " + s.m_41786_().getString();
    }

    private void give(ServerPlayer p, ItemStack s) {
        String what = describe(s);
        if (!p.m_150109_().m_36054_(s)) p.m_36176_(s, false);
        print("gave " + p.m_36316_().getName() + " " + what + (s.m_41619_() ? "" : " (" + s.m_41613_() + " dropped)"));
    }

    private void hold(ServerPlayer p, ItemStack s) {
        Inventory inv = p.m_150109_();
        ItemStack old = inv.m_36056_();
        inv.m_6836_(inv.f_35977_, s);
        print(p.m_36316_().getName() + " holds " + describe(s));
        if (!old.m_41619_() && !inv.m_36054_(old)) p.m_36176_(old, false);
    }

    private void inv(ServerPlayer p) {
        Inventory inv = p.m_150109_();
        print(p.m_36316_().getName() + " inventory (slot " + inv.f_35977_ + " held):");
        for (int i = 0; i < inv.m_6643_(); i++) if (!inv.m_8020_(i).m_41619_()) print(i + ": " + describe(inv.m_8020_(i)));
        for (ItemStack d : p.drops) print("dropped: " + describe(d));
    }

    private void use(ServerPlayer p) {
        ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
        String what = held.m_41619_() ? "empty hand" : describe(held);
        // Only the event is posted: when it is not canceled the game goes on to use the item,
        // which nothing here does.
        boolean canceled = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
        print(p.m_36316_().getName() + " used " + what + (canceled ? " (handled)" : ""));
    }

    private void pass(ServerPlayer p, ServerPlayer to) {
        Inventory inv = p.m_150109_();
        ItemStack s = inv.m_36056_();
        if (s.m_41619_()) throw new IllegalArgumentException("nothing held");
        if (to == p) throw new IllegalArgumentException("can't pass to yourself");
        inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
        String what = describe(s);
        if (!to.m_150109_().m_36054_(s)) to.m_36176_(s, false);
        print(p.m_36316_().getName() + " passed " + what + " to " + to.m_36316_().getName());
    }

    private void put(ServerPlayer p, ItemStack want) {
        if (!(p.f_36096_ instanceof ChestMenu menu)) throw new IllegalStateException("no container open");
        Container box = menu.m_39261_();
        Inventory inv = p.m_150109_();
        int left = want.m_41613_();
        List<String> moved = new ArrayList<>();
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_() || s.m_41720_() != want.m_41720_()) continue;
            // Each matching inventory stack goes whole or in part into the first empty container
            // slot; the game's shift-click transfer first tops up matching stacks already in the
            // container.
            int slot = 0;
            while (slot < box.m_6643_() && !box.m_8020_(slot).m_41619_()) slot++;
            if (slot == box.m_6643_()) throw new IllegalStateException("the container is full");
            ItemStack part = inv.m_7407_(i, Math.min(left, s.m_41613_()));
            left -= part.m_41613_();
            box.m_6836_(slot, part);
            moved.add("slot " + slot + ": " + describe(part));
        }
        if (moved.isEmpty()) throw new IllegalArgumentException("no " + describe(want).split(" ")[0] + " in the inventory");
        print("put " + String.join(", ", moved) + (left > 0 ? " (" + left + " missing)" : ""));
    }

    /** An attack through the damage events: attack (cancelable), health, then the death path (cancelable). */
    private void attack(ServerPlayer from, ServerPlayer to, float amount) {
        DamageSource src = new DamageSource(from);
        String who = to.m_36316_().getName();
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(to, src, amount))) {
            print("attack on " + who + " canceled");
            return;
        }
        // Health drops by the raw amount: Forge's LivingHurtEvent and LivingDamageEvent are not
        // posted and no armor or absorption applies, unlike the game's damage path.
        to.m_21153_(to.m_21223_() - amount);
        print(who + " took " + amount + " damage, health " + to.m_21223_() + "/" + to.m_21233_());
        if (to.m_21223_() > 0) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(to, src))) {
            print(who + " did not die, health " + to.m_21223_() + "/" + to.m_21233_());
            return;
        }
        // Death here only resets health to full in place; the game instead kills the player, drops
        // items unless keepInventory is set, and waits for a respawn.
        to.m_21153_(to.m_21233_());
        print(who + " was slain by " + from.m_36316_().getName() + " and respawned");
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            Clock.advance(50);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.tick();
            for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            pump();
            // Clients tick right after the server within each tick, with packets pumped before and
            // after, while in the game client and server tick on separate threads at their own
            // pace.
            for (Client c : List.copyOf(clients.values())) c.host.tick();
            pump();
        }
        print("ticked " + n + " (server tick " + server.m_129921_() + ")");
    }

    /** Sets a server config value found by its full dotted path or its last path segment, and saves the file. */
    private void config(String key, String text) {
        for (ModConfig c : serverConfigs()) {
            List<Map.Entry<String, ForgeConfigSpec.ConfigValue<?>>> hits = c.getSpec().values.entrySet().stream()
                    .filter(e -> e.getKey().equalsIgnoreCase(key) || e.getKey().toLowerCase().endsWith("." + key.toLowerCase())).toList();
            if (hits.isEmpty()) continue;
            if (hits.size() > 1) throw new IllegalArgumentException("ambiguous key " + key + ": "
                    + hits.stream().map(Map.Entry::getKey).collect(Collectors.joining(", ")));
            ForgeConfigSpec.ConfigValue<?> v = hits.get(0).getValue();
            Object o = ModConfig.parse(v, text);
            if (o == null) throw new IllegalArgumentException("bad value for " + hits.get(0).getKey() + ": " + text);
            ModConfig.set(v, o);
            try {
                c.save(world.resolve("serverconfig"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            print(hits.get(0).getKey() + " = " + v.get());
            return;
        }
        throw new IllegalArgumentException("no config value " + key);
    }
}
