/* Stand-in for the game's dedicated server start, which can't be had here: loads the mods' main
 * entrypoints, starts the server and ticks it 20 times a second; each line typed on standard input runs
 * as a console command between ticks. "stop", or the end of the input, stops the server. */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        MinecraftServer server = new MinecraftServer();
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.strip());
            } catch (IOException ignored) {
                // the console is gone: stop as at the end of the input
            }
            lines.add("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        System.out.println("Done! Type a command, or stop");
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll();
            if ("stop".equals(line)) break;
            if (line != null && !line.isEmpty()) {
                try {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            server.tickServer();
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        server.stop();
    }
}
