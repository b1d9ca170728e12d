package net.beltarel.timejourney;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.beltarel.timejourney.store.SnapshotStore;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

/**
 * The snapshot keeper. It owns the store and its one writer thread: every create, export,
 * delete and compaction runs there, one job at a time. While a snapshot is taken, the
 * level saving is paused and put back once the job has finished.
 *
 * Also takes the daily snapshots: the server tick checks once a minute (1200 game ticks)
 * and decides from the server's real clock whether today's daily slot has passed without
 * a daily snapshot.
 */
public final class Chronicle {
    private static final DateTimeFormatter ID =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HHmmss");
    /** The format of snapshot times in messages and the log. */
    public static final DateTimeFormatter SHOWN =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static @Nullable Chronicle instance;

    private final MinecraftServer server;
    private final ExecutorService worker;
    private @Nullable SnapshotStore store;
    private volatile boolean busy;
    /** A snapshot of the store index, refreshed after each job — safe to read anywhere. */
    private volatile List<SnapshotStore.Meta> cached = List.of();

    private long ticks;
    private long startedTick;

    /** The description the daily snapshots are stored with. */
    public static final String DAILY_DESCRIPTION = "Daily snapshot";

    private Chronicle(MinecraftServer server) {
        this.server = server;
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "TimeJourney store");
            t.setDaemon(false); // a snapshot still in flight must land before the JVM leaves
            return t;
        });
        this.startedTick = server.getTickCount();
        Path root = root();
        // Open the store on the writer thread.
        this.worker.execute(() -> {
            try {
                // If opening fails, store stays null. Every submit then fails with the "could not
                // be opened" error, and the daily run never fires.
                this.store = new SnapshotStore(root);
                this.cached = this.store.list();
                TimeJourney.LOGGER.info("Snapshot store {}: {} snapshots, {} objects, {}",
                        root, this.cached.size(), this.store.objects(),
                        SnapshotStore.size(this.store.diskSize()));
            } catch (Exception e) {
                TimeJourney.LOGGER.error("Cannot open the snapshot store {}", root, e);
            }
        });
    }

    public static void start(MinecraftServer server) {
        instance = new Chronicle(server);
    }

    public static void stop() {
        Chronicle c = instance;
        instance = null;
        if (c == null) return;
        c.worker.shutdown();
        try {
            // shutdown lets the job already queued finish. The wait is capped at ten minutes.
            if (!c.worker.awaitTermination(10, TimeUnit.MINUTES)) {
                TimeJourney.LOGGER.warn("The snapshot store is still busy; giving up waiting");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static @Nullable Chronicle get() {
        return instance;
    }

    public MinecraftServer server() {
        return server;
    }

    public Path world() {
        return server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
    }

    /** Where the current world's snapshots live: {@code <storeDir>/<world-dir-name>/}. */
    public Path root() {
        String name = world().getFileName().toString();
        if (name.equals(".")) name = world().getParent().getFileName().toString();
        return FabricLoader.getInstance().getGameDir().resolve(JourneyConfig.get().storeDir)
                .resolve(name).toAbsolutePath().normalize();
    }

    public boolean busy() {
        return busy;
    }

    /** The index as of the last finished job. Read-only, thread-safe. */
    public List<SnapshotStore.Meta> snapshots() {
        return cached;
    }

    /** The chat form of a description: daily snapshots with the stock description show
     *  translated; everything else shows as stored. */
    public static Component describe(String kind, String description) {
        if ("daily".equals(kind) && DAILY_DESCRIPTION.equals(description)) {
            return Component.translatable("timejourney.snapshots.daily");
        }
        // A null description shows as empty text.
        return Component.literal(description == null ? "" : description);
    }

    /** A snapshot's local time, as shown everywhere. */
    public static String shown(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())
                .format(SHOWN);
    }

    /** A job run against the {@link SnapshotStore} on the writer thread. */
    public interface Job<T> {
        T run(SnapshotStore store) throws Exception;
    }

    /**
     * Runs a store job on the writer thread and replies on the server thread. Returns
     * false when another job already has the store; jobs are not queued.
     */
    public <T> boolean submit(String what, Job<T> job,
                              Consumer<T> done, Consumer<Exception> failed) {
        // The busy flag is set here and cleared only on the server thread once the job's reply
        // runs. So while a job runs, or its reply is still queued, every further submit returns
        // false.
        if (busy) return false;
        busy = true;
        worker.execute(() -> {
            T result = null;
            Exception error = null;
            try {
                if (store == null) throw new IllegalStateException("the snapshot store could not be opened (see the log)");
                result = job.run(store);
                // The cached index is refreshed only after a job that did not throw. After a
                // failure it keeps the previous listing.
                cached = store.list();
            } catch (Exception e) {
                TimeJourney.LOGGER.error("{} failed", what, e);
                error = e;
            }
            T r = result;
            Exception err = error;
            server.execute(() -> {
                // The flag is cleared before the callbacks run, so a callback may submit the next
                // job itself.
                busy = false;
                if (err != null) failed.accept(err);
                else done.accept(r);
            });
        });
        return true;
    }

    /* ------------------------------------------------------------ snapshots */

    /**
     * Takes a snapshot on request. The level saving is paused from here until the
     * store is done with the files.
     */
    public boolean snapshot(String kind, String description, String by, Consumer<Component> reply) {
        // A refused request returns before any save or pause, so it never touches the world.
        if (busy) {
            reply.accept(Component.translatable("timejourney.busy").withStyle(ChatFormatting.RED));
            return false;
        }
        long start = System.currentTimeMillis();

        // Dump the in-memory world first so the files on disk are the truth, then stop
        // the chunk saving: from here the world files are frozen until the store is done.
        server.saveEverything(true, true, true);
        List<ServerLevel> paused = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            // A level that already had saving off is not recorded. Resuming then leaves it off, as
            // it was before.
            if (!level.noSave) {
                level.noSave = true;
                paused.add(level);
            }
        }

        SnapshotStore.Meta meta = new SnapshotStore.Meta();
        // The id is the local time; a counter is added when that id is already taken.
        meta.id = LocalDateTime.now().format(ID);
        // The suffix counter starts at 2. If "_041500" is taken, the id becomes "_041500-2", then
        // "-3". Each try is checked against the cached index only.
        int n = 2;
        while (idTaken(meta.id)) {
            meta.id = LocalDateTime.now().format(ID) + "-" + n;
            n++;
        }
        meta.kind = kind;
        meta.description = description == null ? "" : description;
        meta.createdBy = by;
        meta.created = start;
        meta.gameTime = server.overworld().getGameTime();
        meta.dayTime = server.overworld().getOverworldClockTime();

        Path world = world();
        List<String> exclude = List.copyOf(JourneyConfig.get().exclude); // a copy for the job thread
        // The in-use set is read before the job starts. A passage opened while the job runs is not
        // in it.
        Set<String> protectedIds = Passages.snapshotsInUse(server); // server-thread read, job-thread use
        boolean ok = submit("Snapshot " + meta.id, store -> {
            SnapshotStore.Meta m = store.create(world, meta,
                    rel -> exclude.stream().noneMatch(rel::startsWith));
            long freed = 0;
            if ("daily".equals(kind)) {
                // Each daily snapshot also thins out the old daily ones.
                List<String> drop = expired(store.list(), protectedIds);
                for (String id : drop) store.delete(id);
                if (!drop.isEmpty()) {
                    // The store is only compacted when something was actually deleted.
                    freed = store.gc(JourneyConfig.get().compactBelow);
                    TimeJourney.LOGGER.info("Thinned out {} old snapshots ({}), freed {}",
                            drop.size(), String.join(", ", drop), SnapshotStore.size(freed));
                }
            }
            // The array carries two results back: element 0 is the new Meta, element 1 is the
            // store's disk size as a long.
            return new Object[]{m, store.diskSize()};
        }, r -> {
            resume(paused);
            SnapshotStore.Meta m = (SnapshotStore.Meta) r[0];
            // The time runs from before the world save, so it covers the save, the pause and the
            // store work.
            double secs = (System.currentTimeMillis() - start) / 1000.0;
            // The log keeps what the chat line folds away: file and chunk counts and store sizes.
            TimeJourney.LOGGER.info(
                    "Snapshot {} taken in {} s: {} files, {} chunks, world {}, stored {} new ({} objects), store now {}",
                    m.id, String.format(Locale.ROOT, "%.1f", secs), m.files, m.chunks,
                    SnapshotStore.size(m.bytes), SnapshotStore.size(m.newBytes),
                    m.newObjects, SnapshotStore.size((long) r[1]));
            reply.accept(Component.translatable("timejourney.snapshot.done",
                    m.id, SnapshotStore.size(m.bytes), SnapshotStore.size(m.newBytes),
                    String.format(Locale.ROOT, "%.1f", secs)).withStyle(ChatFormatting.GREEN));
        }, e -> {
            resume(paused);
            reply.accept(Component.translatable("timejourney.failed", e.toString())
                    .withStyle(ChatFormatting.RED));
        });
        // When the submit is refused, neither callback will ever run. The paused levels must be
        // given back here, or saving would stay off for good.
        if (!ok) { // a job slipped in while we froze the world
            resume(paused);
            reply.accept(Component.translatable("timejourney.busy").withStyle(ChatFormatting.RED));
        }
        return ok;
    }

    private boolean idTaken(String id) {
        for (SnapshotStore.Meta m : cached) if (m.id.equals(id)) return true;
        return false;
    }

    private static void resume(List<ServerLevel> paused) {
        for (ServerLevel level : paused) level.noSave = false;
    }

    /**
     * Old daily snapshots to let go of: past {@code keepDailyDays} they thin out to one a
     * week, past {@code keepWeeklyDays} they go. Pure day counts.
     * Only daily snapshots are considered; a snapshot a live passage still uses stays.
     */
    static List<String> expired(List<SnapshotStore.Meta> all, Set<String> protectedIds) {
        JourneyConfig cfg = JourneyConfig.get();
        long now = System.currentTimeMillis();
        // This is 24 × 60 × 60 × 1000 ms. Ages are measured in plain elapsed time, not calendar
        // days.
        long day = 86_400_000L;
        List<String> drop = new ArrayList<>();
        Set<String> weeks = new HashSet<>();
        // The first snapshot seen of each ISO week is the one that stays.
        for (SnapshotStore.Meta m : all) {
            if (!"daily".equals(m.kind) || protectedIds.contains(m.id)) continue;
            long age = now - m.created;
            // With keepDailyDays at zero or less nothing is ever thinned. Otherwise a snapshot
            // younger than that many days stays.
            if (cfg.keepDailyDays <= 0 || age < cfg.keepDailyDays * day) continue;
            // With keepDailyDays 7 and keepWeeklyDays 30, a 10-day-old daily snapshot stays if it
            // is the first of its ISO week, and a 40-day-old one goes. With keepWeeklyDays at zero
            // or less, one a week is kept forever.
            if (cfg.keepWeeklyDays <= 0 || age < cfg.keepWeeklyDays * day) {
                LocalDate d = LocalDateTime.ofInstant(Instant.ofEpochMilli(m.created),
                        ZoneId.systemDefault()).toLocalDate();
                // The week-based year is used, not the calendar year, so days around New Year fall
                // into the same week key as the rest of their ISO week.
                String week = d.get(IsoFields.WEEK_BASED_YEAR) + "-"
                        + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                if (weeks.add(week)) continue; // this week's keeper
            }
            drop.add(m.id);
        }
        return drop;
    }

    /* ----------------------------------------------------------- daily run */

    /**
     * Called from the server tick. Takes the daily snapshot when no daily snapshot
     * has been made since the most recent {@code dailyAt} time.
     */
    public void tick() {
        // The counter counts calls to tick, so every 1200th call does the check. A store that is
        // still opening, or failed to open, is skipped.
        if (++ticks % 1200 != 0 || busy || store == null) return; // once a minute
        JourneyConfig cfg = JourneyConfig.get();
        if (!cfg.dailySnapshots) return;
        // Give the server its first minute before any daily snapshot.
        if (server.getTickCount() - startedTick < 1200) return;
        LocalTime at;
        try {
            at = LocalTime.parse(cfg.dailyAt);
        } catch (Exception e) {
            // The fallback is 04:00.
            at = LocalTime.of(4, 0); // a bad time in the config must not stop the schedule
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime due = now.toLocalDate().atTime(at);
        // With dailyAt 04:00, at 02:30 the due time is yesterday's 04:00, and at 05:00 it is
        // today's.
        if (now.isBefore(due)) due = due.minusDays(1); // before today's time, yesterday's is still due
        long dueMillis = due.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Any daily snapshot taken at or after the due time satisfies the day. If the snapshot
        // fails, the next minute's check tries again.
        for (SnapshotStore.Meta m : cached) {
            if ("daily".equals(m.kind) && m.created >= dueMillis) return;
        }
        TimeJourney.LOGGER.info("Taking the daily snapshot (due {})", due.format(SHOWN));
        // A scheduled snapshot has no one to reply to, so its messages go to the log.
        snapshot("daily", DAILY_DESCRIPTION, "server", c -> TimeJourney.LOGGER.info(c.getString()));
    }

    /* --------------------------------------------------------------- export */

    /** Unpacks a snapshot into {@code <storeDir>/exports/<world-name>-<id>/}. */
    public boolean export(String id, Consumer<Component> reply) {
        // The parent of root() is the store directory, so exports sit beside the per-world
        // folders.
        Path target = root().getParent().resolve("exports").resolve(world().getFileName() + "-" + id);
        boolean ok = submit("Export " + id, store -> {
            if (store.meta(id) == null) throw new IllegalArgumentException("no snapshot " + id);
            // An existing export is never overwritten.
            if (Files.exists(target)) throw new IllegalStateException(target + " exists already");
            return store.materialize(id, "", target, rel -> true);
        }, bytes -> reply.accept(Component.translatable("timejourney.export.done",
                id, target.toString(), SnapshotStore.size(bytes)).withStyle(ChatFormatting.GREEN)),
                e -> reply.accept(Component.translatable("timejourney.failed", e.getMessage())
                        .withStyle(ChatFormatting.RED)));
        if (!ok) reply.accept(Component.translatable("timejourney.busy").withStyle(ChatFormatting.RED));
        return ok;
    }

    /* --------------------------------------------------------------- delete */

    /** Forget a snapshot and chase the objects it alone kept alive. */
    public boolean delete(String id, Consumer<Component> reply) {
        // A snapshot a live passage still uses is never deleted.
        if (Passages.snapshotsInUse(server).contains(id)) {
            reply.accept(Component.translatable("timejourney.delete.in_use", id)
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // The in-use check runs on the server thread before the job is queued.
        boolean ok = submit("Delete " + id, store -> {
            if (store.meta(id) == null) throw new IllegalArgumentException("no snapshot " + id);
            store.delete(id);
            return store.gc(JourneyConfig.get().compactBelow);
        }, freed -> reply.accept(Component.translatable("timejourney.delete.done",
                id, SnapshotStore.size(freed)).withStyle(ChatFormatting.YELLOW)),
                e -> reply.accept(Component.translatable("timejourney.failed", e.getMessage())
                        .withStyle(ChatFormatting.RED)));
        if (!ok) reply.accept(Component.translatable("timejourney.busy").withStyle(ChatFormatting.RED));
        return ok;
    }
}
