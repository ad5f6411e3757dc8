/*
 * Gathers a player's profile from several server stores (grades data, ranking, prestige, roll,
 * duel record, clan, titles, effects and victory songs) into one ProfilePayload for the viewer.
 * handleAction serves the profile buttons. LOOKUP resolves a name and opens that profile. The edit
 * actions change only the caller's own selections, after checking what they own, and then re-send
 * the profile so the client shows the result.
 */
package net.privomex.kaisengrades.profiles;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.privomex.kaisengrades.clans.KaisenClansSavedData;
import net.privomex.kaisengrades.duel.KaisenDuelSavedData;
import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.integration.CursedArtsBridge;
import net.privomex.kaisengrades.network.C2SProfileAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.ProfilePayload;
import net.privomex.kaisengrades.network.S2COpenProfile;
import net.privomex.kaisengrades.rolls.KaisenRollService;
import net.privomex.kaisengrades.victory.KaisenOptionsService;
import net.privomex.kaisengrades.victory.KaisenVictorySongs;
import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The Profile menu of any player who has joined. */
public final class KaisenProfileService {
    private KaisenProfileService() {}

    /** Sends the target's profile to the viewer. */
    public static void open(ServerPlayer viewer, UUID target) {
        MinecraftServer server = viewer.f_8924_;
        KaisenGradesSavedData data = KaisenGradesSavedData.get(server.m_129783_());
        // Only a viewer looking at their own profile gets a record created on demand, named from
        // their game profile. Anyone else must already be stored, or the viewer gets a chat
        // message and nothing is sent.
        boolean own = viewer.m_20148_().equals(target);
        KaisenPlayerData d = own ? data.getOrCreate(target, viewer.m_36316_().getName()) : data.get(target);
        if (d == null) {
            viewer.m_213846_(Component.m_237113_("No profile for that player."));
            return;
        }
        List<KaisenPlayerData> ranking = KaisenGradeService.ranking(server);
        ProfilePayload p = new ProfilePayload();
        p.targetUuid = target;
        p.targetName = d.name;
        p.online = server.m_6846_().m_11259_(target) != null;
        p.ownProfile = own;
        p.canEdit = own;
        // A selected background or song that is no longer owned is reset to "" on the record
        // itself, so the client never receives a selection outside its unlocked list.
        if (!d.cardBgs.contains(d.selectedCardBg)) d.selectedCardBg = "";
        if (!d.songs.contains(d.selectedSong)) d.selectedSong = "";
        p.selectedCardBg = d.selectedCardBg;
        p.unlockedCardBgs.addAll(d.cardBgs);
        // indexOf gives -1 for an unranked player, so rank becomes 0; otherwise it is the 1-based
        // position, so index 4 gives rank 5.
        p.rank = ranking.indexOf(d) + 1;
        p.totalRanked = ranking.size();
        int g = KaisenGradeService.gradeIndex(d.rating, p.rank);
        p.gradeName = KaisenGradeService.gradeName(g);
        p.gradeColor = KaisenGradeService.gradeColor(g);
        p.prestige = CursedArtsBridge.prestigeRank(server.m_129783_(), target);
        KaisenPlayerData.Title title = d.titles.get(d.selectedTitle);
        if (title != null) {
            p.selectedTitleName = title.name();
            p.selectedTitleColor = title.color();
        }
        // firstJoin and lastSeen are epoch milliseconds, and 0 means unknown. Locale.ROOT keeps
        // the month name independent of the server's default locale. An online player always shows
        // "Online now", whatever lastSeen holds.
        p.joinedText = d.firstJoin == 0 ? "Unknown" : new SimpleDateFormat("MMM d, yyyy", Locale.ROOT).format(new Date(d.firstJoin));
        p.joinEra = d.firstJoin == 0 ? "Unknown" : ago(d.firstJoin);
        p.lastOnlineText = p.online ? "Online now" : d.lastSeen == 0 ? "Unknown" : ago(d.lastSeen);
        p.rating = d.rating;
        p.highestRating = d.highestRating;
        p.kills = d.kills;
        p.deaths = d.deaths;
        p.kd = KaisenGradeService.kd(d.kills, d.deaths);
        p.bestKillStreak = d.bestKillStreak;
        p.rollTechnique = KaisenRollService.technique(server, target);
        p.hasRoll = !p.rollTechnique.isEmpty();
        p.rollTrait = KaisenRollService.trait(server, target);
        p.rollTier = KaisenRollService.tier(server, target);
        KaisenDuelSavedData.DuelRecord duels = KaisenDuelSavedData.get(server).get(target);
        // played() is the divisor, so the > 0 check avoids dividing by zero. For example, 3 wins
        // of 4 played gives "75.0". Without a record, hasDuels stays false and the duel fields
        // keep their defaults.
        if (duels != null && duels.played() > 0) {
            p.hasDuels = true;
            p.duelWins = duels.wins;
            p.duelLosses = duels.losses;
            p.duelDraws = duels.draws;
            p.duelBestStreak = duels.bestWinStreak;
            p.duelWinRate = String.format(Locale.ROOT, "%.1f", 100.0 * duels.wins / duels.played());
        }
        KaisenClansSavedData.Clan clan = KaisenClansSavedData.get(server.m_129783_()).clanOf(target);
        if (clan != null) {
            p.hasClan = true;
            p.clanName = clan.name;
            p.clanColor = clan.color;
            p.clanRating = clan.rating;
            p.clanRole = clan.role(target);
        }
        // Effects use their id as both id and display name, with an empty fourth field; titles and
        // effects are flagged when their id is the selected or equipped one.
        d.titles.forEach((id, t) -> p.titles.add(new ProfilePayload.TitleEntry(id, t.name(), t.color(), t.description(), id.equals(d.selectedTitle))));
        d.effects.forEach((id, pattern) -> p.effects.add(new ProfilePayload.EffectEntry(id, id, pattern, "", id.equals(d.equippedEffect))));
        p.selectedSong = d.selectedSong;
        // Every known victory song is listed, owned or not, and each is flagged with whether the
        // player has unlocked it.
        for (KaisenVictorySongs.Song s : KaisenVictorySongs.all()) {
            p.songs.add(new ProfilePayload.SongEntry(s.id(), s.displayName(), s.credit(), s.soundKey(), d.songs.contains(s.id())));
        }
        KaisenNetwork.sendToClient(viewer, new S2COpenProfile(p));
    }

