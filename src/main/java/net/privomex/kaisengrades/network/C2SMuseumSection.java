/*
 * Carries an admin's save or delete of a museum section from client to server. A DELETE sends only
 * type and id, while a SAVE adds an optional parent id, a name, an era id and an order. The
 * handler checks the sender, then removes the section or rebuilds and upserts it in
 * KaisenMuseumData, and reopens the editor in both cases.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.museum.KaisenMuseumData;
import net.privomex.kaisengrades.museum.KaisenMuseumService;
import net.privomex.kaisengrades.museum.MuseumSection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Admin creates/renames/deletes a museum section (folder). Server re-checks op level 2. */
public class C2SMuseumSection {

    public enum Type { SAVE, DELETE }

    private final Type type;
    private final UUID id;
    private final UUID parentId;
    private final String name;
    private final String eraId;
    private final int order;

    /**
     * Builds a DELETE packet whose other fields are placeholders that encode never writes.
     */
    public static C2SMuseumSection delete(UUID id) {
        return new C2SMuseumSection(Type.DELETE, id, null, "", "", 0);
    }

    public C2SMuseumSection(Type type, UUID id, UUID parentId, String name, String eraId, int order) {
        this.type = type;
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.eraId = eraId;
        this.order = order;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.m_130077_(id);
        // The SAVE-only body, including the 64 and 48 string limits, must be mirrored field for
        // field in decode.
        if (type == Type.SAVE) {
            buf.writeBoolean(parentId != null);
            if (parentId != null) {
                buf.m_130077_(parentId);
            }
            buf.m_130072_(name, 64);
            buf.m_130072_(eraId, 48);
            buf.m_130130_(order);
        }
    }

    public static C2SMuseumSection decode(FriendlyByteBuf buf) {
        Type type = buf.m_130066_(Type.class);
        UUID id = buf.m_130259_();
        if (type == Type.DELETE) {
            return new C2SMuseumSection(Type.DELETE, id, null, "", "", 0);
        }
        // A false flag leaves parentId null; the remaining fields are read in the order encode
        // wrote them.
        UUID parentId = buf.readBoolean() ? buf.m_130259_() : null;
        String name = buf.m_130136_(64);
        String eraId = buf.m_130136_(48);
        int order = buf.m_130242_();
        return new C2SMuseumSection(Type.SAVE, id, parentId, name, eraId, order);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // The sender must pass the level-2 check; otherwise nothing changes and no editor is
            // reopened.
            if (sender == null || !sender.m_20310_(2)) {
                return;
            }
            KaisenMuseumData data = KaisenMuseumData.get(sender.f_8924_);
            if (type == Type.DELETE) {
                data.removeSection(id);
            } else {
                MuseumSection existing = data.section(id);
                // A new section is built on every save. Only createdAt is taken from the stored
                // section with this id, or 0 when none exists.
                MuseumSection s = new MuseumSection(id);
                s.parentId = parentId;
                // A blank name becomes "Untitled Section"; any other name is trimmed.
                s.name = name.isBlank() ? "Untitled Section" : name.trim();
                s.eraId = eraId;
                s.order = order;
                s.createdAt = existing != null ? existing.createdAt : 0L;
                data.upsertSection(s);
            }
            KaisenMuseumService.openEditor(sender); // refresh the admin view
        });
        context.setPacketHandled(true);
    }
}
