/* Stand-in for the game's client, which can't be had here: its options (the language, kept in
 * options.txt of the game folder) and the selected language. */
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Minecraft {
    private static Minecraft instance;

    /** Null until the options are loaded. */
    public Options options;

    private final Path gameDir;
    private final LanguageManager languageManager = new LanguageManager();

    public Minecraft(Path gameDir) {
        this.gameDir = gameDir;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** There are no resources to reload here. */
    public void reloadResourcePacks() {}

    /** The host's part: reads options.txt and selects its language. */
    public void loadOptions() {
        options = new Options(gameDir.resolve("options.txt"));
        languageManager.setSelected(options.languageCode);
    }

    public static final class Options {
        public String languageCode = "en_us";

        private final Path file;

        Options(Path file) {
            this.file = file;
            for (String line : lines()) if (line.startsWith("lang:")) languageCode = line.substring(5);
        }

        /** Writes the language into options.txt, keeping its other lines. */
        public void save() {
            List<String> lines = new ArrayList<>(lines());
            lines.removeIf(line -> line.startsWith("lang:"));
            lines.add("lang:" + languageCode);
            try {
                Files.write(file, lines);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private List<String> lines() {
            try {
                return Files.exists(file) ? Files.readAllLines(file) : List.of();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static final class LanguageManager {
        private String selected = "en_us";

        public String getSelected() {
            return selected;
        }

        public void setSelected(String code) {
            selected = code;
        }
    }
}
