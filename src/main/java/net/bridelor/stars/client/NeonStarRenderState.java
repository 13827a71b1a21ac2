package net.bridelor.stars.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** Render state for a star: its XP value and tier, rotation, scale, colour and
 *  icon, plus the player position for the collect pull. */
@Environment(EnvType.CLIENT)
public class NeonStarRenderState extends EntityRenderState {
	public int value = 1;
	public int tier = 1;
	public float angleX, angleY, angleZ;
	public float scale = 1.0f;
	public int colorRgb = 0x00E5FF;
	/**
	 * Stored as given; this file does not interpret the value.
	 */
	public int icon = 0;
	/** Stable entity id, so collect pose can be resolved on the render thread. */
	public int entityId = 0;

	/** Player position captured at extract time for the collect pull. */
	public double playerX, playerY, playerZ;
	/**
	 * When false, the player position fields are not meaningful and must not be used for the
	 * collect pull.
	 */
	public boolean hasPlayer;
}
