// Stand-in for the game (Minecraft's world): a kind of entity, by name.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    private final String name;

    EntityType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
