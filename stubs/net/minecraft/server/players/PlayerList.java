/* Stand-in for the game, which can't be had here: the players on the server. */
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The host's part: a player joins, in the level it was made in. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().players().add(player);
    }
}
