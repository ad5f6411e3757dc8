package net.privomex.kaisengrades.museum;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.MuseumPayload;
import net.privomex.kaisengrades.network.S2COpenMuseum;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Builds the museum payload and serves entry images. */
public final class KaisenMuseumService {
    private KaisenMuseumService() {}

    /** Sends an op the museum editor with the current museum. */
    public static void openEditor(ServerPlayer player) {
        // Permission level 2 is required. A player below it gets no reply at all.
        if (player.m_20310_(2)) {
            KaisenNetwork.sendToClient(player, new S2COpenMuseum(payload(player.f_8924_), true));
        }
    }

    /** The whole museum as the screens read it; images are fetched one by one. */
    public static MuseumPayload payload(MinecraftServer server) {
        KaisenMuseumData data = KaisenMuseumData.get(server);
        List<MuseumPayload.Section> sections = new ArrayList<>();
        for (MuseumSection s : data.sections()) {
            sections.add(new MuseumPayload.Section(s.id, s.parentId, s.name, s.eraId, s.order));
        }
        List<MuseumPayload.Entry> entries = new ArrayList<>();
        for (MuseumEntry e : data.entries()) {
            // Only a has-image flag is sent. An empty array counts as no image, the same as in
            // imageOf and MuseumEntry.save.
            entries.add(new MuseumPayload.Entry(e.id, e.sectionId, e.epoch, e.title, e.body, e.category,
                    e.players, e.playerNames, e.image != null && e.image.length > 0));
        }
        return new MuseumPayload(data.trophies(), sections, entries, data.eras(), data.currentEra());
    }

    /** An entry's image bytes, or null for an unknown entry or one without an image. */
    public static byte[] imageOf(MinecraftServer server, UUID entryId) {
        // Null covers an unknown id as well as a missing or empty image, so callers cannot tell
        // these cases apart.
        MuseumEntry e = KaisenMuseumData.get(server).entry(entryId);
        return e == null || e.image == null || e.image.length == 0 ? null : e.image;
    }
}
