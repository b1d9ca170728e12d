/* Stand-in for the game, which can't be had here: the en_us texts of the language files on the classpath. */
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    private Language() {}

    /** The text of a key from assets/NAMESPACE/lang/en_us.json, trying each word of the key as the
     *  namespace; the key itself when no file has it. */
    public static String getOrDefault(String key) {
        for (String word : key.split("\\.")) if (LOADED.add(word)) load(word);
        return TEXTS.getOrDefault(key, key);
    }

    private static void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader()
                .getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> TEXTS.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
