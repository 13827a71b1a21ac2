// Stand-in for the game (Minecraft's renderer): the base of an entity's renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Sky and block light both at 15: the stand-in world has no lighting. */
    private static final int FULL_BRIGHT = 0xF000F0;

    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    protected boolean affectedByCulling(T entity) {
        return true;
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.x;
        state.y = entity.y;
        state.z = entity.z;
        state.ageInTicks = entity.tickCount + partialTick;
        state.lightCoords = FULL_BRIGHT;
    }

    /** Draws the name tag; the stand-in's entities have none. */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
