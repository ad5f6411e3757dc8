// Stand-in for Minecraft's Tag (host API), for running the mod without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** TAG_STRING */
    byte f_178201_ = 8;
    /** TAG_COMPOUND */
    byte f_178203_ = 10;

    /** getId: the tag type */
    byte m_7060_();

    /** write: the payload, without id or name */
    void m_6434_(DataOutput out) throws IOException;

    /** copy */
    Tag m_6426_();
}
