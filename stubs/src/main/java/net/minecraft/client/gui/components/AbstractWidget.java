// Stand-in for Minecraft's AbstractWidget, for running the mod without the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A left click inside an active widget runs its click handler. Unlike Minecraft, no click sound is
 * played, and there is no visibility flag, so every widget is always drawn and clickable.
 */
public abstract class AbstractWidget {
    private int x, y;
    protected int f_93618_, f_93619_;
    public boolean f_93623_ = true;
    private boolean hovered;
    private boolean focused;
    private final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    protected void m_168797_(NarrationElementOutput output) {}

    protected void m_168802_(NarrationElementOutput output) {}

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public int m_5711_() { return f_93618_; }

    public int m_93694_() { return f_93619_; }

    public Component m_6035_() { return message; }

    public boolean m_198029_() { return hovered || focused; }

    public boolean m_93696_() { return focused; }

    public void m_93692_(boolean focused) { this.focused = focused; }

    /** A left click inside an active widget. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || button != 0 || mouseX < x || mouseY < y || mouseX >= x + f_93618_ || mouseY >= y + f_93619_)
            return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) {}

    public boolean m_7933_(int key, int scanCode, int modifiers) { return false; }

    public boolean m_5534_(char c, int modifiers) { return false; }
}
