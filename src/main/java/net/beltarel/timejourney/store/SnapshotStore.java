/*
 * Keeps deduplicated snapshots of a world directory. create hashes each file, or each chunk of a
 * region file, appends unseen payloads to a new pack and lists the hashes in a manifest.
 * materialize writes files back from those hashes, and gc removes what no surviving manifest
 * names. The in-memory index maps each hash to pack, offset and length; the constructor loads it
 * or rebuilds it from the packs, and it is saved to objects.idx after each change. read caches
 * open pack handles, which materialize and gc close.
 */
package net.beltarel.timejourney.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snapshots stored as a gzipped manifest plus a shared pile of chunk payloads.
 *
 * <p>Objects are addressed by their SHA-1 hash; an object already in the store
 * is never written a second time.
 *
 * <pre>
 *   packs/NNNNNN.pack   append-only:  hash(20) length(4) payload(n)
 *   objects.idx         hash -> pack, offset, length  (rebuildable from packs)
 *   snapshots/ID/meta.json
 *   snapshots/ID/manifest.bin.gz
 * </pre>
 */
public final class SnapshotStore {
    private static final Logger LOGGER = LoggerFactory.getLogger("timejourney");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int MANIFEST_VERSION = 1;
    /**
     * Checked first when loading objects.idx; a mismatch causes a rebuild from the packs.
     */
    private static final int INDEX_MAGIC = 0x544A4958; // "TJIX"

    private final Path root;
    /**
     * The only lookup read uses to find an object; create and gc change it and then save it.
     */
    private final Map<Hash, Ref> index = new HashMap<>();
    /**
     * Pack id to read handle, filled lazily by read and emptied by closePacks.
     */
    private final Map<Integer, RandomAccessFile> openPacks = new HashMap<>();

    public SnapshotStore(Path root) throws IOException {
        this.root = root;
        Files.createDirectories(packs());
        Files.createDirectories(snapshots());
        // readIndex returns false when objects.idx is unreadable, or is missing while packs exist;
        // the packs are then scanned.
        if (!readIndex()) rebuildIndex();
    }

    public Path root() {
        return root;
    }

    private Path packs() {
        return root.resolve("packs");
    }

    private Path snapshots() {
        return root.resolve("snapshots");
    }

    private Path pack(int id) {
        // Zero-padded to six digits, for example id 7 gives 000007.pack, the only form packNumber
        // accepts.
        return packs().resolve(String.format(Locale.ROOT, "%06d.pack", id));
    }

    public int objects() {
        return index.size();
    }

    // ----------------------------------------------------------- snapshots

