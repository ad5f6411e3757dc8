/*
 * Carries one Kaisen Pass or admin request from client to server as a Kind plus two strings and
 * three ints. encode and decode move the fields in the same order, and handle passes all of them
 * unchanged to KaisenMissionService.handle, which decides what each one means for each Kind.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.missions.KaisenMissionService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server Kaisen Pass + cosmetic-admin actions. */
public class C2SMissionAction {

    public enum Kind {
        OPEN, CLAIM_DAILY, CLAIM_WEEKLY, CLAIM_TIER, CLAIM_ALL_TIERS, ADMIN_REROLL,
        ADMIN_TOGGLE, ADMIN_SET_REWARD, ADMIN_SET_CURVE
    }

    private final Kind kind;
    private final String arg;
    private final int number;
    public final int section;
    private final String arg2;
    private final int number2;

    /**
     * For actions with no second string or number, those two go out as an empty string and 0.
     */
    public C2SMissionAction(Kind kind, String arg, int number, int section) {
        this(kind, arg, number, section, "", 0);
    }

    public C2SMissionAction(Kind kind, String arg, int number, int section,
            String arg2, int number2) {
        this.kind = kind;
        this.arg = arg;
        this.number = number;
        this.section = section;
        // A null second string is replaced here, so encode can write it directly. The first string
        // is defaulted later, in encode.
        this.arg2 = arg2 == null ? "" : arg2;
        this.number2 = number2;
    }

    public void encode(FriendlyByteBuf buf) {
        // The field order and the size given with each string (48, then 160) must match decode, or
        // every later field is read from the wrong bytes.
        buf.m_130068_(kind);
        buf.m_130072_(arg == null ? "" : arg, 48);
        buf.m_130130_(number);
        buf.m_130130_(section);
        buf.m_130072_(arg2, 160);
        buf.m_130130_(number2);
    }

    public static C2SMissionAction decode(FriendlyByteBuf buf) {
        return new C2SMissionAction(buf.m_130066_(Kind.class), buf.m_130136_(48), buf.m_130242_(),
                buf.m_130242_(), buf.m_130136_(160), buf.m_130242_());
    }

    /**
     * The service call is queued with enqueueWork to run on the server thread. It is skipped when
     * getSender is null. The packet is marked handled before the queued work runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) KaisenMissionService.handle(sender, kind, arg, number,
                    section, arg2, number2);
        });
        context.setPacketHandled(true);
    }
}
