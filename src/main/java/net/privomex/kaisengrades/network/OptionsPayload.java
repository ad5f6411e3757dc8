/*
 * Carries the song picker state: the selected song id plus a list of song rows, each with id,
 * name, credit, sound key and unlocked flag. encode writes the selection, an int count and then
 * each row's fields in order. decode reads them back the same way, so the two methods must change
 * together.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public class OptionsPayload {

    /** One row of the song picker. */
    public static class SongEntry {
        /**
         * Defaults keep a SongEntry built with the no-arg constructor from holding null strings.
         */
        public String id = "";
        public String name = "";
        public String credit = "";
        public String soundKey = "";
        public boolean unlocked;

        public SongEntry() {}

        public SongEntry(String id, String name, String credit, String soundKey, boolean unlocked) {
            this.id = id;
            this.name = name;
            this.credit = credit;
            this.soundKey = soundKey;
            this.unlocked = unlocked;
        }
    }

    public String selectedSong = "";
    public final List<SongEntry> songs = new ArrayList<>();

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(selectedSong);
        // The count is written with writeInt, so decode must read it with readInt and not with the
        // other count pair used elsewhere in this package.
        buf.writeInt(songs.size());
        for (SongEntry s : songs) {
            buf.m_130070_(s.id);
            buf.m_130070_(s.name);
            buf.m_130070_(s.credit);
            buf.m_130070_(s.soundKey);
            buf.writeBoolean(s.unlocked);
        }
    }

    public static OptionsPayload decode(FriendlyByteBuf buf) {
        OptionsPayload p = new OptionsPayload();
        p.selectedSong = buf.m_130277_();
        int n = buf.readInt();
        for (int i = 0; i < n; i++) {
            // Left-to-right argument evaluation makes the four string reads fill id, name, credit
            // and soundKey in write order, followed by unlocked.
            p.songs.add(new SongEntry(
                    buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130277_(), buf.readBoolean()));
        }
        return p;
    }
}
