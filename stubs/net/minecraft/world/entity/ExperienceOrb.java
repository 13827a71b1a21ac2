// Stand-in for the game (Minecraft's world): an experience orb worth some experience points.
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {
    /** The least value of each sprite after the first in the orb texture. */
    private static final int[] ICON_STEPS = {3, 7, 17, 37, 73, 149, 307, 617, 1237, 2477};

    private final int value;

    public ExperienceOrb(int value, double x, double y, double z) {
        super(x, y, z);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The sprite index: larger orbs show larger sprites. */
    public int getIcon() {
        int icon = 0;
        while (icon < ICON_STEPS.length && value >= ICON_STEPS[icon]) {
            icon++;
        }
        return icon;
    }
}
