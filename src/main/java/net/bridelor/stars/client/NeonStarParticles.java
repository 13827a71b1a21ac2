package net.bridelor.stars.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Star particle effects: a camera-facing swirl of glints around a star, and a
 * short burst of flat spinning shards in the star's colour when an orb is being
 * collected. Burst sparks live in world space, are animated CPU-side in
 * {@link #renderGlobal} and submitted each frame via {@code COLLECT_SUBMITS}.
 */
@Environment(EnvType.CLIENT)
final class NeonStarParticles {

	private NeonStarParticles() {
	}

	/**
	 * Single-precision 2π; the swirl angle and phase terms use it for a full turn.
	 */
	private static final float TAU = 6.2831855f;
	// Number of glints in the swirl.
	private static final int SWIRL_COUNT = 4;

	// Collection progress above which a burst fires.
	private static final float COLLECT_CF = 0.8f;
	// Progress drop the latch re-arms at, so each fresh collect pulses once.
	private static final float REARM_CF = 0.06f;
	// In-flight shard cap. Exceeding it stops spawning new sparks only;
	// live ones keep animating until they expire.
	private static final int MAX_SPARKS = 256;

	// Motion model: a radial burst seeded from the star's belly with an
	// outward velocity plus a small downward bias, eased by a per-spark air
	// drag; a decaying spin turns the shards as they drift.
	private static final float SPD_MIN = 0.35f, SPD_RANGE = 0.70f; // burst speed (blocks/sec)
	private static final float DOWN_BIAS = 0.20f;                  // downward launch bias (blocks/sec)
	private static final float SIZE_MIN = 0.035f, SIZE_RANGE = 0.05f; // shard size (blocks)
	private static final float SPIN_MIN = 4.0f, SPIN_RANGE = 9.0f; // tumble rate (rad/sec)
	private static final float DRAG_MIN = 0.30f, DRAG_RANGE = 0.25f; // per-second speed retention (lower = eases faster)
	private static final float TTL_MIN = 0.28f, TTL_RANGE = 0.22f; // lifetime (sec)
	private static final float JITTER = 0.06f; // spawn offset from belly center (blocks)
	// Duration of the white emission flash at spawn (sec).
	private static final float FLASH_DUR = 0.10f;
	// Per-second spin retention.
	private static final float SPIN_DRAG = 0.88f;

	// Near-black centre colour of each shard.
	private static final float DARK_R = 0.023529412f, DARK_G = 0.023529412f, DARK_B = 0.023529412f;

	// Flat shard silhouettes: each entry lists rim points around the shard's
	// centre; the renderer fans triangles (centre, rim[i], rim[i+1]). Several
	// silhouettes so the burst isn't a row of identical shards.
	private static final float[][][] SHAPES = {
			{ { 0f, -1f }, { 0.35f, 0.60f }, { -0.35f, 0.60f } },                                                  // triangle
			{ { -0.8f, -0.4f }, { 0f, -0.9f }, { 0.8f, -0.2f }, { 0.5f, 0.7f }, { -0.6f, 0.5f } },                 // pentagon facet
			{ { 0f, 0.9f }, { 0.7f, -0.5f }, { -0.7f, -0.5f } },                                                   // wedge
			{ { -0.5f, -0.8f }, { 0.7f, -0.4f }, { 0.6f, 0.7f }, { -0.7f, 0.3f } },                                // quad shard
			{ { 0f, -1f }, { 0.18f, 0.50f }, { -0.18f, 0.50f } },                                                  // long narrow blade
			{ { 0f, -0.8f }, { 0.6f, 0f }, { 0f, 0.8f }, { -0.6f, 0f } },                                          // diamond facet
	};

	/**
	 * Draw the swirl of glints orbiting a star, billboarded to the camera.
	 * Brightness rises with collection progress {@code cf} and scales with
	 * {@code vis}; motion is driven by {@code secs} and varied per star by {@code seed}.
	 */
	static void swirl(PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera, long seed, float size,
			float cf, float vis, float secs, int rgb) {
		// At vis 1 this runs from 0.26 at cf 0 to 0.66 at cf 1, so the swirl is visible before
		// collection starts.
		float intensity = (0.26f + 0.4f * cf) * vis;
		if (intensity <= 0.02f || size <= 1e-4f) {
			return;
		}
		float nr = ((rgb >> 16) & 0xFF) / 255.0f;
		float ng = ((rgb >> 8) & 0xFF) / 255.0f;
		float nb = (rgb & 0xFF) / 255.0f;
		pose.pushPose();
		// Rotating by the camera orientation makes the local XY plane face the viewer, so the
		// glint discs need no per-vertex billboarding.
		pose.mulPose(camera.orientation);
		collector.submitCustomGeometry(pose, NeonStarRenderer.STAR_CORONA_LAYER,
				(stack, vc) -> {
					Matrix4f m = stack.pose();
					for (int i = 0; i < SWIRL_COUNT; i++) {
						// Alternate glints orbit in opposite directions.
						float ang = i / (float) SWIRL_COUNT * TAU + rand01(seed, 20759L + i) * 0.8f
								+ (i % 2 == 0 ? 1f : -1f) * (1.8f + i * 0.4f) * secs;
						// Each glint pulses at its own rate (3.0, 3.7, 4.4 and 5.1 rad/sec), and
						// the sine drives both its radius and its alpha.
						float phase = rand01(seed, 39537L + i) * TAU + (3.0f + i * 0.7f) * secs;
						float radF = 0.9f + rand01(seed, 46033L + i) * 0.7f;
						float sp = (float) Math.sin(phase);
						// The orbit radius swings ±25% around 1.1 × radF, where radF is 0.9 to 1.6
						// times the star size.
						float orbit = size * radF * (1.1f + sp * 0.25f);
						// Alpha stays between 0.25 and 0.85 of intensity, so the skip below only
						// happens when intensity itself is tiny.
						float a = (0.55f + sp * 0.3f) * intensity;
						if (a <= 0.01f) {
							continue;
						}
						float ox = (float) Math.cos(ang) * orbit;
						float oy = (float) Math.sin(ang) * orbit;
						float dotR = size * (0.09f + 0.05f * intensity);
						glintDisc(vc, m, ox, oy, dotR, nr, ng, nb, a);
					}
				});
		// Must pair with pushPose above, or the camera rotation leaks into later draws on this
		// stack.
		pose.popPose();
	}

	/** Soft disc in the pose's XY plane: radiant centre, transparent rim. */
	private static void glintDisc(VertexConsumer vc, Matrix4f m, float ox, float oy, float radius,
			float r, float g, float b, float aCenter) {
		if (aCenter <= 0.002f || radius <= 1e-5f) {
			return;
		}
		// Ten segments are enough for a disc this small.
		int seg = 10;
		for (int i = 0; i < seg; i++) {
			double a0 = (i / (double) seg) * Math.PI * 2.0;
			double a1 = ((i + 1) / (double) seg) * Math.PI * 2.0;
			float x0 = ox + (float) Math.cos(a0) * radius;
			float y0 = oy + (float) Math.sin(a0) * radius;
			float x1 = ox + (float) Math.cos(a1) * radius;
			float y1 = oy + (float) Math.sin(a1) * radius;

			// Four vertices per segment with the last rim point repeated, so each four-vertex
			// primitive collapses to the triangle centre, x0, x1.
			vc.addVertex(m, ox, oy, 0f).setColor(r, g, b, aCenter);
			vc.addVertex(m, x0, y0, 0f).setColor(r, g, b, 0f);
			vc.addVertex(m, x1, y1, 0f).setColor(r, g, b, 0f);
			vc.addVertex(m, x1, y1, 0f).setColor(r, g, b, 0f);
		}
	}

	/** One burst shard. {@code vx/vy/vz} in blocks/sec (drag-decayed);
	 *  {@code angle/spin} the tumble; {@code age} in seconds up to {@code ttl}. */
	private static final class Spark {
		double wx, wy, wz;
		float vx, vy, vz;
		float age, ttl; // seconds
		float angle, spin; // radians
		float size, drag;
		float r, g, b;
		int shape;
	}

	/** Per-orb fired-latch for the burst. */
	private static final class OrbLatch {
		boolean fired = false; // already emitted for this collection
		long lastSeen = 0L;    // nanos, for purging despawned orbs
	}

	private static final ArrayList<Spark> SPARKS = new ArrayList<>();
	/**
	 * Keyed by entity id. A missing entry means the orb has never been seen collecting.
	 */
	private static final HashMap<Integer, OrbLatch> LATCHES = new HashMap<>();
	// Spark free-list, capped at 2x MAX_SPARKS.
	private static final ArrayDeque<Spark> POOL = new ArrayDeque<>();
	private static final Random RNG = new Random();

	private static long lastNanos = 0L;
	private static final long PURGE_NANOS = 2_000_000_000L;

	/**
	 * Per-render burst latch, called with the orb's collection progress, colour
	 * and its belly's world position. One radial burst per collection: fires on
	 * the progress>{@link #COLLECT_CF} rising edge, re-arms below {@link #REARM_CF}.
	 * CPU-only here; geometry is drawn by {@link #renderGlobal}.
	 */
	static void triggerBurst(int orbId, float progress, int colorRgb, double bellyX, double bellyY, double bellyZ) {
		boolean collecting = progress > COLLECT_CF;
		// An entry is created only on the first collecting call, so orbs that never get collected
		// add nothing to the map.
		OrbLatch lt = LATCHES.get(orbId);
		if (lt == null) {
			if (!collecting) {
				return; // not collected -> no burst, no latch entry
			}
			lt = new OrbLatch();
			LATCHES.put(orbId, lt);
		}
		// Refreshed on every call, so the purge only drops orbs that have not reported for
		// PURGE_NANOS.
		lt.lastSeen = System.nanoTime();

		if (collecting && !lt.fired) {
			float nr = ((colorRgb >> 16) & 0xFF) / 255.0f;
			float ng = ((colorRgb >> 8) & 0xFF) / 255.0f;
			float nb = (colorRgb & 0xFF) / 255.0f;

			// A base of 2 shards every time, with an occasional third and a
			// rare fourth.
			int burst = 2 + (RNG.nextFloat() < 0.40f ? 1 : 0) + (RNG.nextFloat() < 0.18f ? 1 : 0);
			for (int i = 0; i < burst; i++) {
				spawn(bellyX, bellyY, bellyZ, nr, ng, nb);
			}
			lt.fired = true;
		} else if (progress < REARM_CF) {
			lt.fired = false; // ready for the next collection cycle
		}
		purgeLatches();
	}

	/**
	 * COLLECT_SUBMITS listener: advance in-flight bursts with real elapsed time,
	 * then submit one custom-geometry feature per layer. Positions are stored in
	 * world space and re-based onto camera-relative render space at draw time.
	 * Respects the config particles toggle (clears all state, draws nothing).
	 */
	static void renderGlobal(LevelRenderContext ctx) {
		if (!NeonStarsConfig.get().particles) {
			clearAll();
			return;
		}
		if (SPARKS.isEmpty()) {
			// Resetting here means the first frame after an idle gap gets dt 0 and does not
			// receive the whole gap as motion.
			lastNanos = 0L;
			return;
		}

		long now = System.nanoTime();
		// The first frame after a reset advances nothing.
		float dt = lastNanos == 0L ? 0f : (now - lastNanos) / 1_000_000_000f;
		lastNanos = now;
		Minecraft mc = Minecraft.getInstance();
		// No motion while paused so in-flight bursts freeze with the world.
		if (mc.isPaused()) {
			dt = 0f;
		}
		if (dt < 0f) {
			dt = 0f;
		}
		// The cap is below TTL_MIN (0.28 sec), so no single hitch frame can retire a fresh spark.
		if (dt > 0.1f) {
			dt = 0.1f; // clamp long frame hitches so bursts never leap
		}

		// Advance: integrate velocity, drag and spin, retiring shards past
		// their lifetime.
		int wi = 0;
		// Survivors are written back to index wi in their original order. Expired sparks go to the
		// pool and are not written back.
		for (int i = 0; i < SPARKS.size(); i++) {
			Spark sp = SPARKS.get(i);
			sp.age += dt;
			if (sp.age >= sp.ttl) {
				recycle(sp);
				continue;
			}
			sp.wx += sp.vx * dt;
			sp.wy += sp.vy * dt;
			sp.wz += sp.vz * dt;
			// Air drag: exponential decay of velocity with a per-spark
			// retention; Math.pow composes correctly across variable frames.
			float vd = (float) Math.pow(sp.drag, dt);
			sp.vx *= vd;
			sp.vy *= vd;
			sp.vz *= vd;
			sp.angle += sp.spin * dt;
			// Spin keeps 88% per second. This is far weaker than the air drag, so shards keep
			// tumbling while they slow.
			sp.spin *= (float) Math.pow(SPIN_DRAG, dt);
			SPARKS.set(wi++, sp); // compact survivors in place
		}
		// drop the tail left over after compaction
		for (int i = SPARKS.size() - 1; i >= wi; i--) {
			SPARKS.remove(i);
		}

		if (SPARKS.isEmpty()) {
			return;
		}

		// Resolve the camera basis once (right/up in world space) for billboarding
		// and the camera position to express world-space positions in render space.
		CameraRenderState cam = ctx.levelState().cameraRenderState;
		// Positions are subtracted from the camera in double before narrowing to float, which
		// keeps precision far from the world origin.
		double camX = cam.pos.x;
		double camY = cam.pos.y;
		double camZ = cam.pos.z;
		PoseStack pose = ctx.poseStack();
		SubmitNodeCollector collector = ctx.submitNodeCollector();

		Quaternionf q = cam.orientation;
		// World-space right and up vectors of the camera. Shard offsets along these lie in the
		// view plane.
		Vector3f rgt = q.transform(new Vector3f(1f, 0f, 0f));
		Vector3f upv = q.transform(new Vector3f(0f, 1f, 0f));
		final float rx = rgt.x, ry = rgt.y, rz = rgt.z;
		final float ux = upv.x, uy = upv.y, uz = upv.z;

		// Glows first, then the shards in the star body layer.
		collector.submitCustomGeometry(pose, NeonStarRenderer.STAR_CORONA_LAYER,
				(stack, vc) -> {
					Matrix4f m = stack.pose();
					// The lambda reads SPARKS when it runs rather than taking a copy made here.
					for (int i = 0; i < SPARKS.size(); i++) {
						drawGlow(vc, m, SPARKS.get(i), camX, camY, camZ, rx, ry, rz, ux, uy, uz);
					}
				});
		collector.submitCustomGeometry(pose, NeonStarRenderer.STAR_BODY_LAYER,
				(stack, vc) -> {
					Matrix4f m = stack.pose();
					for (int i = 0; i < SPARKS.size(); i++) {
						drawShard(vc, m, SPARKS.get(i), camX, camY, camZ, rx, ry, rz, ux, uy, uz);
					}
				});
	}

	/** Drop all in-flight bursts and latches. */
	static void clearAll() {
		// Sparks are returned to the pool before clearing, so their objects can be reused later.
		if (!SPARKS.isEmpty()) {
			for (int i = 0; i < SPARKS.size(); i++) {
				recycle(SPARKS.get(i));
			}
			SPARKS.clear();
		}
		LATCHES.clear();
		lastNanos = 0L;
	}

	/** Seed one radial shard with a small world-space jitter off the belly. */
	private static void spawn(double bx, double by, double bz, float r, float g, float b) {
		// The cap is checked per spark, so a burst near the limit may spawn only some of its
		// shards.
		if (SPARKS.size() >= MAX_SPARKS) {
			return;
		}
		Spark sp = obtain();
		sp.wx = bx + (RNG.nextDouble() - 0.5) * 2.0 * JITTER;
		sp.wy = by + (RNG.nextDouble() - 0.5) * 2.0 * JITTER;
		sp.wz = bz + (RNG.nextDouble() - 0.5) * 2.0 * JITTER;

		// Uniform outward direction on the sphere, scaled to a radial speed.
		double th = RNG.nextDouble() * Math.PI * 2.0;
		// acos(2u-1) makes cos(ph) uniform in [-1, 1], which gives a uniform direction on the
		// sphere and no clustering at the poles.
		double ph = Math.acos(2.0 * RNG.nextDouble() - 1.0);
		float spd = SPD_MIN + RNG.nextFloat() * SPD_RANGE;
		float dx = (float) (Math.sin(ph) * Math.cos(th));
		float dy = (float) Math.cos(ph);
		float dz = (float) (Math.sin(ph) * Math.sin(th));
		sp.vx = dx * spd;
		// Speed is 0.35 to 1.05 blocks/sec. The 0.2 downward bias means a horizontal launch still
		// sinks.
		sp.vy = dy * spd - DOWN_BIAS; // launch kick with a slight downward bias
		sp.vz = dz * spd;

		sp.age = 0f;
		sp.ttl = TTL_MIN + RNG.nextFloat() * TTL_RANGE;
		sp.angle = RNG.nextFloat() * (float) (Math.PI * 2.0);
		sp.spin = (SPIN_MIN + RNG.nextFloat() * SPIN_RANGE) * (RNG.nextBoolean() ? 1f : -1f);
		sp.size = SIZE_MIN + RNG.nextFloat() * SIZE_RANGE;
		sp.drag = DRAG_MIN + RNG.nextFloat() * DRAG_RANGE; // retention varies per particle
		sp.shape = RNG.nextInt(SHAPES.length);
		sp.r = r;
		sp.g = g;
		sp.b = b;
		SPARKS.add(sp);
	}

	/**
	 * Emit one spark as a flat shard: a silhouette from {@link #SHAPES} spun in
	 * the camera plane, fanned from a dark centre to a rim in the spark colour
	 * (flashed toward white just after spawn).
	 */
	private static void drawShard(VertexConsumer vc, Matrix4f m, Spark sp,
			double ox, double oy, double oz,
			float rx, float ry, float rz, float ux, float uy, float uz) {
		// The value of life is 1 at spawn and 0 at ttl. Opacity stays full until 30% of life
		// remains, then falls linearly to 0.
		float life = 1f - sp.age / sp.ttl;                 // remaining life, 1..0
		float opacity = life < 0.30f ? life / 0.30f : 1f; // full, then fade out at the end
		if (opacity <= 0.01f) {
			return;
		}

		// Full size for the first quarter of life, then a cubic shrink to nothing.
		float scale;
		if (life > 0.75f) {
			scale = 1f;
		} else {
			// Example: at life 0.375 the ratio is 0.5, so the scale is 0.125.
			scale = (float) Math.pow(life / 0.75f, 3.0);
		}
		float size = sp.size * scale;
		if (size <= 1e-4f) {
			return;
		}

		// Each channel is pulled toward pure white by the brief flash, then
		// settles on the spark colour.
		float flash = clamp(1f - sp.age / FLASH_DUR); // bright at spawn, 0 after flash
		float er = clamp(sp.r + (1f - sp.r) * flash);
		float eg = clamp(sp.g + (1f - sp.g) * flash);
		float eb = clamp(sp.b + (1f - sp.b) * flash);

		// The centre is lifted only 60% of the way toward white, so it stays darker than the rim
		// during the flash.
		float dr = DARK_R + (1f - DARK_R) * flash * 0.6f;
		float dg = DARK_G + (1f - DARK_G) * flash * 0.6f;
		float db = DARK_B + (1f - DARK_B) * flash * 0.6f;

		// Rotate the silhouette in-plane by the spark's angle.
		float ca = (float) Math.cos(sp.angle);
		float sa = (float) Math.sin(sp.angle);
		float cx = (float) (sp.wx - ox);
		float cy = (float) (sp.wy - oy);
		float cz = (float) (sp.wz - oz);

		// Fan-triangulate the silhouette from its centre.
		float[][] shape = SHAPES[sp.shape];
		int n = shape.length;
		for (int i = 0; i < n; i++) {
			float[] pa = shape[i];
			// The modulo closes the fan from the last rim point back to the first.
			float[] pb = shape[(i + 1) % n];
			float ax = (pa[0] * ca - pa[1] * sa) * size;
			float ay = (pa[0] * sa + pa[1] * ca) * size;
			float bx = (pb[0] * ca - pb[1] * sa) * size;
			float by = (pb[0] * sa + pb[1] * ca) * size;

			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, 0, 0, dr, dg, db, opacity); // center: dark
			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, ax, ay, er, eg, eb, opacity);
			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, bx, by, er, eg, eb, opacity);
			// repeat the last rim vertex to close the fan back to the center
			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, bx, by, er, eg, eb, opacity);
		}
	}

	/** Faint glow that rides each spark (center vertex radiant, rim zero). */
	private static void drawGlow(VertexConsumer vc, Matrix4f m, Spark sp,
			double ox, double oy, double oz,
			float rx, float ry, float rz, float ux, float uy, float uz) {
		float life = 1f - sp.age / sp.ttl;
		float opacity = life < 0.30f ? life / 0.30f : 1f;
		if (opacity <= 0.01f) {
			return;
		}
		// Same size envelope as the shard; the glow is larger than the shard.
		float scale = life > 0.75f ? 1f : (float) Math.pow(life / 0.75f, 3.0);
		float flash = clamp(1f - sp.age / FLASH_DUR);
		// The glow shrinks only from 2.4 to 1.5 times the shard size, so it outlasts the shard's
		// shrink to nothing.
		float rad = sp.size * (1.5f + 0.9f * scale);
		// The peak is 0.62 at spawn, settling to 0.28 × opacity once the flash is over.
		float intensity = opacity * (0.28f + 0.34f * flash);
		if (intensity <= 0.01f) {
			return;
		}
		float gr = clamp(sp.r + (1f - sp.r) * flash * 0.6f);
		float gg = clamp(sp.g + (1f - sp.g) * flash * 0.6f);
		float gb = clamp(sp.b + (1f - sp.b) * flash * 0.6f);
		float cx = (float) (sp.wx - ox);
		float cy = (float) (sp.wy - oy);
		float cz = (float) (sp.wz - oz);
		int seg = 8;
		for (int i = 0; i < seg; i++) {
			double a0 = (i / (double) seg) * Math.PI * 2.0;
			double a1 = ((i + 1) / (double) seg) * Math.PI * 2.0;
			float x0 = (float) Math.cos(a0) * rad;
			float y0 = (float) Math.sin(a0) * rad;
			float x1 = (float) Math.cos(a1) * rad;
			float y1 = (float) Math.sin(a1) * rad;

			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, 0, 0, gr, gg, gb, intensity);
			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, x0, y0, gr, gg, gb, 0f);
			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, x1, y1, gr, gg, gb, 0f);
			vert(vc, m, cx, cy, cz, rx, ry, rz, ux, uy, uz, x1, y1, gr, gg, gb, 0f);
		}
	}

	/** Emit one custom-layer vertex from in-plane offsets (ox,oy) along the right
	 *  (r*) and up (u*) camera vectors, offset from the render-space center. */
	private static void vert(VertexConsumer vc, Matrix4f m,
			float cx, float cy, float cz,
			float rx, float ry, float rz, float ux, float uy, float uz,
			float ox, float oy, float r, float g, float b, float a) {
		vc.addVertex(m,
				cx + rx * ox + ux * oy,
				cy + ry * ox + uy * oy,
				cz + rz * ox + uz * oy)
				.setColor(r, g, b, a);
	}

	/** Pooled shard allocation (see POOL): reuse a recycled spark before minting. */
	private static Spark obtain() {
		Spark s = POOL.poll();
		return s != null ? s : new Spark();
	}

	/** Return an expired shard to the free-list (bounded at 2x the live cap). */
	private static void recycle(Spark s) {
		// Sparks beyond twice the live cap are not pooled and are simply dropped.
		if (POOL.size() < MAX_SPARKS * 2) {
			POOL.add(s);
		}
	}

	private static void purgeLatches() {
		// The scan is skipped until more than 64 orbs are tracked, so typical play never iterates
		// the map.
		if (LATCHES.size() <= 64) {
			return;
		}
		long now = System.nanoTime();
		Iterator<Map.Entry<Integer, OrbLatch>> it = LATCHES.entrySet().iterator();
		while (it.hasNext()) {
			// The difference of two nanoTime values is compared rather than the raw values, as
			// System.nanoTime requires.
			if (now - it.next().getValue().lastSeen > PURGE_NANOS) {
				it.remove();
			}
		}
	}

	private static float clamp(float v) {
		return v < 0f ? 0f : (v > 1f ? 1f : v);
	}

	/** Deterministic hash of (id, salt) to a float in [0, 1). */
	private static float rand01(long id, long salt) {
		// The same (id, salt) always yields the same value, so a star's swirl is stable across
		// frames without storing state.
		long h = id * 0x9E3779B97F4A7C15L + salt;
		h ^= (h >>> 30);
		h *= 0xBF58476D1CE4E5B9L;
		h ^= (h >>> 27);
		h *= 0x94D049BB133111EBL;
		h ^= (h >>> 31);
		// The top 24 bits fit a float mantissa exactly, and scaling by 2^-24 keeps the result
		// strictly below 1.
		return (int) (h >>> 40) * (1.0f / (1 << 24));
	}
}
