/* Stand-in for the game, which can't be had here: the sounds played (sounds do nothing here). */
package net.minecraft.sounds;

public enum SoundEvents {
    ANVIL_LAND, BEACON_DEACTIVATE, CHAIN_PLACE, END_PORTAL_SPAWN, IRON_DOOR_CLOSE, IRON_DOOR_OPEN,
    NETHERITE_BLOCK_PLACE, PLAYER_TELEPORT, PORTAL_AMBIENT
}
