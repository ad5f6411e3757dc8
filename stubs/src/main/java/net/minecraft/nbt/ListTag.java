// Stand-in for Minecraft's ListTag (host API), for running the mod without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (the type of its first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    byte type;

    public Tag get(int i) { return list.get(i); }

    public int size() { return list.size(); }

    @Override public Tag set(int i, Tag t) {
        check(t);
        return list.set(i, t);
    }

    @Override public void add(int i, Tag t) {
        check(t);
        list.add(i, t);
    }

    @Override public Tag remove(int i) { return list.remove(i); }

    private void check(Tag t) {
        if (!list.isEmpty() && t.m_7060_() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        type = t.m_7060_();
    }

    /** getCompound */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString */
    public String m_128778_(int i) {
        // In this stub an in-range element that is not a StringTag gives an empty string, unlike
        // Minecraft, which returns that tag's text form.
        return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.value() : "";
    }

    public byte m_7060_() { return 9; }

    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }
}
