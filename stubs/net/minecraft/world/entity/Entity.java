// Stand-in for the game (Minecraft's world): a thing in the world, with a position, an age in ticks and a unique id.
package net.minecraft.world.entity;

public abstract class Entity {
    private static int lastId;

    private final int id = ++lastId;
    public double x, y, z;
    public int tickCount;

    protected Entity(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getId() {
        return id;
    }
}
