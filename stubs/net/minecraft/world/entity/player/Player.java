/* Stand-in for the game, which can't be had here: a player with a name and a view direction. */
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final String name;
    private final UUID uuid;
    private final Abilities abilities = new Abilities();
    private float yRot;
    private float xRot;

    protected Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getScoreboardName() {
        return name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public NameAndId nameAndId() {
        return new NameAndId(uuid, name);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Degrees: a yaw of 0 looks south, 90 west; a pitch of 90 looks down. */
    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction the player looks in. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /** The unit vector the player looks along. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public static final class Abilities {
        /** Creative mode: placing blocks uses up no items. */
        public boolean instabuild;
    }

    public record NameAndId(UUID id, String name) {}
}
