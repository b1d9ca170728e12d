/*
 * Round-trips chunks through RegionCodec.write and read on region files in a temporary directory,
 * including a chunk written to its own .mcc file beside the region. It also checks that isRegion
 * accepts only names with two coordinates, and that a file of just 4096 bytes reads as no chunks.
 */
package net.beltarel.timejourney.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegionCodecTest {
    @TempDir
    Path dir;

    /**
     * The fixed seed gives the same bytes on every run, so written and read payloads can be
     * compared byte for byte.
     */
    private static byte[] payload(int length, long seed) {
        byte[] p = new byte[length];
        new Random(seed).nextBytes(p);
        p[0] = 2;
        return p;
    }

    @Test
    void chunksSurviveTheRoundTripWithBigOnesInMccFiles() throws Exception {
        Path file = dir.resolve("r.-1.2.mca");
        List<RegionCodec.Chunk> chunks = List.of(
                new RegionCodec.Chunk(0, 100, payload(10, 1)),
                new RegionCodec.Chunk(33, 200, payload(256 * 4096, 2)),
                new RegionCodec.Chunk(1023, 300, payload(9000, 3)));
        RegionCodec.write(file, chunks);
        // index 33 in region (-1, 2) is the chunk at x -31, z 65
        assertTrue(Files.isRegularFile(dir.resolve("c.-31.65.mcc")));
        List<RegionCodec.Chunk> read = RegionCodec.read(file);
        assertEquals(3, read.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(chunks.get(i).index(), read.get(i).index());
            assertEquals(chunks.get(i).timestamp(), read.get(i).timestamp());
            assertArrayEquals(chunks.get(i).payload(), read.get(i).payload());
        }
        // With its .mcc file gone, the big chunk drops out of the read while chunks 0 and 1023
        // still come back in order.
        Files.delete(dir.resolve("c.-31.65.mcc"));
        assertEquals(List.of(0, 1023), RegionCodec.read(file).stream().map(RegionCodec.Chunk::index).toList());
    }

    @Test
    void onlyRegionNamesCountAndShortFilesHoldNoChunks() throws Exception {
        assertTrue(RegionCodec.isRegion(dir.resolve("r.0.-3.mca")));
        assertEquals(false, RegionCodec.isRegion(dir.resolve("r.0.mca")));
        Path file = dir.resolve("r.0.0.mca");
        // A region file of 4096 zero bytes must read as an empty list.
        Files.write(file, new byte[4096]);
        assertEquals(List.of(), RegionCodec.read(file));
    }
}
