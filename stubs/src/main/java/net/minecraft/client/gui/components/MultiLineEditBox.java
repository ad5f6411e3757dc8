// Stand-in for Minecraft's MultiLineEditBox (text typed and deleted at the end, enter starts a line), for running the mod without the game.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public void m_240159_(String text) { value = text; }

    public String m_239249_() { return value; }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || c < ' ' || c == 127 || c == '\u00a7') return false;
        value += c;
        return true;
    }

    /** Backspace deletes the last character, enter starts a new line. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_93696_()) return false;
        if (key == 259 && !value.isEmpty()) value = value.substring(0, value.length() - 1);
        else if (key == 257 || key == 335) value += "\n";
        else return key == 259;
        return true;
    }

    /** Shows the last lines that fit (the end is where typing happens). */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + f_93618_, y + f_93619_, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, 0xFF000000);
        boolean empty = value.isEmpty() && !m_93696_();
        List<FormattedCharSequence> lines = font.m_92923_(empty ? placeholder : Component.m_237113_(value), f_93618_ - 8);
        int fit = Math.max(1, (f_93619_ - 8) / 9);
        lines = lines.subList(Math.max(0, lines.size() - fit), lines.size());
        for (int i = 0; i < lines.size(); i++)
            g.m_280649_(font, lines.get(i), x + 4, y + 4 + i * 9, empty ? 0xCCE0E0E0 : 0xFFE0E0E0, !empty);
    }
}
