// Stand-in for Forge's ModConfig (with the config file load/save the host does), for running the mod without the game.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase() + ".properties";
    }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }

    /** Resets every value to its default, then applies the valid entries saved in dir (if the file exists). */
    public void load(Path dir) throws IOException {
        Properties p = new Properties();
        Path file = dir.resolve(fileName);
        if (Files.exists(file)) try (Reader r = Files.newBufferedReader(file)) { p.load(r); }
        for (Map.Entry<String, ForgeConfigSpec.ConfigValue<?>> e : spec.values.entrySet()) {
            ForgeConfigSpec.ConfigValue<?> v = e.getValue();
            String s = p.getProperty(e.getKey());
            Object o = s == null ? null : parse(v, s);
            set(v, o != null ? o : v.getDefault());
        }
    }

    public void save(Path dir) throws IOException {
        List<String> lines = new ArrayList<>();
        spec.values.forEach((k, v) -> lines.add(k + "=" + (v.get() instanceof List<?> l
                ? String.join(",", l.stream().map(String::valueOf).toList()) : v.get())));
        Files.createDirectories(dir);
        Files.write(dir.resolve(fileName), lines);
    }

    /** The text as the value's type (list = comma-separated), or null when it doesn't parse or is out of range. */
    public static Object parse(ForgeConfigSpec.ConfigValue<?> v, String s) {
        Object d = v.getDefault(), o;
        try {
            o = d instanceof Integer ? Integer.valueOf(s.trim())
                    : d instanceof Double ? Double.valueOf(s.trim())
                    : d instanceof Boolean ? (s.trim().equalsIgnoreCase("true") ? Boolean.TRUE
                            : s.trim().equalsIgnoreCase("false") ? Boolean.FALSE : null)
                    : d instanceof List ? new ArrayList<>(s.isBlank() ? List.of() : Arrays.stream(s.split(",")).map(String::trim).toList())
                    : s;
        } catch (NumberFormatException e) {
            return null;
        }
        return v.test(o) ? o : null;
    }

    @SuppressWarnings("unchecked")
    public static void set(ForgeConfigSpec.ConfigValue<?> v, Object o) { ((ForgeConfigSpec.ConfigValue<Object>) v).set(o); }
}
