// Stand-in for Minecraft 1.21.1's Language (not served here): en_us from every assets/<namespace>/lang on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public abstract class Language {
    private static Language instance;

    public static synchronized Language getInstance() {
        if (instance == null) {
            Map<String, String> entries = new HashMap<>();
            try {
                // Merges the en_us files of every mod namespace, later files overwriting earlier
                // keys, and keeps them for good; the game's client replaces the instance with the
                // selected language.
                for (String namespace : namespaces()) {
                    Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            Map<String, String> file = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                            entries.putAll(file);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the language files", e);
            }
            instance = new Language() {
                @Override
                public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

                @Override
                public boolean has(String key) { return entries.containsKey(key); }
            };
        }
        return instance;
    }

    private static Iterable<String> namespaces() {
        return net.neoforged.fml.ModList.get().getModIds();
    }

    public abstract String getOrDefault(String key, String fallback);

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public abstract boolean has(String key);
}
