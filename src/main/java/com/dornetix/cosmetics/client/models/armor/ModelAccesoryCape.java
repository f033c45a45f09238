/*
 * Builds and animates a cape made of a chain of thin slices hanging from the body, moved by a
 * per-entity damped spring. createBodyLayer lays out cape_top under body and nine cape_segment
 * parts, each a child of the previous one and holding one 3-unit mesh slice; the constructor walks
 * the same names, so the two must agree. renderCape first calls animate, which turns velocity,
 * falling, yaw change and arm rotation into a requested pitch and steps the spring held in a
 * static map keyed by entity. applyCapeState then writes the top pitch plus a bend spread over the
 * slices, and renderCapeGeometry draws the chain from capeTop.
 */
package com.dornetix.cosmetics.client.models.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ModelAccesoryCape<T extends LivingEntity> extends ModelArmorBase<T> {

    /**
     * Public and mutable; applied to every instance after the capeTop transform, so it scales the
     * slices about the top pivot.
     */
    public static float SCALE = 1.0F;

    // ============================================================
    // Cape asset
    // ============================================================

    private static final float CAPE_BASE_X_ROT = 0.3927F;

    private static final float CAPE_WIDTH = 15.0F;
    private static final float CAPE_HEIGHT = 27.0F;

    /**
     * Pivot of cape_top relative to body. With box X −9.5 and width 15, a slice spans x = −7.5 to
     * 7.5 around the body's center line.
     */
    private static final float CAPE_PIVOT_X = 2.0F;
    private static final float CAPE_PIVOT_Y = 1.0F;
    private static final float CAPE_PIVOT_Z = 2.5F;

    private static final float CAPE_BOX_X = -9.5F;
    private static final float CAPE_BOX_Y = -0.7379F;
    private static final float CAPE_BOX_Z = -0.6357F;

    private static final int CAPE_TEXTURE_WIDTH = 128;
    private static final int CAPE_TEXTURE_HEIGHT = 64;
    /**
     * Each slice's box takes a 32-by-4 UV block (2 × (15 + 1) wide, 1 + 3 tall) starting at U 96,
     * V 36 + 3i. The last slice, i = 8, ends exactly at U 128, V 64, the texture's edge, and the
     * front faces of consecutive slices use adjacent 3-row bands.
     */
    private static final int CAPE_TEXTURE_U = 96;
    private static final int CAPE_TEXTURE_V = 36;

    private static final int CAPE_SEGMENT_HEIGHT = 3;
    /**
     * CubeDeformation grows each box by 0.025 on every side, so consecutive 3-unit slices overlap
     * by 0.05 where they meet.
     */
    private static final float CAPE_SEGMENT_INFLATION = 0.025F;
    private static final float CAPE_SEGMENT_OVERLAP = 0.015F;

    /**
     * ceil(27 / 3) = 9 slices covering the full 27-unit height; the flexMask in applyCapeState has
     * one entry per slice.
     */
    private static final int CAPE_SEGMENT_COUNT =
            Mth.ceil(CAPE_HEIGHT / (float) CAPE_SEGMENT_HEIGHT);

    /**
     * Field initializers run right after super(root), so body is available here and capeTop is set
     * before the constructor body walks the chain.
     */
    public final ModelPart capeTop = body.getChild("cape_top");
    private final ModelPart[] capeSegments = new ModelPart[CAPE_SEGMENT_COUNT];
    private final ModelPart[] capeSegmentMeshes = new ModelPart[CAPE_SEGMENT_COUNT];
    /**
     * Alias of capeTop. Its visible flag gates renderToBuffer and renderCape, and PlayerCapeLayer
     * toggles it around each draw.
     */
    public final ModelPart cape;

    // ============================================================
    // Anim
    // ============================================================

    private static final float PITCH_STIFFNESS = 15.5F;
    /**
     * Spring constants for the cape pitch: stiffness scales the acceleration toward the requested
     * pitch, and damping decays velocity as exp(−5.8 × seconds).
     */
    private static final float PITCH_DAMPING   = 5.8F;


    /**
     * Per-entity motion state kept between frames. pitch is the extra rotation on top of
     * CAPE_BASE_X_ROT, turnPower and fallPower are smoothed 0-to-1 drivers, and lastAge and
     * lastYaw are what the next frame measures its differences against.
     */
    private static final class CapeSimulation {
        private float lastAge = Float.NaN;
        private float lastYaw;
        private float pitch;
        private float pitchVelocity;

        private float turnPower;
        private float fallPower;

        private boolean swimming;
        private boolean initialized;

        /**
         * Puts the cape at rest pitch with no motion. The caller must also store lastAge;
         * otherwise the next call would see a NaN delta and reset again.
         */
        private void reset(float entityYaw) {
            this.lastYaw = entityYaw;
            this.pitch = 0.0F;
            this.pitchVelocity = 0.0F;
            this.turnPower = 0.0F;
            this.fallPower = 0.0F;
            this.initialized = true;
        }
    }

    /**
     * Shared by all model instances. Weak keys let an entity's state disappear once the entity is
     * no longer referenced elsewhere, and every access happens inside
     * synchronized(CAPE_SIMULATIONS) because WeakHashMap is not thread-safe.
     */
    private static final Map<LivingEntity, CapeSimulation> CAPE_SIMULATIONS =
            new WeakHashMap<>();

    /**
     * 0-to-1 arm weights, written by setArmPose and read by animate.
     */
    private float leftArmInfluence;
    private float rightArmInfluence;
    private float limbSwing;
    private float limbSwingAmount;

    /**
     * Looks up cape_segment_1 under capeTop, then each next segment under the previous one,
     * together with its mesh child; the baked root must contain this exact chain.
     */
    public ModelAccesoryCape(ModelPart root) {
        super(root);

        ModelPart parent = this.capeTop;

        for (int i = 0; i < CAPE_SEGMENT_COUNT; i++) {
            int segment = i + 1;

            this.capeSegments[i] = parent.getChild("cape_segment_" + segment);
            this.capeSegmentMeshes[i] =
                    this.capeSegments[i].getChild("cape_segment_mesh_" + segment);

            parent = this.capeSegments[i];
        }

        // Render from the root; the segments are chained children of capeTop.
        this.cape = this.capeTop;
    }

    /**
     * The slim flag is ignored, so both arm widths share the same cape.
     */
    public ModelAccesoryCape(ModelPart root, boolean slim) {
        this(root);
    }

    // ============================================================
    // Layer Definition
    // ============================================================

    public static LayerDefinition createBodyLayer() {

        MeshDefinition mesh = createBodyMesh();

        PartDefinition root = createBodyLayer(mesh);

        PartDefinition body =
                root.getChild("body");

        // cape_top carries no cubes. It sits at the pivot, pitched back 0.3927 rad (π/8, 22.5°),
        // and every slice inherits that angle.
        PartDefinition capeTop =
                body.addOrReplaceChild(
                        "cape_top",
                        CubeListBuilder.create(),
                        PartPose.offsetAndRotation(
                                CAPE_PIVOT_X,
                                CAPE_PIVOT_Y,
                                CAPE_PIVOT_Z,
                                CAPE_BASE_X_ROT,
                                0.0F,
                                0.0F
                        )
                );

        // The root stays at the top pivot. Every following segment is a child
        // of the previous one.
        addSegments(
                capeTop,
                CAPE_BOX_X,
                CAPE_WIDTH,
                CAPE_TEXTURE_U,
                CAPE_TEXTURE_V,
                0.0F
        );

        return LayerDefinition.create(
                mesh,
                CAPE_TEXTURE_WIDTH,
                CAPE_TEXTURE_HEIGHT
        );
    }

    /**
     * Chains CAPE_SEGMENT_COUNT parts. The first sits firstOffsetY below start and each later one
     * sits CAPE_SEGMENT_HEIGHT below its parent, so with an offset of 0 slice i begins 3i units
     * down the cape in the rotated frame. Each part holds one box slice whose texture V advances 3
     * rows per slice. Because children inherit the parent's rotation, applyCapeState can bend the
     * cape progressively.
     */
    private static void addSegments(
            PartDefinition start,
            float boxX,
            float width,
            int textureU,
            int textureV,
            float firstOffsetY) {

        PartDefinition parent = start;
        float offsetY = firstOffsetY;

        for (int i = 0; i < CAPE_SEGMENT_COUNT; i++) {

            int segment = i + 1;

            PartDefinition capeSegment =
                    parent.addOrReplaceChild(
                            "cape_segment_" + segment,
                            CubeListBuilder.create(),
                            PartPose.offset(0.0F, offsetY, 0.0F)
                    );

            capeSegment.addOrReplaceChild(
                    "cape_segment_mesh_" + segment,
                    CubeListBuilder.create()
                            .texOffs(
                                    textureU,
                                    textureV + i * CAPE_SEGMENT_HEIGHT
                            )
                            .addBox(
                                    boxX,
                                    -0.7529F,
                                    CAPE_BOX_Z,
                                    width,
                                    CAPE_SEGMENT_HEIGHT,
                                    1.0F,
                                    new CubeDeformation(
                                            CAPE_SEGMENT_INFLATION
                                    )
                            ),
                    PartPose.offset(0.0F, 0.0F, 0.0F)
            );

            parent = capeSegment;
            // After the first slice, every offset is one slice height, measured from the previous
            // slice.
            offsetY = CAPE_SEGMENT_HEIGHT;
        }
    }

    // ============================================================
    // Animation
    // ============================================================

    @Override
    public void setupAnim(
            T entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {

        // Only delegates; cape motion is driven by animate, called from renderCape.
        super.setupAnim(
                entity,
                limbSwing,
                limbSwingAmount,
                ageInTicks,
                netHeadYaw,
                headPitch
        );
    }

    /**
     * Draws with the last applied cape state and does not step the simulation; unlike renderCape,
     * it applies the body transform itself.
     */
    @Override
    public void renderToBuffer(
            PoseStack poseStack,
            VertexConsumer buffer,
            int packedLight,
            int packedOverlay,
            int packedColor) {

        if (!this.cape.visible) {
            return;
        }

        poseStack.pushPose();

        try {
            this.body.translateAndRotate(poseStack);
            this.renderCapeGeometry(
                    poseStack,
                    buffer,
                    packedLight,
                    packedOverlay,
                    packedColor
            );
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * A name-based test: true when the item's registry path, lower-cased, contains cape or capa,
     * as a path red_cape would. Null or empty stacks and items without a key give false.
     */
    public static boolean isCapeAccessory(ItemStack stack) {

        if (stack == null || stack.isEmpty()) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(
                stack.getItem()
        );

        if (id == null) {
            return false;
        }

        String path =
                id.getPath()
                        .toLowerCase(Locale.ROOT);

        return path.contains("cape")
                || path.contains("capa");
    }

    public void setArmPose(
            ModelPart leftArm,
            ModelPart rightArm) {

        this.leftArmInfluence =
                getArmInfluence(leftArm);

        this.rightArmInfluence =
                getArmInfluence(rightArm);
    }

    /**
     * Weighted sum of the absolute arm rotations, divided by 0.82 and clamped to 0..1. An arm at
     * xRot −0.5 with no yaw or roll gives 0.36 / 0.82 ≈ 0.44, while xRot 1.2 already saturates at
     * 1.
     */
    private float getArmInfluence(ModelPart arm) {

        if (arm == null) {
            return 0.0F;
        }

        float pitch =
                Math.abs(arm.xRot) * 0.72F;

        float yaw =
                Math.abs(arm.yRot) * 0.45F;

        float roll =
                Math.abs(arm.zRot) * 0.95F;

        return Mth.clamp(
                (pitch + yaw + roll) / 0.82F,
                0.0F,
                1.0F
        );
    }

    /**
     * Runs once per renderCape call. It computes movement-derived targets outside the lock, then,
     * under the lock, steps this entity's simulation and writes the result into the shared parts.
     * The arm influence is recomputed from this model's own arms, replacing whatever setArmPose
     * received earlier.
     */
    @Override
    public void animate(
            LivingEntity entity,
            float ageInTicks) {

        if (entity == null || this.cape == null) {
            return;
        }

        this.setArmPose(
                this.leftArm,
                this.rightArm
        );

        Vec3 velocity =
                entity.getDeltaMovement();

        float currentYaw =
                entity.getYRot();

        float radians =
                currentYaw * Mth.DEG_TO_RAD;

        float sinYaw =
                Mth.sin(radians);

        float cosYaw =
                Mth.cos(radians);

        // Projects the per-tick velocity onto the facing direction (−sin yaw, cos yaw) and scales
        // by 20 to get blocks per second. Walking straight ahead at 0.1 blocks per tick gives 2.0,
        // hence forwardFactor (2.0 − 0.35) / 5 = 0.33.
        float forwardVelocity =
                (float) (
                        -velocity.x * sinYaw
                                + velocity.z * cosYaw
                ) * 20.0F;

        float horizontalVelocity =
                (float) velocity.horizontalDistance()
                        * 20.0F;

        float forwardFactor =
                Mth.clamp(
                        (forwardVelocity - 0.35F) / 5.0F,
                        0.0F,
                        1.0F
                );

        // The same 2.0 blocks per second horizontally gives (2.0 − 0.18) / 1.85 ≈ 0.98.
        float movementFactor =
                Mth.clamp(
                        (horizontalVelocity - 0.18F) / 1.85F,
                        0.0F,
                        1.0F
                );

        movementFactor =
                Math.max(
                        movementFactor,
                        this.limbSwingAmount * 0.92F
                );

        float gaitFactor =
                Math.abs(
                        Mth.sin(
                                this.limbSwing * 0.6662F
                        )
                ) * this.limbSwingAmount;

        // A fall of 5 blocks saturates at (5 − 0.35) / 4.65 = 1; fallSpeedFactor below likewise
        // reaches 1 at a downward speed of 0.76 blocks per tick.
        float fallFactor =
                Mth.clamp(
                        (entity.fallDistance - 0.35F) / 4.65F,
                        0.0F,
                        1.0F
                );

        float fallSpeedFactor =
                Mth.clamp(
                        ((float) -velocity.y - 0.04F) / 0.72F,
                        0.0F,
                        1.0F
                );

        boolean swimming =
                entity.isSwimming();

        // Swimming never counts as falling, and a downward drift slower than 0.04 per tick is
        // ignored.
        boolean falling =
                !swimming
                        && !entity.onGround()
                        && velocity.y < -0.04D;

        // fallTarget is the pitch to reach while falling, from 0.42 up to 1.12; fallResponse is
        // the 0..1 level that fallPower eases toward.
        float fallTarget =
                falling
                        ? Mth.clamp(
                        0.42F
                                + fallFactor * 0.38F
                                + fallSpeedFactor * 0.32F,
                        0.0F,
                        1.12F
                )
                        : 0.0F;

        float fallResponse =
                falling
                        ? Mth.clamp(
                        0.32F
                                + fallFactor * 0.43F
                                + fallSpeedFactor * 0.35F,
                        0.0F,
                        1.0F
                )
                        : 0.0F;

        synchronized (CAPE_SIMULATIONS) {

            // Creates state lazily; a new state is uninitialized, so its first call takes the
            // reset branch.
            CapeSimulation state =
                    CAPE_SIMULATIONS.computeIfAbsent(
                            entity,
                            ignored -> new CapeSimulation()
                    );

            state.swimming =
                    swimming;

            float capeDeltaTicks =
                    ageInTicks - state.lastAge;

            // Resets instead of integrating on the first call, on a non-finite delta, on a clock
            // that went backwards, or on a gap of more than 2 ticks, such as when the cape was not
            // drawn for a while. In each case the cape snaps to rest rather than swinging from
            // stale state.
            if (
                    !state.initialized
                            || !Float.isFinite(capeDeltaTicks)
                            || capeDeltaTicks < 0.0F
                            || capeDeltaTicks > 2.0F
            ) {
                state.reset(currentYaw);
                state.lastAge = ageInTicks;
                applyCapeState(state);
                return;
            }

            // A repeat draw at the same clock reapplies the stored state without advancing it, so
            // several draws in one frame move the cape only once.
            if (capeDeltaTicks <= 0.0001F) {
                applyCapeState(state);
                return;
            }

            // Converts ticks to seconds, clamped: 0.5 ticks gives 0.025 s, and the 2-tick maximum
            // (0.1 s) is cut to 0.05 s.
            float deltaTime =
                    Mth.clamp(
                            capeDeltaTicks / 20.0F,
                            0.0005F,
                            0.05F
                    );

            // wrapDegrees takes the short way round. Yaw going from 350 to 10 gives 10 − 350 =
            // −340, wrapped to 20, then clamped to ±45. A 20° step maps to turnTarget 2.5, clamped
            // to 1, while 4° gives 0.5.
            float turnDelta =
                    Mth.clamp(
                            Mth.wrapDegrees(
                                    currentYaw - state.lastYaw
                            ),
                            -45.0F,
                            45.0F
                    );

            float turnTarget =
                    Mth.clamp(
                            Math.abs(turnDelta) / 8.0F,
                            0.0F,
                            1.0F
                    );

            // Turn power jumps up at once but decays at 3.2 per second; over a 0.05 s step it
            // keeps exp(−0.16) ≈ 0.85 of its value.
            state.turnPower =
                    Math.max(
                            turnTarget,
                            state.turnPower
                                    * (float)
                                    Math.exp(
                                            -3.2F * deltaTime
                                    )
                    );

            // Fall power eases toward fallResponse quickly when rising (rate 8.5) and slowly when
            // dropping back (rate 2.6); at 0.05 s the rising alpha is 1 − exp(−0.425) ≈ 0.35.
            float fallRate =
                    fallResponse > state.fallPower
                            ? 8.5F
                            : 2.6F;

            float fallAlpha =
                    1.0F
                            - (float)
                            Math.exp(
                                    -fallRate * deltaTime
                            );

            state.fallPower +=
                    (fallResponse - state.fallPower)
                            * fallAlpha;

            float sprintMultiplier =
                    entity.isSprinting()
                            ? 1.0F
                            : 0.0F;

            float movementCurve =
                    movementFactor
                            * (entity.isSprinting()
                            ? 0.58F
                            : 0.28F)
                            + gaitFactor
                            * (entity.isSprinting()
                            ? 0.22F
                            : 0.11F);

            float sprintCurve =
                    forwardFactor
                            * (entity.isSprinting()
                            ? 0.48F
                            : 0.22F);

            float gaitCurve =
                    gaitFactor
                            * (entity.isSprinting()
                            ? 0.15F
                            : 0.06F);

            float flightCurve =
                    Math.max(
                            sprintCurve,
                            gaitCurve
                    );

            float turnCurve =
                    state.turnPower
                            * (entity.isSprinting()
                            ? 0.28F
                            : 0.18F);

            float bestArm =
                    Math.max(
                            this.leftArmInfluence,
                            this.rightArmInfluence
                    );

            float armCurve =
                    bestArm
                            * (0.85F
                            + sprintMultiplier
                            * 0.15F);

            float armIntegration =
                    Math.min(
                            bestArm
                                    * movementFactor,
                            0.28F
                    );

            float movementTarget =
                    Math.max(
                            movementCurve,
                            flightCurve
                    );

            float modifierTarget =
                    Math.max(
                            turnCurve,
                            armCurve
                    );

            // The requested pitch is the largest of the movement, fall and turn/arm contributions.
            // An arm-and-movement term capped at 0.28 is then added, shrinking by up to a quarter
            // as fallPower nears 1. Sprinting at movementFactor 0.98 with nothing else gives about
            // 0.58 × 0.98 ≈ 0.57.
            float requestedPitch =
                    Math.max(
                            movementTarget,
                            Math.max(
                                    fallTarget,
                                    modifierTarget
                            )
                    );

            requestedPitch +=
                    armIntegration
                            * (1.0F
                            - state.fallPower
                            * 0.25F);

            // Swimming caps the pitch at 0.3491 rad (20°), otherwise at 1.40 rad; updateSpring
            // clamps the integrated pitch to this range either way.
            float maxPitch =
                    swimming
                            ? 0.3491F
                            : 1.40F;

            if (swimming) {
                requestedPitch =
                        Math.min(
                                requestedPitch,
                                maxPitch
                        );
            }

            updateSpring(
                    state,
                    deltaTime,
                    requestedPitch,
                    maxPitch
            );

            state.lastAge =
                    ageInTicks;

            state.lastYaw =
                    currentYaw;

            applyCapeState(state);
        }
    }

    /**
     * Damped spring step. Velocity gains (target − pitch) × 15.5 × dt, then decays by exp(−5.8 ×
     * dt), and the pitch moves by the new velocity × dt before clamping to 0..maximumPitch. From
     * rest toward 0.568 at dt 0.05, velocity becomes 0.440 × 0.748 ≈ 0.329 and pitch ≈ 0.016.
     */
    private void updateSpring(
            CapeSimulation state,
            float deltaTime,
            float requestedPitch,
            float maximumPitch) {

        float acceleration =
                (requestedPitch - state.pitch)
                        * PITCH_STIFFNESS;

        state.pitchVelocity +=
                acceleration * deltaTime;

        state.pitchVelocity *=
                (float) Math.exp(
                        -PITCH_DAMPING
                                * deltaTime
                );

        state.pitch +=
                state.pitchVelocity
                        * deltaTime;

        state.pitch =
                Mth.clamp(
                        state.pitch,
                        0.0F,
                        maximumPitch
                );
    }

    /**
     * Writes the shared model parts from one entity's state, so it must run just before that
     * entity's geometry is drawn. The cape root gets the base angle plus the spring pitch. The
     * slices add a bend whose strength, flexWeight, grows with pitch, turn power and fall power
     * and is capped at 0.58 (0.16 when swimming). With pitch 0.5 and nothing else, flexWeight is
     * 0.215.
     */
    private void applyCapeState(
            CapeSimulation state) {

        this.capeTop.xRot =
                CAPE_BASE_X_ROT
                        + state.pitch;

        this.capeTop.yRot =
                0.0F;

        this.capeTop.zRot =
                0.0F;

        float gaitFactor =
                Math.abs(
                        Mth.sin(
                                this.limbSwing * 0.6662F
                        )
                ) * this.limbSwingAmount;

        float flexWeight =
                Mth.clamp(
                        state.pitch * 0.43F
                                + state.turnPower
                                * 0.035F
                                + state.fallPower
                                * 0.22F
                                + gaitFactor
                                * (state.swimming
                                ? 0.025F
                                : 0.075F),
                        0.0F,
                        state.swimming
                                ? 0.16F
                                : 0.58F
                );

        // Each child segment inherits the rotation of its parent, so only the
        // difference to the previous segment's target is applied.
        final float[] flexMask = {
                0.025F,
                0.075F,
                0.150F,
                0.270F,
                0.420F,
                0.600F,
                0.770F,
                0.900F,
                1.000F
        };

        // The absolute bend of slice i is flexWeight × flexMask[i]. With flexWeight 0.4, the first
        // three slices want 0.01, 0.03 and 0.06, so they get relative xRot 0.01, 0.02 and 0.03,
        // and the tip ends 0.4 rad beyond the root.
        float inheritedPitch = 0.0F;

        for (int i = 0; i < this.capeSegments.length; i++) {

            // Slices past the mask's end would reuse its last entry and so get no relative bend.
            int maskIndex =
                    Math.min(
                            i,
                            flexMask.length - 1
                    );

            float targetPitch = flexWeight
                    * flexMask[maskIndex];

            ModelPart segment =
                    this.capeSegments[i];

            segment.xRot =
                    targetPitch
                            - inheritedPitch;

            segment.yRot = 0.0F;
            segment.zRot = 0.0F;

            // Keep segment meshes at their original height.
            this.capeSegmentMeshes[i].yScale = 1.0F;

            inheritedPitch = targetPitch;
        }
    }

    /**
     * Skips both simulation and drawing for a null entity or buffer or a hidden cape. Unlike
     * renderToBuffer, it applies no body transform: the caller positions the stack, as
     * PlayerCapeLayer does with the body part or the EpicFight torso joint.
     */
    public void renderCape(
            PoseStack stack,
            VertexConsumer buffer,
            int packedLight,
            int packedOverlay,
            int packedColor,
            LivingEntity entity,
            float ageInTicks) {

        if (
                entity == null
                        || buffer == null
                        || !this.cape.visible
        ) {
            return;
        }

        this.animate(
                entity,
                ageInTicks
        );

        stack.pushPose();

        try {
            this.renderCapeGeometry(
                    stack,
                    buffer,
                    packedLight,
                    packedOverlay,
                    packedColor
            );
        } finally {
            stack.popPose();
        }
    }

    /**
     * capeTop carries no cubes, so drawing starts at the first slice, after the top pivot
     * transform and SCALE. ModelPart.render draws children recursively, so this one call draws the
     * whole chain.
     */
    private void renderCapeGeometry(
            PoseStack stack,
            VertexConsumer buffer,
            int packedLight,
            int packedOverlay,
            int packedColor) {

        this.capeTop.translateAndRotate(stack);

        if (this.capeSegments.length == 0) {
            return;
        }

        stack.scale(
                SCALE,
                SCALE,
                SCALE
        );

        this.capeSegments[0].render(
                stack,
                buffer,
                packedLight,
                packedOverlay,
                packedColor
        );
    }
}
