package net.beltarel.timejourney.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

/**
 * On the first client launch, switches the game language to German
 * ({@code de_de}) if the system language is German and the game is still on
 * English. A marker file in the config folder makes sure this runs only once,
 * so a player who later switches back to English stays on English.
 */
public final class AutoLanguage {

    private static final String GERMAN = "de_de";

    private static boolean done;

    private AutoLanguage() {}

    /** Idempotent entry point, called from client init. */
    public static void apply() {
        // The flag is set before any work, so a later call does nothing even when the first one
        // failed.
        if (done) return;
        done = true;

        Path gameDir = FabricLoader.getInstance().getGameDir();
        Path marker = gameDir.resolve("config").resolve("auto-language.done");
        // The marker is written whether or not the language changed, so this check runs only once
        // per game directory.
        if (Files.exists(marker)) return;

        try {
            // Compares only the language part, so any German locale such as de_DE, de_AT or de_CH
            // counts.
            if ("de".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                switchToGerman(gameDir);
            }

            // Only reached if nothing above threw; after a failure there is no marker, and the
            // next launch tries again.
            Files.createDirectories(marker.getParent());
            Files.writeString(marker,
                    "Game language was set from the system language (" + Locale.getDefault()
                            + ") once. Delete this file to do it again.\n",
                    StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException ignored) {
            // Failures are ignored; the launch goes on
        }
    }

    private static void switchToGerman(Path gameDir) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        // Options are already loaded, so editing options.txt now would be overwritten by the
        // in-memory values on the next save.
        if (mc != null && mc.options != null) {
            // The options already exist in memory: set the field and apply it
            // once the client has started.
            if (!"en_us".equals(mc.options.languageCode)) return;
            mc.options.languageCode = GERMAN;
            // Selecting the language and reloading resources wait until the client has started.
            ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
                client.getLanguageManager().setSelected(GERMAN);
                client.options.save();
                client.reloadResourcePacks();
            });
            return;
        }

        // Fallback when the options are not loaded yet: edit the file that will be read at
        // startup.
        Path options = gameDir.resolve("options.txt");
        if (!Files.exists(options)) {
            // No options file yet: write a fresh one with the data version and the language.
            Files.writeString(options,
                    "version:" + SharedConstants.getCurrentVersion().dataVersion().version()
                            + "\nlang:" + GERMAN + "\n",
                    StandardCharsets.UTF_8);
            return;
        }

        // Mutable copy, so a missing lang line can be appended below.
        List<String> lines = new ArrayList<>(Files.readAllLines(options, StandardCharsets.UTF_8));
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!line.startsWith("lang:")) continue;
            found = true;
            // Returning here leaves the file unwritten, including any earlier lang line already
            // changed in the list.
            if (!line.equals("lang:en_us")) return; // player chose another language — respect it
            lines.set(i, "lang:" + GERMAN);
        }
        // A file without a lang line gets one appended.
        if (!found) lines.add("lang:" + GERMAN);
        Files.write(options, lines, StandardCharsets.UTF_8);
    }
}
