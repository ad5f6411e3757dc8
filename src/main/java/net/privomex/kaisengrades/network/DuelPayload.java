/*
 * Moves one snapshot of duel state between the two network sides as a flat object. It holds the
 * player's own duel, outgoing and incoming challenge, queue slot, arena counts and personal
 * record, then roster, queue and leaderboard lists, then tournament data. encode writes every
 * field into a FriendlyByteBuf in one fixed order, and decode reads them back in that same order
 * into a fresh instance, so the two methods make up one wire layout and any change must be made to
 * both. The nested entry classes are plain holders whose full constructors take their arguments in
 * wire order, which lets decode build each entry from its reads in a single call.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Full client-side state for the Duels UI: current duel, pending challenge, my
 *  stats, the server roster and the arena-availability counts. */
public class DuelPayload {

	/**
	 * String fields start as "" and lists start empty, so a payload with only a few fields set
	 * still has a value in every slot for encode to write.
	 */
	public String selfName = "";

	public boolean inDuel;
	public String duelOpponent = "";
	public String duelPhase = "";

	/**
	 * Each has/in flag travels alongside its paired value whether or not the flag is set, so the
	 * wire layout does not depend on flag values.
	 */
	public boolean hasOutgoing;
	public String outgoingTarget = "";

	public boolean hasIncoming;
	public String incomingChallenger = "";
	/**
	 * Written by encode even when hasIncoming is false, so it keeps a default value rather than
	 * starting out empty.
	 */
	public UUID incomingChallengerUuid = new UUID(0, 0);

	public boolean inQueue;
	/**
	 * Queue position and size are sent as given; neither side checks them against each other or
	 * against the queue list.
	 */
	public int queuePosition;
	public int queueSize;

	/**
	 * The ready flag and the idle, busy and restoring counts are independent values; none is
	 * derived from the others here.
	 */
	public boolean arenaReady;
	public int arenaIdle;
	public int arenaBusy;
	public int arenaRestoring;

	public boolean hasRecord;
	public int wins;
	public int losses;
	public int draws;
	public int forfeits;
	public int currentStreak;
	public int bestWinStreak;
	public int ratingFromDuels;
	/**
	 * Sent as preformatted text; the receiver does not recompute it from wins, losses and draws.
	 */
	public String winRateText = "0%";

	/**
	 * The lists are final and are filled with add; decode appends entries in wire order, so list
	 * order survives a round trip.
	 */
	public final List<PlayerEntry> players = new ArrayList<>();
	public final List<QueueEntry> queue = new ArrayList<>();
	public final List<DuelLbEntry> leaderboard = new ArrayList<>();

	// --- Tournaments ------------------------------------------------------
	public boolean isOp;
	/**
	 * The tournament fields are written after the three player lists, so reading them early would
	 * misalign every later value.
	 */
	public boolean hasTournament;
	public String tournamentName = "";
	public String tournamentStatus = "";
	public boolean inTournament;
	public int tournamentPlayers;
	public int tournamentRound;
	public String tournamentChampion = "";
	/**
	 * Participants, matches and past tournaments are each sent as a count followed by that many
	 * entries.
	 */
	public final List<TournParticipant> tournParticipants = new ArrayList<>();
	public final List<TournMatch> tournMatches = new ArrayList<>();
	public final List<PastTourn> pastTournaments = new ArrayList<>();

	/**
	 * Holds a name and a flag; the two-argument constructor is the one decode uses, and the no-arg
	 * one keeps the defaults.
	 */
	public static class TournParticipant {
		public String name = "";
		public boolean self;
		public TournParticipant() {}
		public TournParticipant(String name, boolean self) { this.name = name; this.self = self; }
	}

	/**
	 * Holds a round number and four strings; decode passes one int read and then four string
	 * reads, in this constructor's order.
	 */
	public static class TournMatch {
		public int round;
		public String first = "";
		public String second = "";
		public String winner = "";
		public String status = "";
		public TournMatch() {}
		public TournMatch(int round, String first, String second, String winner, String status) {
			this.round = round; this.first = first; this.second = second;
			this.winner = winner; this.status = status;
		}
	}

	/** A past tournament entry; champion may be empty. */
	public static class PastTourn {
		public String name = "";
		public String status = "";
		public String champion = "";
		public int players;
		public PastTourn() {}
		public PastTourn(String name, String status, String champion, int players) {
			this.name = name;
			this.status = status;
			// A null champion is stored as "", so encode has a string to write for it.
			this.champion = champion == null ? "" : champion;
			this.players = players;
		}
	}

