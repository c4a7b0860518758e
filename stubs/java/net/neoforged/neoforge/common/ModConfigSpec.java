// Stand-in for NeoForge's ModConfigSpec: defined values, read from a loaded config and kept within their range.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.*;

public final class ModConfigSpec {
    private final List<IntValue> values;
    private boolean loaded;

    private ModConfigSpec(List<IntValue> values) {
        this.values = List.copyOf(values);
    }

    /** Reads each value from the config (null: none on disk), out-of-range numbers clamped, others defaulted. */
    public void acceptConfig(UnmodifiableConfig config) {
        for (IntValue value : values) {
            Object raw = config == null ? null : config.get(value.path);
            value.current = raw instanceof Number number
                    ? (int) Math.max(value.min, Math.min(value.max, number.longValue()))
                    : value.defaultValue;
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();

        /** Comments are written into config files, which the stand-in only reads. */
        public Builder comment(String... comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class IntValue {
        private final String path;
        private final int defaultValue;
        private final int min;
        private final int max;
        private ModConfigSpec spec;
        private int current;

        IntValue(String path, int defaultValue, int min, int max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        public Integer get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return current;
        }
    }
}