    /** "3 days ago", "just now". */
    private static String ago(long then) {
        // Whole seconds elapsed, clamped at 0 so a future timestamp reads "just now". The first
        // span, largest first, that gives a non-zero count decides the text: 90,000 s is 0 years
        // and 0 months (30-day) but 1 day, so it reads "1 day ago"; 59 s reads "just now".
        long s = Math.max(0, System.currentTimeMillis() - then) / 1000;
        long[] spans = {31_536_000, 2_592_000, 86_400, 3_600, 60};
        String[] units = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < spans.length; i++) {
            long n = s / spans[i];
            if (n > 0) return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
        }
        return "just now";
    }

    /** Edits one's own profile (owned titles, effects, backgrounds, songs) or looks a player up; replies with the profile. */
    public static void handleAction(ServerPlayer player, UUID target, C2SProfileAction.Type type, String arg) {
        KaisenGradesSavedData data = KaisenGradesSavedData.get(player.f_8924_.m_129783_());
        if (type == C2SProfileAction.Type.LOOKUP) {
            // A blank name falls back to the target itself; otherwise the trimmed name is looked
            // up.
            UUID found = arg.isBlank() ? target : lookup(player.f_8924_, data, arg.trim());
            if (found == null) player.m_213846_(Component.m_237113_("No player named " + arg.trim() + "."));
            else open(player, found);
            return;
        }
        KaisenPlayerData d = data.get(target);
        // Editing needs stored data and a caller who is the target; a refusal changes nothing, but
        // the profile is still re-sent at the end.
        if (d == null || !player.m_20148_().equals(target)) {
            player.m_213846_(Component.m_237113_("You can only edit your own profile."));
        } else if (switch (type) {
            case SELECT_TITLE -> d.titles.containsKey(arg);
            case EQUIP_EFFECT -> d.effects.containsKey(arg);
            case SET_BG -> arg.isEmpty() || d.cardBgs.contains(arg);
            default -> KaisenOptionsService.canSelectSong(d, arg);
        }) {
            switch (type) {
                // Choosing the title or effect that is already selected toggles it off to "";
                // backgrounds and songs are set as given.
                case SELECT_TITLE -> d.selectedTitle = arg.equals(d.selectedTitle) ? "" : arg;
                case EQUIP_EFFECT -> d.equippedEffect = arg.equals(d.equippedEffect) ? "" : arg;
                case SET_BG -> d.selectedCardBg = arg;
                default -> d.selectedSong = arg;
            }
            data.m_77762_();
        } else {
            player.m_213846_(Component.m_237113_("You have not unlocked that."));
        }
        // Every non-lookup action ends here, so the client refreshes even after a refusal.
        open(player, target);
    }

    /** A player by name: online, stored, then in the profile cache (null if none). */
    private static UUID lookup(MinecraftServer server, KaisenGradesSavedData data, String name) {
        // Stored names match case-insensitively, and the first match in iteration order wins; the
        // cache's Optional result becomes the profile's UUID or null.
        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) return online.m_20148_();
        for (KaisenPlayerData p : data.getAllPlayers()) {
            if (p.name.equalsIgnoreCase(name)) return p.uuid;
        }
        return server.m_129927_().m_10996_(name).map(GameProfile::getId).orElse(null);
    }
}
