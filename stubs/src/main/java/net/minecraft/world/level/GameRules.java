// Stand-in for Minecraft 1.21.1's GameRules (not served here): boolean rules only.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory");

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) {
        return rules.computeIfAbsent(key, k -> new BooleanValue());
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static final class Key<T> {
        private final String id;

        Key(String id) { this.id = id; }

        public String getId() { return id; }
    }

    public static class BooleanValue {
        private boolean value;

        public boolean get() { return value; }

        /**
         * The server argument is ignored here. Minecraft uses it to run the rule's change
         * callback.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }
    }
}
