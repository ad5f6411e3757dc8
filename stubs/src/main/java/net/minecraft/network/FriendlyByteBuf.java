// Stand-in for Minecraft's FriendlyByteBuf (host API) over a real netty ByteBuf, for running the mod without the game.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    /** A buffer to read the given bytes from (stand-in only). */
    public FriendlyByteBuf(byte[] data) { this(Unpooled.wrappedBuffer(data)); }

    /** The unread bytes (stand-in only). */
    public byte[] toByteArray() {
        byte[] out = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), out);
        return out;
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, MAX_STRING); }

    /** writeUtf(s, maxLength) */
    public FriendlyByteBuf m_130072_(String s, int max) {
        // Failures here are IllegalArgumentException, where the game throws netty's
        // EncoderException; the reads below likewise throw IllegalStateException instead of
        // DecoderException.
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > max * 3) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + max * 3 + ")");
        m_130130_(b.length);
        buf.writeBytes(b);
        return this;
    }

    /** readUtf */
    public String m_130277_() { return m_130136_(MAX_STRING); }

    /** readUtf(maxLength) */
    public String m_130136_(int max) {
        int n = m_130242_();
        if (n > max * 3 || n < 0 || n > buf.readableBytes())
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + n);
        String s = buf.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(buf.readLong(), buf.readLong()); }

    /** writeByteArray */
    public FriendlyByteBuf m_130087_(byte[] b) {
        m_130130_(b.length);
        buf.writeBytes(b);
        return this;
    }

    /** readByteArray(maxLength) */
    public byte[] m_130101_(int max) {
        int n = m_130242_();
        if (n > max || n > buf.readableBytes()) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] b = new byte[n];
        buf.readBytes(b);
        return b;
    }

    /** writeNbt: null is a single end byte */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            buf.writeByte(0);
            return this;
        }
        try {
            NbtIo.write(tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt */
    public CompoundTag m_130260_() {
        // No size quota applies to the compound read here, unlike the game's readNbt, which limits
        // network NBT through a byte accounter.
        if (buf.getByte(buf.readerIndex()) == 0) {
            buf.readByte();
            return null;
        }
        try {
            return NbtIo.read(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeItem: present flag, item id, count, tag */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        buf.writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            // The item goes out as its registry name string, where the game writes the numeric
            // registry id as a VarInt, so only this stub's readItem can read it back.
            m_130070_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
            buf.writeByte(stack.m_41613_());
            m_130079_(stack.m_41783_());
        }
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!buf.readBoolean()) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(m_130277_())), buf.readByte());
        stack.m_41751_(m_130260_());
        return stack;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }

    public boolean readBoolean() { return buf.readBoolean(); }

    public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }

    public int readInt() { return buf.readInt(); }

    public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }

    public long readLong() { return buf.readLong(); }
}
