/*
 * Manages time passages: each one ties a present dimension to two past eras built from stored
 * snapshots, and to two door-framed vortices that players walk through to move between eras.
 * Opening picks two snapshots, writes their region, entity and poi folders into fresh world
 * folders through a Chronicle job, then creates both worlds; once both report ready, the passage
 * is marked open, saved and announced. Each server tick scans the vortices of open passages in all
 * three eras, draws their effects and teleports players who cross a disc's plane. Persistent state
 * lives in data, read by load() and rewritten whole by save(); SIDE, COOLDOWN, PENDING and STALE
 * are memory-only and cleared by unload(). load() must run before tick(), because passages found
 * unopened at load are queued in STALE and their worlds are erased on the first tick.
 */
package net.beltarel.timejourney;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.wroud.mc.worlds.McWorld;
import dev.wroud.mc.worlds.McWorldMod;
import dev.wroud.mc.worlds.manager.WorldHandle;
import dev.wroud.mc.worlds.manager.WorldsCreator;
import dev.wroud.mc.worlds.server.level.CustomServerLevel;
import dev.wroud.mc.worlds.util.LevelActivationUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.beltarel.timejourney.door.TimeDoorBlock;
import net.beltarel.timejourney.store.SnapshotStore;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Les Passages et les Vortex : les trois ères d'un passage, leur cycle
 * d'ouverture et de fermeture, et la traversée qui s'y fait à pied.
 */
public final class Passages {

    /**
     * Serializes Data by its fields, so the public field names of Passage and Vortex are the keys
     * in passages.json.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Rayon horizontal de captation des Vortex. */
    public static final double HALF_WIDTH = 0.85;
    /** Demi-hauteur de captation des Vortex. */
    public static final double HALF_HEIGHT = 1.4;
    /** Demi-épaisseur de captation des Vortex. */
    public static final double DEPTH = 0.45;

    /** Couleurs de la rive et du noyau de chaque Vortex. */
    public static final int[] RIM = {0x8A5CFF, 0xFF9E3D};
    /**
     * Both arrays are indexed by vortex number v (0 or 1). effects() blends from CORE at the
     * disc's centre to RIM at its edge, and arrive() colours a past era's title with RIM[era - 1].
     */
    public static final int[] CORE = {0xE6DCFF, 0xFFF1C9};

    /** Un Vortex : une porte traversable entre deux ères. */
    public static final class Vortex {
        /**
         * Lower block of the door frame; base() rebuilds the BlockPos from these three public
         * fields, which Gson fills on load.
         */
        public int x;
        public int y;
        public int z;

        /** Direction vers laquelle la porte est tournée. */
        public String facing = "south";

        public BlockPos base() {
            return new BlockPos(x, y, z);
        }

        public Direction facing() {
            // byName yields null for an unknown name; a vertical direction is also rejected, so
            // any bad stored value falls back to a south-facing door.
            Direction d = Direction.byName(facing);
            return d != null && d.getAxis() != Direction.Axis.Y ? d : Direction.SOUTH;
        }

        /** Le centre du disque, au-dessus du seuil. */
        Vec3 centre() {
            // Example: base (10, 64, 20) facing south gives bottom centre (10.5, 64, 20.5); across
            // is east (1, 0, 0), so half a block east gives (11.0, 64, 20.5), and lifting 1.5
            // gives (11.0, 65.5, 20.5).
            return Vec3.atBottomCenterOf(this.base())
                    .add(this.across().scale(0.5)) // centred on the two-block door
                    .add(0, 1.5, 0);
        }

        /** Normale du plan : à la traverser, on change de temps. */
        Vec3 normal() {
            // Facing south gives (0, 0, 1); check() uses the sign of a player's offset along this
            // vector to tell which side of the disc they stand on.
            return Vec3.atLowerCornerOf(this.facing().getUnitVec3i());
        }

        /** L'autre axe horizontal du disque. */
        Vec3 across() {
            // The counter-clockwise neighbour of the facing, so south gives east; check() measures
            // horizontal offsets within the disc along it, and effects() lays out particles along
            // it.
            return Vec3.atLowerCornerOf(this.facing().getCounterClockWise().getUnitVec3i());
        }
    }

    /**
     * Un passage et ses trois ères. {@code snapshots[0]} est inutilisé :
     * l'ère 0 est notre monde, jamais un instantané.
     */
    public static final class Passage {
        /**
         * Taken from Data.nextId, which only ever increments, so ids are not reused while
         * passages.json survives.
         */
        public int id;
        /**
         * String form of the present dimension's identifier; world(0) parses it back, and
         * announce() compares players' dimensions against it.
         */
        public String dimension;
        public long seconds;
        /**
         * Snapshot ids for eras 1 and 2, copied from pick()'s result in open().
         */
        public String[] snapshots = new String[3];
        /**
         * Epoch milliseconds per era: times[0] is the opening time, times[1] and times[2] are the
         * creation times of the chosen snapshots.
         */
        public long[] times = new long[3];
        /**
         * Vortex v leads from the present to era v + 1 (see destination).
         */
        public Vortex[] vortices = new Vortex[2];
        public String openedBy;
        public long openedAt;
        /** Vrai une fois les deux mondes du passé prêts. */
        public boolean open;

