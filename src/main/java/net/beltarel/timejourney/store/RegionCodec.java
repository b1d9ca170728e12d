/*
 * Converts a region file to and from a list of chunk records. It handles the two header sectors of
 * locations and timestamps, and chunks whose data lives in a separate per-chunk .mcc file. A
 * payload has the same layout, compression byte then stream, whether the chunk was inline or
 * external. write lays chunks out sector by sector and fills in the header last.
 */
package net.beltarel.timejourney.store;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a region file into its chunks and puts it back together. */
public final class RegionCodec {
    private static final int SECTOR = 4096;
    private static final int EXTERNAL_FLAG = 0x80;
    /** Chunks needing this many sectors or more are written to an external .mcc file. */
    private static final int EXTERNAL_THRESHOLD = 256;
    /**
     * The two groups are the region X and Z, used to name the external chunk files.
     */
    private static final Pattern NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    /** Payload starts with the one-byte compression type, followed by the chunk stream. */
    public record Chunk(int index, int timestamp, byte[] payload) {}

    private RegionCodec() {}

    public static boolean isRegion(Path file) {
        return NAME.matcher(file.getFileName().toString()).matches();
    }

    /** Chunks whose external .mcc file is missing are skipped. */
    public static List<Chunk> read(Path file) throws IOException {
        List<Chunk> chunks = new ArrayList<>();
        byte[] all = Files.readAllBytes(file);
        // A file shorter than the two header sectors yields no chunks.
        if (all.length < SECTOR * 2) return chunks;
        ByteBuffer buf = ByteBuffer.wrap(all);
        int[] region = coords(file);
        for (int i = 0; i < 1024; i++) {
            // The upper 24 bits give the start sector; the low byte, the sector count, is not used
            // here because the length prefix gives the size.
            int location = buf.getInt(i * 4);
            if (location == 0) continue;
            int sector = location >>> 8;
            int timestamp = buf.getInt(SECTOR + i * 4);
            long start = (long) sector * SECTOR;
            // An entry pointing past the end of the file is skipped instead of failing the whole
            // region.
            if (start + 5 > all.length) continue;
            int length = buf.getInt((int) start);
            // length counts the compression byte plus the stream, so the inline payload is exactly
            // length bytes starting at this byte.
            byte version = all[(int) start + 4];
            if (length <= 0) continue;
            byte[] payload;
            if ((version & EXTERNAL_FLAG) != 0) {
                Path external = file.resolveSibling(externalName(region, i));
                if (!Files.isRegularFile(external)) continue;
                byte[] stream = Files.readAllBytes(external);
                payload = new byte[stream.length + 1];
                // Clearing the flag makes an external chunk's payload look the same as an inline
                // one.
                payload[0] = (byte) (version & ~EXTERNAL_FLAG);
                System.arraycopy(stream, 0, payload, 1, stream.length);
            } else {
                int streamLength = length - 1;
                // Equal to start + 4 + length; a chunk cut short by the end of the file is
                // dropped.
                if (start + 5 + streamLength > all.length) continue;
                payload = new byte[length];
                System.arraycopy(all, (int) start + 4, payload, 0, length);
            }
            chunks.add(new Chunk(i, timestamp, payload));
        }
        return chunks;
    }

    public static void write(Path file, List<Chunk> chunks) throws IOException {
        Files.createDirectories(file.getParent());
        int[] region = coords(file);
        ByteBuffer header = ByteBuffer.allocate(SECTOR * 2);
        // Next free sector; sectors 0 and 1 hold the header.
        int sector = 2;
        try (FileChannel out = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            for (Chunk c : chunks) {
                byte[] p = c.payload();
                int size = 4 + p.length;
                // Rounds up and counts the 4-byte length prefix: a 5000-byte payload needs 5004
                // bytes, so 2 sectors.
                int sectors = (size + SECTOR - 1) / SECTOR;
                ByteBuffer data;
                // Reached once 4 + payload exceeds 255 sectors (1044480 bytes). The region then
                // keeps a one-sector stub whose length of 1 covers only the flagged compression
                // byte.
                if (sectors >= EXTERNAL_THRESHOLD) {
                    Files.write(file.resolveSibling(externalName(region, c.index())),
                            Arrays.copyOfRange(p, 1, p.length));
                    sectors = 1;
                    data = ByteBuffer.allocate(SECTOR);
                    data.putInt(1).put((byte) (p[0] | EXTERNAL_FLAG));
                } else {
                    data = ByteBuffer.allocate(sectors * SECTOR);
                    data.putInt(p.length).put(p);
                }
                data.position(0);
                // Chunks go back to back in list order from sector 2, after the header.
                out.write(data, (long) sector * SECTOR);
                // The index must be 0 to 1023 to land inside the header; if an index appears
                // twice, only the later entry stays in the header.
                header.putInt(c.index() * 4, (sector << 8) | sectors);
                header.putInt(SECTOR + c.index() * 4, c.timestamp());
                sector += sectors;
            }
            header.position(0);
            // Written last, once every chunk's sector is known; unused entries stay zero, which
            // read treats as absent.
            out.write(header, 0);
        }
    }

    private static int[] coords(Path file) {
        Matcher m = NAME.matcher(file.getFileName().toString());
        if (!m.matches()) throw new IllegalArgumentException("not a region file: " + file);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private static String externalName(int[] region, int index) {
        // The low five bits of the index are the chunk X within the region and the rest the Z:
        // region r.-1.2.mca with index 33 gives c.-31.65.mcc.
        int x = (region[0] * 32) + (index & 31);
        int z = (region[1] * 32) + (index >> 5);
        return "c." + x + "." + z + ".mcc";
    }
}
