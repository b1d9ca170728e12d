/*
 * Checks the snapshot store, with a world directory and a store directory under one JUnit
 * temporary directory. The tests cover storing equal data once, reusing unchanged files from the
 * previous snapshot, laying a snapshot out again with materialize, deleting snapshots and running
 * gc over pack files, ignoring work directories a failed create leaves behind, and rebuilding a
 * lost or damaged index. Region files are written with RegionCodec, so each distinct chunk payload
 * shows up in the object counts. snapshot() is the shared helper that creates a snapshot, always
 * leaving out session.lock.
 */
package net.beltarel.timejourney.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnapshotStoreTest {
    /**
     * The path is relative to the world root; snapshots report its dimension as
     * minecraft:overworld.
     */
    private static final String REGION = "dimensions/minecraft/overworld/region/r.0.0.mca";

    @TempDir
    Path dir;
    Path world;
    SnapshotStore store;

    @BeforeEach
    void open() throws Exception {
        world = dir.resolve("world");
        Files.createDirectories(world.resolve(REGION).getParent());
        // The store is opened on a directory of its own; the index test reopens it on the same
        // path to force the index to be read again.
        store = new SnapshotStore(dir.resolve("store"));
    }

    /**
     * Every byte equals fill except a leading 2, and fill also serves as the timestamp, so two
     * calls with the same size and fill give identical payloads.
     */
    private static RegionCodec.Chunk chunk(int index, int size, int fill) {
        byte[] p = new byte[size];
        java.util.Arrays.fill(p, (byte) fill);
        p[0] = 2;
        return new RegionCodec.Chunk(index, fill, p);
    }

    private SnapshotStore.Meta snapshot(String id) throws Exception {
        SnapshotStore.Meta m = new SnapshotStore.Meta();
        m.id = id;
        m.created = System.currentTimeMillis();
        // The filter sees each path relative to the world and rejects session.lock, so only the
        // region file and level.dat are counted as files.
        return store.create(world, m, rel -> !rel.equals("session.lock"));
    }

    private List<String> packs() throws Exception {
        try (Stream<Path> files = Files.list(dir.resolve("store/packs"))) {
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void objectsAreStoredOnceAndUnchangedFilesReused() throws Exception {
        RegionCodec.write(world.resolve(REGION), List.of(chunk(0, 100, 1), chunk(1, 100, 1), chunk(2, 50, 2)));
        Files.writeString(world.resolve("level.dat"), "one");
        Files.writeString(world.resolve("session.lock"), "x");
        SnapshotStore.Meta first = snapshot("first");
        // two equal chunks and level.dat
        assertEquals(3, first.newObjects);
        assertEquals(2, first.files);
        // All three chunks are counted even though chunks 0 and 1 are equal and were stored as one
        // object.
        assertEquals(3, first.chunks);
        assertEquals(List.of("minecraft:overworld"), first.dimensions);

        // Only chunk 2 changes, from fill 2 to fill 3, so the second snapshot adds one 50-byte
        // object.
        RegionCodec.write(world.resolve(REGION), List.of(chunk(0, 100, 1), chunk(1, 100, 1), chunk(2, 50, 3)));
        // same size and time: level.dat is taken from the last snapshot, unread
        FileTime time = Files.getLastModifiedTime(world.resolve("level.dat"));
        Files.writeString(world.resolve("level.dat"), "two");
        Files.setLastModifiedTime(world.resolve("level.dat"), time);
        SnapshotStore.Meta second = snapshot("second");
        assertEquals(1, second.newObjects);
        assertEquals(50, second.newBytes);

        Path out = dir.resolve("out");
        store.materialize("second", "", out, rel -> true);
        // level.dat now holds "two", but its length (3) and modification time are unchanged, so
        // the snapshot reused the old object and gives back "one".
        assertEquals("one", Files.readString(out.resolve("level.dat")));
        assertArrayEquals(chunk(2, 50, 3).payload(), RegionCodec.read(out.resolve(REGION)).get(2).payload());
        // The filter here accepts everything, yet session.lock was never stored, so it can't be
        // laid out.
        assertFalse(Files.exists(out.resolve("session.lock")));
    }

    @Test
    void materializeLaysOutOneDimensionsPrefix() throws Exception {
        RegionCodec.write(world.resolve(REGION), List.of(chunk(5, 10, 1)));
        Files.writeString(world.resolve("level.dat"), "one");
        snapshot("s");
        Path out = dir.resolve("past");
        // The prefix selects files under it and strips it, so out receives region/r.0.0.mca; the
        // filter sees the stripped path, since "region/" would match nothing otherwise. The result
        // is the bytes written, here the size of that one file.
        long bytes = store.materialize("s", "dimensions/minecraft/overworld/", out, rel -> rel.startsWith("region/"));
        assertEquals(Files.size(out.resolve("region/r.0.0.mca")), bytes);
        try (Stream<Path> files = Files.walk(out)) {
            assertEquals(1, files.filter(Files::isRegularFile).count());
        }
    }

    @Test
    void gcDropsDeadPacksAndRepacksSparseOnes() throws Exception {
        // Chunk 0 (10 bytes) stays the same while chunk 1 (5000 bytes) changes in every snapshot,
        // so pack 1 holds both and packs 2 and 3 each hold only a new chunk 1.
        RegionCodec.write(world.resolve(REGION), List.of(chunk(0, 10, 1), chunk(1, 5000, 2)));
        snapshot("a");
        RegionCodec.write(world.resolve(REGION), List.of(chunk(0, 10, 1), chunk(1, 5000, 3)));
        snapshot("b");
        RegionCodec.write(world.resolve(REGION), List.of(chunk(0, 10, 1), chunk(1, 5000, 4)));
        snapshot("c");
        assertEquals(List.of("000001.pack", "000002.pack", "000003.pack"), packs());
        store.delete("a");
        store.delete("c");
        // pack 1 keeps only its small chunk and is repacked as pack 4; pack 3 holds nothing live
        assertTrue(store.gc(0.5) > 10_000);
        assertEquals(List.of("000002.pack", "000004.pack"), packs());
        // Only chunk 0 and b's chunk 1 remain as objects.
        assertEquals(2, store.objects());
        store.materialize("b", "", dir.resolve("out"), rel -> true);
        assertArrayEquals(chunk(1, 5000, 3).payload(), RegionCodec.read(dir.resolve("out").resolve(REGION)).get(1).payload());
    }

    @Test
    void workDirectoryLeftByAFailedCreateIsNoSnapshot() throws Exception {
        RegionCodec.write(world.resolve(REGION), List.of(chunk(0, 10, 1)));
        snapshot("a");
        // what a create that fails at its final move leaves behind
        Path snapshots = dir.resolve("store/snapshots");
        // Renaming the finished snapshot to ".a.tmp" copies the work-directory name, and list()
        // must not report it.
        Files.move(snapshots.resolve("a"), snapshots.resolve(".a.tmp"));
        assertEquals(List.of(), store.list());
        snapshot("b");
        // gc must not bring the leftover work directory back as a snapshot, so only b is listed
        // afterwards.
        store.gc(0.5);
        assertEquals(List.of("b"), store.list().stream().map(m -> m.id).toList());
    }

    @Test
    void indexIsRebuiltFromThePacksWhenLostOrDamaged() throws Exception {
        RegionCodec.write(world.resolve(REGION), List.of(chunk(0, 10, 1), chunk(1, 20, 2)));
        snapshot("a");
        Path index = dir.resolve("store/objects.idx");
        // null stands for a deleted index, and {1, 2, 3} for a damaged one; the same checks run
        // for each.
        for (byte[] damage : new byte[][] {null, {1, 2, 3}}) {
            if (damage == null) Files.delete(index);
            else Files.write(index, damage);
            // Reopening the store makes it load the index again; two objects show that both chunks
            // were recovered from the packs.
            store = new SnapshotStore(dir.resolve("store"));
            assertEquals(2, store.objects());
            // Each pass lays out into its own directory, out-true or out-false, so the second
            // can't pass on the first one's files.
            Path out = dir.resolve("out-" + (damage == null));
            store.materialize("a", "", out, rel -> true);
            assertEquals(2, RegionCodec.read(out.resolve(REGION)).size());
        }
    }
}
