/*
 * Builds an options panel whose buttons read and write the static fields of KaisenClientConfig and
 * save each change straight away. m_7856_ reloads the config, lays out the panel and creates the
 * buttons, taking each label from the current values. Each toggle flips its flag, saves, and then
 * calls m_232761_ so the buttons are rebuilt with fresh labels. m_88315_ draws the panel, headings
 * and volume readout from the same config fields, then lets super draw the widgets.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.C2SParticlePrefs;
import net.privomex.kaisengrades.network.OptionsPayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Client-only Options menu: the victory-music volume plus the light mode
 * and particle privacy toggles.
 */
public class OptionsScreen extends KaisenScreen {

    private static final int PANEL_W = 360;
    private static final int PANEL_H = 200;
    private static final int CONTENT_OFF = 38;

    private OptionsPayload data;

    public OptionsScreen(OptionsPayload data) {
        super(Component.m_237113_("Options"));
        this.data = data;
    }

    public void updateData(OptionsPayload payload) {
        this.data = payload;
        if (this.f_96541_ != null) this.m_232761_();
    }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        // Loading before any button is built means the labels below reflect the stored values
        // rather than whatever was left in memory.
        KaisenClientConfig.load();

        addButton(panelLeft + panelWidth - 50, panelTop + panelHeight - 24, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.OPTIONS);

        int y0 = panelTop + CONTENT_OFF;
        // Volume row.
        addButton(panelLeft + 92, y0 + 10, 18, 16, "-", () -> adjustVolume(-0.1f));
        // The step is a tenth of full volume; adjustVolume clamps the result. No rebuild is needed
        // because the readout is drawn from the config every frame.
        addButton(panelLeft + 150, y0 + 10, 18, 16, "+", () -> adjustVolume(0.1f));
        addButton(panelLeft + 176, y0 + 10, 78, 16, KaisenClientConfig.victoryMuted ? "Muted" : "Mute",
                () -> { KaisenClientConfig.victoryMuted = !KaisenClientConfig.victoryMuted; KaisenClientConfig.save(); this.m_232761_(); });

        // Light mode toggle.
        addButton(panelLeft + 14, y0 + 50, 200, 16,
                "Light Mode: " + (KaisenClientConfig.lightMode ? "On" : "Off"),
                () -> { KaisenClientConfig.lightMode = !KaisenClientConfig.lightMode; KaisenClientConfig.save(); this.m_232761_(); });

        // Particle privacy toggle, also synced to the server.
        addButton(panelLeft + 14, y0 + 72, 200, 16,
                "Hide My Particles: " + (KaisenClientConfig.hideOwnParticles ? "On" : "Off"),
                () -> { KaisenClientConfig.hideOwnParticles = !KaisenClientConfig.hideOwnParticles; KaisenClientConfig.save();
                        // The flag is saved locally before C2SParticlePrefs.sync() runs, so the
                        // sync sees the new value.
                        C2SParticlePrefs.sync(); this.m_232761_(); });
    }

    private void adjustVolume(float d) {
        // Clamps to [0, 1]: 0.95 + 0.1 gives 1.05 and stores 1.0; 0.05 - 0.1 stores 0.0.
        KaisenClientConfig.victoryVolume = Math.max(0f, Math.min(1f, KaisenClientConfig.victoryVolume + d));
        KaisenClientConfig.save();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        beginAnim(g);

        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Options", panelLeft + 12, panelTop + 9, GOLD);

        int x = panelLeft + 14;
        int y0 = panelTop + CONTENT_OFF;
        text(g, "Victory Music", x, y0, GOLD);
        text(g, "Volume", x, y0 + 14, SUBTLE);
        // Rounding hides float drift from repeated 0.1 steps, e.g. 0.70000005 shows as 70.
        int pct = Math.round(KaisenClientConfig.victoryVolume * 100f);
        String vol = KaisenClientConfig.victoryMuted ? "muted" : pct + "%";
        centerText(g, vol, panelLeft + 130, y0 + 14, KaisenClientConfig.victoryMuted ? RED : TEXT);

        text(g, "Interface", x, y0 + 38, GOLD);

        // Called after the panel is drawn so the buttons appear on top of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }
}
