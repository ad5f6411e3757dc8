/*
 * Sends the player's gift list and an unclaimed counter as one message. encode writes the counter,
 * the gift count, and then each gift's fields followed by its own length-prefixed item stacks.
 * decode builds a fresh payload by reading back in that exact order.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Full client-side state for the Gifts UI: the player's gift list. */
public class GiftPayload {

	/**
	 * Sent as its own value; decode does not recompute it from the claimed flags.
	 */
	public int unclaimedCount;
	public final List<GiftEntry> gifts = new ArrayList<>();

	public static class GiftEntry {
		public UUID id = new UUID(0, 0);
		public String name = "";
		public String sender = "";
		public String sentText = "";
		public boolean claimed;
		public String description = "";
		/**
		 * Sent as its own int, apart from the items list and its size.
		 */
		public int itemCount;
		public boolean hasTitle;
		public String titleDisplay = "";
		public int titleColor = 0xFFFFFF;
		public boolean hasEffect;
		public boolean hasCommands;
		public final List<ItemStack> items = new ArrayList<>();
	}

	public void encode(FriendlyByteBuf buf) {
		buf.writeInt(unclaimedCount);
		buf.writeInt(gifts.size());
		for (GiftEntry e : gifts) {
			buf.m_130077_(e.id);
			buf.m_130070_(e.name);
			buf.m_130070_(e.sender);
			buf.m_130070_(e.sentText);
			buf.writeBoolean(e.claimed);
			buf.m_130070_(e.description);
			buf.writeInt(e.itemCount);
			buf.writeBoolean(e.hasTitle);
			buf.m_130070_(e.titleDisplay);
			buf.writeInt(e.titleColor);
			buf.writeBoolean(e.hasEffect);
			buf.writeBoolean(e.hasCommands);
			// Each gift has a nested count of its stacks, so a gift with no stacks writes 0 and
			// decode adds nothing for it.
			buf.writeInt(e.items.size());
			for (ItemStack stack : e.items) buf.m_130055_(stack);
		}
	}

	public static GiftPayload decode(FriendlyByteBuf buf) {
		GiftPayload p = new GiftPayload();
		p.unclaimedCount = buf.readInt();
		int n = buf.readInt();
		for (int i = 0; i < n; i++) {
			GiftEntry e = new GiftEntry();
			e.id = buf.m_130259_();
			e.name = buf.m_130277_();
			e.sender = buf.m_130277_();
			e.sentText = buf.m_130277_();
			e.claimed = buf.readBoolean();
			e.description = buf.m_130277_();
			e.itemCount = buf.readInt();
			e.hasTitle = buf.readBoolean();
			e.titleDisplay = buf.m_130277_();
			e.titleColor = buf.readInt();
			e.hasEffect = buf.readBoolean();
			e.hasCommands = buf.readBoolean();
			int ni = buf.readInt();
			for (int k = 0; k < ni; k++) e.items.add(buf.m_130267_());
			p.gifts.add(e);
		}
		return p;
	}
}
