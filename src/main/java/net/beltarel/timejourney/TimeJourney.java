/*
 * Registers the /journey commands and connects the mod to the server lifecycle. When the server
 * starts, Chronicle is started and Passages is loaded from its root. While the server stops,
 * passages are unloaded, and only once it has fully stopped is the Chronicle stopped. Each tick
 * advances the Chronicle and then the passages, but only while Chronicle.get() returns a value.
 * Command handlers check their arguments and hand the work to Passages or Chronicle, passing a
 * reply consumer for the result messages.
 */
package net.beltarel.timejourney;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.function.Consumer;

import net.beltarel.timejourney.door.TimeDoors;
import net.beltarel.timejourney.store.SnapshotStore;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Journey Through Time: the /journey command tree (open|close|list|go|snapshot|snapshots|
 * export|delete), daily snapshots and passages. OPs drive the commands.
 */
public class TimeJourney implements ModInitializer {

    public static final String MOD_ID = "timejourney";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds an identifier in the mod's namespace, so id("door") becomes timejourney:door.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        JourneyConfig.get();
        TimeDoors.init();

        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> register(dispatcher));

        // Passages.load reads Chronicle.get().root(), so Chronicle.start must run first in this
        // handler.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            Chronicle.start(server);
            Passages.load(Chronicle.get().root());
        });
        // Passages are unloaded during stopping, before Chronicle.stop runs on the later stopped
        // event.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> Passages.unload());
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> Chronicle.stop());

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Chronicle c = Chronicle.get();
            // Chronicle.get() is null before the server starts and can be null after it stops, so
            // both the Chronicle and the passages tick only while one exists.
            if (c != null) {
                c.tick();
                Passages.tick(server);
            }
        });

        LOGGER.info("A Journey Through Time: daily snapshots at {}, store in {}/<world>/",
                JourneyConfig.get().dailyAt, JourneyConfig.get().storeDir);
    }

    /** OPs and the singleplayer host. */
    private static boolean op(CommandSourceStack source) {
        // The singleplayer host passes even without gamemaster permission; a source with no
        // player, such as the console, is judged by its permission level alone.
        var player = source.getPlayer();
        if (player != null && source.getServer().isSingleplayerOwner(player.nameAndId())) return true;
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    private static final SuggestionProvider<CommandSourceStack> SNAPSHOTS =
            (ctx, b) -> {
                Chronicle c = Chronicle.get();
                // Offers no suggestions while no Chronicle is running.
                if (c != null) for (SnapshotStore.Meta m : c.snapshots()) b.suggest(m.id);
                return b.buildFuture();
            };
    private static final SuggestionProvider<CommandSourceStack> PASSAGES =
            (ctx, b) -> {
                for (Passages.Passage p : Passages.all()) b.suggest(p.id);
                return b.buildFuture();
            };
    /** Time presets offered on tab completion. */
    private static final SuggestionProvider<CommandSourceStack> TIMES =
            (ctx, b) -> {
                // Each preset parses through TimeSpec.parse, for example "12h" becomes 43200
                // seconds and "1d" becomes 86400.
                for (String s : java.util.List.of("1d", "3d", "7d", "14d", "30d", "12h")) b.suggest(s);
                return b.buildFuture();
            };

    private static void register(CommandDispatcher<CommandSourceStack> d) {
        // The op check sits on the root literal, so it gates every subcommand. A bare /journey
        // shows help. "open" takes either no positions or both vortex positions. Passage ids must
        // be at least 1 and era must be 0 to 2. Export and delete return 0 after chronicle reports
        // the failure when no Chronicle is running. Every handler maps its boolean result to 1 or
        // 0.
        d.register(Commands.literal("journey")
                .requires(TimeJourney::op)
                .executes(TimeJourney::help)
                .then(Commands.literal("open")
                        .then(Commands.argument("time", StringArgumentType.word()).suggests(TIMES)
                                .executes(c -> open(c, false))
                                .then(Commands.argument("vortex1", BlockPosArgument.blockPos())
                                        .then(Commands.argument("vortex2", BlockPosArgument.blockPos())
                                                .executes(c -> open(c, true))))))
                .then(Commands.literal("close")
                        .then(Commands.argument("id", IntegerArgumentType.integer(1)).suggests(PASSAGES)
                                .executes(c -> Passages.close(c.getSource().getServer(),
                                        IntegerArgumentType.getInteger(c, "id"), reply(c)) ? 1 : 0)))
                .then(Commands.literal("list")
                        .executes(TimeJourney::list))
                .then(Commands.literal("go")
                        .then(Commands.argument("id", IntegerArgumentType.integer(1)).suggests(PASSAGES)
                                .then(Commands.argument("era", IntegerArgumentType.integer(0, 2))
                                        .executes(TimeJourney::go))))
                .then(Commands.literal("snapshot")
                        .executes(c -> snapshot(c, ""))
                        .then(Commands.argument("description", StringArgumentType.greedyString())
                                .executes(c -> snapshot(c, StringArgumentType.getString(c, "description")))))
                .then(Commands.literal("snapshots")
                        .executes(TimeJourney::snapshots))
                .then(Commands.literal("export")
                        .then(Commands.argument("snapshot", StringArgumentType.word()).suggests(SNAPSHOTS)
                                .executes(c -> chronicle(c) != null
                                        && chronicle(c).export(StringArgumentType.getString(c, "snapshot"), reply(c)) ? 1 : 0)))
                .then(Commands.literal("delete")
                        .then(Commands.argument("snapshot", StringArgumentType.word()).suggests(SNAPSHOTS)
                                .executes(c -> chronicle(c) != null
                                        && chronicle(c).delete(StringArgumentType.getString(c, "snapshot"), reply(c)) ? 1 : 0))));
    }

    private static Consumer<Component> reply(CommandContext<CommandSourceStack> c) {
        CommandSourceStack s = c.getSource();
        // Passing true to sendSuccess also broadcasts the message to other operators, so
        // confirmations from Passages and Chronicle reach the admins as well as the sender.
        return msg -> s.sendSuccess(() -> msg, true);
    }

    private static Chronicle chronicle(CommandContext<CommandSourceStack> c) {
        Chronicle ch = Chronicle.get();
        // Callers must treat null as "already reported" and just return 0.
        if (ch == null) c.getSource().sendFailure(Component.translatable("timejourney.not_running"));
        return ch;
    }

    private static int help(CommandContext<CommandSourceStack> c) {
        // Unlike reply, this message goes only to the sender and is not broadcast.
        c.getSource().sendSuccess(() -> Component.translatable("timejourney.help"), false);
        return 1;
    }

    // ----------------------------------------------------------------- passages

    private static int open(CommandContext<CommandSourceStack> c, boolean positions) throws CommandSyntaxException {
        CommandSourceStack s = c.getSource();
        // A bare "7" gives 604800 seconds, "1.5d" gives 129600, and text that does not parse gives
        // -1. A span of "0" gives 0, which is rejected here along with -1.
        long seconds = TimeSpec.parse(StringArgumentType.getString(c, "time"));
        if (seconds <= 0) {
            s.sendFailure(Component.translatable("timejourney.open.bad_time",
                    StringArgumentType.getString(c, "time")));
            return 0;
        }
        ServerPlayer player = s.getPlayer();
        // The passage faces back toward the sender; without a player, the sender counts as looking north.
        Direction looking = player != null ? player.getDirection() : Direction.NORTH;
        // For a sender looking north, facing is south and across is south turned
        // counter-clockwise, which is east.
        Direction facing = looking.getOpposite();
        Direction across = facing.getCounterClockWise();

        BlockPos a, b;
        if (positions) {
            // Throws a command syntax error if either position is not loaded, so the passage is
            // never opened.
            a = BlockPosArgument.getLoadedBlockPos(c, "vortex1");
            b = BlockPosArgument.getLoadedBlockPos(c, "vortex2");
        } else {
            // Default: both vortices five blocks ahead, spread sideways across the view.
            BlockPos feet = BlockPos.containing(s.getPosition());
            // With feet at (0, 64, 0) and looking north, a is (-4, 64, -5) and b is (2, 64, -5),
            // six blocks apart on one row.
            a = feet.relative(looking, 5).relative(across, -4);
            b = feet.relative(looking, 5).relative(across, 2);
        }
        return Passages.open(s.getServer(), s.getLevel(), seconds, a, b, facing, s.getTextName(), reply(c)) ? 1 : 0;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        CommandSourceStack s = c.getSource();
        java.util.List<Passages.Passage> all = Passages.all();
        if (all.isEmpty()) {
            s.sendSuccess(() -> Component.translatable("timejourney.list.none"), false);
            // An empty list reports nothing and returns 0, so the command counts as having had no
            // result.
            return 0;
        }
        for (Passages.Passage p : all) {
            // Each line starts with "#id", then a gray "opening" tag while the passage is not yet
            // open, then the dimension name.
            MutableComponent line = Component.literal("#" + p.id + " ").withStyle(ChatFormatting.LIGHT_PURPLE)
                    .append((p.open ? Component.empty()
                            : Component.translatable("timejourney.list.opening").append(" "))
                            .withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(p.dimension + "  ").withStyle(ChatFormatting.WHITE));
            // Vortex v leads to the label and time at index v + 1, so index 0 of times is never
            // shown here, and each vortex's text takes its own rim colour.
            for (int v = 0; v < 2; v++) {
                Passages.Vortex vx = p.vortices[v];
                line.append(Component.literal(Passages.NUMERAL[v] + " "
                                + vx.x + " " + vx.y + " " + vx.z + " → ").append(p.labelText(v + 1))
                        .append(" (" + Chronicle.shown(p.times[v + 1]) + ")  ").withColor(Passages.RIM[v]));
            }
            // clicking [close] suggests the close command for this passage
            line.append(Component.literal("[").append(Component.translatable("timejourney.list.close")).append("]")
                    .withStyle(st -> st.withColor(ChatFormatting.RED)
                            .withClickEvent(new net.minecraft.network.chat.ClickEvent.SuggestCommand(
                                    "/journey close " + p.id))
                            .withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
                                    Component.literal("/journey close " + p.id)))));
            // Lines go only to the sender, not to other operators.
            s.sendSuccess(() -> line, false);
        }
        // Returns how many passages were listed.
        return all.size();
    }

    private static int go(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Throws when the source is not a player, since only a player can be moved through a
        // passage.
        ServerPlayer player = c.getSource().getPlayerOrException();
        Passages.Passage p = Passages.get(IntegerArgumentType.getInteger(c, "id"));
        // A passage that is still opening is refused with the same message as an unknown id.
        if (p == null || !p.open) {
            c.getSource().sendFailure(Component.translatable("timejourney.unknown_passage",
                    IntegerArgumentType.getInteger(c, "id")));
            return 0;
        }
        // The era argument, already limited to 0 to 2, is passed on unchanged.
        return Passages.go(c.getSource().getServer(), player, p, IntegerArgumentType.getInteger(c, "era")) ? 1 : 0;
    }

    // -------------------------------------------------------------------- archive

    private static int snapshot(CommandContext<CommandSourceStack> c, String description) {
        Chronicle ch = chronicle(c);
        if (ch == null) return 0;
        CommandSourceStack s = c.getSource();
        // The gray notice goes out before the snapshot call, so it reaches the sender ahead of any
        // messages the call sends through reply.
        s.sendSuccess(() -> Component.translatable("timejourney.snapshot.saving").withStyle(ChatFormatting.GRAY), false);
        // Manual snapshots are saved with kind "manual" and the sender's name.
        return ch.snapshot("manual", description, s.getTextName(), reply(c)) ? 1 : 0;
    }

    private static int snapshots(CommandContext<CommandSourceStack> c) {
        Chronicle ch = chronicle(c);
        if (ch == null) return 0;
        CommandSourceStack s = c.getSource();
        java.util.List<SnapshotStore.Meta> all = ch.snapshots();
        if (all.isEmpty()) {
            s.sendSuccess(() -> Component.translatable("timejourney.snapshots.none"), false);
            return 0;
        }
        // The stored total adds up each snapshot's newBytes, so snapshots adding 100, 20 and 5
        // bytes give 125. The world size is taken from the first listed snapshot.
        long stored = 0, world = all.getFirst().bytes;
        for (SnapshotStore.Meta m : all) stored += m.newBytes;
        // An effectively final copy is needed because the lambda below cannot capture the
        // loop-updated stored.
        long st = stored;
        s.sendSuccess(() -> Component.translatable("timejourney.snapshots.head", all.size(),
                SnapshotStore.size(st), SnapshotStore.size(world)).withStyle(ChatFormatting.GOLD), false);
        for (SnapshotStore.Meta m : all) {
            // Daily snapshots are green and all other kinds are white, and each line is followed
            // by its creation time and the bytes it added.
            MutableComponent line = Component.literal(" " + m.id)
                    .withStyle("daily".equals(m.kind) ? ChatFormatting.GREEN : ChatFormatting.WHITE)
                    .append(Component.literal("  " + Chronicle.shown(m.created)
                            + "  +" + SnapshotStore.size(m.newBytes)).withStyle(ChatFormatting.GRAY));
            // Descriptions appear only for snapshots that are not daily and have a non-empty
            // description.
            if (!m.description.isEmpty() && !"daily".equals(m.kind))
                line.append(Component.literal("  ").append(Chronicle.describe(m.kind, m.description))
                        .withStyle(ChatFormatting.DARK_GRAY));
            s.sendSuccess(() -> line, false);
        }
        // Returns the number of snapshots listed, or 0 above when there are none.
        return all.size();
    }
}
