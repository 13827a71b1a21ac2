package net.bridelor.stars.client;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders experience orbs as a rotating, extruded five-pointed star in a
 * per-orb neon colour, wrapped in a soft additive corona. Close to the player
 * it adds particle swirls, a rainbow bloom and a prismatic light stream
 * flowing toward the player.
 *
 * <p>When the whole mod is disabled ({@code NeonStarsConfig.enabled == false})
 * the vanilla orb sprite is drawn instead.
 */
@Environment(EnvType.CLIENT)
public class NeonStarRenderer extends EntityRenderer<ExperienceOrb, NeonStarRenderState> {

    // ---- star geometry ------------------------------------------------------
    private static final int N = 10;
    private static final float[] COS = new float[N];
    private static final float[] SIN = new float[N];
    static {
        for (int i = 0; i < N; i++) {
            // Steps are 36° starting at -90°, so vertex 0 (an outer point, since even indices use
            // the full radius) lies on the -Y axis.
            double a = i * Math.PI / (N / 2.0) - Math.PI / 2.0;
            COS[i] = (float) Math.cos(a);
            SIN[i] = (float) Math.sin(a);
        }
    }

    private static final float STAR_BASE = 0.42F;
    private static final float STAR_TIER_GROW = 0.04F;
    private static final float INNER = 0.42F;
    private static final float THICK = 0.32F;
    private static final float GROUND_CLEAR = 0.35F;

    private static final float STAR_SCALE_MIN = 0.5F;

    // ---- visibility / collection -------------------------------------------
    // Fully shown at FADE_FAR or more from the camera, gone at FADE_NEAR.
    private static final float FADE_FAR = 3.5F;
    private static final float FADE_NEAR = 1.8F;
    private static final float SHRINK_MIN = 0.03F;
    // Drop below the player's eye used as the collection target.
    private static final float PULL_DROP = 0.9F;

    // Dark centre colour of the flat star faces.
    private static final float DARK_R = 0.011764706F, DARK_G = 0.011764706F, DARK_B = 0.05490196F;

    // ---- per-orb colour set -------------------------------------------------
    private static final int[] STAR_COLORS = {
            0x00E5FF, // cyan
            0x39FF14, // green
            0xE040FB, // magenta
            0xFFE000  // yellow
    };

    // ---- light stream ---------------------------------------------------------
    private static final float MAGNET_R    = 8F;
    private static final float STREAM_CF   = 0.58F; // commit gate opens here
    private static final float STREAM_FADE = 0.06F; // ramp-in (quick snap after gate)
    // Bloom morph starts here.
    private static final float BLOOM_CF   = 0.58F;
    private static final int   STREAM_RAYS = 7;  // independent surrounding beams
    private static final int   STREAM_SEGS = 8;  // segments per ray (smooth S-curve)

    /** Hue keys for the layered prism bands, sweeping red→orange→yellow→green→cyan→blue→violet. */
    private static final float[] PRISM_HUES = { 0F, 25F, 55F, 120F, 185F, 240F, 285F };

    // ---- pipelines ----------------------------------------------------------
    private static final RenderPipeline STAR_BODY_PIPELINE = RenderPipelines.register(
        RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withLocation("pipeline/star_orbs_body")
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .build());

    /**
     * Uses the additive blend of this layer for the corona, the bloom and the stream. Depth writes
     * are off and culling is disabled, as for the body.
     */
    private static final RenderPipeline STAR_CORONA_PIPELINE = RenderPipelines.register(
        RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withLocation("pipeline/star_orbs_corona")
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .build());

    static final RenderType STAR_BODY_LAYER = RenderType.create(
            "bridelor_star_body",
            RenderSetup.builder(STAR_BODY_PIPELINE).sortOnUpload().createRenderSetup());
    static final RenderType STAR_CORONA_LAYER = RenderType.create(
            "bridelor_star_corona",
            RenderSetup.builder(STAR_CORONA_PIPELINE).sortOnUpload().createRenderSetup());

    // ---- vanilla orb fallback: the vanilla orb sprite drawn with vanilla's
    // own entity-texture render type.
    private static final Identifier EXPERIENCE_ORB_LOCATION =
            Identifier.withDefaultNamespace("textures/entity/experience/experience_orb.png");
    private static final RenderType VANILLA_ORB_LAYER =
            RenderTypes.entityTranslucentCullItemTarget(EXPERIENCE_ORB_LOCATION);

