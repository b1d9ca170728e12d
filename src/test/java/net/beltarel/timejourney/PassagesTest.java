/*
 * Tests Passages.pick, which chooses a passage's two snapshots for a dimension, and
 * Passage.destination, which maps an era and a vortex to the era it leads to. pick returns a Meta
 * array on success and a chat Component explaining the refusal otherwise. A fixed NOW makes every
 * creation time exact. The game directory points at a temporary folder so the refusals quote the
 * default daily time.
 */
package net.beltarel.timejourney;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.beltarel.timejourney.store.SnapshotStore;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which snapshots a passage takes, and where each vortex leads. */
class PassagesTest {
    private static final long NOW = 1_800_000_000_000L;
    private static final long HOUR = 3_600_000L;

    @TempDir
    static Path dir;

    @BeforeAll
    static void settingsIn() {
        System.setProperty("fabric.gameDir", dir.toString());
    }

    /** Newest first, as the store lists them. */
    private static List<SnapshotStore.Meta> taken(long... hoursAgo) {
        List<SnapshotStore.Meta> all = new ArrayList<>();
        for (long h : hoursAgo) {
            SnapshotStore.Meta m = new SnapshotStore.Meta();
            // An id such as "9h" has a created time of NOW minus 9 × 3,600,000 ms.
            m.id = h + "h";
            m.created = NOW - h * HOUR;
            m.dimensions = List.of("minecraft:overworld");
            all.add(m);
        }
        return all;
    }

    private static String refusal(List<SnapshotStore.Meta> all, long seconds) {
        // pick returns either result type as Object, so a refusal is cast to Component.
        return ((Component) Passages.pick(all, "minecraft:overworld", seconds, NOW)).getString();
    }

    @Test
    void pickNeedsTwoSnapshotsOfTheDimension() {
        List<SnapshotStore.Meta> all = taken(5, 10);
        // Only the 5h snapshot still holds the overworld.
        all.get(1).dimensions = List.of("minecraft:the_nether");
        assertEquals("Only one snapshot holds minecraft:overworld; a passage needs two. Daily snapshots are taken at 04:00.",
                refusal(all, 3600));
        assertEquals("No snapshot holds minecraft:overworld; a passage needs two. Daily snapshots are taken at 04:00.",
                refusal(List.of(), 3600));
    }

    @Test
    void pickRefusesWhenNoSnapshotIsOlderThanTheFirstEra() {
        // The oldest of 1h and 2h is 2 hours ago, formatted as Chronicle shows times.
        String shown = Chronicle.shown(NOW - 2 * HOUR);
        assertEquals("No snapshot is older than the first era, 2 days ago; the oldest is from " + shown + ".",
                refusal(taken(1, 2), 86400));
    }

    @Test
    void pickTakesTheNearestAndThenTheNearestOlderToTwiceAsLongAgo() {
        // For 10 hours, 9h is nearest (1 hour off, against 2 for 12h). For twice that, 20 hours,
        // the older candidates are 12h (8 off) and 22h (2 off), so 22h wins.
        SnapshotStore.Meta[] picked = (SnapshotStore.Meta[]) Passages.pick(taken(1, 5, 9, 12, 22), "minecraft:overworld",
                10 * 3600, NOW);
        assertEquals("9h", picked[0].id);
        assertEquals("22h", picked[1].id);
        // the second era is older than the first, even when a newer snapshot lies nearer to twice as long ago
        picked = (SnapshotStore.Meta[]) Passages.pick(taken(1, 12, 13), "minecraft:overworld", 12 * 3600, NOW);
        assertEquals("12h", picked[0].id);
        assertEquals("13h", picked[1].id);
    }

    @Test
    void eachVortexLeadsToItsEraAndBackToThePresent() {
        int[][] fromEraByVortex = {{1, 2}, {0, 2}, {1, 0}};
        for (int era = 0; era <= 2; era++) {
            assertArrayEquals(fromEraByVortex[era],
                    new int[] {Passages.Passage.destination(era, 0), Passages.Passage.destination(era, 1)});
        }
    }
}
