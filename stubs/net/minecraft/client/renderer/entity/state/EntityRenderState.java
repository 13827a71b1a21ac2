// Stand-in for the game (Minecraft's renderer): what an entity renderer extracts from its entity for one frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords;
}
