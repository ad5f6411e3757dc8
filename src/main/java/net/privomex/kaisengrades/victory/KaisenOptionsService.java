package net.privomex.kaisengrades.victory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.network.C2SOptionsAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.OptionsPayload;
import net.privomex.kaisengrades.network.S2COpenOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the Options menu and of the particle preference. */
public final class KaisenOptionsService {

    /** Players who hide their own particles; the client re-sends its choice at every login. */
    private static final Set<UUID> HIDE_OWN_PARTICLES = new HashSet<>();

    private KaisenOptionsService() {}

    /** Sends the player's victory songs and selected song. */
    public static void open(ServerPlayer player) {
        // getOrCreate makes a profile for a player who has none yet.
        KaisenPlayerData data = KaisenGradesSavedData.get(player.m_284548_())
                .getOrCreate(player.m_20148_(), player.m_36316_().getName());
        OptionsPayload payload = new OptionsPayload();
        for (KaisenVictorySongs.Song s : KaisenVictorySongs.all()) {
            payload.songs.add(new OptionsPayload.SongEntry(s.id(), s.displayName(), s.credit(), s.soundKey(),
                    data.songs.contains(s.id())));
        }
        // A stored song that is no longer valid or unlocked is not sent as selected, but it stays
        // stored.
        if (canSelectSong(data, data.selectedSong)) {
            payload.selectedSong = data.selectedSong;
        }
        KaisenNetwork.sendToClient(player, new S2COpenOptions(payload));
    }

    /** An options-menu action from C2SOptionsAction: SET_SONG to an unlocked song id or "", REFRESH; replies with the menu. */
    public static void handleAction(ServerPlayer player, C2SOptionsAction.Type type, String arg) {
        if (type == C2SOptionsAction.Type.SET_SONG) {
            KaisenGradesSavedData grades = KaisenGradesSavedData.get(player.m_284548_());
            KaisenPlayerData data = grades.getOrCreate(player.m_20148_(), player.m_36316_().getName());
            // A refused id leaves the stored song as it was.
            if (canSelectSong(data, arg)) {
                data.selectedSong = arg;
                grades.m_77762_();
            } else {
                player.m_213846_(Component.m_237113_("You have not unlocked that."));
            }
        }
        // Every action, including REFRESH and a refused SET_SONG, is answered with a fresh menu.
        open(player);
    }

    /** The profile's song rule: "" (no song) or a known song the player has unlocked. */
    public static boolean canSelectSong(KaisenPlayerData data, String id) {
        // && binds tighter than ||, so "" always passes and any other id must be both known and
        // unlocked.
        return id.isEmpty() || KaisenVictorySongs.isValid(id) && data.songs.contains(id);
    }

    /** Stores the player's "Hide My Particles" choice. */
    public static void setHideOwnParticles(ServerPlayer player, boolean hide) {
        // Kept in memory only, so the set is empty after a restart until each client sends its
        // choice again. Adding or removing is a no-op when the player is already in that state.
        if (hide) HIDE_OWN_PARTICLES.add(player.m_20148_());
        else HIDE_OWN_PARTICLES.remove(player.m_20148_());
    }

    /** True when the player hides their own particles. */
    public static boolean hidesOwnParticles(UUID player) {
        return HIDE_OWN_PARTICLES.contains(player);
    }
}
