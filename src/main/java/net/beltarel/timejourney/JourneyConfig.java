package net.beltarel.timejourney;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The settings, kept in {@code <game dir>/config/timejourney.json}. Read once; a missing file is
 * written with the defaults.
 */
public final class JourneyConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static JourneyConfig instance;

    /** Take a daily snapshot. */
    public boolean dailySnapshots = true;
    /** Local time of the daily snapshot, "HH:mm". */
    public String dailyAt = "04:00";
    /** Where the snapshots are stored, relative to the game directory. */
    public String storeDir = "timejourney";
    /** World-relative path prefixes left out of snapshots. */
    public List<String> exclude = List.of("session.lock", "dimensions/timejourney/");
    /** A pack whose share of used bytes falls below this is repacked. */
    public double compactBelow = 0.5;
    /** Daily snapshots younger than this are all kept. */
    public int keepDailyDays = 7;
    /** Up to this age one daily snapshot a week is kept; older ones go. */
    public int keepWeeklyDays = 30;
    /** How many passages may be open at once. */
    public int maxPassages = 3;
    /** "ops" lets only operators through the vortices; anything else lets everyone. */
    public String travellers = "everyone";
    /** Ticks before a player who went through a vortex can go again. */
    public int cooldownTicks = 40;

    public static synchronized JourneyConfig get() {
        if (instance == null) instance = load(FabricLoader.getInstance().getGameDir().resolve("config").resolve("timejourney.json"));
        return instance;
    }

    private static JourneyConfig load(Path file) {
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                JourneyConfig c = GSON.fromJson(r, JourneyConfig.class);
                if (c != null) return c;
            } catch (Exception e) {
                TimeJourney.LOGGER.error("Cannot read {}, using the defaults", file, e);
            }
            return new JourneyConfig();
        }
        JourneyConfig defaults = new JourneyConfig();
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(defaults, w);
            }
        } catch (IOException e) {
            TimeJourney.LOGGER.error("Cannot write {}", file, e);
        }
        return defaults;
    }
}
