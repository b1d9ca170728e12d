/* Stand-in for the game, which can't be had here: a player on the server, in a level at a position.
 * What the player is sent (chat, system, overlay, titles) is printed to standard output with the
 * player's name. */
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final Connection connection = new Connection();
    /** Spectators fly through everything. */
    public boolean spectator;

    private final MinecraftServer server;
    private final Permissions.PermissionSet permissions;
    private ServerLevel level;
    private Vec3 position = new Vec3(0.5, 64, 0.5);

    /** A player at the overworld's spawn; operators have permission level 4, others 0. */
    public ServerPlayer(MinecraftServer server, String name, boolean op) {
        super(name);
        this.server = server;
        this.level = server.overworld();
        this.permissions = new Permissions.PermissionSet(op ? 4 : 0);
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    /** The host's part: the player walks to a position in its level. */
    public void setPos(Vec3 position) {
        this.position = position;
    }

    public Permissions.PermissionSet permissions() {
        return permissions;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isRemoved() {
        return false;
    }

    public boolean hasDisconnected() {
        return false;
    }

    public void teleport(TeleportTransition to) {
        level.players().remove(this);
        level = to.newLevel();
        level.players().add(this);
        position = to.position();
        setYRot(to.yRot());
        setXRot(to.xRot());
        to.postTeleportTransition().run();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getScoreboardName(), position, level, permissions);
    }

    public void sendSystemMessage(Component message) {
        print("", message);
    }

    public void sendOverlayMessage(Component message) {
        print("(overlay) ", message);
    }

    /** The host's part: the player breaks the block at pos. */
    public void destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        state.getBlock().playerWillDestroy(level, pos, state, this);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    private void print(String kind, Component message) {
        System.out.println("[" + getScoreboardName() + "] " + kind + message.getString());
    }

    /** What is sent to the player's client. */
    public final class Connection {
        public void send(Object packet) {
            if (packet instanceof ClientboundSetTitleTextPacket(Component text)) print("(title) ", text);
            if (packet instanceof ClientboundSetSubtitleTextPacket(Component text)) print("(subtitle) ", text);
        }
    }
}
