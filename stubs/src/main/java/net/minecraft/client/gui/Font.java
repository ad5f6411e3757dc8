// Stand-in for Minecraft's Font (fixed per-character metrics like the default font, 9 px lines), for running the mod without the game.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);

    private static int width(char c) {
        if (c == ' ') return 4;
        if ("!',.:;i|".indexOf(c) >= 0) return 2;
        if ("`l".indexOf(c) >= 0) return 3;
        if ("\"()*I[]t{}".indexOf(c) >= 0) return 4;
        if ("<>fk".indexOf(c) >= 0) return 5;
        if ("@~".indexOf(c) >= 0) return 7;
        return 6;
    }

    public int m_92895_(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += width(s.charAt(i));
        return w;
    }

    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }

    /** Word-wraps to lines no wider than maxWidth (a word wider than that is cut). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String s : wrap(text.getString(), maxWidth)) out.add(() -> s);
        return out;
    }

    List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ", -1)) {
                if (!line.isEmpty() && m_92895_(line + " " + word) > maxWidth) {
                    out.add(line);
                    line = word;
                } else {
                    line = line.isEmpty() ? word : line + " " + word;
                }
                while (line.length() > 1 && m_92895_(line) > maxWidth) {
                    int n = line.length() - 1;
                    while (n > 1 && m_92895_(line.substring(0, n)) > maxWidth) n--;
                    out.add(line.substring(0, n));
                    line = line.substring(n);
                }
            }
            out.add(line);
        }
        return out;
    }

    /** Paints the glyphs with the top-left at (x, y), each char advancing by its width. */
    void draw(Graphics2D g, String s, float x, float y) {
        g.setFont(AWT);
        for (int i = 0; i < s.length(); i++) {
            g.drawString(String.valueOf(s.charAt(i)), x, y + 7);
            x += width(s.charAt(i));
        }
    }
}
