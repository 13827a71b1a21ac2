// Stand-in for the game (Minecraft's world): the player at this client, standing with its feet at its position.
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Entity {
    private static final double EYE_HEIGHT = 1.62;

    public LocalPlayer(double x, double y, double z) {
        super(x, y, z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(x, y + EYE_HEIGHT, z);
    }
}
