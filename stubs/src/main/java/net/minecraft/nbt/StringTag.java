// Stand-in for Minecraft's StringTag (host API), for running the mod without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public byte m_7060_() { return f_178201_; }

    public void m_6434_(DataOutput out) throws IOException { out.writeUTF(value); }

    public Tag m_6426_() { return this; }
}