    public NeonStarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f;
    }

    @Override
    protected boolean affectedByCulling(ExperienceOrb orb) {
        // Frustum culling is off because the star is drawn lifted above, and pulled away from, the
        // entity position. A box check on the entity could drop an orb whose star or light stream
        // is still on screen.
        return false;
    }

    @Override
    public NeonStarRenderState createRenderState() {
        return new NeonStarRenderState();
    }

    @Override
    public void extractRenderState(ExperienceOrb orb, NeonStarRenderState s, float partialTick) {
        super.extractRenderState(orb, s, partialTick);
        s.value = orb.getValue();
        s.tier = valueTier(s.value);
        s.icon = orb.getIcon();
        s.entityId = orb.getId();

        long id = orb.getId();
        // Ages are in ticks, and ticks run at 20 per second.
        float secs = s.ageInTicks / 20f;
        s.angleX = axisAngle(id, 1, 0.5f, 0.8f, secs);
        s.angleY = axisAngle(id, 2, 0.8f, 1.0f, secs);
        s.angleZ = axisAngle(id, 3, 0.6f, 0.9f, secs);
        // Scale lies in [0.5, 1.0).
        s.scale = STAR_SCALE_MIN + rand01(id, 379422L) * (1f - STAR_SCALE_MIN);
        s.colorRgb = randomStarColor(id);

        // Player eye position snapshot in world coordinates, used by submit().
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            Vec3 eye = mc.player.getEyePosition(partialTick);
            s.playerX = eye.x;
            s.playerY = eye.y;
            s.playerZ = eye.z;
            s.hasPlayer = true;
        } else {
            s.hasPlayer = false;
        }
    }

    @Override
    public void submit(NeonStarRenderState s, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        final NeonStarsConfig cfg = NeonStarsConfig.get();

        // ---- whole-mod off → vanilla orb ----
        if (!cfg.enabled) {
            submitVanillaOrb(s, pose, collector, camera);
            // Called even with the mod off, for the name tag.
            super.submit(s, pose, collector, camera);
            return;
        }

        final int rgb = cfg.resolveColor(s.colorRgb);
        // Example: 0x39FF14 unpacks to r ≈ 0.224, g = 1.0, b ≈ 0.078.
        final float r = ((rgb >> 16) & 0xFF) / 255f;
        final float g = ((rgb >> 8) & 0xFF) / 255f;
        final float b = (rgb & 0xFF) / 255f;

        // ---- visibility vs CAMERA (fades out as the camera comes close) ---
        final float fullSize = (STAR_BASE + Math.min(10, s.tier) * STAR_TIER_GROW) * s.scale;
        // Growth stops at tier 10, so tiers 10 and 11 share a size. For tier 4 at scale 1: 0.42 +
        // 4 * 0.04 = 0.58. The centre is lifted by the outer radius plus GROUND_CLEAR, so the
        // lowest point stays 0.35 above the entity position.
        final float floatUp = fullSize + GROUND_CLEAR;

        final double dcx = s.x - camera.pos.x;
        final double dcy = (s.y + floatUp) - camera.pos.y;
        final double dcz = s.z - camera.pos.z;
        final float dist = (float) Math.sqrt(dcx * dcx + dcy * dcy + dcz * dcz);
        // Visibility ramps linearly between FADE_NEAR and FADE_FAR. At 2.65 blocks it is (2.65 -
        // 1.8) / 1.7 = 0.5; below 1.8 it is 0 and above 3.5 it is 1.
        float vis = clamp((dist - FADE_NEAR) / (FADE_FAR - FADE_NEAR));
        float secs = (float) (s.ageInTicks / 20.0);

        // ---- player proximity ---------------------------------------------
        // cf: 0..1 closeness of the orb to the player's body within MAGNET_R.
        float cf = 0f;
        if (s.hasPlayer) {
            double cdx = s.x - s.playerX;
            double cdy = s.y - (s.playerY - PULL_DROP);
            double cdz = s.z - s.playerZ;
            float pd = (float) Math.sqrt(cdx * cdx + cdy * cdy + cdz * cdz);
            // Closeness is linear in distance over MAGNET_R, then raised to 0.9. At 4 blocks: 1 -
            // 4/8 = 0.5, and 0.5^0.9 ≈ 0.536. It is 0 at 8 blocks or more and 1 at the target
            // itself.
            cf      = (float) Math.pow(clamp(1f - pd / MAGNET_R), 0.9);
        }

        if (cfg.particles) {
            NeonStarParticles.triggerBurst(s.entityId, cf, rgb,
                    s.playerX, s.playerY - PULL_DROP, s.playerZ);
        }

        // This return comes before any pushPose, so no pop is owed. Particle bursts above still
        // fire, and super.submit still runs for the name tag.
        if (vis <= 0f) {
            super.submit(s, pose, collector, camera);
            return;
        }

        // ---- collapse-on-approach ----------------------------------------
        float ease = vis * vis;
        // Size falls with the square of visibility but never below 3%. At vis 0.5: ease 0.25, prox
        // = 0.03 + 0.97 * 0.25 = 0.2725.
        float prox = SHRINK_MIN + (1f - SHRINK_MIN) * ease;
        float size = fullSize * prox;

        // ---- magnetic pull toward the player as the star collapses --------
        double pullX = 0, pullY = 0, pullZ = 0;
        if (s.hasPlayer) {
            // Pull is 0 at full visibility and grows to almost the whole offset as the star
            // collapses. The y target subtracts the current float height, so the lifted star
            // centre lands on the point below the eye.
            float pull = 1f - ease;
            pullX = (s.playerX - s.x) * pull;
            // This uses the shrunken size, not fullSize, because the pose lift below also uses
            // size.
            pullY = (s.playerY - PULL_DROP - (s.y + size + GROUND_CLEAR)) * pull;
            pullZ = (s.playerZ - s.z) * pull;
        }

        // ---- ambient twinkle ---------------------------------------------
        double t = s.ageInTicks;
        // Only the positive half of the sine is kept. The twinkle lights for half of each
        // ~31.4-tick period, and glow moves between 1.0 and 1.45.
        float glim = (float) Math.max(0.0, Math.sin(t * 0.2));
        float glow = 1f + 0.45f * glim;

        final float thk = size * THICK;

        final float cX = (float) Math.cos(s.angleX), sX = (float) Math.sin(s.angleX);
        final float cY = (float) Math.cos(s.angleY), sY = (float) Math.sin(s.angleY);
        final float cZ = (float) Math.cos(s.angleZ), sZ = (float) Math.sin(s.angleZ);

        final float[][] front = new float[N][3];
        final float[][] back = new float[N][3];

        // Star outline (alternating outer/inner radius), extruded to two faces
        // and rotated about Z, then Y, then X.
        for (int i = 0; i < N; i++) {
            float rr = (i % 2 == 0) ? size : size * INNER;
            float bx = COS[i] * rr;
            float by = SIN[i] * rr;

            for (int fi = 0; fi < 2; fi++) {
                float pz = (fi == 0) ? -thk : thk;
                float xa = bx * cZ - by * sZ;
                float ya = bx * sZ + by * cZ;
                float za = pz;
                float xb = xa * cY + za * sY;
                float yb = ya;
                float zb = -xa * sY + za * cY;
                float xc = xb;
                float yc = yb * cX - zb * sX;
                float zc = yb * sX + zb * cX;
                float[] f = (fi == 0) ? front[i] : back[i];
                f[0] = xc;
                f[1] = yc;
                f[2] = zc;
            }
        }

        // This averages the ten outline points of each face. That is the rotated face centre, used
        // as the hub of the face fan.
        float fcx = 0, fcy = 0, fcz = 0, bcx = 0, bcy = 0, bcz = 0;
        for (int i = 0; i < N; i++) {
            fcx += front[i][0];
            fcy += front[i][1];
            fcz += front[i][2];
            bcx += back[i][0];
            bcy += back[i][1];
            bcz += back[i][2];
        }
        final float fCx = fcx / N;
        final float fCy = fcy / N;
        final float fCz = fcz / N;
        final float bCx = bcx / N;
        final float bCy = bcy / N;
        final float bCz = bcz / N;

        float sz2 = size * 2f;
        // Face centroids sit at depth ±thk = ±0.32 * size, so the clamp input stays in 0.34..0.66
        // and the rim factor in 0.835..0.915 before glow. The face with the lower z is the
        // brighter one.
        float fRim = (0.75f + 0.25f * clamp(0.5f - fCz / sz2)) * glow;
        float bRim = (0.75f + 0.25f * clamp(0.5f - bCz / sz2)) * glow;

        // ---- body geometry -----------------------------------------------
        pose.pushPose();
        // The lift and the pull share this pushed pose, so the corona, particles and bloom
        // submitted before the final pop follow the moved star.
        pose.translate(0.0, size + GROUND_CLEAR, 0.0);
        pose.translate(pullX, pullY, pullZ);

        collector.submitCustomGeometry(pose, STAR_BODY_LAYER, (p, vc) -> {
            Matrix4f m = p.pose();

            for (int i = 0; i < N; i++) {
                int j = (i + 1) % N;
                float avgZ = (front[i][2] + front[j][2] + back[i][2] + back[j][2]) * 0.25f;
                // Each side wall is shaded by the average depth of its four corners, giving
                // 0.30..0.85 before glow.
                float sb = (0.30f + 0.55f * clamp(0.5f - avgZ / sz2)) * glow;
                quad(vc, m, front[i], front[j], back[j], back[i],
                        r * sb, g * sb, b * sb, vis);
            }

            faceFan(vc, m, front, fCx, fCy, fCz,
                    DARK_R, DARK_G, DARK_B, r * fRim, g * fRim, b * fRim, vis);
            faceFan(vc, m, back, bCx, bCy, bCz,
                    DARK_R, DARK_G, DARK_B, r * bRim, g * bRim, b * bRim, vis);
        });

        // ---- flat uniform corona (billboarded to camera) -----------------
        pose.pushPose();
        pose.mulPose(camera.orientation);
        final float coronaR = size * 1.8f;
        collector.submitCustomGeometry(pose, STAR_CORONA_LAYER, (p, vc) -> fan(vc, p.pose(),
                coronaR, r, g, b,
                0.16f * glow * vis,
                0f));
        pose.popPose();

        // ---- particles (inside the star's own push/pop) ---------------
        // Driven by player proximity (cf) and camera-distance visibility (vis).
        if (cfg.particles) {
            NeonStarParticles.swirl(pose, collector, camera, s.entityId,
                    size, cf, vis, secs, rgb);
        }

        // ---- rainbow bloom + light stream toward the player -------------
        if (cfg.lightstream && cf > STREAM_CF && s.hasPlayer) {
            // ---- bloom: orbiting rainbow discs around the star --------------
            {
                // BLOOM_CF equals STREAM_CF, so the bloom starts at zero when the gate opens. At
                // cf 0.79, morphT = 0.21 / 0.42 = 0.5.
                float morphT = clamp((cf - BLOOM_CF) / (1f - BLOOM_CF));

                // Hues advance 28° per second, one full cycle in about 12.9 s.
                float hueShift = secs * 28f % 360f;

                pose.pushPose();
                pose.mulPose(camera.orientation);
                collector.submitCustomGeometry(pose, STAR_CORONA_LAYER, (p, vc) -> {
                    Matrix4f m = p.pose();
                    float bloomR = size * (0.9f + morphT * 0.6f) * 0.62f;
                    // 3 discs orbiting the star centre.
                    for (int ii = 0; ii < 3; ii++) {
                        // Bands 0, 2 and 4 are hues 0°, 55° and 185° before the shift.
                        int i = ii * 2; // pick bands 0,2,4 → spread across the full hue range
                        float hue = PRISM_HUES[i] + hueShift
                                + (float) Math.sin(secs * 1.4 + i) * 12f;
                        // The three discs sit 120° apart and circle together at 1.6 rad/s; their
                        // orbit radius grows from 0 with morphT.
                        float ang = ii / 3f * 6.2831855f + secs * 1.6f;
                        float orbit = size * 0.20f * morphT;
                        float ox = (float) Math.cos(ang) * orbit;
                        float oy = (float) Math.sin(ang) * orbit;
                        float[] c = hslToRgb(hue, 1f, 0.62f);
                        disc(vc, m, ox, oy, bloomR, c[0], c[1], c[2], morphT * 0.72f * vis);
                    }
                });
                pose.popPose();
            }

            // ---- light-stream rays from the star to the player ---------------
            double originX = s.x + pullX;
            double originY = s.y + size + GROUND_CLEAR + pullY;
            double originZ = s.z + pullZ;
            // star → player body
            float lpx = (float) (s.playerX - originX);
            float lpy = (float) (s.playerY - PULL_DROP - originY);
            float lpz = (float) (s.playerZ - originZ);
            // star → camera
            float vcx = (float) (camera.pos.x - originX);
            float vcy = (float) (camera.pos.y - originY);
            float vcz = (float) (camera.pos.z - originZ);

            drawStream(collector, pose, lpx, lpy, lpz,
                    vcx, vcy, vcz,
                    cf, vis, secs, size);
        }
        pose.popPose();

        super.submit(s, pose, collector, camera); // name tag
    }

    // ======================================================================
    //  Vanilla orb fallback — NOT our star
    // ======================================================================

    /**
     * Emits the vanilla experience orb: the sprite cropped from
     * {@code experience_orb.png}, drawn as a camera-facing quad with vanilla's
     * pulsing tint, position and scale.
     */
    private static void submitVanillaOrb(NeonStarRenderState s, PoseStack pose,
                                         SubmitNodeCollector collector, CameraRenderState camera) {
        final int icon = s.icon;
        // The texture is a 64×64 atlas of 16×16 sprites, 4 per row.
        float u0 = (icon % 4 * 16 + 0) / 64f;
        float u1 = (icon % 4 * 16 + 16) / 64f;
        float v0 = (icon / 4 * 16 + 0) / 64f;
        float v1 = (icon / 4 * 16 + 16) / 64f;

        // Colour pulse: red and blue channels oscillate with the orb's age.
        float rr = s.ageInTicks / 2f;
        // Red swings over 0..255. Blue is scaled by 0.1, so it stays within 0..51 and runs 240°
        // out of phase with red.
        int rc = (int) ((Mth.sin(rr + 0) + 1f) * 0.5f * 255f);
        int bc = (int) ((Mth.sin(rr + 4f / 3f * Mth.PI) + 1f) * 0.1f * 255f);
        int light = s.lightCoords;

        pose.pushPose();
        pose.translate(0f, 0.1f, 0f);            // same float height as vanilla
        pose.mulPose(camera.orientation);        // billboard: always faces camera
        pose.scale(0.3f, 0.3f, 0.3f);           // same scale as vanilla

        collector.submitCustomGeometry(pose, VANILLA_ORB_LAYER, (p, vc) -> {
            // The sprite spans y -0.25..0.75 in scaled units, so it sits mostly above the anchor
            // point.
            vanillaVertex(vc, p, -0.5f, -0.25f, rc, bc, u0, v1, light);
            vanillaVertex(vc, p, 0.5f, -0.25f, rc, bc, u1, v1, light);
            vanillaVertex(vc, p, 0.5f, 0.75f, rc, bc, u1, v0, light);
            vanillaVertex(vc, p, -0.5f, 0.75f, rc, bc, u0, v0, light);
        });
        pose.popPose();
    }

    /**
     * One vanilla-orb quad corner: pulsing red/blue with full green at half
     * alpha, the packed {@code light} and no overlay.
     */
    private static void vanillaVertex(VertexConsumer vc, PoseStack.Pose pose,
                                      float x, float y,
                                      int rcol, int bcol, float u, float v, int light) {
        // Green is always full and alpha is fixed at 0x80; the normal points up.
        vc.addVertex(pose, x, y, 0.0f).setColor(rcol, 0xFF, bcol, 0x80)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }

    // ---- primitives ----------------------------------------------------------

    /** One triangle with an alpha on each corner, emitted as a degenerate quad. */
    private static void tri(VertexConsumer vc, Matrix4f m,
            float x0, float y0, float x1, float y1, float x2, float y2,
            float r, float g, float b, float a0, float a1, float a2) {
        vc.addVertex(m, x0, y0, 0f).setColor(r, g, b, a0);
        vc.addVertex(m, x1, y1, 0f).setColor(r, g, b, a1);
        vc.addVertex(m, x2, y2, 0f).setColor(r, g, b, a2);
        // The pipelines use QUADS topology, so repeating the last corner makes a zero-area fourth
        // vertex and the quad renders as this one triangle.
        vc.addVertex(m, x2, y2, 0f).setColor(r, g, b, a2); // close the quad (degenerate 4th)
    }

    /**
     * Fan disc — center alpha {@code aCenter}, rim alpha {@code aRim} — used for
     * the always-on uniform corona.
     */
    private static void fan(VertexConsumer vc, Matrix4f m, float radius,
            float r, float g, float b, float aCenter, float aRim) {
        // Sixteen wedges of 22.5° each.
        final int seg = 16;
        for (int i = 0; i < seg; i++) {
            float a0 = (float) (i / (double) seg * Math.PI * 2);
            float a1 = (float) ((i + 1) / (double) seg * Math.PI * 2);
            tri(vc, m, 0f, 0f,
                    (float) Math.cos(a0) * radius, (float) Math.sin(a0) * radius,
                    (float) Math.cos(a1) * radius, (float) Math.sin(a1) * radius,
                    r, g, b, aCenter, aRim, aRim);
        }
    }

    /**
     * An additive RADIAL disc (brightest at its center, fading to nothing at the
     * rim) translated to a local XY offset — the building block of the
     * rainbow bloom.
     */
    private static void disc(VertexConsumer vc, Matrix4f m,
            float ox, float oy, float radius,
            float r, float g, float b, float aCenter) {
        // Near-transparent discs are skipped. At morphT 0 the bloom emits no vertices.
        if (aCenter <= 0.002f) return;
        final int seg = 16;
        for (int i = 0; i < seg; i++) {
            float a0 = (float) (i / (double) seg * Math.PI * 2);
            float a1 = (float) ((i + 1) / (double) seg * Math.PI * 2);
            float x0 = ox + (float) Math.cos(a0) * radius, y0 = oy + (float) Math.sin(a0) * radius;
            float x1 = ox + (float) Math.cos(a1) * radius, y1 = oy + (float) Math.sin(a1) * radius;
            // center fades to transparent at the rim — a soft additive light dot.
            vc.addVertex(m, ox, oy, 0f).setColor(r, g, b, aCenter);
            vc.addVertex(m, x0, y0, 0f).setColor(r, g, b, 0f);
            vc.addVertex(m, x1, y1, 0f).setColor(r, g, b, 0f);
            // Repeats x1, y1 to fill the fourth corner of the quad, making this wedge a triangle.
            vc.addVertex(m, x1, y1, 0f).setColor(r, g, b, 0f);
        }
    }

    /** HSL→RGB for the rainbow stream/bloom (h in degrees, s,l in 0..1). */
    private static float[] hslToRgb(float h, float s, float l) {
        // The hue is wrapped into [0, 1) even when shifted hues are negative or past 360°; -30°
        // maps to 330°, or 0.9167.
        h = (h % 360f + 360f) % 360f / 360f;
        // With s = 1 and l = 0.62 as used here: c = 0.76 and m = 0.24, so hue 0° gives (1.0, 0.24,
        // 0.24).
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        float x = c * (1f - Math.abs((h * 6f) % 2f - 1f));
        float m = l - c / 2f;
        float r, g, b;
        // The % 6 sends h * 6 rounding to 6 back into the first sextant.
        switch ((int) (h * 6f) % 6) {
            case 0 -> { r = c; g = x; b = 0; }
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            default -> { r = c; g = 0; b = x; }
        }
        return new float[] { r + m, g + m, b + m };
    }

    /**
     * One flat ribbon running {@code blen} along direction {@code n}, offset
     * sideways along {@code s} by a spread that shrinks toward the end plus a
     * sine wave decaying toward the end; its width tapers to half. Drawn as
     * quads in a single colour and alpha.
     */
    private static void ribbon(VertexConsumer vc, Matrix4f m,
            float nx, float ny, float nz, float blen,
            float sx, float sy, float sz, float halfW,
            float sprd0, float wAmp, float wFreq, float wPhase,
            float r, float g, float b, float a, int segs) {
        if (a <= 0.002f) return;
        float pax = 0, pay = 0, paz = 0, pbx = 0, pby = 0, pbz = 0;
        // segs + 1 cross-sections give segs strip quads; the first pass only records the edge
        // points.
        for (int j = 0; j <= segs; j++) {
            float tt = j / (float) segs;
            // At the star end the offset is sprd0 plus the full wave. At the player end it is 0.04
            // * sprd0 and the wave term is 0, so all rays nearly meet at the target.
            float off = sprd0 * (1f - tt * 0.96f)
                    + (float) (Math.sin(tt * 6.2831853 * wFreq - wPhase) * wAmp * Math.pow(1f - tt, 1.5));
            // Width tapers linearly to half at the far end.
            float hw = halfW * (1f - tt * 0.5f);
            float cx = nx * blen * tt + sx * off, cy = ny * blen * tt + sy * off, cz = nz * blen * tt + sz * off;
            float ax = cx - sx * hw, ay = cy - sy * hw, az = cz - sz * hw;
            float bx = cx + sx * hw, by = cy + sy * hw, bz = cz + sz * hw;
            if (j > 0) { // one strip quad joining the previous and current segment edges
                vc.addVertex(m, pax, pay, paz).setColor(r, g, b, a);
                vc.addVertex(m, pbx, pby, pbz).setColor(r, g, b, a);
                vc.addVertex(m, bx, by, bz).setColor(r, g, b, a);
                vc.addVertex(m, ax, ay, az).setColor(r, g, b, a);
            }
            pax = ax; pay = ay; paz = az; pbx = bx; pby = by; pbz = bz;
        }
    }

    /**
     * The light stream: prismatic ribbons, each flowing along its own
     * S-curve from the star to the player, plus a white core once the player
     * is close enough.
     *
     * @param lpx       star→player vector, x
     * @param lpy       star→player vector, y
     * @param lpz       star→player vector, z
     * @param vcx       star→camera vector, x
     * @param vcy       star→camera vector, y
     * @param vcz       star→camera vector, z
     * @param cf        proximity 0..1
     * @param vis       distance visibility 0..1
     * @param secs      seconds for stream animation
     * @param starSize  star size (drives ribbon width and spread)
     */
    private static void drawStream(SubmitNodeCollector collector, PoseStack pose,
            float lpx, float lpy, float lpz,
            float vcx, float vcy, float vcz,
            float cf, float vis, float secs, float starSize) {
        float blen = (float) Math.sqrt(lpx * lpx + lpy * lpy + lpz * lpz);
        // Nothing is drawn when the star is within 0.3 of the target. This also keeps the division
        // by blen below away from zero.
        if (blen < 0.3f) return;
        // ---- star→player axis (n) -------------------------------------------
        float nx = lpx / blen, ny = lpy / blen, nz = lpz / blen;
        // ---- side axis: perpendicular to the beam and the view direction, so
        // the ribbons face the camera; falls back to a horizontal axis, then +X.
        float sxx = ny * vcz - nz * vcy;
        float syy = nz * vcx - nx * vcz;
        float szz = nx * vcy - ny * vcx;
        float slen = (float) Math.sqrt(sxx * sxx + syy * syy + szz * szz);
        if (slen < 0.0001f) {
            sxx = -nz;
            syy = 0f;
            szz = nx;
            slen = (float) Math.sqrt(sxx * sxx + szz * szz);
        }
        if (slen < 0.0001f) {
            sxx = 1f;
            syy = 0f;
            szz = 0f;
            slen = 1f;
        }
        float sx = sxx / slen, sy = syy / slen, sz = szz / slen;

        // The stream appears only above STREAM_CF and reaches full strength 0.06 later. At cf 0.61
        // fadeIn is 0.5; from 0.64 it is 1.
        float fadeIn = clamp((cf - STREAM_CF) / STREAM_FADE);
        // At cf 0.58 the spread is 0.9 * (1 - 0.4524) ≈ 0.49 * size, narrowing to 0.198 * size at
        // cf 1.
        float spread = starSize * 0.90f * (1f - cf * 0.78f);   // wide at the star, converging with proximity
        float wAmp   = starSize * 0.50f * (1f - cf * 0.55f);
        float halfW  = starSize * (0.05f + cf * 0.06f);

        float approachAng = (float) Math.atan2(-lpy, -lpx); // direction the beams travel → flow rides it
        collector.submitCustomGeometry(pose, STAR_CORONA_LAYER, (p, vc) -> {
            Matrix4f m = p.pose();
            float hueT = secs * 28f % 360f;
            for (int i = 0; i < STREAM_RAYS; i++) {
                float hue = PRISM_HUES[i] + hueT + (float) Math.sin(secs * 1.4 + i) * 12f;
                float[] c = hslToRgb(hue, 1f, 0.62f);
                // frac runs -0.5..0.5 across the seven rays, so ray 3 is the centre line and the
                // outer rays start at ±spread.
                float frac = (i / (float) (STREAM_RAYS - 1)) - 0.5f;
                float sprd0 = frac * spread * 2f;                // full spread at the star
                float phase = (i / (float) STREAM_RAYS) * 6.2831855f;
                float shim = 0.68f + 0.32f * (float) Math.sin(secs * 8.0 - phase); // per-ray flicker
                float wPhase = approachAng * 0.7f + phase * 0.55f + secs * 5.5f;
                ribbon(vc, m, nx, ny, nz, blen, sx, sy, sz, halfW, sprd0, wAmp, 1.7f, wPhase,
                        c[0], c[1], c[2], cf * fadeIn * shim * 0.35f * vis, STREAM_SEGS);
            }
            // White core along the centre line once close enough.
            if (cf > 0.38f) {
                // The core's alpha rises from 0 at cf 0.38; with cf, fadeIn and vis all at 1 it
                // reaches 0.30.
                float coreA = (cf - 0.38f) / 0.62f * cf * fadeIn * 0.30f * vis;
                float wPhaseW = approachAng * 0.7f + secs * 5.5f;
                ribbon(vc, m, nx, ny, nz, blen, sx, sy, sz, halfW * 0.5f, 0f, wAmp * 0.22f, 1.7f, wPhaseW,
                        1f, 1f, 1f, coreA, STREAM_SEGS);
            }
        });
    }

    /** Solid quad from four corners. */
    private static void quad(VertexConsumer vc, Matrix4f m,
            float[] p0, float[] p1, float[] p2, float[] p3,
            float r, float g, float b, float a) {
        // Glow can push channels above 1, so colours are clamped here. Alpha is passed as given.
        r = clamp(r); g = clamp(g); b = clamp(b);
        vc.addVertex(m, p0[0], p0[1], p0[2]).setColor(r, g, b, a);
        vc.addVertex(m, p1[0], p1[1], p1[2]).setColor(r, g, b, a);
        vc.addVertex(m, p2[0], p2[1], p2[2]).setColor(r, g, b, a);
        vc.addVertex(m, p3[0], p3[1], p3[2]).setColor(r, g, b, a);
    }

    /**
     * Fan from the face's centroid out to its ten perimeter vertices: the
     * centre gets the dark colour {@code dr, dg, db}, the rim the edge colour
     * {@code er, eg, eb}, so the face shades from dark centre to bright edge.
     */
    private static void faceFan(VertexConsumer vc, Matrix4f m, float[][] pts,
            float cx, float cy, float cz,
            float dr, float dg, float db, float er, float eg, float eb, float a) {
        // Only the edge colour is clamped; the dark centre colour is always below 1.
        er = clamp(er); eg = clamp(eg); eb = clamp(eb);

        for (int i = 0; i < N; i++) {
            // j wraps to 0 so the last wedge closes the outline.
            int j = (i + 1) % N;
            float[] p = pts[i], c = pts[j];
            vc.addVertex(m, cx, cy, cz).setColor(dr, dg, db, a);
            vc.addVertex(m, p[0], p[1], p[2]).setColor(er, eg, eb, a);
            vc.addVertex(m, c[0], c[1], c[2]).setColor(er, eg, eb, a);
            vc.addVertex(m, c[0], c[1], c[2]).setColor(er, eg, eb, a);
        }
    }

    // ---- math / deterministic hashing ---------------------------------------

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /** Deterministic hash of (id, salt) to a float in [0, 1). */
    private static float rand01(long id, long salt) {
        // Multiply-xorshift mixing spreads neighbouring ids and salts into unrelated values. The
        // same (id, salt) always yields the same number, so an orb keeps its colour, size and spin
        // every frame.
        long h = id * 0x9E3779B97F4A7C15L + salt;
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 24 bits of the mix (0..16777215) times 2^-24 give a float in [0, 1); the largest
        // result is 0.99999994, so 1.0 is never returned.
        return (int) (h >>> 40) * (1.0f / (1 << 24));
    }

    private static float axisAngle(long id, int axis, float base, float span, float secs) {
        // Salts axis * 131 + 1..3 give each axis separate draws for rate, direction and phase. For
        // axis 1 the rate lies in 0.5..1.3 rad/s.
        float rate = base + rand01(id, axis * 131L + 1) * span;
        float dir = (rand01(id, axis * 131L + 2) < 0.5f) ? -1f : 1f;
        float phase = rand01(id, axis * 131L + 3) * (float) (Math.PI * 2);
        return phase + dir * rate * secs;
    }

    /** Maps an orb value to a size tier (1..11). */
    private static int valueTier(int v) {
        // Values below 3, including zero or negative values, fall to tier 1.
        if (v >= 2477) return 11;
        if (v >= 1237) return 10;
        if (v >= 617)  return 9;
        if (v >= 307)  return 8;
        if (v >= 149)  return 7;
        if (v >= 73)  return 6;
        if (v >= 37)  return 5;
        if (v >= 17)  return 4;
        if (v >= 7)  return 3;
        if (v >= 3)  return 2;
        return 1;
    }

    /** Deterministic pick from the 4-colour set by entity id. */
    private static int randomStarColor(long id) {
        int i = (int)(rand01(id, 786695L) * STAR_COLORS.length);
        // This keeps the index within bounds even if the product rounds up to the array length.
        if (i >= STAR_COLORS.length) i = STAR_COLORS.length - 1;
        return STAR_COLORS[i];
    }
}
