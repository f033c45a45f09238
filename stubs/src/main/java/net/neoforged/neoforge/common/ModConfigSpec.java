// Stand-in for NeoForge 21.1's ModConfigSpec (not served here): the values, their paths, defaults and comments.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    /** Stand-in accessor for the loader. */
    public List<ConfigValue<?>> getValues() { return values; }

    /**
     * Unlike NeoForge's builder, this one can define only enum values; the other define methods,
     * ranges and validators are absent.
     */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            List<String> fullPath = new ArrayList<>(path);
            fullPath.add(name);
            EnumValue<V> value = new EnumValue<>(fullPath, defaultValue, String.join("\n", comment));
            values.add(value);
            comment = new String[0];
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        public String getComment() { return comment; }

        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        /**
         * Here set only keeps the value in this object, while NeoForge's set writes it into the
         * loaded config.
         */
        public void set(T value) { this.value = value; }

        /** Stand-in: sets the value from what the file holds; an unreadable entry gives the default. */
        public abstract void load(Object raw);

        /** Stand-in: the form written into the file. */
        public abstract Object toFile(T value);
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        public void load(Object raw) {
            T result = getDefault();
            if (raw != null) {
                for (T constant : getDefault().getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(raw.toString())) result = constant;
                }
            }
            set(result);
        }

        @Override
        public Object toFile(T value) { return value.name(); }
    }
}
