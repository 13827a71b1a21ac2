package net.bridelor.stars.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.world.entity.EntityTypes;

@Environment(EnvType.CLIENT)
public class NeonStarsClient implements ClientModInitializer {

	/**
	 * Runs once at client start. Both registrations apply globally for the session, so every
	 * experience orb is drawn as a star.
	 */
	@Override
	public void onInitializeClient() {
		// Stars share the vanilla xp-orb entity type; override its renderer.
		EntityRendererRegistry.register(EntityTypes.EXPERIENCE_ORB, NeonStarRenderer::new);

		// Advance and draw collect-burst sparks once per frame.
		LevelRenderEvents.COLLECT_SUBMITS.register(NeonStarParticles::renderGlobal);
	}
}
