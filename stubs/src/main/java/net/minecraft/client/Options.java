// Stand-in for Minecraft's Options, for running the mod without the game.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** Key mappings the game knows (vanilla ones plus those mods register). */
    public final List<KeyMapping> f_92059_ = new ArrayList<>();
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    /** GUI scale: 0 = auto (as large as fits). */
    public OptionInstance<Integer> m_231928_() { return guiScale; }
}
