/*
 * Starts the mod on the test Host in a fresh folder for each test, takes three manual snapshots
 * and backdates them. It then drives the /journey commands that open, list, enter and close
 * passages, and walks players into vortex discs tick by tick. Passages.all(), Chronicle.get() and
 * JourneyConfig.get() are static, so a test that changes a setting puts it back in a finally
 * block. A passage has eras 0 to 2: 0 is the present level, and 1 and 2 are worlds built from
 * snapshots.
 */
package net.beltarel.timejourney;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import dev.wroud.mc.worlds.server.level.CustomServerLevel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.beltarel.timejourney.door.TimeDoorBlock;
import net.beltarel.timejourney.store.SnapshotStore;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Passages opened, walked through and closed through the commands, with three snapshots to pick from. */
class PassageCommandsTest {
    /**
     * Plain Gson is enough to read and rewrite the snapshot meta.json files.
     */
    private static final Gson GSON = new Gson();

    @TempDir
    Path dir;
    Host host;

    @BeforeEach
    void start() throws IOException {
        host = Host.start(dir);
        // Each command waits, through Host.run, until the store is idle, so all three snapshots
        // exist before they are read back.
        for (String s : List.of("a", "b", "c")) host.run("journey snapshot " + s);
        // as if taken an hour apart: 1, 2 and 3 hours ago
        List<SnapshotStore.Meta> taken = Chronicle.get().snapshots();
        for (int i = 0; i < taken.size(); i++) {
            // The store keeps each snapshot under storeDir/<world>/snapshots/<id>/meta.json.
            Path meta = dir.resolve("timejourney/world/snapshots/" + taken.get(i).id + "/meta.json");
            SnapshotStore.Meta m = GSON.fromJson(Files.readString(meta), SnapshotStore.Meta.class);
            // The first listed snapshot gets 1 hour, the second 2 and the third 3, at 3,600,000 ms
            // an hour.
            m.created = System.currentTimeMillis() - (i + 1) * 3_600_000L;
            Files.writeString(meta, GSON.toJson(m));
        }
        // Without this the chronicle would still show the creation times from its index, not the
        // rewritten ones.
        host.sync();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private Passages.Passage open(String line) {
        // The reply names the next number, e.g. "Passage #1 is open" when none is open yet. The
        // newest passage is last in Passages.all().
        String next = "Passage #" + (Passages.all().size() + 1) + " is open";
        assertTrue(host.run(line).contains(next));
        return Passages.all().getLast();
    }

    private ServerLevel level(Passages.Passage p, int era) {
        // Yields null once the passage's era level has been removed, which the close test relies
        // on.
        return host.server.getLevel(p.key(era));
    }

    private Path folder(Passages.Passage p, int era) {
        // Era worlds are written as world/dimensions/timejourney/passage_<id>_<era>, e.g.
        // passage_1_2.
        return dir.resolve("world/dimensions/timejourney/passage_" + p.id + "_" + era);
    }

    /** Steps from the given side of a vortex into its disc, a tick each. */
    private void walkInto(ServerPlayer player, Passages.Passage p, int v, int side) {
        // The player stands 0.9 below the disc centre. The first tick places them one block out
        // along the normal (side 1 or -1), and the second moves them into the disc, so the
        // crossing happens between two ticks.
        Vec3 feet = p.vortices[v].centre().add(0, -0.9, 0);
        player.setPos(feet.add(p.vortices[v].normal().scale(side)));
        host.tick(1);
        player.setPos(feet);
        host.tick(1);
    }

    @Test
    void openByDefaultPutsTheVorticesAheadAndBuildsBothEras() {
        Passages.Passage p = open("journey open 1h");
        // the console looks north from 0 64 0: five blocks ahead, four west and two east
        assertEquals(new BlockPos(-4, 64, -5), p.vortices[0].base());
        assertEquals(new BlockPos(2, 64, -5), p.vortices[1].base());
        // Era 2 is the older one, so its time is smaller.
        assertTrue(p.times[2] < p.times[1]);
        for (int era = 0; era <= 2; era++) {
            // false, not null: each door is there but closed, in every era.
            for (Passages.Vortex v : p.vortices) assertEquals(false, TimeDoorBlock.isOpen(level(p, era), v.base()));
        }
        for (int era = 1; era <= 2; era++) {
            assertInstanceOf(CustomServerLevel.class, level(p, era));
            assertTrue(Files.isRegularFile(folder(p, era).resolve("region/r.0.0.mca")));
        }
    }

    @Test
    void openAtGivenPositionsAndRefusedFromThePast() {
        // The six numbers are the two vortex bases, x y z each.
        Passages.Passage p = open("journey open 1h 10 70 10 20 70 10");
        assertEquals(new BlockPos(10, 70, 10), p.vortices[0].base());
        assertEquals(new BlockPos(20, 70, 10), p.vortices[1].base());
        ServerPlayer player = host.join("Traveller", true);
        // Puts the player in era 1, from where opening a passage is refused.
        host.run(player, "journey go 1 1");
        assertTrue(host.run(player, "journey open 1h").contains("cannot be opened from the past"));
        // "soon" is not a time span that TimeSpec accepts.
        assertTrue(host.run("journey open soon").contains("Not a time span: soon"));
    }

    @Test
    void listShowsEachPassageWithItsVortices() {
        open("journey open 1h");
        String out = host.run("journey list");
        assertTrue(out.contains("#1 minecraft:overworld  I -4 64 -5 → "), out);
        assertTrue(out.contains("II 2 64 -5 → "), out);
        assertTrue(out.contains("[close]"), out);
    }

    @Test
    void goTakesThePlayerToTheEraByVortexOne() {
        Passages.Passage p = open("journey open 1h");
        ServerPlayer player = host.join("Traveller", true);
        // Era 2 is reached by vortex I, within 3 blocks of its centre (squared distance below 9).
        String out = host.run(player, "journey go 1 2");
        assertSame(level(p, 2), player.level());
        assertTrue(player.position().distanceToSqr(p.vortices[0].centre()) < 9);
        // A title sent to the player is printed with their name in brackets.
        assertTrue(out.contains("[Traveller] (title) "), out);
        // The console has no player to move.
        assertTrue(host.run("journey go 1 2").contains("A player is required"));
        assertTrue(host.run(player, "journey go 2 1").contains("There is no open passage #2"));
    }

    @Test
    void walkingThroughAnOpenVortexAndBack() {
        Passages.Passage p = open("journey open 1h");
        ServerLevel present = level(p, 0);
        ServerPlayer player = host.join("Walker", false);
        // Vortex I's door is still closed, so the player stays in the present.
        walkInto(player, p, 0, 1);
        assertSame(present, player.level(), "the door is closed");
        TimeDoorBlock.setOpen(present, p.vortices[0].base(), true);
        walkInto(player, p, 0, 1);
        assertSame(level(p, 1), player.level());
        // A player who has just gone through must wait cooldownTicks before going again.
        host.tick(JourneyConfig.get().cooldownTicks);
        // Enters from the other side, which leads back to the present.
        walkInto(player, p, 0, -1);
        assertSame(present, player.level());
        // the way back lands on the side the player first came from
        assertTrue(player.position().subtract(p.vortices[0].centre()).dot(p.vortices[0].normal()) > 1);
    }

    @Test
    void onlyOperatorsTravelWhenTheSettingSaysOps() {
        Passages.Passage p = open("journey open 1h");
        // From the present, vortex II leads to era 2; only its door is opened.
        TimeDoorBlock.setOpen(level(p, 0), p.vortices[1].base(), true);
        JourneyConfig.get().travellers = "ops";
        try {
            ServerPlayer guest = host.join("Guest", false);
            // Guest is not an operator, so the "ops" setting keeps them in the present.
            walkInto(guest, p, 1, 1);
            assertSame(level(p, 0), guest.level());
            ServerPlayer op = host.join("Op", true);
            walkInto(op, p, 1, 1);
            assertSame(level(p, 2), op.level());
        } finally {
            // The setting is shared with later tests in the same JVM.
            JourneyConfig.get().travellers = "everyone";
        }
    }

    @Test
    void closePullsThePlayersBackAndRemovesDoorsAndWorlds() {
        Passages.Passage p = open("journey open 1h");
        ServerPlayer player = host.join("Traveller", true);
        // The player is in era 1 when the passage closes.
        host.run(player, "journey go 1 1");
        String out = host.run("journey close 1");
        assertTrue(out.contains("[Traveller] The passage closes and pulls you back"), out);
        assertTrue(out.contains("Passage #1 closed."), out);
        assertSame(level(p, 0), player.level());
        // null means no door block is left at the base.
        for (Passages.Vortex v : p.vortices) assertNull(TimeDoorBlock.isOpen(level(p, 0), v.base()));
        for (int era = 1; era <= 2; era++) {
            assertNull(level(p, era));
            // The era folders are deleted along with their levels.
            assertFalse(Files.exists(folder(p, era)));
        }
        assertEquals(List.of(), Passages.all());
    }

    @Test
    void deleteIsRefusedWhileAPassageUsesTheSnapshot() {
        Passages.Passage p = open("journey open 1h");
        // A snapshot that backs an open passage cannot be deleted; the snapshot is still listed
        // afterwards.
        assertTrue(host.run("journey delete " + p.snapshots[1]).contains("is used by a passage"));
        assertTrue(Chronicle.get().snapshots().stream().anyMatch(m -> m.id.equals(p.snapshots[1])));
    }

    @Test
    void restartBringsBackOpenPassagesAndCleansAwayOneStillOpening() throws IOException {
        open("journey open 1h");
        // a second passage whose worlds are written, but not yet created, when the server stops
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "journey open 1h");
        host.close();
        // A bare Passage with id 2 is only used to compute that passage's folder paths.
        Passages.Passage stale = new Passages.Passage();
        stale.id = 2;
        assertTrue(Files.exists(folder(stale, 1)));
        // Restarts on the same folder, so the mod reloads its passages from disk.
        host = Host.start(dir);
        assertEquals(List.of(1), Passages.all().stream().map(q -> q.id).toList());
        // Neither folder of the half-opened passage is left behind.
        for (int e = 1; e <= 2; e++) assertFalse(Files.exists(folder(stale, e)));
        CustomServerLevel era = assertInstanceOf(CustomServerLevel.class, level(Passages.get(1), 1));
        // The restored era world is not active right after start, yet the go command still takes a
        // player into it.
        assertFalse(era.isActive());
        ServerPlayer player = host.join("Traveller", true);
        host.run(player, "journey go 1 1");
        assertSame(era, player.level());
    }

    @Test
    void tabCompletionOffersPresetsPassagesAndSnapshots() {
        open("journey open 1h");
        var dispatcher = host.server.getCommands().getDispatcher();
        var console = host.server.createCommandSourceStack();
        // Preset spans are offered in this order.
        assertEquals(List.of("1d", "3d", "7d", "14d", "30d", "12h"),
                dispatcher.getCompletionSuggestions("journey open ", console).join().getList());
        // Only open passage ids are offered for close.
        assertEquals(List.of("1"), dispatcher.getCompletionSuggestions("journey close ", console).join().getList());
        assertEquals(Chronicle.get().snapshots().stream().map(m -> m.id).toList(),
                dispatcher.getCompletionSuggestions("journey export 20", console).join().getList());
        assertEquals(List.of("snapshot", "snapshots"), dispatcher.getCompletionSuggestions("journey sn", console).join().getList());
    }
}
