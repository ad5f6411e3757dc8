// Stand-in for Forge's ForgeConfigSpec, for running the mod without the game.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    /** Every value by its dotted path, in definition order. */
    public final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String name) { path.add(name); return this; }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        /**
         * The lines are dropped here; Forge attaches them to the next defined value.
         */
        public Builder comment(String... lines) { return this; }

        private <V extends ConfigValue<?>> V add(V v) { values.put(String.join(".", v.getPath()), v); return v; }

        private List<String> at(String name) { List<String> p = new ArrayList<>(path); p.add(name); return List.copyOf(p); }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(at(name), def, o -> o instanceof Integer i && i >= min && i <= max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(at(name), def, o -> o instanceof Double d && d >= min && d <= max));
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(at(name), def, o -> o instanceof Boolean));
        }

        public <T> ConfigValue<T> define(String name, T def) {
            return add(new ConfigValue<>(at(name), def, o -> o != null && def.getClass().isInstance(o)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> def, Predicate<Object> element) {
            return add(new ConfigValue<>(at(name), def, o -> o instanceof List<?> l && l.stream().allMatch(element)));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T def;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(List<String> path, T def, Predicate<Object> valid) {
            this.path = path;
            this.def = def;
            this.valid = valid;
            this.value = def;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return def; }

        /** Whether a value fits this entry's type and range. */
        public boolean test(Object o) { return valid.test(o); }

        /**
         * Returns the default until set, where Forge throws if the config has not been loaded yet.
         */
        @Override
        public T get() { return value; }

        /**
         * Only changes this object, where Forge writes the value into the loaded config.
         */
        public void set(T v) { value = v; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer def, Predicate<Object> valid) { super(path, def, valid); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double def, Predicate<Object> valid) { super(path, def, valid); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, Predicate<Object> valid) { super(path, def, valid); }
    }
}