	/**
	 * Holds one roster row; decode fills it through the nine-argument constructor, whose parameter
	 * order matches encode's write order.
	 */
	public static class PlayerEntry {
		public UUID uuid = new UUID(0, 0);
		public String name = "";
		public String gradeName = "";
		public int gradeColor = 0xFFFFFF;
		public int rating;
		public int wins;
		public int losses;
		public boolean inDuel;
		public boolean inQueue;

		public PlayerEntry() {}

		public PlayerEntry(UUID uuid, String name, String gradeName, int gradeColor,
				int rating, int wins, int losses, boolean inDuel, boolean inQueue) {
			this.uuid = uuid;
			this.name = name;
			this.gradeName = gradeName;
			this.gradeColor = gradeColor;
			this.rating = rating;
			this.wins = wins;
			this.losses = losses;
			this.inDuel = inDuel;
			this.inQueue = inQueue;
		}
	}

	/**
	 * Holds one queue row of UUID, name and flag, read and written in that order.
	 */
	public static class QueueEntry {
		public UUID uuid = new UUID(0, 0);
		public String name = "";
		public boolean self;

		public QueueEntry() {}

		public QueueEntry(UUID uuid, String name, boolean self) {
			this.uuid = uuid;
			this.name = name;
			this.self = self;
		}
	}

	/**
	 * The rank is sent as its own int, not taken from the entry's position in the list.
	 */
	public static class DuelLbEntry {
		public int rank;
		public UUID uuid = new UUID(0, 0);
		public String name = "";
		public int wins;
		public int losses;
		public int draws;
		public int ratingFromDuels;
		public int bestWinStreak;

		public DuelLbEntry() {}

		public DuelLbEntry(int rank, UUID uuid, String name, int wins, int losses, int draws,
				int ratingFromDuels, int bestWinStreak) {
			this.rank = rank;
			this.uuid = uuid;
			this.name = name;
			this.wins = wins;
			this.losses = losses;
			this.draws = draws;
			this.ratingFromDuels = ratingFromDuels;
			this.bestWinStreak = bestWinStreak;
		}
	}

	/**
	 * Writes the fixed header, then each list as an int count followed by its entries, then the
	 * tournament block. For example, with two players and empty queue and leaderboard lists, it
	 * writes 2, two nine-value player blocks, 0, and 0 before isOp.
	 */
	public void encode(FriendlyByteBuf buf) {
		buf.m_130070_(selfName);
		buf.writeBoolean(inDuel);
		buf.m_130070_(duelOpponent);
		buf.m_130070_(duelPhase);
		buf.writeBoolean(hasOutgoing);
		buf.m_130070_(outgoingTarget);
		buf.writeBoolean(hasIncoming);
		buf.m_130070_(incomingChallenger);
		buf.m_130077_(incomingChallengerUuid);
		buf.writeBoolean(inQueue);
		buf.writeInt(queuePosition);
		buf.writeInt(queueSize);
		buf.writeBoolean(arenaReady);
		buf.writeInt(arenaIdle);
		buf.writeInt(arenaBusy);
		buf.writeInt(arenaRestoring);
		buf.writeBoolean(hasRecord);
		buf.writeInt(wins);
		buf.writeInt(losses);
		buf.writeInt(draws);
		buf.writeInt(forfeits);
		buf.writeInt(currentStreak);
		buf.writeInt(bestWinStreak);
		buf.writeInt(ratingFromDuels);
		buf.m_130070_(winRateText);

		// The count goes first so decode knows how many nine-value blocks to read before the queue
		// count.
		buf.writeInt(players.size());
		for (PlayerEntry p : players) {
			buf.m_130077_(p.uuid);
			buf.m_130070_(p.name);
			buf.m_130070_(p.gradeName);
			buf.writeInt(p.gradeColor);
			buf.writeInt(p.rating);
			buf.writeInt(p.wins);
			buf.writeInt(p.losses);
			buf.writeBoolean(p.inDuel);
			buf.writeBoolean(p.inQueue);
		}
		buf.writeInt(queue.size());
		for (QueueEntry q : queue) {
			buf.m_130077_(q.uuid);
			buf.m_130070_(q.name);
			buf.writeBoolean(q.self);
		}
		buf.writeInt(leaderboard.size());
		for (DuelLbEntry e : leaderboard) {
			buf.writeInt(e.rank);
			buf.m_130077_(e.uuid);
			buf.m_130070_(e.name);
			buf.writeInt(e.wins);
			buf.writeInt(e.losses);
			buf.writeInt(e.draws);
			buf.writeInt(e.ratingFromDuels);
			buf.writeInt(e.bestWinStreak);
		}

		buf.writeBoolean(isOp);
		buf.writeBoolean(hasTournament);
		buf.m_130070_(tournamentName);
		buf.m_130070_(tournamentStatus);
		buf.writeBoolean(inTournament);
		buf.writeInt(tournamentPlayers);
		buf.writeInt(tournamentRound);
		buf.m_130070_(tournamentChampion);
		buf.writeInt(tournParticipants.size());
		for (TournParticipant t : tournParticipants) {
			buf.m_130070_(t.name);
			buf.writeBoolean(t.self);
		}
		buf.writeInt(tournMatches.size());
		for (TournMatch m : tournMatches) {
			buf.writeInt(m.round);
			buf.m_130070_(m.first);
			buf.m_130070_(m.second);
			buf.m_130070_(m.winner);
			buf.m_130070_(m.status);
		}
		buf.writeInt(pastTournaments.size());
		for (PastTourn pt : pastTournaments) {
			buf.m_130070_(pt.name);
			buf.m_130070_(pt.status);
			buf.m_130070_(pt.champion);
			buf.writeInt(pt.players);
		}
	}

