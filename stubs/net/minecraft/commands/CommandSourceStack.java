/* Stand-in for the game, which can't be had here: who runs a command, where, and with which permissions.
 * Replies are printed to standard output with the sender's name. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.phys.Vec3;

/**
 * Replies here only print to standard output. In the game, sendSuccess sends them to the source's
 * output, and when broadcastToAdmins is true it also relays the message to operators; here that
 * flag is ignored.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String textName;
    private final Vec3 position;
    private final ServerLevel level;
    private final Permissions.PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String textName, Vec3 position,
                              ServerLevel level, Permissions.PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player who runs the command, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public String getTextName() {
        return textName;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Permissions.PermissionSet permissions() {
        return permissions;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println("[" + textName + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[" + textName + "] " + message.getString());
    }
}
