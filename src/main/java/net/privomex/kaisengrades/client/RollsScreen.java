/*
 * Shows the viewer's own cursed roll from a RollPayload and lets them spend or give reroll
 * credits. m_7856_ builds Close and the nav bar, plus a two-step reroll flow when a roll exists.
 * The first click only sets confirmReroll and calls m_232761_, which swaps in a confirm button and
 * hides Gift; the second click sends a REROLL C2SRollAction. updateData clears confirmReroll, so
 * each payload from the server returns the flow to its first step. m_88315_ draws three cards and
 * a hint line whose text follows the same flag.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.C2SRollAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.RollPayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The player's own Cursed Roll: technique, trait and reroll credits, with a
 * Reroll button that asks for confirmation and a Gift 1 Credit button.
 */
public class RollsScreen extends KaisenScreen {

    private static final int PANEL_W = 380;
    private static final int PANEL_H = 236;
    private static final int CONTENT_OFF = 40;

    private RollPayload data;
    /**
     * Set by the first Reroll click and cleared only by updateData.
     */
    private boolean confirmReroll;

    public RollsScreen(RollPayload data) {
        super(Component.m_237113_("Rolls"));
        this.data = data;
    }

    public void updateData(RollPayload payload) {
        this.data = payload;
        this.confirmReroll = false;
        if (this.f_96541_ != null) this.m_232761_();
    }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        int tabY = panelTop + panelHeight - 24;
        addButton(panelLeft + panelWidth - 50, tabY, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.ROLLS);

        if (data.hasRoll) {
            // With zero credits, both the Reroll button and the Gift button get f_93623_ set to
            // false.
            boolean canReroll = data.credits > 0;
            KaisenButton reroll;
            if (confirmReroll) {
                reroll = addButton(panelLeft + 14, tabY, 200, 18, "Confirm Reroll (spends 1 credit)",
                        () -> KaisenNetwork.sendToServer(new C2SRollAction(C2SRollAction.Type.REROLL)));
            } else {
                reroll = addButton(panelLeft + 14, tabY, 130, 18, "Reroll (1 credit)", () -> {
                    confirmReroll = true;
                    this.m_232761_();
                });
            }
            reroll.f_93623_ = canReroll;
            if (!confirmReroll) {
                // Gift is hidden while a reroll is awaiting confirmation.
                KaisenButton gift = addButton(panelLeft + 150, tabY, 110, 18, "Gift 1 Credit",
                        () -> KaisenNetwork.sendToServer(new C2SRollAction(C2SRollAction.Type.GIFT)));
                gift.f_93623_ = data.credits > 0;
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Cursed Roll", panelLeft + 12, panelTop + 9, GOLD);

        int x = panelLeft + 14;
        int cw = panelWidth - 28;
        int y0 = panelTop + CONTENT_OFF;

        // Without a roll, only the message is drawn. super.m_88315_ and endAnim still run before
        // the return, so widgets draw and beginAnim is closed.
        if (!data.hasRoll) {
            text(g, "You have not been assigned a technique yet.", x, y0, TEXT);
            text(g, "Rejoin the server to receive your first roll.", x, y0 + 14, SUBTLE);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            endAnim(g);
            return;
        }

        // Cards are 30 high on a 38 px pitch at y0, y0 + 38 and y0 + 76; the hint line follows at
        // y0 + 114.
        card(g, x, y0, cw, 30, "Cursed Technique", pretty(data.technique),
                tierLabel(data.tier), tierColor(data.tier));
        // A missing or "None" trait shows as "None", with an empty subtitle in TEXT colour.
        card(g, x, y0 + 38, cw, 30, "Trait",
                isSpecial(data.trait) ? pretty(data.trait) : "None",
                isSpecial(data.trait) ? "special trait" : "",
                isSpecial(data.trait) ? GOLD_HOT : TEXT);
        card(g, x, y0 + 76, cw, 30, "Reroll Credits",
                String.valueOf(data.credits), data.progressText,
                data.credits > 0 ? GREEN : SUBTLE);

        // While a reroll awaits confirmation, the red warning replaces the usual hint.
        if (confirmReroll)
            text(g, "Click again to confirm. This re-rolls BOTH technique and trait.", x, y0 + 114, RED);
        else
            text(g, data.credits > 0 ? "Rerolling re-rolls your technique and trait."
                    : "Earn reroll credits over time, then reroll here.", x, y0 + 114, SUBTLE);

        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    /** True when the trait is set and is not "None". */
    private static boolean isSpecial(String trait) {
        // Letter case is ignored, so "none" also counts as no trait.
        return trait != null && !trait.isEmpty() && !trait.equalsIgnoreCase("None");
    }

    /** CamelCase enum name -> spaced words for display ("DomainExpansion" -> "Domain Expansion"). */
    private static String pretty(String raw) {
        // Adds a space before each uppercase letter that follows a non-uppercase one. "BlackFlash"
        // gives "Black Flash", while "ABCDef" stays "ABCDef". Null or empty input gives "Unknown".
        if (raw == null || raw.isEmpty()) return "Unknown";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(raw.charAt(i - 1))) sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }
}
