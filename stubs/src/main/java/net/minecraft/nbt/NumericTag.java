// Stand-in for Minecraft's numeric tags (ByteTag..DoubleTag, host API), for running the mod without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable number tag: id 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double. */
public record NumericTag(byte id, Number value) implements Tag {
    public byte m_7060_() { return id; }

    public void m_6434_(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    public Tag m_6426_() { return this; }
}
