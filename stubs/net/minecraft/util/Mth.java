// Stand-in for the game (Minecraft's maths helpers).
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }
}