    public List<Meta> list() {
        List<Meta> all = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(snapshots())) {
            for (Path dir : dirs.toList()) {
                // The ".ID.tmp" work directories that a failed create leaves are not snapshots.
                if (!validId(dir.getFileName().toString())) continue;
                Meta m = readMeta(dir);
                // A directory counts only with both readable meta and a manifest, so a
                // half-written one is left out.
                if (m != null && Files.isRegularFile(dir.resolve("manifest.bin.gz"))) all.add(m);
            }
        } catch (IOException e) {
            LOGGER.warn("Cannot list snapshots in {}", snapshots(), e);
        }
        // Newest first by created, so create takes element 0 as its base.
        all.sort(Comparator.comparingLong((Meta m) -> m.created).reversed());
        return all;
    }

    public Meta meta(String id) {
        return validId(id) ? readMeta(snapshots().resolve(id)) : null;
    }

    public static boolean validId(String id) {
        // The leading-dot rule rejects "." and ".." and the temp directory names, and the
        // character set has no separator, so an id always resolves to a direct child of snapshots.
        return id != null && id.matches("[A-Za-z0-9_.-]{1,64}") && !id.startsWith(".");
    }

    private static Meta readMeta(Path dir) {
        Path f = dir.resolve("meta.json");
        if (!Files.isRegularFile(f)) return null;
        try {
            return GSON.fromJson(Files.readString(f), Meta.class);
        } catch (Exception e) {
            LOGGER.warn("Unreadable snapshot meta {}", f, e);
            return null;
        }
    }

    public long diskSize() {
        try (Stream<Path> files = Files.walk(root)) {
            // A file that vanishes or cannot be sized counts as 0 instead of aborting the total.
            return files.filter(Files::isRegularFile).mapToLong(p -> {
                try {
                    return Files.size(p);
                } catch (IOException e) {
                    return 0;
                }
            }).sum();
        } catch (IOException e) {
            return 0;
        }
    }

    // -------------------------------------------------------------- create

    /**
     * Writes a snapshot of {@code world}.
     *
     * @param include predicate over world-relative forward-slash paths
     */
    public Meta create(Path world, Meta meta, Predicate<String> include) throws IOException {
        if (!validId(meta.id) || Files.exists(snapshots().resolve(meta.id))) {
            throw new IOException("snapshot id taken or invalid: " + meta.id);
        }
        Map<String, FileEntry> previous = new HashMap<>();
        List<Meta> before = list();
        // Only the newest snapshot's manifest serves as the base for skipping unchanged files.
        if (!before.isEmpty()) {
            for (FileEntry e : manifest(before.getFirst().id)) previous.put(e.path, e);
        }

        List<Path> files;
        try (Stream<Path> walk = Files.walk(world)) {
            // Sorted so the manifest lists files in a stable path order.
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        // Each run writes into a brand-new pack, one above the highest number present.
        int packId = nextPackId();
        Path packFile = pack(packId);
        List<FileEntry> entries = new ArrayList<>();
        Set<String> dims = new HashSet<>();
        long newBytes = 0;
        int newObjects = 0;
        Map<Hash, Ref> added = new HashMap<>();

        try (RandomAccessFile pack = new RandomAccessFile(packFile.toFile(), "rw")) {
            // Starts from an empty file even if a leftover file already has this name.
            pack.setLength(0);
            for (Path file : files) {
                // Manifest paths use forward slashes on every platform, so include and prefix
                // tests match the same way.
                String rel = world.relativize(file).toString().replace('\\', '/');
                String name = file.getFileName().toString();
                // External chunk files are picked up through their region file.
                if (name.endsWith(".mcc") || !include.test(rel)) continue;
                long size = Files.size(file);
                long mtime = Files.getLastModifiedTime(file).toMillis();
                FileEntry e = previous.get(rel);
                // Size and modification time alone decide; a matching file reuses the previous
                // entry, hashes included, without being read.
                boolean unchanged = e != null && e.size == size && e.mtime == mtime;
                if (!unchanged) {
                    e = new FileEntry();
                    e.path = rel;
                    e.size = size;
                    e.mtime = mtime;
                    if (RegionCodec.isRegion(file)) {
                        e.chunks = new ArrayList<>();
                        for (RegionCodec.Chunk c : RegionCodec.read(file)) {
                            Hash h = Hash.of(c.payload());
                            // Checks both the saved index and this run's additions, so a payload
                            // repeated across files or chunks is stored once.
                            if (!index.containsKey(h) && !added.containsKey(h)) {
                                added.put(h, append(pack, packId, h, c.payload()));
                                // newBytes counts payload bytes only, not the 24-byte record
                                // header.
                                newBytes += c.payload().length;
                                newObjects++;
                            }
                            e.chunks.add(new ChunkEntry(c.index(), c.timestamp(), h));
                        }
                    } else {
                        byte[] data = Files.readAllBytes(file);
                        Hash h = Hash.of(data);
                        if (!index.containsKey(h) && !added.containsKey(h)) {
                            added.put(h, append(pack, packId, h, data));
                            newBytes += data.length;
                            newObjects++;
                        }
                        e.content = h;
                    }
                }
                entries.add(e);
                if (e.region()) {
                    // Added to whatever counts the caller's meta already carries.
                    meta.chunks += e.chunks.size();
                    int at = rel.indexOf("/region/");
                    // "dimensions/minecraft/the_end/region/r.0.0.mca" yields "minecraft:the_end";
                    // "region/r.0.0.mca" has no "/region/" and adds nothing.
                    if (at > 0 && rel.startsWith("dimensions/")) {
                        dims.add(rel.substring("dimensions/".length(), at).replaceFirst("/", ":"));
                    }
                }
                meta.bytes += size;
            }
            // Flushes the pack to disk before the index that points into it is written.
            pack.getFD().sync();
        }
        // A run that adds no objects leaves no pack behind.
        if (added.isEmpty()) Files.deleteIfExists(packFile);

        meta.files = entries.size();
        meta.newBytes = newBytes;
        meta.newObjects = newObjects;
        meta.dimensions = new ArrayList<>(dims);
        // Sorted for a stable order in meta.json.
        meta.dimensions.sort(null);

        // Built in a temp directory and moved into place only once the index holds
        // its objects: a manifest without an entry in the index cannot be materialized.
        Path tmp = snapshots().resolve("." + meta.id + ".tmp");
        // Clears a temp directory left by an earlier failed run under this id.
        deleteTree(tmp);
        Files.createDirectories(tmp);
        writeManifest(tmp.resolve("manifest.bin.gz"), entries);
        Files.writeString(tmp.resolve("meta.json"), GSON.toJson(meta));

        // The new objects join the index only now, after the pack and manifest are on disk.
        index.putAll(added);
        writeIndex();
        // After this move, list can see the snapshot.
        Files.move(tmp, snapshots().resolve(meta.id), StandardCopyOption.ATOMIC_MOVE);
        return meta;
    }

    private static Ref append(RandomAccessFile pack, int packId, Hash h, byte[] data) throws IOException {
        // Always appends at the end: a 100-byte object written at 0 gets Ref offset 24, and the
        // next record starts at 124.
        long at = pack.length();
        pack.seek(at);
        pack.write(h.bytes());
        pack.writeInt(data.length);
        pack.write(data);
        // The Ref offset skips the 20-byte hash and 4-byte length and points at the payload
        // itself.
        return new Ref(packId, at + Hash.LENGTH + 4, data.length);
    }

    private int nextPackId() throws IOException {
        int max = 0;
        try (Stream<Path> files = Files.list(packs())) {
            // Non-pack names give -1 and never raise the maximum, so with no packs the first id is
            // 1.
            for (Path p : files.toList()) max = Math.max(max, packNumber(p));
        }
        return max + 1;
    }

    private static int packNumber(Path p) {
        String n = p.getFileName().toString();
        // Only six digits plus .pack count; -1 marks anything else, which is why callers filter on
        // > 0.
        if (!n.matches("\\d{6}\\.pack")) return -1;
        return Integer.parseInt(n.substring(0, 6));
    }

    // ------------------------------------------------------------ manifest

    public List<FileEntry> manifest(String id) throws IOException {
        Path f = snapshots().resolve(id).resolve("manifest.bin.gz");
        List<FileEntry> entries = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(f), 64 * 1024)))) {
            // Layout: version, entry count, then per file its path, size, mtime and a region flag,
            // followed by either a chunk list or one content hash.
            int version = in.readInt();
            if (version != MANIFEST_VERSION) throw new IOException("unknown manifest version " + version + " in " + f);
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                FileEntry e = new FileEntry();
                e.path = in.readUTF();
                e.size = in.readLong();
                e.mtime = in.readLong();
                if (in.readBoolean()) {
                    int c = in.readInt();
                    e.chunks = new ArrayList<>(c);
                    for (int j = 0; j < c; j++) {
                        // Chunk indices 0 to 1023 fit the signed short that writeManifest wrote.
                        int index = in.readShort();
                        int ts = in.readInt();
                        e.chunks.add(new ChunkEntry(index, ts, readHash(in)));
                    }
                } else {
                    e.content = readHash(in);
                }
                entries.add(e);
            }
        }
        return entries;
    }

    private static Hash readHash(DataInputStream in) throws IOException {
        byte[] b = new byte[Hash.LENGTH];
        in.readFully(b);
        return new Hash(b);
    }

    private static void writeManifest(Path f, List<FileEntry> entries) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(f), 64 * 1024)))) {
            out.writeInt(MANIFEST_VERSION);
            out.writeInt(entries.size());
            for (FileEntry e : entries) {
                // writeUTF refuses strings longer than 65535 encoded bytes, so such a path fails
                // the whole create.
                out.writeUTF(e.path);
                out.writeLong(e.size);
                out.writeLong(e.mtime);
                out.writeBoolean(e.region());
                if (e.region()) {
                    out.writeInt(e.chunks.size());
                    for (ChunkEntry c : e.chunks) {
                        out.writeShort(c.index());
                        out.writeInt(c.timestamp());
                        out.write(c.hash().bytes());
                    }
                } else {
                    out.write(e.content.bytes());
                }
            }
        }
    }

    // -------------------------------------------------------------- objects

    public byte[] read(Hash h) throws IOException {
        Ref ref = index.get(h);
        // An object absent from the index fails the read, and with it any materialize that needs
        // it.
        if (ref == null) throw new IOException("object " + h + " is missing from the store");
        RandomAccessFile f = openPacks.get(ref.pack());
        if (f == null) {
            f = new RandomAccessFile(pack(ref.pack()).toFile(), "r");
            // The handle stays open for later reads of the same pack until closePacks runs.
            openPacks.put(ref.pack(), f);
        }
        byte[] data = new byte[ref.length()];
        // Only the Ref offset and length are used; the stored hash is not rechecked.
        f.seek(ref.offset());
        f.readFully(data);
        return data;
    }

    /**
     * Lays out the {@code prefix} subtree of snapshot {@code id} into
     * {@code target}, skipping anything {@code include} rejects.
     *
     * @return bytes written
     */
    public long materialize(String id, String prefix, Path target, Predicate<String> include) throws IOException {
        long written = 0;
        try {
            for (FileEntry e : manifest(id)) {
                // With prefix "dimensions/minecraft/the_nether/",
                // "dimensions/minecraft/the_nether/region/r.0.0.mca" becomes "region/r.0.0.mca"
                // under target, and include is tested on that shorter path.
                if (!e.path.startsWith(prefix)) continue;
                String rel = e.path.substring(prefix.length());
                if (!include.test(rel)) continue;
                Path out = target.resolve(rel).normalize();
                // A damaged manifest must not walk out of the target directory.
                if (!out.startsWith(target)) continue;
                Files.createDirectories(out.getParent());
                if (e.region()) {
                    List<RegionCodec.Chunk> chunks = new ArrayList<>(e.chunks.size());
                    for (ChunkEntry c : e.chunks) {
                        chunks.add(new RegionCodec.Chunk(c.index(), c.timestamp(), read(c.hash())));
                    }
                    // Rebuilding the region file puts oversized chunks back into external .mcc
                    // files beside it.
                    RegionCodec.write(out, chunks);
                } else {
                    Files.write(out, read(e.content));
                }
                // Counts the size on disk, so a region file includes its header and sector
                // padding.
                written += Files.size(out);
            }
        } finally {
            // Closes the cached handles even when a write fails midway.
            closePacks();
        }
        return written;
    }

    private void closePacks() {
        for (RandomAccessFile f : openPacks.values()) {
            try {
                f.close();
            } catch (IOException ignored) {
            }
        }
        openPacks.clear();
    }

    public void delete(String id) throws IOException {
        if (!validId(id)) throw new IOException("bad snapshot id " + id);
        // Removes only the snapshot's directory; objects it alone referenced stay in the packs
        // until gc.
        deleteTree(snapshots().resolve(id));
    }

    /**
     * Drops every object no surviving manifest references, then repacks any
     * pack whose share of used bytes fell below {@code keepRatio}.
     *
     * @return bytes returned to the disk
     */
    public long gc(double keepRatio) throws IOException {
        // Handles are closed first because packs may be replaced or deleted below.
        closePacks();
        Set<Hash> live = new HashSet<>();
        // Only snapshots that list accepts keep their objects alive; a directory missing meta or
        // manifest protects nothing.
        for (Meta m : list()) {
            for (FileEntry e : manifest(m.id)) {
                if (e.region()) for (ChunkEntry c : e.chunks) live.add(c.hash());
                else live.add(e.content);
            }
        }
        long before = diskSize();
        // Dead hashes leave the index but still occupy pack space until their pack is dropped or
        // repacked.
        index.keySet().retainAll(live);

        Map<Integer, Long> used = new HashMap<>();
        for (Ref r : index.values()) {
            // Each live object counts its payload plus the 24-byte record header, which is its
            // full footprint in the pack file.
            used.merge(r.pack(), r.length() + Hash.LENGTH + 4L, Long::sum);
        }
        List<Path> packFiles;
        try (Stream<Path> files = Files.list(packs())) {
            // Listed once, so packs created by repacking below are not revisited.
            packFiles = files.filter(p -> packNumber(p) > 0).sorted().toList();
        }
        List<Path> drop = new ArrayList<>();
        for (Path p : packFiles) {
            int id = packNumber(p);
            long size = Files.size(p);
            long inUse = used.getOrDefault(id, 0L);
            // A pack with no live bytes is deleted. It is repacked when its live bytes fall below
            // keepRatio of its size: 300 live of 1000 with keepRatio 0.5 gives 300 < 500.
            if (inUse == 0) {
                drop.add(p);
            } else if (inUse < size * keepRatio) {
                // Copy the objects still in use into a fresh pack.
                int newId = nextPackId();
                try (RandomAccessFile src = new RandomAccessFile(p.toFile(), "r");
                     RandomAccessFile dst = new RandomAccessFile(pack(newId).toFile(), "rw")) {
                    dst.setLength(0);
                    for (Map.Entry<Hash, Ref> e : index.entrySet()) {
                        Ref r = e.getValue();
                        if (r.pack() != id) continue;
                        byte[] data = new byte[r.length()];
                        src.seek(r.offset());
                        src.readFully(data);
                        // setValue updates the entry in place during iteration, leaving the keys
                        // untouched.
                        e.setValue(append(dst, newId, e.getKey(), data));
                    }
                    dst.getFD().sync();
                }
                drop.add(p);
            }
        }
        // The index points at the new packs before the old ones go, so a failure in between leaves
        // extra files rather than missing objects.
        writeIndex();
        for (Path p : drop) Files.deleteIfExists(p);
        // Measured as the drop in total store size, clamped to zero.
        return Math.max(0, before - diskSize());
    }

    // ---------------------------------------------------------------- index

    private boolean readIndex() {
        Path f = root.resolve("objects.idx");
        // A missing index is acceptable only for a store with no packs; otherwise the packs must
        // be scanned.
        if (!Files.isRegularFile(f)) return !anyPack();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(f), 64 * 1024))) {
            // A wrong magic number returns false with the index still empty, ready for the
            // rebuild.
            if (in.readInt() != INDEX_MAGIC) return false;
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                Hash h = readHash(in);
                index.put(h, new Ref(in.readInt(), in.readLong(), in.readInt()));
            }
            return true;
        } catch (IOException e) {
            LOGGER.warn("Index {} unreadable, rebuilding it from the packs", f, e);
            // Discards entries read before the failure so a partial index is not kept.
            index.clear();
            return false;
        }
    }

    private boolean anyPack() {
        try (Stream<Path> files = Files.list(packs())) {
            // Only files matching packNumber's six-digit form count.
            return files.anyMatch(p -> packNumber(p) > 0);
        } catch (IOException e) {
            return false;
        }
    }

    private void writeIndex() throws IOException {
        Path f = root.resolve("objects.idx");
        Path tmp = root.resolve("objects.idx.tmp");
        // Written to a temp file and moved over the old one, so the file at objects.idx is never
        // half-written.
        try (OutputStream raw = Files.newOutputStream(tmp, StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(raw, 64 * 1024))) {
            out.writeInt(INDEX_MAGIC);
            out.writeInt(index.size());
            for (Map.Entry<Hash, Ref> e : index.entrySet()) {
                out.write(e.getKey().bytes());
                out.writeInt(e.getValue().pack());
                out.writeLong(e.getValue().offset());
                out.writeInt(e.getValue().length());
            }
        }
        Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private void rebuildIndex() throws IOException {
        index.clear();
        List<Path> packFiles;
        try (Stream<Path> files = Files.list(packs())) {
            packFiles = files.filter(p -> packNumber(p) > 0).sorted().toList();
        }
        for (Path p : packFiles) {
            int id = packNumber(p);
            long pos = 0;
            try (InputStream raw = Files.newInputStream(p);
                 DataInputStream in = new DataInputStream(new BufferedInputStream(raw, 64 * 1024))) {
                while (true) {
                    byte[] h = new byte[Hash.LENGTH];
                    try {
                        // A partially read hash also ends this pack's scan here, since readFully
                        // throws EOFException then too.
                        in.readFully(h);
                    } catch (EOFException eof) {
                        break;
                    }
                    // A cut inside the length or payload throws past the loop to the catch below,
                    // keeping the earlier entries.
                    int len = in.readInt();
                    in.skipNBytes(len);
                    // Packs are scanned in ascending order, so a hash present in several packs
                    // ends up pointing at the last one.
                    index.put(new Hash(h), new Ref(id, pos + Hash.LENGTH + 4, len));
                    // Each record takes 20 + 4 + len bytes, so the next record's start is
                    // computed, not read.
                    pos += Hash.LENGTH + 4 + len;
                }
            } catch (EOFException truncated) {
                // A pack cut off mid-write keeps the entries read before the cut.
                LOGGER.warn("Pack {} ends early (interrupted write?); kept what was complete", p);
            }
        }
        LOGGER.info("Rebuilt the snapshot index: {} objects in {} packs", index.size(), packFiles.size());
        // Saved at once, so the next start can load the index instead of scanning.
        writeIndex();
    }

    // -------------------------------------------------------------- helpers

    public static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse path order deletes children before their parent directory.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p);
        }
    }

    public static String size(long bytes) {
        // Steps by 1024: 1536 gives "1.5 KB", and gigabytes show two decimals.
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        if (bytes < 1024L * 1024 * 1024) return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024));
        return String.format(Locale.ROOT, "%.2f GB", bytes / (1024.0 * 1024 * 1024));
    }

    // --------------------------------------------------------------- types

    public record Ref(int pack, long offset, int length) {}

    /**
     * Index and timestamp come from the region header; hash names the payload.
     */
    public record ChunkEntry(int index, int timestamp, Hash hash) {}

    public static final class FileEntry {
        public String path;
        public long size;
        public long mtime;

        /** Non-null => a region file: its chunks, in index order. */
        public List<ChunkEntry> chunks;

        /** Non-null => any other file. */
        public Hash content;

        /**
         * Decided by chunks alone; an entry with neither chunks nor content counts as a non-region
         * file.
         */
        public boolean region() {
            return chunks != null;
        }
    }

    /**
     * Written as meta.json through Gson; create adds its counts to the values the caller passes
     * in.
     */
    public static final class Meta {
        public String id;
        public String kind = "daily";
        public String description = "";
        public String createdBy = "server";
        public long created;
        public long gameTime;
        public long dayTime;
        public int files;
        public int chunks;
        public long bytes;
        public long newBytes;
        public int newObjects;
        public List<String> dimensions = new ArrayList<>();
    }
}
