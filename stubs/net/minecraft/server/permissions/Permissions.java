/* Stand-in for the game, which can't be had here: permission levels, 0 for players up to 4 for the console. */
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {}

    public record Permission(int level) {}

    public record PermissionSet(int level) {
        public boolean hasPermission(Permission permission) {
            return level >= permission.level();
        }
    }
}
