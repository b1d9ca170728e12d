/* Stand-in for the game's server, which can't be had here: its levels by dimension, the task queue run
 * on its thread at each tick, its commands and players, and the events it fires for the mods. */
package net.minecraft.server;

import dev.wroud.mc.worlds.McWorldMod;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Path world = FabricLoader.getInstance().getGameDir().resolve("world");
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Registry<LevelStem> stems = new Registry<>();
    private final RegistryAccess registryAccess = new RegistryAccess(Map.of(Registries.LEVEL_STEM, stems));
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /** A server for the world folder {@code <game dir>/world}, with the overworld, the nether and the end. */
    public MinecraftServer() {
        for (String name : List.of("overworld", "the_nether", "the_end")) {
            Identifier id = Identifier.withDefaultNamespace(name);
            Registry.register(stems, ResourceKey.create(Registries.LEVEL_STEM, id), new LevelStem(id));
            addLevel(new ServerLevel(this, ResourceKey.create(Registries.DIMENSION, id)));
        }
    }

    /** Makes the world on the first start, registers the commands, brings back the worlds library's
     *  worlds and fires SERVER_STARTED. */
    public void start() throws IOException {
        generate();
        CommandRegistrationCallback.EVENT.fire(c -> c.register(commands.getDispatcher(), registryAccess,
                Commands.CommandSelection.DEDICATED));
        McWorldMod.serverStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.fire(l -> l.accept(this));
    }

    /** One tick: the tasks given to execute, then END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.fire(l -> l.accept(this));
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.fire(l -> l.accept(this));
        ServerLifecycleEvents.SERVER_STOPPED.fire(l -> l.accept(this));
    }

    /** A new world is a region of four chunks around the spawn, and the session lock. */
    private void generate() throws IOException {
        Files.createDirectories(world);
        Files.write(world.resolve("session.lock"), new byte[0]);
        Path region = DimensionType.getStorageFolder(Level.OVERWORLD, world).resolve("region");
        if (Files.isDirectory(region)) return;
        Files.createDirectories(region);
        ByteBuffer file = ByteBuffer.allocate(4096 * 6);
        for (int i = 0; i < 4; i++) {
            int index = (i >> 1) * 32 + (i & 1);
            byte[] chunk = ("chunk " + (i & 1) + " " + (i >> 1) + " of " + world).getBytes(StandardCharsets.UTF_8);
            file.putInt(index * 4, (2 + i) << 8 | 1);
            file.putInt(4096 + index * 4, (int) (System.currentTimeMillis() / 1000));
            // length, compression type 3 (none), chunk data
            file.position((2 + i) * 4096);
            file.putInt(chunk.length + 1).put((byte) 3).put(chunk);
        }
        Files.write(region.resolve("r.0.0.mca"), file.array());
    }

    public Path getWorldPath(LevelResource resource) {
        return world.resolve(resource.id());
    }

    /** Levels live in memory here: there is nothing to write. */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean force) {
        return true;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public void removeLevel(ResourceKey<Level> dimension) {
        levels.remove(dimension);
    }

    /** Runs the task on the server thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public int getTickCount() {
        return tickCount;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** A dedicated server has no singleplayer host. */
    public boolean isSingleplayerOwner(Player.NameAndId player) {
        return false;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: every permission, at the overworld's spawn. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", new Vec3(0, 64, 0), overworld(),
                new Permissions.PermissionSet(4));
    }
}
