/*
 * Registers each of the mod's message types with KaisengradesuiMod.addNetworkMessage, and offers
 * two send helpers over KaisengradesuiMod.PACKET_HANDLER. For each class, register passes its
 * encode and decode method references and a handler lambda that forwards the message and context
 * to the message's own handle method. The helpers pass a message object straight through to the
 * handler, so a type should be registered here before an instance of it is sent. sendToClient
 * targets one given player, and sendToServer sends to the server from the client.
 */
package net.privomex.kaisengrades.network;

import net.privomex.kaisengrades.KaisengradesuiMod;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Central registration + sending helpers for all mod packets. */
public final class KaisenNetwork {
	/**
	 * The private constructor means the class is never instantiated; all of its members are
	 * static.
	 */
	private KaisenNetwork() {}

	/**
	 * Each call has the same shape, so adding a message means adding one more line here. The new
	 * class must offer encode and decode that fit the method references used below, and a handle
	 * method that takes the context.
	 */
	public static void register() {
		// The lambda adapts the registry's two-argument handler to the message's own handle
		// method, so each message type's handling code lives in its own class.
		KaisengradesuiMod.addNetworkMessage(S2COpenProfile.class, S2COpenProfile::encode, S2COpenProfile::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SProfileAction.class, C2SProfileAction::encode, C2SProfileAction::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2COpenGrades.class, S2COpenGrades::encode, S2COpenGrades::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SGradeAction.class, C2SGradeAction::encode, C2SGradeAction::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2COpenDuels.class, S2COpenDuels::encode, S2COpenDuels::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SDuelAction.class, C2SDuelAction::encode, C2SDuelAction::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2COpenClan.class, S2COpenClan::encode, S2COpenClan::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SClanAction.class, C2SClanAction::encode, C2SClanAction::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2COpenGifts.class, S2COpenGifts::encode, S2COpenGifts::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SGiftAction.class, C2SGiftAction::encode, C2SGiftAction::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SOpenMenu.class, C2SOpenMenu::encode, C2SOpenMenu::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2COpenPlayers.class, S2COpenPlayers::encode, S2COpenPlayers::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SPlayersAction.class, C2SPlayersAction::encode, C2SPlayersAction::decode, (msg, ctx) -> msg.handle(ctx));
		// Duel rolls: menu + actions
		KaisengradesuiMod.addNetworkMessage(S2COpenRolls.class, S2COpenRolls::encode, S2COpenRolls::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SRollAction.class, C2SRollAction::encode, C2SRollAction::decode, (msg, ctx) -> msg.handle(ctx));
		// Duel intro, result, toast, roll reveal + timer
		KaisengradesuiMod.addNetworkMessage(S2CDuelIntro.class, S2CDuelIntro::encode, S2CDuelIntro::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2CDuelResult.class, S2CDuelResult::encode, S2CDuelResult::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2CToast.class, S2CToast::encode, S2CToast::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2CRollReveal.class, S2CRollReveal::encode, S2CRollReveal::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2CDuelTimer.class, S2CDuelTimer::encode, S2CDuelTimer::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2COpenOptions.class, S2COpenOptions::encode, S2COpenOptions::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SOptionsAction.class, C2SOptionsAction::encode, C2SOptionsAction::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2CServerAuth.class, S2CServerAuth::encode, S2CServerAuth::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SParticlePrefs.class, C2SParticlePrefs::encode, C2SParticlePrefs::decode, (msg, ctx) -> msg.handle(ctx));
		// Rules book
		KaisengradesuiMod.addNetworkMessage(S2COpenRules.class, S2COpenRules::encode, S2COpenRules::decode, (msg, ctx) -> msg.handle(ctx));
		// Guide book
		KaisengradesuiMod.addNetworkMessage(S2COpenGuide.class, S2COpenGuide::encode, S2COpenGuide::decode, (msg, ctx) -> msg.handle(ctx));
		// Museum book
		KaisengradesuiMod.addNetworkMessage(S2COpenMuseum.class, S2COpenMuseum::encode, S2COpenMuseum::decode, (msg, ctx) -> msg.handle(ctx));
		// The museum group registers four more message classes, each with the same encode, decode
		// and handle trio.
		KaisengradesuiMod.addNetworkMessage(C2SMuseumEdit.class, C2SMuseumEdit::encode, C2SMuseumEdit::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SRequestMuseumImage.class, C2SRequestMuseumImage::encode, C2SRequestMuseumImage::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2CMuseumImage.class, S2CMuseumImage::encode, S2CMuseumImage::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SMuseumSection.class, C2SMuseumSection::encode, C2SMuseumSection::decode, (msg, ctx) -> msg.handle(ctx));
		// Objectives / Kaisen Pass + shop
		KaisengradesuiMod.addNetworkMessage(S2COpenMissions.class, S2COpenMissions::encode, S2COpenMissions::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SMissionAction.class, C2SMissionAction::encode, C2SMissionAction::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(S2COpenShop.class, S2COpenShop::encode, S2COpenShop::decode, (msg, ctx) -> msg.handle(ctx));
		KaisengradesuiMod.addNetworkMessage(C2SShopAction.class, C2SShopAction::encode, C2SShopAction::decode, (msg, ctx) -> msg.handle(ctx));
	}

	/**
	 * PacketDistributor.PLAYER.with takes a supplier of the target, and the lambda returns the
	 * given player, so the message goes to that one player's connection only.
	 */
	public static void sendToClient(ServerPlayer player, Object message) {
		KaisengradesuiMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
	}

	/**
	 * Takes no target, because a client sends over its single connection to the server; it is
	 * meant for use on the client side.
	 */
	public static void sendToServer(Object message) {
		KaisengradesuiMod.PACKET_HANDLER.sendToServer(message);
	}
}
