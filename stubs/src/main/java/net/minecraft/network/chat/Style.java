// Stand-in for Minecraft's Style (host API), for running the mod without the game.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** Immutable: formats plus the click and hover events of a component. */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class), null, null);

    private final Set<ChatFormatting> formats;
    private final ClickEvent click;
    private final HoverEvent hover;

    private Style(Set<ChatFormatting> formats, ClickEvent click, HoverEvent hover) {
        this.formats = formats;
        this.click = click;
        this.hover = hover;
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent e) { return new Style(formats, e, hover); }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent e) { return new Style(formats, click, e); }

    /** applyFormat */
    public Style m_131157_(ChatFormatting f) {
        Set<ChatFormatting> s = EnumSet.of(f);
        s.addAll(formats);
        return new Style(s, click, hover);
    }

    /** applyTo: this style's set parts over the parent's */
    public Style m_131146_(Style parent) {
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(parent.formats);
        s.addAll(formats);
        return new Style(s, click != null ? click : parent.click, hover != null ? hover : parent.hover);
    }
}
