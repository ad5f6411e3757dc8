/*
 * Carries an admin's save or delete of one museum entry. A DELETE sends only type and id. A SAVE
 * adds the section, time, text fields, player names and optional image bytes, with each optional
 * value sent behind a presence flag. The server handler requires the level-2 check, then removes
 * the entry or rebuilds and upserts it in KaisenMuseumData. It then reopens the editor via
 * KaisenMuseumService.openEditor.
 */
package net.privomex.kaisengrades.network;

import com.mojang.authlib.GameProfile;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.museum.KaisenMuseumData;
import net.privomex.kaisengrades.museum.KaisenMuseumService;
import net.privomex.kaisengrades.museum.MuseumEntry;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Admin creates, edits or deletes a single museum entry (with an optional image). */
public class C2SMuseumEdit {

    /**
     * This upper bound on image bytes is applied both when decode reads the image and again when
     * the handler copies it into the entry.
     */
    private static final int MAX_IMAGE_BYTES = 40_000;

    public enum Type { SAVE, DELETE }

    private final Type type;
    private final UUID id;
    private final UUID sectionId; // null = unsectioned
    private final long epoch;     // 0 = default to now
    private final String title;
    private final String body;
    private final String category;
    private final String playersCsv;
    private final byte[] image;       // null = keep existing image unless clearImage is set
    private final boolean clearImage;

    /**
     * Builds a DELETE packet. The text, section, time and image fields are placeholders that
     * encode never writes.
     */
    public static C2SMuseumEdit delete(UUID id) {
        return new C2SMuseumEdit(Type.DELETE, id, null, 0, "", "", "", "", null, false);
    }

    public C2SMuseumEdit(Type type, UUID id, UUID sectionId, long epoch, String title, String body,
                         String category, String playersCsv, byte[] image, boolean clearImage) {
        this.type = type;
        this.id = id;
        this.sectionId = sectionId;
        this.epoch = epoch;
        this.title = title;
        this.body = body;
        this.category = category;
        this.playersCsv = playersCsv;
        this.image = image;
        this.clearImage = clearImage;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.m_130077_(id);
        // Only SAVE writes a body, and decode stops after the id for DELETE, so both methods must
        // branch on the type the same way.
        if (type == Type.SAVE) {
            buf.writeBoolean(sectionId != null);
            if (sectionId != null) {
                buf.m_130077_(sectionId);
            }
            buf.writeLong(epoch);
            // The length limits 128, 2048, 48 and 256 must match the ones decode passes when
            // reading each string.
            buf.m_130072_(title, 128);
            buf.m_130072_(body, 2048);
            buf.m_130072_(category, 48);
            buf.m_130072_(playersCsv, 256);
            buf.writeBoolean(image != null);
            if (image != null) {
                buf.m_130087_(image);
            }
            buf.writeBoolean(clearImage);
        }
    }

    public static C2SMuseumEdit decode(FriendlyByteBuf buf) {
        Type type = buf.m_130066_(Type.class);
        UUID id = buf.m_130259_();
        if (type == Type.DELETE) {
            return new C2SMuseumEdit(Type.DELETE, id, null, 0, "", "", "", "", null, false);
        }
        UUID sectionId = buf.readBoolean() ? buf.m_130259_() : null;
        long epoch = buf.readLong();
        String title = buf.m_130136_(128);
        String body = buf.m_130136_(2048);
        String category = buf.m_130136_(48);
        String players = buf.m_130136_(256);
        byte[] image = buf.readBoolean() ? buf.m_130101_(MAX_IMAGE_BYTES) : null;
        boolean clearImage = buf.readBoolean();
        return new C2SMuseumEdit(Type.SAVE, id, sectionId, epoch, title, body, category, players,
                image, clearImage);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Packets from senders who fail the level-2 check on m_20310_ are dropped with no
            // reply and no editor refresh.
            if (sender == null || !sender.m_20310_(2)) {
                return;
            }
            KaisenMuseumData data = KaisenMuseumData.get(sender.f_8924_);
            if (type == Type.DELETE) {
                data.removeEntry(id);
                KaisenMuseumService.openEditor(sender);
                return;
            }

            // Each save starts from a fresh MuseumEntry rather than the stored one. The image is
            // the only value carried over from the stored entry.
            MuseumEntry entry = new MuseumEntry(id);
            entry.sectionId = sectionId;
            // An epoch of zero or below means now, in epoch seconds.
            entry.epoch = epoch > 0L ? epoch : Instant.now().getEpochSecond();
            entry.title = title;
            entry.body = body;
            entry.category = category;
            // A sent image of at most 40,000 bytes wins. Otherwise, unless clearImage is set, the
            // stored entry's image is copied. With clearImage and no usable image, the entry keeps
            // the image a fresh MuseumEntry starts with.
            if (image != null && image.length <= MAX_IMAGE_BYTES) {
                entry.image = image;
            } else if (!clearImage) {
                MuseumEntry old = data.entry(id);
                if (old != null) {
                    entry.image = old.image;
                }
            }
            StringBuilder skipped = new StringBuilder();
            // Names are split on commas and trimmed, and empty pieces are skipped, so "Alex, ,Sam"
            // yields Alex and Sam.
            for (String raw : playersCsv.split(",")) {
                String name = raw.trim();
                if (name.isEmpty()) {
                    continue;
                }
                UUID uuid = resolve(sender, name);
                if (uuid != null) {
                    entry.players.add(uuid);
                    entry.playerNames.add(name);
                } else if (skipped.length() < 200) {
                    if (skipped.length() > 0) {
                        skipped.append(", ");
                    }
                    skipped.append(name);
                }
            }
            data.upsertEntry(entry);
            if (skipped.length() > 0) {
                sender.m_213846_(Component.m_237113_("Museum entry saved. Unknown players skipped: " + skipped)
                        .m_130940_(ChatFormatting.YELLOW));
            }
            KaisenMuseumService.openEditor(sender);
        });
        context.setPacketHandled(true);
    }

    /**
     * Looks for an online player by name first, then checks the server's profile cache if one
     * exists. Returns null if neither finds the name.
     */
    private static UUID resolve(ServerPlayer sender, String name) {
        ServerPlayer online = sender.f_8924_.m_6846_().m_11255_(name);
        if (online != null) {
            return online.m_20148_();
        }
        Optional<GameProfile> cached = sender.f_8924_.m_129927_() == null
                ? Optional.empty() : sender.f_8924_.m_129927_().m_10996_(name);
        return cached.map(GameProfile::getId).orElse(null);
    }
}
