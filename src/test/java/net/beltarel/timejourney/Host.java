package net.beltarel.timejourney;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The stand-in server in a game folder, with the mod loaded from fabric.mod.json once per JVM as its
 * host loads it. Lines run as typed commands; ticks run by call. What is printed is also kept.
 */
final class Host implements AutoCloseable {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static boolean loaded;

    final MinecraftServer server;

    private Host(MinecraftServer server) {
        this.server = server;
    }

    static synchronized Host start(Path gameDir) throws IOException {
        System.setProperty("fabric.gameDir", gameDir.toString());
        if (!loaded) {
            loaded = true;
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    OUT.write(b);
                }
            }, true, StandardCharsets.UTF_8));
            FabricLoader.getInstance().invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
            // the daily snapshot would come with the ticks that tests run; its own test turns it on
            JourneyConfig.get().dailySnapshots = false;
        }
        MinecraftServer server = new MinecraftServer();
        server.start();
        Host host = new Host(server);
        host.sync();
        return host;
    }

    /** Runs a job that does nothing, queued behind the store's opening: once it has run, the store is
     *  open and the index that the chronicle shows is read again. */
    void sync() {
        Chronicle.get().submit("Waiting for the store", store -> store, store -> {}, e -> {});
        idle();
    }

    /** Runs a line from the console, and the ticks until the store is idle; returns what was printed. */
    String run(String line) {
        return run(server.createCommandSourceStack(), line);
    }

    String run(ServerPlayer player, String line) {
        return run(player.createCommandSourceStack(), line);
    }

    private String run(CommandSourceStack source, String line) {
        OUT.reset();
        server.getCommands().performPrefixedCommand(source, line);
        return idle();
    }

    /** Ticks until the store has finished its job and replied, then once more for the tasks that the
     *  reply queued; returns what was printed. */
    String idle() {
        server.tickServer();
        for (int i = 0; Chronicle.get() != null && Chronicle.get().busy(); i++) {
            if (i > 20_000) throw new AssertionError("the store stays busy");
            sleep();
            server.tickServer();
        }
        server.tickServer();
        return OUT.toString(StandardCharsets.UTF_8);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(server, name, op);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static void sleep() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
