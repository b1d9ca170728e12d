/*
 * Checks which daily snapshots Chronicle.expired marks for removal under the default settings.
 * Dailies younger than seven days stay. Up to thirty days, one snapshot a week stays. Older
 * dailies go unless their id is in the in-use set. Manual snapshots are never picked. Only id,
 * kind and created are set on each Meta.
 */
package net.beltarel.timejourney;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.beltarel.timejourney.store.SnapshotStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The thinning of old daily snapshots (keepDailyDays 7, keepWeeklyDays 30). */
class ChronicleTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void settingsIn() {
        // Points the game directory at the temporary folder, so the settings JourneyConfig
        // resolves under it start from the defaults.
        System.setProperty("fabric.gameDir", dir.toString());
    }

    private static SnapshotStore.Meta meta(String id, String kind, long created) {
        SnapshotStore.Meta m = new SnapshotStore.Meta();
        m.id = id;
        m.kind = kind;
        m.created = created;
        return m;
    }

    @Test
    void oldDailiesThinToOneAWeekThenGoUnlessInUse() {
        long now = System.currentTimeMillis();
        // 24 × 60 × 60 × 1000 milliseconds.
        long day = 86_400_000L;
        // noon on the Monday to Wednesday of the week two weeks back: 12 to 20 days ago
        LocalDate monday = LocalDate.now().minusWeeks(2).with(DayOfWeek.MONDAY);
        List<SnapshotStore.Meta> all = new ArrayList<>(List.of(meta("fresh", "daily", now - 6 * day)));
        // Adds Wednesday, then Tuesday, then Monday, so the list runs newest first.
        for (int d = 2; d >= 0; d--) {
            all.add(meta("week-" + d, "daily", monday.plusDays(d).atTime(12, 0).atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli()));
        }
        // 31 days is past keepWeeklyDays, so it goes.
        all.add(meta("old", "daily", now - 31 * day));
        all.add(meta("old-in-use", "daily", now - 40 * day));
        all.add(meta("old-manual", "manual", now - 40 * day));
        // Of the week's three, only Wednesday, the newest, survives. The expected list keeps the
        // input order.
        assertEquals(List.of("week-1", "week-0", "old"), Chronicle.expired(all, Set.of("old-in-use")));
    }
}