        /** L'identifiant du monde d'une ère de ce passage. */
        public Identifier world(int era) {
            // Past worlds are named timejourney:passage_<id>_<era>, e.g. passage 3, era 2 gives
            // timejourney:passage_3_2; open() refuses any level in that namespace, so a passage is
            // never opened from a past world.
            return era == 0
                    ? Identifier.parse(this.dimension)
                    : Identifier.fromNamespaceAndPath("timejourney", "passage_" + this.id + "_" + era);
        }

        public ResourceKey<Level> key(int era) {
            return ResourceKey.create(Registries.DIMENSION, this.world(era));
        }

        /**
         * Où mène le Vortex {@code v} depuis une ère : vers l'ère {@code v + 1},
         * ou vers le présent si l'on y est déjà.
         */
        public static int destination(int era, int v) {
            // Trace: from era 0, vortex 0 goes to era 1 and vortex 1 to era 2; from era 1, vortex
            // 0 returns to 0 and vortex 1 goes to era 2; from era 2, vortex 0 goes to era 1 and
            // vortex 1 returns to 0.
            return era == v + 1 ? 0 : v + 1;
        }

        /** Le nom d'une ère, en anglais — pour la liste et la console. */
        public String label(int era) {
            // The age is measured against the current clock, so the label grows as real time
            // passes rather than staying fixed at opening.
            return era == 0 ? "the present" : TimeSpec.age(System.currentTimeMillis() - this.times[era]) + " ago";
        }

        /** Le nom d'une ère dans la langue du joueur — pour le monde. */
        public MutableComponent labelText(int era) {
            return era == 0
                    ? Component.translatable("timejourney.present")
                    : Component.translatable("timejourney.ago",
                            TimeSpec.ageText(System.currentTimeMillis() - this.times[era]));
        }
    }

    /** Ce qui est enregistré dans passages.json. */
    static final class Data {
        /**
         * Persisted with the list so ids keep increasing across restarts.
         */
        int nextId = 1;
        List<Passage> passages = new ArrayList<>();
    }

    /**
     * Replaced whole by load() and unload(); every reader goes through this field, never a kept
     * reference to an older Data.
     */
    private static Data data = new Data();
    /**
     * Null before load() and after unload(), which turns save() into a no-op.
     */
    private static @Nullable Path file;

    // État en mémoire, non enregistré.
    /** Le côté d'où chaque joueur vient, par vortex : on ne franchit qu'en traversant vraiment. */
    private static final Map<String, Double> SIDE = new HashMap<>();
    /**
     * Player to the server tick before which check() ignores them; set both when travel starts and
     * again on arrival.
     */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();
    /**
     * Players whose teleport is waiting for an inactive destination world to come up; check()
     * skips them so one crossing cannot queue two trips.
     */
    private static final Set<UUID> PENDING = new HashSet<>();
    /** Les passages trouvés inachevés au chargement, à nettoyer au prochain tick. */
    private static final List<Passage> STALE = new ArrayList<>();

    private Passages() {
    }

