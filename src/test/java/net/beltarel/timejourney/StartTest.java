/*
 * Launches the server and client entry points as separate JVMs. Each uses this JVM's java binary
 * and classpath, with the game directory set to a temporary folder. It checks that the settings
 * file is written with defaults and read back after an edit. It also checks that a first client
 * start on a German system switches options.txt to German once and leaves other languages alone. A
 * marker file under config records that the switch was considered.
 */
package net.beltarel.timejourney;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server and client starts, run as programs in a game folder. */
class StartTest {
    @TempDir
    Path dir;

    /** Runs a start with no input; returns what it printed. */
    private String launch(String main, String... properties) throws IOException, InterruptedException {
        // The child uses this JVM's java binary and classpath.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dfabric.gameDir=" + dir));
        command.addAll(List.of(properties));
        command.add(main);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing standard input gives the program end of input at once.
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test and shows what the program printed.
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    @Test
    void settingsAreWrittenWithTheDefaultsAndReadBackLater() throws Exception {
        Path file = dir.resolve("config/timejourney.json");
        // The first start finds no settings file and writes the defaults.
        assertTrue(launch("net.minecraft.server.Main").contains("daily snapshots at 04:00, store in timejourney/<world>/"));
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("04:00", written.get("dailyAt").getAsString());
        assertEquals(7, written.get("keepDailyDays").getAsInt());
        // The quoted "timejourney" matches only the storeDir value, not the exclude entry
        // "dimensions/timejourney/".
        Files.writeString(file, Files.readString(file).replace("04:00", "05:30").replace("\"timejourney\"", "\"archive\""));
        assertTrue(launch("net.minecraft.server.Main").contains("daily snapshots at 05:30, store in archive/<world>/"));
        // The store moves to the edited directory.
        assertTrue(Files.isDirectory(dir.resolve("archive/world/snapshots")));
    }

    @Test
    void firstClientLaunchOnAGermanSystemSwitchesToGermanOnce() throws Exception {
        Path options = dir.resolve("options.txt");
        Files.writeString(options, "version:4000\nlang:en_us\n");
        String[] german = {"-Duser.language=de", "-Duser.country=AT"};
        // Locale de-AT maps to de_de, and the version line is kept.
        assertTrue(launch("net.minecraft.client.main.Main", german).contains("Language: de_de"));
        assertEquals(List.of("version:4000", "lang:de_de"), Files.readAllLines(options));
        // the player went back to English: the marker keeps it so
        Files.writeString(options, "lang:en_us\n");
        // The marker from the first start stops a second switch.
        assertTrue(launch("net.minecraft.client.main.Main", german).contains("Language: en_us"));
    }

    @Test
    void aPlayersOtherLanguageIsLeftAlone() throws Exception {
        Files.writeString(dir.resolve("options.txt"), "lang:fr_fr\n");
        assertTrue(launch("net.minecraft.client.main.Main", "-Duser.language=de").contains("Language: fr_fr"));
        assertEquals("lang:fr_fr\n", Files.readString(dir.resolve("options.txt")));
        // The marker is written even when the language is left alone.
        assertTrue(Files.exists(dir.resolve("config/auto-language.done")));
    }
}