	/**
	 * Reads in exactly encode's order; reading one field out of place would shift every read after
	 * it and misread the rest of the buffer.
	 */
	public static DuelPayload decode(FriendlyByteBuf buf) {
		DuelPayload p = new DuelPayload();
		p.selfName = buf.m_130277_();
		p.inDuel = buf.readBoolean();
		p.duelOpponent = buf.m_130277_();
		p.duelPhase = buf.m_130277_();
		p.hasOutgoing = buf.readBoolean();
		p.outgoingTarget = buf.m_130277_();
		p.hasIncoming = buf.readBoolean();
		p.incomingChallenger = buf.m_130277_();
		p.incomingChallengerUuid = buf.m_130259_();
		p.inQueue = buf.readBoolean();
		p.queuePosition = buf.readInt();
		p.queueSize = buf.readInt();
		p.arenaReady = buf.readBoolean();
		p.arenaIdle = buf.readInt();
		p.arenaBusy = buf.readInt();
		p.arenaRestoring = buf.readInt();
		p.hasRecord = buf.readBoolean();
		p.wins = buf.readInt();
		p.losses = buf.readInt();
		p.draws = buf.readInt();
		p.forfeits = buf.readInt();
		p.currentStreak = buf.readInt();
		p.bestWinStreak = buf.readInt();
		p.ratingFromDuels = buf.readInt();
		p.winRateText = buf.m_130277_();

		// A count of zero or less skips the loop and leaves the list empty.
		int np = buf.readInt();
		for (int i = 0; i < np; i++) {
			// Java evaluates constructor arguments left to right, so these nine reads run in the
			// order encode wrote uuid, name, gradeName, gradeColor, rating, wins, losses, inDuel
			// and inQueue.
			p.players.add(new PlayerEntry(buf.m_130259_(), buf.m_130277_(), buf.m_130277_(),
					buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
					buf.readBoolean(), buf.readBoolean()));
		}
		int nq = buf.readInt();
		for (int i = 0; i < nq; i++) {
			p.queue.add(new QueueEntry(buf.m_130259_(), buf.m_130277_(), buf.readBoolean()));
		}
		int nl = buf.readInt();
		for (int i = 0; i < nl; i++) {
			// The leaderboard count comes after the queue entries; each entry is one int, a UUID,
			// a string and five ints.
			p.leaderboard.add(new DuelLbEntry(buf.readInt(), buf.m_130259_(), buf.m_130277_(),
					buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()));
		}
		p.isOp = buf.readBoolean();
		p.hasTournament = buf.readBoolean();
		p.tournamentName = buf.m_130277_();
		p.tournamentStatus = buf.m_130277_();
		p.inTournament = buf.readBoolean();
		p.tournamentPlayers = buf.readInt();
		p.tournamentRound = buf.readInt();
		p.tournamentChampion = buf.m_130277_();
		int nt = buf.readInt();
		for (int i = 0; i < nt; i++) {
			p.tournParticipants.add(new TournParticipant(buf.m_130277_(), buf.readBoolean()));
		}
		int nm = buf.readInt();
		for (int i = 0; i < nm; i++) {
			p.tournMatches.add(new TournMatch(buf.readInt(), buf.m_130277_(), buf.m_130277_(),
					buf.m_130277_(), buf.m_130277_()));
		}
		int npt = buf.readInt();
		for (int i = 0; i < npt; i++) {
			// Each past tournament is read as three strings and then an int, matching the
			// PastTourn constructor's order.
			p.pastTournaments.add(new PastTourn(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readInt()));
		}
		return p;
	}
}
