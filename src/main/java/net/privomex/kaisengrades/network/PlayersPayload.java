/*
 * Carries a ranked player list, each row holding rank, id, name, grade name, grade color, rating
 * and an online flag. encode writes an int count and then each row's seven fields. decode rebuilds
 * the rows through the full Entry constructor, whose parameter order matches the write order. An
 * empty list is sent as just a count of zero.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class PlayersPayload {

    public static class Entry {
        public int rank;
        /**
         * Defaults keep an Entry built with the no-arg constructor from carrying a null uuid or
         * null strings.
         */
        public UUID uuid = new UUID(0L, 0L);
        public String name = "";
        public String gradeName = "";
        public int gradeColor = 0xFFFFFF;
        public int rating;
        public boolean online;

        public Entry() {}

        public Entry(int rank, UUID uuid, String name, String gradeName, int gradeColor, int rating, boolean online) {
            this.rank = rank;
            this.uuid = uuid;
            this.name = name;
            this.gradeName = gradeName;
            this.gradeColor = gradeColor;
            this.rating = rating;
            this.online = online;
        }
    }

    public final List<Entry> players = new ArrayList<>();

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(players.size());
        for (Entry e : players) {
            buf.writeInt(e.rank);
            buf.m_130077_(e.uuid);
            buf.m_130070_(e.name);
            buf.m_130070_(e.gradeName);
            buf.writeInt(e.gradeColor);
            buf.writeInt(e.rating);
            buf.writeBoolean(e.online);
        }
    }

    public static PlayersPayload decode(FriendlyByteBuf buf) {
        PlayersPayload p = new PlayersPayload();
        int n = buf.readInt();
        for (int i = 0; i < n; i++) {
            // These reads are inline constructor arguments, and Java's left-to-right evaluation
            // makes them consume rank, id, name, grade name, color, rating and online in write
            // order. Reordering either the constructor parameters or the writes breaks decoding.
            p.players.add(new Entry(
                    buf.readInt(),
                    buf.m_130259_(),
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean()));
        }
        return p;
    }
}
