// Stand-in for the game (Minecraft's renderer): makes an entity's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What the game hands a renderer when it makes one; the stand-in has nothing to hand. */
    final class Context {
    }
}
