// Stand-in for Minecraft's IntArrayTag (host API), for running the mod without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public byte m_7060_() { return 11; }

    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    public Tag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
