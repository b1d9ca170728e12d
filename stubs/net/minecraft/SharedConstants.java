/* Stand-in for the game, which can't be had here: the version of the stand-in game. */
package net.minecraft;

public final class SharedConstants {
    /** The data version of the files that this stand-in writes. */
    private static final int DATA_VERSION = 4000;

    private SharedConstants() {}

    public static Version getCurrentVersion() {
        return new Version(new DataVersion(DATA_VERSION));
    }

    public record Version(DataVersion dataVersion) {}

    public record DataVersion(int version) {}
}