    /**
     * Data is reset before reading, so a missing file, an empty file (Gson returns null) or an
     * unreadable one all leave an empty list with nextId 1.
     */
    public static void load(Path root) {
        file = root.resolve("passages.json");
        data = new Data();
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                Data d = GSON.fromJson(r, Data.class);
                if (d != null) {
                    data = d;
                }
            } catch (Exception e) {
                TimeJourney.LOGGER.error("Cannot read {}", file, e);
                // Kept aside, as the next save writes over the file.
                try {
                    Files.copy(file, file.resolveSibling("passages.json.unreadable"),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                }
            }
        }
        // Un passage non ouvert était encore en préparation quand le serveur
        // s'est arrêté : ses mondes seront effacés au prochain tick.
        for (Passage p : List.copyOf(data.passages)) {
            if (!p.open) {
                data.passages.remove(p);
                STALE.add(p);
            }
        }
    }

    /**
     * Clearing file before anything else means no later save() can write the emptied Data over
     * passages.json.
     */
    public static void unload() {
        file = null;
        data = new Data();
        SIDE.clear();
        COOLDOWN.clear();
        PENDING.clear();
        STALE.clear();
    }

    /**
     * Rewrites the whole Data each time. Write errors are only logged, so callers carry on with
     * memory and disk possibly disagreeing.
     */
    private static void save() {
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(data, w);
            }
        } catch (Exception e) {
            TimeJourney.LOGGER.error("Cannot write {}", file, e);
        }
    }

    /**
     * Returns the live list, not a copy; changing it changes what the next save() writes.
     */
    public static List<Passage> all() {
        return data.passages;
    }

    /**
     * Linear search by id; null when no passage has it.
     */
    public static @Nullable Passage get(int id) {
        for (Passage p : data.passages) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Les instantanés utilisés par les passages. */
    public static Set<String> snapshotsInUse(MinecraftServer server) {
        // Both past snapshots of every listed passage count, including passages still being
        // prepared, since those are already in the list.
        Set<String> ids = new HashSet<>();
        for (Passage p : data.passages) {
            ids.add(p.snapshots[1]);
            ids.add(p.snapshots[2]);
        }
        return ids;
    }

    /** Le passage et l'ère d'un monde, ou {@code null} s'il n'appartient à aucun passage. */
    public static int @Nullable [] eraOf(Level level) {
        // Returns {passageId, era} for the first passage with a matching world; a present
        // dimension matches era 0 of the first passage opened from it.
        Identifier id = level.dimension().identifier();
        for (Passage p : data.passages) {
            for (int era = 0; era <= 2; era++) {
                if (p.world(era).equals(id)) {
                    return new int[] {p.id, era};
                }
            }
        }
        return null;
    }

    // -- Ouverture ------------------------------------------------------------

    /**
     * Le choix des deux instantanés : le plus proche de {@code seconds} avant
     * {@code now}, puis, parmi les plus anciens, le plus proche de deux fois
     * plus tôt.
     *
     * @return les deux instantanés, ou le message si le choix est impossible
     */
    static Object pick(List<SnapshotStore.Meta> snapshots, String dimension, long seconds, long now) {
        // Only snapshots that contain the requested dimension can feed a past world.
        List<SnapshotStore.Meta> usable = new ArrayList<>();
        for (SnapshotStore.Meta m : snapshots) {
            if (m.dimensions.contains(dimension)) {
                usable.add(m);
            }
        }
        // With fewer than two usable snapshots, the message key says whether one or none exists
        // and carries the configured daily snapshot time.
        if (usable.size() < 2) {
            return Component.translatable(usable.size() == 1
                            ? "timejourney.open.need_two.one"
                            : "timejourney.open.need_two.none",
                    dimension, JourneyConfig.get().dailyAt);
        }
        // Target timestamps in milliseconds. Example: seconds = 3600 and now = 10,000,000 give t1
        // = 6,400,000 and t2 = 2,800,000.
        long t1 = now - seconds * 1000;
        long t2 = now - 2 * seconds * 1000;
        SnapshotStore.Meta s1 = null;
        // Nearest snapshot to t1; with the strict comparison, a tie keeps the earlier entry in the
        // list.
        for (SnapshotStore.Meta m : usable) {
            if (s1 == null || Math.abs(m.created - t1) < Math.abs(s1.created - t1)) {
                s1 = m;
            }
        }
        SnapshotStore.Meta s2 = null;
        // s2 must be strictly older than s1 and is the nearest to t2. Example: snapshots at
        // 6,000,000, 3,000,000 and 1,000,000 with the targets above give s1 = 6,000,000 and s2 =
        // 3,000,000.
        for (SnapshotStore.Meta m : usable) {
            if (m.created < s1.created
                    && (s2 == null || Math.abs(m.created - t2) < Math.abs(s2.created - t2))) {
                s2 = m;
            }
        }
        // s2 stays null only when no usable snapshot predates s1; the message then reports the
        // last usable entry's time as how far back one can go.
        if (s2 == null) {
            // On dit jusqu'où l'on peut remonter.
            SnapshotStore.Meta oldest = usable.getLast();
            return Component.translatable("timejourney.open.too_old",
                    TimeSpec.describeText(2 * seconds), Chronicle.shown(oldest.created));
        }
        // The return is either a Component carrying the error or this two-element array, era 1
        // first; open() tells them apart with instanceof.
        return new SnapshotStore.Meta[] {s1, s2};
    }

    /**
     * Ouvre un passage vers {@code seconds} secondes plus tôt, avec ses deux
     * Vortex aux positions données.
     */
    public static boolean open(MinecraftServer server, ServerLevel level, long seconds,
                               BlockPos first, BlockPos second, Direction facing, String by,
                               Consumer<Component> reply) {
        // Without a Chronicle, nothing can be materialized; the call returns false with no reply
        // sent.
        Chronicle chronicle = Chronicle.get();
        if (chronicle == null) {
            return false;
        }

        if (level.dimension().identifier().getNamespace().equals("timejourney")) {
            reply.accept(Component.translatable("timejourney.open.in_past").withStyle(ChatFormatting.RED));
            return false;
        }
        // Counts passages still being prepared as well as open ones.
        if (data.passages.size() >= JourneyConfig.get().maxPassages) {
            reply.accept(Component.translatable("timejourney.open.too_many",
                    JourneyConfig.get().maxPassages).withStyle(ChatFormatting.RED));
            return false;
        }
        if (chronicle.busy()) {
            reply.accept(Component.translatable("timejourney.busy").withStyle(ChatFormatting.RED));
            return false;
        }

        String dimension = level.dimension().identifier().toString();
        // Les mondes du passé reprennent le stem de la dimension.
        ResourceKey<LevelStem> stemKey = ResourceKey.create(Registries.LEVEL_STEM,
                level.dimension().identifier());
        Optional<Holder.Reference<LevelStem>> stem = server.registryAccess()
                .lookupOrThrow(Registries.LEVEL_STEM)
                .get(stemKey);
        if (stem.isEmpty()) {
            reply.accept(Component.translatable("timejourney.open.no_stem", dimension)
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        Object picked = pick(chronicle.snapshots(), dimension, seconds, System.currentTimeMillis());
        if (picked instanceof MutableComponent error) {
            reply.accept(error.withStyle(ChatFormatting.RED));
            return false;
        }
        SnapshotStore.Meta[] s = (SnapshotStore.Meta[]) picked;

        Passage p = new Passage();
        // The id is consumed even if the job later fails, since nextId is not rolled back.
        p.id = data.nextId++;
        p.dimension = dimension;
        p.seconds = seconds;
        p.openedBy = by;
        p.openedAt = System.currentTimeMillis();
        p.times[0] = p.openedAt;
        for (int era = 1; era <= 2; era++) {
            p.snapshots[era] = s[era - 1].id;
            p.times[era] = s[era - 1].created;
        }
        p.vortices[0] = vortex(first, facing);
        p.vortices[1] = vortex(second, facing);

        // Saved before the worlds exist, with open still false; if the server stops now, load()
        // moves this passage to STALE and its folders are erased on the next tick.
        data.passages.add(p);
        save();
        reply.accept(Component.translatable("timejourney.open.preparing",
                p.id, TimeSpec.describeText(seconds),
                Chronicle.shown(p.times[1]), Chronicle.shown(p.times[2])
        ).withStyle(ChatFormatting.LIGHT_PURPLE));

        // Deux dossiers de monde par passage : on les écrit, puis on charge les
        // mondes.
        Path world = chronicle.world();
        // Relative path of the dimension inside a snapshot, e.g. minecraft:overworld gives
        // "dimensions/minecraft/overworld/".
        String prefix = "dimensions/" + level.dimension().identifier().getNamespace()
                + "/" + level.dimension().identifier().getPath() + "/";

        // submit takes the work, a success callback and a failure callback, and returns false when
        // it does not accept the job. The work clears each past world's folder first, then
        // materializes only files under region/, entities/ and poi/; the byte total is used only
        // for the log.
        boolean ok = chronicle.submit("Opening passage " + p.id, store -> {
            long bytes = 0;
            for (int era = 1; era <= 2; era++) {
                Path target = DimensionType.getStorageFolder(p.key(era), world);
                SnapshotStore.deleteTree(target);
                bytes += store.materialize(p.snapshots[era], prefix, target,
                        rel -> rel.startsWith("region/")
                                || rel.startsWith("entities/")
                                || rel.startsWith("poi/"));
            }
            return bytes;
        }, bytes -> {
            TimeJourney.LOGGER.info("Passage {}: past worlds written ({}), loading them",
                    p.id, SnapshotStore.size(bytes));
            createWorlds(server, p, stem.get().value(), reply);
        }, e -> {
            // A failed job removes the passage and saves, so it leaves no unopened entry behind.
            data.passages.remove(p);
            save();
            reply.accept(Component.translatable("timejourney.failed", e.toString())
                    .withStyle(ChatFormatting.RED));
        });
        // Le travail n'a pas été accepté : on retire le passage.
        if (!ok) {
            data.passages.remove(p);
            save();
            reply.accept(Component.translatable("timejourney.busy").withStyle(ChatFormatting.RED));
        }
        return ok;
    }

    private static Vortex vortex(BlockPos pos, Direction facing) {
        Vortex v = new Vortex();
        v.x = pos.getX();
        v.y = pos.getY();
        v.z = pos.getZ();
        v.facing = facing.getName();
        return v;
    }

    /** Pose les portes, fermées. Les Vortex commencent clos. */
    private static void placeDoors(ServerLevel level, Passage p) {
        // Both doors go into every world this is called with: each past world when ready, and the
        // present in announce().
        for (Vortex v : p.vortices) {
            TimeDoorBlock.place(level, v.base(), v.facing(), false);
        }
    }

    private static void createWorlds(MinecraftServer server, Passage p, LevelStem stem,
                                     Consumer<Component> reply) {
        // A one-element array so the anonymous callbacks can share and increment the count.
        int[] ready = {0};
        for (int era = 1; era <= 2; era++) {
            // Effectively final copy of the loop variable, needed inside the anonymous class.
            int thisEra = era;
            try {
                WorldsCreator.createWorld(server, new WorldsCreator.CreationCallbacks() {
                    @Override
                    public void onCreating(Identifier id, long seed, LevelStem dimension) {
                    }

                    @Override
                    public void onReady(CustomServerLevel level) {
                        TimeJourney.LOGGER.info("Passage {}: {} ({}) is ready",
                                p.id, level.dimension().identifier(), p.label(thisEra));
                        placeDoors(level, p);
                        // Les deux mondes sont prêts : le passage est ouvert.
                        if (++ready[0] == 2 && data.passages.contains(p)) {
                            p.open = true;
                            save();
                            announce(server, p, reply);
                        }
                    }
                }, p.world(era), stem, server.overworld().getSeed());
            } catch (WorldsCreator.InvalidLevelIdException e) {
                TimeJourney.LOGGER.error("Passage {}: cannot create {}", p.id, p.world(era), e);
                reply.accept(Component.translatable("timejourney.failed", e.getMessage())
                        .withStyle(ChatFormatting.RED));
            }
        }
    }

    /**
     * Replies with both vortex positions and their eras, notifies players standing in the present
     * dimension, then places the present's doors and plays a sound at each vortex.
     */
    private static void announce(MinecraftServer server, Passage p, Consumer<Component> reply) {
        Component msg = Component.translatable("timejourney.open.done",
                p.id,
                p.vortices[0].x, p.vortices[0].y, p.vortices[0].z, p.labelText(1),
                Chronicle.shown(p.times[1]),
                p.vortices[1].x, p.vortices[1].y, p.vortices[1].z, p.labelText(2),
                Chronicle.shown(p.times[2])
        ).withStyle(ChatFormatting.LIGHT_PURPLE);
        reply.accept(msg);
        for (ServerPlayer pl : server.getPlayerList().getPlayers()) {
            // Compared by string because the passage stores its dimension as text.
            if (pl.level().dimension().identifier().toString().equals(p.dimension)) {
                pl.sendSystemMessage(Component
                        .translatable("timejourney.open.broadcast")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
            }
        }
        ServerLevel present = server.getLevel(p.key(0));
        if (present != null) {
            placeDoors(present, p);
            for (Vortex v : p.vortices) {
                Vec3 c = v.centre();
                present.playSound(null, c.x, c.y, c.z, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS,
                        0.7f, 1.3f);
            }
        }
    }

    // -- Fermeture ------------------------------------------------------------

    /**
     * Ferme un passage : les joueurs des mondes du passé sont ramenés au
     * présent, puis ces mondes sont arrêtés ou effacés.
     */
    public static boolean close(MinecraftServer server, int id, Consumer<Component> reply) {
        Passage p = get(id);
        if (p == null) {
            reply.accept(Component.translatable("timejourney.unknown_passage", id).withStyle(ChatFormatting.RED));
            return false;
        }
        // May be null, in which case players in the past worlds are not moved before their world
        // stops.
        ServerLevel present = server.getLevel(p.key(0));
        McWorld worlds = McWorldMod.getMcWorld(server).orElse(null);

        for (int era = 1; era <= 2; era++) {
            // A live past world is emptied and stopped; an absent one has its saved level data
            // removed and its folder deleted.
            ServerLevel level = loaded(server, p, era);
            if (level != null) {
                // Les joueurs sont ramenés avant l'arrêt du monde.
                for (ServerPlayer pl : List.copyOf(level.players())) {
                    pl.sendSystemMessage(Component.translatable("timejourney.close.pulled_back")
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
                    if (present != null) {
                        // Sends the player to the present at vortex 0, side +1: 1.6 blocks out
                        // along that vortex's facing.
                        arrive(pl, present, p, 0, 0, +1);
                    }
                }
                if (level instanceof CustomServerLevel custom) {
                    custom.stop(true);
                }
            } else if (worlds != null) {
                worlds.getManager().getWorldsData().removeLevelData(p.world(era));
                Chronicle c = Chronicle.get();
                if (c != null) {
                    Path dir = DimensionType.getStorageFolder(p.key(era), c.world());
                    // On supprime en arrière-plan : le tick du serveur ne pèse pas.
                    new Thread(() -> {
                        try {
                            SnapshotStore.deleteTree(dir);
                        } catch (Exception e) {
                            TimeJourney.LOGGER.warn("Cannot delete {}", dir, e);
                        }
                    }, "TimeJourney cleanup").start();
                }
            }
        }

        // Removed only after the worlds are handled, so loaded() could still resolve them above.
        data.passages.remove(p);
        save();

        if (present != null) {
            for (Vortex v : p.vortices) {
                Vec3 c = v.centre();
                present.playSound(null, c.x, c.y, c.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS,
                        1.0f, 0.6f);
                // Doors are removed only in the present; the past worlds holding the other copies
                // have just been stopped or deleted.
                TimeDoorBlock.remove(present, v.base(), v.facing());
            }
        }
        reply.accept(Component.translatable("timejourney.close.done", id).withStyle(ChatFormatting.YELLOW));
        return true;
    }

    /** Efface les mondes d'un passage trouvé inachevé. */
    private static void discard(MinecraftServer server, Passage p) {
        // Like close() but with no players to move and a synchronous deletion; a loaded world is
        // only stopped here.
        McWorld worlds = McWorldMod.getMcWorld(server).orElse(null);
        Chronicle c = Chronicle.get();
        for (int era = 1; era <= 2; era++) {
            ServerLevel level = loaded(server, p, era);
            if (level instanceof CustomServerLevel custom) {
                custom.stop(true);
            } else {
                if (worlds != null) {
                    worlds.getManager().getWorldsData().removeLevelData(p.world(era));
                }
                if (c != null) {
                    try {
                        SnapshotStore.deleteTree(DimensionType.getStorageFolder(p.key(era), c.world()));
                    } catch (Exception e) {
                        TimeJourney.LOGGER.warn("Cannot delete the world of passage {}", p.id, e);
                    }
                }
            }
        }
    }

    /** Le monde d'une ère, s'il est chargé et vivant. */
    static @Nullable ServerLevel loaded(MinecraftServer server, Passage p, int era) {
        // The present is a normal server level; only eras 1 and 2 are looked up through the world
        // manager.
        if (era == 0) {
            return server.getLevel(p.key(0));
        }
        McWorld worlds = McWorldMod.getMcWorld(server).orElse(null);
        if (worlds == null) {
            return null;
        }
        WorldHandle h = worlds.getManager().getWorld(p.world(era));
        if (h == null) {
            return null;
        }
        CustomServerLevel level = h.getServerLevel();
        // A world that is stopped or stopping counts as absent, so tick() and close() leave it
        // alone.
        return level.isStopped() || level.isStopping() ? null : level;
    }

    // -- Le tick : portes, traversée, particules --------------------------------

    public static void tick(MinecraftServer server) {
        // Runs once, on the first tick after load(); the passages were already dropped from data
        // there, so this save writes the list without them.
        if (!STALE.isEmpty()) {
            for (Passage p : List.copyOf(STALE)) {
                TimeJourney.LOGGER.warn("Passage {} was still opening when the server stopped; removing what it left",
                        p.id);
                discard(server, p);
            }
            STALE.clear();
            save();
        }
        if (data.passages.isEmpty()) {
            return;
        }
        // Server tick count, shared by cooldowns, message throttling and effect timing.
        long t = server.getTickCount();

        // Iterates over a copy so changes to the list during the loop cannot disturb it.
        for (Passage p : List.copyOf(data.passages)) {
            if (!p.open) {
                continue; // pas encore visitable
            }
            // Vortices exist in all three eras at the same coordinates, so each loaded world with
            // players is scanned.
            for (int era = 0; era <= 2; era++) {
                ServerLevel level = loaded(server, p, era);
                if (level == null || level.players().isEmpty()) {
                    continue;
                }
                for (int v = 0; v < 2; v++) {
                    Vortex vx = p.vortices[v];
                    // Skipped while the door's chunk is not loaded, which also avoids loading it.
                    if (!level.isLoaded(vx.base())) {
                        continue;
                    }
                    // Une porte fermée coupe le vortex.
                    if (Boolean.FALSE.equals(TimeDoorBlock.isOpen(level, vx.base()))) {
                        continue;
                    }
                    Vec3 c = vx.centre();
                    boolean near = false;
                    // Three squared-distance ranges from the disc centre: within 128 blocks
                    // effects are drawn, within 6 crossing is checked, within 7 the destination
                    // label shows every 10 ticks.
                    for (ServerPlayer pl : List.copyOf(level.players())) {
                        double d2 = pl.position().distanceToSqr(c);
                        if (d2 < 128 * 128) {
                            near = true;
                        }
                        if (d2 < 6 * 6) {
                            check(server, pl, p, era, v, t);
                        }
                        if (d2 < 7 * 7 && t % 10 == 0) {
                            // On dit où il mène et à quel moment.
                            int to = Passage.destination(era, v);
                            pl.sendOverlayMessage(Component.translatable("timejourney.vortex.label",
                                    NUMERAL[v], p.labelText(to),
                                    to == 0
                                            ? Component.translatable("timejourney.now")
                                            : Component.literal(Chronicle.shown(p.times[to]))
                            ).withColor(RIM[v]));
                        }
                    }
                    // Effects run once per vortex per tick, however many players are near.
                    if (near) {
                        effects(level, vx, v, t);
                    }
                }
            }
        }
    }

    /**
     * Roman numeral shown for each vortex index in the overlay label.
     */
    public static final String[] NUMERAL = {"I", "II"};

    /**
     * Decides whether a player is inside the disc and, if so, sends them through it from the side
     * they came from.
     */
    private static void check(MinecraftServer server, ServerPlayer pl, Passage p, int era, int v, long t) {
        Vortex vx = p.vortices[v];
        // Offsets the feet by 0.9 so the test point sits near the body's middle.
        Vec3 rel = pl.position().add(0, 0.9, 0).subtract(vx.centre());
        double d = rel.dot(vx.normal());
        double u = rel.dot(vx.across()) / HALF_WIDTH;
        double w = rel.y / HALF_HEIGHT;
        String key = pl.getUUID() + ":" + p.id + ":" + v;
        // Inside means within DEPTH of the plane and within the ellipse of half-axes HALF_WIDTH
        // and HALF_HEIGHT. Example: centre (11.0, 65.5, 20.5) facing south and feet at (11.3,
        // 64.7, 20.8) give rel (0.3, 0.1, 0.3), d = 0.3, u ≈ 0.35, w ≈ 0.07, u² + w² ≈ 0.13, so
        // inside.
        boolean inside = Math.abs(d) < DEPTH && u * u + w * w <= 1;
        if (!inside) {
            // Outside, the side is refreshed every tick while within 6 blocks, so on entry SIDE
            // still holds the side the player approached from.
            SIDE.put(key, Math.signum(d));
            return;
        }
        if (pl.isSpectator() || PENDING.contains(pl.getUUID()) || COOLDOWN.getOrDefault(pl.getUUID(), 0L) > t) {
            return;
        }
        // Si la configuration le demande, seuls les opérateurs voyagent.
        if ("ops".equals(JourneyConfig.get().travellers)
                && !pl.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            // The refusal repeats at most once per 20 ticks while the player stays in the disc.
            if (t % 20 == 0) {
                pl.sendOverlayMessage(Component
                        .translatable("timejourney.vortex.ops_only")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        // With no recorded side (or exactly on the plane), the side is inferred from the gaze:
        // looking along the normal means arriving from the negative side; a gaze parallel to the
        // plane defaults to -1.
        double from = SIDE.getOrDefault(key, 0.0);
        if (from == 0) {
            from = -Math.signum(pl.getLookAngle().dot(vx.normal()));
            if (from == 0) {
                from = -1;
            }
        }
        // The exit side is the opposite of the entry side, so a player who enters from -1 comes
        // out at +1 and keeps walking the same way.
        travel(server, pl, p, era, v, (int) -from);
    }

    private static void travel(MinecraftServer server, ServerPlayer pl, Passage p, int era, int v, int side) {
        int to = Passage.destination(era, v);
        // The destination is resolved through the server, which must know the past world's key for
        // travel to happen.
        ServerLevel dest = server.getLevel(p.key(to));
        if (dest == null) {
            pl.sendOverlayMessage(Component.translatable("timejourney.vortex.gone").withStyle(ChatFormatting.RED));
            return;
        }
        UUID uuid = pl.getUUID();
        // Cooldown and PENDING are set before any wait, so the player cannot trigger again while
        // the destination activates.
        COOLDOWN.put(uuid, (long) server.getTickCount() + JourneyConfig.get().cooldownTicks);
        PENDING.add(uuid);

        Vec3 c = p.vortices[v].centre();
        pl.level().playSound(null, c.x, c.y, c.z, SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 1f, 0.5f);

        Runnable go = () -> {
            // PENDING is cleared before the checks so a removed or disconnected player is not left
            // blocked.
            PENDING.remove(uuid);
            if (pl.isRemoved() || pl.hasDisconnected()) {
                return;
            }
            arrive(pl, dest, p, to, v, side);
        };
        // An inactive past world defers the teleport until it reports ready, with a notice to the
        // player meanwhile.
        if (dest instanceof CustomServerLevel custom && !custom.isActive()) {
            pl.sendOverlayMessage(
                    Component
                            .translatable("timejourney.vortex.opening")
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
            LevelActivationUtil.executeWhenLevelReady(custom, go);
        } else {
            go.run();
        }
    }

    /** Déposer un joueur dans une ère, du côté {@code side} du Vortex {@code v}. */
    static void arrive(ServerPlayer pl, ServerLevel dest, Passage p, int era, int v, int side) {
        Vortex vx = p.vortices[v];

        // On arrive dans une porte, pas dans un mur.
        if (Boolean.FALSE.equals(TimeDoorBlock.isOpen(dest, vx.base()))) {
            TimeDoorBlock.setOpen(dest, vx.base(), true);
            Vec3 c = vx.centre();
            dest.playSound(null, c.x, c.y, c.z, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1f, 0.55f);
        }
        // Example: centre (11.0, 65.5, 20.5) facing south with side +1 gives out = (11.0, 65.5,
        // 22.1); the search then starts at block (11, 64, 22), the door's floor level.
        Vec3 out = vx.centre().add(vx.normal().scale(side * 1.6));
        BlockPos feet = safe(dest, BlockPos.containing(out.x, vx.y, out.z));
        // x and z stay fractional; only the height comes from the landing search.
        Vec3 pos = new Vec3(out.x, feet.getY(), out.z);

        // Keeps the player's rotation and zeroes velocity.
        pl.teleport(new TeleportTransition(dest, pos, Vec3.ZERO, pl.getYRot(), pl.getXRot(), TeleportTransition.DO_NOTHING));
        COOLDOWN.put(pl.getUUID(), (long) dest.getServer().getTickCount() + JourneyConfig.get().cooldownTicks);
        // Recording the arrival side means the next crossing must come from this side, i.e.
        // walking back through.
        SIDE.put(pl.getUUID() + ":" + p.id + ":" + v, (double) side);

        dest.playSound(null, pos.x, pos.y + 1, pos.z, SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 1f,
                era == 0 ? 1.2f : 0.7f);
        dest.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.x, pos.y + 1, pos.z, 60, 0.4, 0.8, 0.4, 0.05);

        // Title timings in ticks: 10 fade-in, 50 shown, 20 fade-out.
        pl.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        MutableComponent title = era == 0
                ? Component.translatable("timejourney.title.present")
                : Component.translatable("timejourney.title.past",
                        TimeSpec.ageText(System.currentTimeMillis() - p.times[era]));
        // White for the present; a past era takes the rim colour of the vortex that leads to it
        // from the present.
        pl.connection.send(new ClientboundSetTitleTextPacket(title.withColor(era == 0 ? 0xFFFFFF : RIM[era - 1])));
        pl.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal(Chronicle.shown(era == 0 ? System.currentTimeMillis() : p.times[era]))
                        .withStyle(ChatFormatting.GRAY)));
    }

    /** Une place libre pour atterrir, de préférence sur un sol. */
    private static BlockPos safe(ServerLevel level, BlockPos at) {
        // Tries the start block, then small steps up and down alternately, then higher up to +8,
        // and -3 last.
        int[] order = {0, 1, -1, 2, -2, 3, 4, 5, 6, 7, 8, -3};
        BlockPos fallback = null;
        for (int dy : order) {
            BlockPos feet = at.above(dy);
            // Needs two clear blocks; a spot with solid ground below wins at once, otherwise the
            // first clear pair is kept as a fallback, and the start block is returned if none is
            // clear.
            if (free(level, feet) && free(level, feet.above())) {
                if (!free(level, feet.below())) {
                    return feet;
                }
                if (fallback == null) {
                    fallback = feet;
                }
            }
        }
        return fallback != null ? fallback : at;
    }

    private static boolean free(ServerLevel level, BlockPos pos) {
        // Free means an empty collision shape, so fluids and plants count as free.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Les particules et le son d'un vortex. */
    private static void effects(ServerLevel level, Vortex vx, int v, long t) {
        // Runs on even ticks only, halving the particle traffic.
        if (t % 2 != 0) {
            return;
        }
        Vec3 c = vx.centre();
        Vec3 across = vx.across();
        // The angle grows with the tick count; vortex 1 turns the opposite way.
        double spin = t * 0.12 * (v == 0 ? 1 : -1);

        // La spirale : trois bras qui tournent vers le noyau.
        int arms = 3;
        int steps = 9;
        for (int arm = 0; arm < arms; arm++) {
            for (int i = 1; i <= steps; i++) {
                double f = (double) i / steps;
                // f runs from 1/9 to 1 along an arm, which winds 3.2 radians in total; the three
                // arms are a third of a turn apart.
                double a = spin + arm * (Math.PI * 2 / arms) + f * 3.2 * (v == 0 ? 1 : -1);
                // Points lie on the disc's ellipse shrunk by f, in the plane of across and
                // vertical, so each arm spirals from the core to the rim.
                Vec3 at = c.add(across.scale(Math.cos(a) * HALF_WIDTH * f))
                        .add(0, Math.sin(a) * HALF_HEIGHT * f, 0);
                int color = mix(CORE[v], RIM[v], f);
                // Dust grows from about 0.76 near the core to 1.3 at the rim.
                level.sendParticles(new DustParticleOptions(color, 0.7f + (float) f * 0.6f), true, false,
                        at.x, at.y, at.z, 1, 0, 0, 0, 0);
            }
        }

        // La rive : un anneau serré.
        for (int i = 0; i < 14; i++) {
            // Fourteen evenly spaced rim points turn at half the spiral's speed, the other way.
            double a = -spin * 0.5 + i * (Math.PI * 2 / 14);
            Vec3 at = c.add(across.scale(Math.cos(a) * HALF_WIDTH)).add(0, Math.sin(a) * HALF_HEIGHT, 0);
            level.sendParticles(new DustParticleOptions(RIM[v], 1.4f), true, false,
                    at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }

        level.sendParticles(ParticleTypes.REVERSE_PORTAL, true, false, c.x, c.y, c.z, 3, 0.425, 0.7, 0.425,
                0.02);
        if (t % 10 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, true, false, c.x, c.y, c.z, 1, 0.05, 0.05, 0.05,
                    0.01);
        }
        if (t % 80 == 0) {
            level.playSound(null, c.x, c.y, c.z, SoundEvents.PORTAL_AMBIENT, SoundSource.AMBIENT, 0.35f,
                    v == 0 ? 0.6f : 0.8f);
        }
    }

    /**
     * Per-channel linear blend; alpha is dropped. Example: mix(0xE6DCFF, 0x8A5CFF, 0.5) gives r =
     * (230 + 138) / 2 = 184, g = (220 + 92) / 2 = 156, b = 255, i.e. 0xB89CFF.
     */
    private static int mix(int a, int b, double f) {
        int r = (int) Math.round(((a >> 16) & 0xFF) * (1 - f) + ((b >> 16) & 0xFF) * f);
        int g = (int) Math.round(((a >> 8) & 0xFF) * (1 - f) + ((b >> 8) & 0xFF) * f);
        int bl = (int) Math.round((a & 0xFF) * (1 - f) + (b & 0xFF) * f);
        return (r << 16) | (g << 8) | bl;
    }

    /** Téléportation directe dans une ère, sans passer par un vortex. */
    public static boolean go(MinecraftServer server, ServerPlayer pl, Passage p, int era) {
        ServerLevel dest = server.getLevel(p.key(era));
        if (dest == null) {
            return false;
        }
        Runnable go = () -> arrive(pl, dest, p, era, 0, -1);
        if (dest instanceof CustomServerLevel custom && !custom.isActive()) {
            LevelActivationUtil.executeWhenLevelReady(custom, go);
        } else {
            go.run();
        }
        return true;
    }
}
