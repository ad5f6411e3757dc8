/*
 * Sends the Grades screen data: the player's grade, rating, rank and next-grade thresholds, then a
 * leaderboard list and a list of styled info lines. encode writes the scalar header first and then
 * each list as an int count followed by its entries. decode reads back in the same order. The
 * entry constructors take their arguments in wire order so decode can pass its reads straight in.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Full client-side state for the Grades UI: my rank, current + next grade, the
 *  player leaderboard and the player-grade info list. */
public class GradesPayload {

	public String gradeName = "";
	public int gradeColor = 0xFFFFFF;
	public int rating;
	public int highestRating;
	public int rank;
	/** True when there is no next grade to climb to (apex grade). */
	public boolean apex;
	public String nextGradeName = "";
	/**
	 * Sent as preformatted text alongside gradeMin and nextMin; the receiver does not derive it
	 * from those numbers.
	 */
	public String neededText = "";
	public int gradeMin;
	/**
	 * Both thresholds are raw ints; nothing here checks them against rating or apex.
	 */
	public int nextMin;

	public final List<LbEntry> leaderboard = new ArrayList<>();
	public final List<InfoLine> info = new ArrayList<>();

	public static class LbEntry {
		public int rank;
		public UUID uuid = new UUID(0, 0);
		public String name = "";
		public String gradeName = "";
		public int gradeColor = 0xFFFFFF;
		public int rating;
		public int kills;
		public int deaths;
		public String kd = "0";
		public String cardBg = "";

		public LbEntry() {}

		/**
		 * Its ten parameters follow encode's per-entry write order, so decode can call it with
		 * reads in sequence.
		 */
		public LbEntry(int rank, UUID uuid, String name, String gradeName, int gradeColor,
				int rating, int kills, int deaths, String kd, String cardBg) {
			this.rank = rank;
			this.uuid = uuid;
			this.name = name;
			this.gradeName = gradeName;
			this.gradeColor = gradeColor;
			this.rating = rating;
			this.kills = kills;
			this.deaths = deaths;
			this.kd = kd;
			// A null card background is stored as "", so encode has a string to write for it.
			this.cardBg = cardBg == null ? "" : cardBg;
		}
	}

	/**
	 * Holds one line of text, a color int and a header flag, in that wire order.
	 */
	public static class InfoLine {
		public String text = "";
		public int color = 0xFF9B8FB5;
		public boolean header;

		public InfoLine() {}

		public InfoLine(String text, int color, boolean header) {
			this.text = text;
			this.color = color;
			this.header = header;
		}
	}

	/**
	 * Writes the ten header values, then the leaderboard count and its entries, then the info
	 * count and its lines. For example, three leaderboard entries and no info lines give 3, three
	 * ten-value blocks, then 0.
	 */
	public void encode(FriendlyByteBuf buf) {
		buf.m_130070_(gradeName);
		buf.writeInt(gradeColor);
		buf.writeInt(rating);
		buf.writeInt(highestRating);
		buf.writeInt(rank);
		buf.writeBoolean(apex);
		buf.m_130070_(nextGradeName);
		buf.m_130070_(neededText);
		buf.writeInt(gradeMin);
		buf.writeInt(nextMin);

		buf.writeInt(leaderboard.size());
		for (LbEntry e : leaderboard) {
			buf.writeInt(e.rank);
			buf.m_130077_(e.uuid);
			buf.m_130070_(e.name);
			buf.m_130070_(e.gradeName);
			buf.writeInt(e.gradeColor);
			buf.writeInt(e.rating);
			buf.writeInt(e.kills);
			buf.writeInt(e.deaths);
			buf.m_130070_(e.kd);
			buf.m_130070_(e.cardBg);
		}
		buf.writeInt(info.size());
		for (InfoLine l : info) {
			buf.m_130070_(l.text);
			buf.writeInt(l.color);
			buf.writeBoolean(l.header);
		}
	}

	public static GradesPayload decode(FriendlyByteBuf buf) {
		GradesPayload p = new GradesPayload();
		p.gradeName = buf.m_130277_();
		p.gradeColor = buf.readInt();
		p.rating = buf.readInt();
		p.highestRating = buf.readInt();
		p.rank = buf.readInt();
		p.apex = buf.readBoolean();
		p.nextGradeName = buf.m_130277_();
		p.neededText = buf.m_130277_();
		p.gradeMin = buf.readInt();
		p.nextMin = buf.readInt();

		// Reads the leaderboard count first; a count of zero or less leaves the list empty.
		int lb = buf.readInt();
		for (int i = 0; i < lb; i++) {
			// Arguments are evaluated left to right, so these reads follow encode's order: rank,
			// UUID, name, grade name, color, rating, kills, deaths, kd and card background.
			p.leaderboard.add(new LbEntry(buf.readInt(), buf.m_130259_(), buf.m_130277_(),
					buf.m_130277_(), buf.readInt(), buf.readInt(), buf.readInt(),
					buf.readInt(), buf.m_130277_(), buf.m_130277_()));
		}
		int inf = buf.readInt();
		for (int i = 0; i < inf; i++) {
			// The text, color and header reads match InfoLine's constructor order and encode's
			// write order.
			p.info.add(new InfoLine(buf.m_130277_(), buf.readInt(), buf.readBoolean()));
		}
		return p;
	}
}
