// Stand-in for Minecraft's NbtIo (host API): the binary NBT format, for running the mod without the game.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            return read(in);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            write(tag, out);
        }
    }

    /** Writes a root compound: id, empty name, payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.f_178203_);
        out.writeUTF("");
        tag.m_6434_(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != Tag.f_178203_) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(Tag.f_178203_, in);
    }

    private static Tag readPayload(byte id, DataInput in) throws IOException {
        // Tag id 12, the long array that the game's reader also handles, has no case here, so it
        // ends in the unknown-type exception.
        switch (id) {
            case 1: return new NumericTag(id, in.readByte());
            case 2: return new NumericTag(id, in.readShort());
            case 3: return new NumericTag(id, in.readInt());
            case 4: return new NumericTag(id, in.readLong());
            case 5: return new NumericTag(id, in.readFloat());
            case 6: return new NumericTag(id, in.readDouble());
            case 7: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new ByteArrayTag(b);
            }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int n = in.readInt(); n > 0; n--) list.add(readPayload(type, in));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                // Nesting depth is never checked, unlike the game, which refuses compounds and
                // lists nested deeper than 512.
                for (byte t; (t = in.readByte()) != 0; ) c.tags.put(in.readUTF(), readPayload(t, in));
                return c;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
