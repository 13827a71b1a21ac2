// Stand-in for the game (Minecraft's renderer): shader binding layouts; only named here, nothing is rasterised.
package net.minecraft.client.renderer;

public enum BindGroupLayouts {
    DYNAMIC_TRANSFORMS,
    PROJECTION
}
