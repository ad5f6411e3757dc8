package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.network.MuseumPayload;

/** Pure helpers for browsing the museum tree: section children, entries by section, the timeline
 *  sequence, breadcrumbs, and the era-chain fallback (a section with no own era inherits up its
 *  parent chain). */
public final class MuseumNav {

    private MuseumNav() {}

    public static MuseumPayload.Section section(MuseumPayload p, UUID id) {
        // A null id gives null, so path and effectiveEra return empty results for the root.
        if (id == null) return null;
        // With duplicate ids, the first match wins.
        for (MuseumPayload.Section s : p.sections) if (s.id().equals(id)) return s;
        return null;
    }

    /** Direct child sections of parentId (null = root-level), ordered by their order field, then name. */
    public static List<MuseumPayload.Section> children(MuseumPayload p, UUID parentId) {
        List<MuseumPayload.Section> out = new ArrayList<>();
        for (MuseumPayload.Section s : p.sections) {
            if ((parentId == null && s.parentId() == null) || (parentId != null && parentId.equals(s.parentId()))) out.add(s);
        }
        out.sort(Comparator.comparingInt(MuseumPayload.Section::order).thenComparing(MuseumPayload.Section::name));
        return out;
    }

    /** Entries directly in a section (null = unsorted), oldest first unless newestFirst is set. */
    public static List<MuseumPayload.Entry> entriesIn(MuseumPayload p, UUID sectionId, boolean newestFirst) {
        List<MuseumPayload.Entry> out = new ArrayList<>();
        for (MuseumPayload.Entry e : p.entries) {
            if ((sectionId == null && e.sectionId() == null) || (sectionId != null && sectionId.equals(e.sectionId()))) out.add(e);
        }
        // The sort is stable, so entries with the same epoch keep payload order; the reverse below
        // flips those ties too.
        out.sort(Comparator.comparingLong(MuseumPayload.Entry::epoch));
        if (newestFirst) Collections.reverse(out);
        return out;
    }

    /** Every entry as one chronological sequence (the timeline). Oldest→newest, or newest first. */
    public static List<MuseumPayload.Entry> allByDate(MuseumPayload p, boolean oldestFirst) {
        List<MuseumPayload.Entry> out = new ArrayList<>(p.entries);
        out.sort(Comparator.comparingLong(MuseumPayload.Entry::epoch));
        if (!oldestFirst) Collections.reverse(out);
        return out;
    }

    /** Breadcrumb chain root→section (empty for the root). */
    public static List<MuseumPayload.Section> path(MuseumPayload p, UUID sectionId) {
        List<MuseumPayload.Section> chain = new ArrayList<>();
        MuseumPayload.Section s = section(p, sectionId);
        int guard = 0;
        // The cap of 64 hops stops a cyclic parent chain from looping forever; past that depth the
        // chain keeps only the 64 nearest sections, so the root may be missing.
        while (s != null && guard++ < 64) {
            // Prepending while walking upward leaves the list in root-first order.
            chain.add(0, s);
            s = (s.parentId() == null) ? null : section(p, s.parentId());
        }
        return chain;
    }

    /** Era name for an era id, or "" if unset/unknown. */
    public static String eraName(MuseumPayload p, String eraId) {
        if (eraId == null || eraId.isEmpty()) return "";
        for (MuseumPayload.Era e : p.eras) if (e.id().equals(eraId)) return e.name();
        return "";
    }

    /** Effective era id for a section, walking up the chain when a section has none (era-chain fallback). */
    public static String effectiveEra(MuseumPayload p, UUID sectionId) {
        MuseumPayload.Section s = section(p, sectionId);
        int guard = 0;
        // Same 64-hop cap as path, so a cycle with no era ends with "" instead of hanging.
        while (s != null && guard++ < 64) {
            // An empty era id counts as unset, the same as null.
            if (s.eraId() != null && !s.eraId().isEmpty()) return s.eraId();
            s = (s.parentId() == null) ? null : section(p, s.parentId());
        }
        return "";
    }
}
