// Stand-in for Minecraft's ByteArrayTag (host API), for running the mod without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte m_7060_() { return 7; }

    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    public Tag m_6426_() { return new ByteArrayTag(data.clone()); }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
