// Stand-in for the game (Minecraft's world): the game's entity types that the mod uses.
package net.minecraft.world.entity;

public final class EntityTypes {
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("experience_orb");

    private EntityTypes() {
    }
}
