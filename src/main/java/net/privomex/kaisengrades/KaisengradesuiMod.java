/*
 * Registers the mod's server config and its network messages when Forge constructs the mod, and
 * owns the one packet channel they all travel on. addNetworkMessage gives each message type the
 * next id from a shared counter, so the ids depend on the order in which registrations run.
 */
package net.privomex.kaisengrades;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.privomex.kaisengrades.grades.KaisenGradesConfig;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The class Forge loads: server config, the packet channel and its messages. */
@Mod("kaisengradesui")
public class KaisengradesuiMod {
    public static final String MODID = "kaisengradesui";
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both version checks compare the other side's string to "1", so a client and a server connect
     * only when both report that exact protocol version.
     */
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    /**
     * Next free message id; it starts at 0 and grows by one per registration.
     */
    private static int messageID = 0;

    public KaisengradesuiMod() {
        // Registered as a SERVER config, so its values come from the running server rather than
        // from each client.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, KaisenGradesConfig.SPEC);
        KaisenNetwork.register();
    }

    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer) {
        PACKET_HANDLER.registerMessage(messageID, messageType, encoder, decoder, messageConsumer);
        messageID++;
    }
}
