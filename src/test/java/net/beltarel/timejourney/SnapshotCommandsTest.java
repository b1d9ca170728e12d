/*
 * Runs the mod on the test Host in a fresh folder per test. It checks what loading registers,
 * including the time door block, its item, its creative tab entry and the chronicle's lifecycle.
 * It then exercises the snapshot commands: help, snapshot, snapshots, export, delete and the daily
 * snapshot timer. Each command waits, through Host.run, until the store is idle, so the
 * chronicle's list is current when it is read.
 */
package net.beltarel.timejourney;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.beltarel.timejourney.door.TimeDoors;
import net.beltarel.timejourney.store.RegionCodec;
import net.beltarel.timejourney.store.SnapshotStore;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the server loads it, and the snapshot commands. */
class SnapshotCommandsTest {
    @TempDir
    Path dir;
    Host host;

    @BeforeEach
    void start() throws IOException {
        host = Host.start(dir);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private SnapshotStore.Meta snapshot(String description) {
        // Returns the first listed snapshot, which the test takes to be the one just made.
        assertTrue(host.run("journey snapshot " + description).contains(" taken"));
        return Chronicle.get().snapshots().getFirst();
    }

    private static List<String> chunks(Path region) throws IOException {
        List<String> all = new ArrayList<>();
        for (RegionCodec.Chunk c : RegionCodec.read(region)) {
            // Writes each chunk as "index timestamp hex", so two region files compare by chunk
            // content and timestamp, not by file layout.
            all.add(c.index() + " " + c.timestamp() + " " + HexFormat.of().formatHex(c.payload()));
        }
        return all;
    }

    @Test
    void loadingTheModRegistersTheDoorTheCommandsAndTheLifecycle() throws IOException {
        assertTrue(BuiltInRegistries.BLOCK.get(ResourceKey.create(Registries.BLOCK, TimeJourney.id("time_door"))).isPresent());
        assertTrue(BuiltInRegistries.ITEM.get(ResourceKey.create(Registries.ITEM, TimeJourney.id("time_door"))).isPresent());
        List<Item> tab = new ArrayList<>();
        // Fires the functional-blocks tab event with a collector; the door item should be the only
        // thing added.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).fire(l -> l.accept(tab::add));
        assertEquals(List.of(TimeDoors.DOOR_ITEM), tab);
        assertNotNull(Chronicle.get());
        host.close();
        // Stopping the server clears the chronicle.
        assertNull(Chronicle.get());
        // Restarts so the AfterEach close has a running host.
        host = Host.start(dir);
    }

    @Test
    void helpIsForOperatorsOnly() {
        assertTrue(host.run("journey").contains("/journey open <time> [vortex1 vortex2]"));
        // Guest is not an operator, so the command does not exist for them.
        String refused = host.run(host.join("Guest", false), "journey");
        assertTrue(refused.contains("[Guest] Unknown or incomplete command"), refused);
        assertFalse(refused.contains("/journey open"));
    }

    @Test
    void snapshotStoresTheWorldWithItsDescription() {
        SnapshotStore.Meta m = snapshot("before the flood");
        assertEquals("manual", m.kind);
        assertEquals("before the flood", m.description);
        // A console command is recorded as taken by "Server".
        assertEquals("Server", m.createdBy);
        // the generated region; session.lock is left out
        assertEquals(1, m.files);
        assertEquals(4, m.chunks);
        assertEquals(List.of("minecraft:overworld"), m.dimensions);
    }

    @Test
    void snapshotsListsEachWithTheStoredSizes() {
        SnapshotStore.Meta first = snapshot("first");
        SnapshotStore.Meta second = snapshot("second");
        String out = host.run("journey snapshots");
        // The second snapshot of an unchanged world adds no new bytes ("+0 B"), so the stored
        // total equals the first's newBytes. The world size is the latest snapshot's byte count.
        assertTrue(out.contains("2 snapshots, " + SnapshotStore.size(first.newBytes) + " stored, world "
                + SnapshotStore.size(second.bytes)), out);
        // Newer snapshots are listed first.
        assertTrue(out.indexOf(" " + second.id + "  ") < out.indexOf(" " + first.id + "  "), out);
        assertTrue(out.contains("+0 B  second"), out);
    }

    @Test
    void exportRebuildsTheRegionFiles() throws IOException {
        String id = snapshot("to export").id;
        String out = host.run("journey export " + id);
        // Exports go to <storeDir>/exports/world-<id>.
        Path exported = dir.resolve("timejourney/exports/world-" + id);
        assertTrue(out.contains("exported to " + exported), out);
        String region = "dimensions/minecraft/overworld/region/r.0.0.mca";
        // The rebuilt region holds the same chunks as the live world.
        assertEquals(chunks(dir.resolve("world").resolve(region)), chunks(exported.resolve(region)));
        assertTrue(host.run("journey export " + id).contains("exists already"));
    }

    @Test
    void deleteDropsTheSnapshotAndItsObjects() throws IOException {
        String id = snapshot("to delete").id;
        assertTrue(host.run("journey delete " + id).contains("Snapshot " + id + " deleted"));
        assertEquals(List.of(), Chronicle.get().snapshots());
        try (var packs = Files.list(dir.resolve("timejourney/world/packs"))) {
            // No pack remains once the only snapshot is gone.
            assertEquals(0, packs.count());
        }
        assertTrue(host.run("journey delete " + id).contains("Failed: no snapshot " + id));
    }

    @Test
    void dailySnapshotIsTakenOnceAMinuteAfterStart() {
        // Host.start switches daily snapshots off; this test turns them on and restores the
        // setting in finally.
        JourneyConfig.get().dailySnapshots = true;
        try {
            // Together with the ticks Host.start already ran, nothing is taken yet.
            host.tick(1198);
            assertEquals(List.of(), Chronicle.get().snapshots());
            // This tick starts the daily snapshot, and idle waits until it is stored.
            host.tick(1);
            host.idle();
            assertEquals("daily", Chronicle.get().snapshots().getFirst().kind);
            // Another 1200 ticks, a minute at 20 ticks a second, bring no second snapshot.
            host.tick(1200);
            host.idle();
            assertEquals(1, Chronicle.get().snapshots().size());
        } finally {
            JourneyConfig.get().dailySnapshots = false;
        }
    }
}
