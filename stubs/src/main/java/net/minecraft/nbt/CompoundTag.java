// Stand-in for Minecraft's CompoundTag (host API), for running the mod without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A keyed map of tags, written as a type byte, a UTF name and a payload for each entry, then a
 * closing zero byte. Unlike Minecraft's hash map, keys here keep insertion order, so getAllKeys
 * and the written bytes follow the order of the puts.
 */
public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    /** put */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag((byte) 3, value)); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new NumericTag((byte) 4, value)); }

    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag((byte) 1, (byte) (value ? 1 : 0))); }

    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, new NumericTag((byte) 6, value)); }

    /** putByteArray */
    public void m_128382_(String key, byte[] value) { tags.put(key, new ByteArrayTag(value)); }

    /** putUUID: four ints, as Minecraft stores it */
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    /** getString: "" unless a string tag */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value() : 0; }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }

    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }

    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** getByteArray */
    public byte[] m_128463_(String key) { return tags.get(key) instanceof ByteArrayTag b ? b.data : new byte[0]; }

    /** hasUUID */
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.data.length == 4; }

    /** getUUID */
    public UUID m_128342_(String key) {
        int[] a = ((IntArrayTag) tags.get(key)).data;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** getCompound: a new empty tag unless a compound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the list if its elements have that type (or it is empty), else a new empty list */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.type == type) ? l : new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains(key, type); type 99 matches any number */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
    }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    public byte m_7060_() { return f_178203_; }

    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(0);
    }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    /**
     * Gives Java's map form of key=value pairs, not the SNBT text that Minecraft's toString
     * returns.
     */
    @Override public String toString() { return tags.toString(); }
}
