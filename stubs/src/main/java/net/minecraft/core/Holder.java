// Stand-in for Minecraft's Holder (host API), for running the mod without the game.
package net.minecraft.core;

public interface Holder<T> {
    /** value */
    T m_203334_();

    final class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) { this.value = value; }

        public T m_203334_() { return value; }
    }
}
