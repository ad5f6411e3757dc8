// Stand-in for Minecraft's EditBox (text typed and deleted at the end), for running the mod without the game.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A single-line field whose value is cut to the max length and passed to the responder on each
 * change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) m_94144_(value);
    }

    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public String m_94155_() { return value; }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || c < ' ' || c == 127 || c == '\u00a7') return false;
        m_94144_(value + c);
        return true;
    }

    /** Backspace deletes the last character. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Only backspace is handled. Minecraft's EditBox also takes delete, arrows, home and end,
        // and the select-all, copy, cut and paste shortcuts; here those keys are not consumed.
        if (!m_93696_() || key != 259) return false;
        if (!value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        String shown = value;
        while (font.m_92895_(shown) > (bordered ? f_93618_ - 8 : f_93618_)) shown = shown.substring(1);
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        if (!shown.isEmpty()) g.m_280056_(font, shown, tx, ty, 0xE0E0E0, true);
        else if (hint != null && !m_93696_()) g.m_280614_(font, hint, tx, ty, 0xE0E0E0, true);
    }
}
