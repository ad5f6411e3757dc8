/*
 * Keeps the "strongest" title matched to the current ranking: the top-ranked player holds it while
 * their rating is above 0, and every other stored player loses it. The grades data is marked dirty
 * only when a title is actually added or removed.
 */
package net.privomex.kaisengrades.titles;

import java.util.List;

import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.minecraft.server.level.ServerLevel;

/** Titles the server awards by standing. */
public final class KaisenTitleAwards {
    private KaisenTitleAwards() {}

    public static final String STRONGEST = "strongest";

    /** "The Strongest" belongs to the rank #1 active player (rating above 0) and nobody else; a lost title is unselected. */
    public static void reconcileStrongest(ServerLevel level) {
        KaisenGradesSavedData data = KaisenGradesSavedData.get(level);
        List<KaisenPlayerData> ranking = KaisenGradeService.ranking(level.m_7654_());
        // There is no holder when the ranking is empty or the leader's rating is 0 or less, and
        // then the title is stripped from everyone.
        KaisenPlayerData holder = ranking.isEmpty() || ranking.get(0).rating <= 0 ? null : ranking.get(0);
        for (KaisenPlayerData p : data.getAllPlayers()) {
            // This is reference equality, so the holder is recognised only if the ranking returns
            // the same instances that getAllPlayers does.
            if (p == holder && !p.titles.containsKey(STRONGEST)) {
                p.titles.put(STRONGEST, new KaisenPlayerData.Title("The Strongest", 0xE7CE8C, "Held by the #1 ranked sorcerer."));
                data.m_77762_();
            } else if (p != holder && p.titles.remove(STRONGEST) != null) {
                // A player who had the title selected falls back to no title ("") rather than
                // keeping an id the map no longer has.
                if (STRONGEST.equals(p.selectedTitle)) p.selectedTitle = "";
                data.m_77762_();
            }
        }
    }
}
