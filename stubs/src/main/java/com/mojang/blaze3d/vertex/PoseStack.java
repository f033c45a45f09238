// Stand-in for Minecraft 1.21.1's PoseStack (not served here).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of model transforms: each push copies the top pose, each pop drops it. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) {
                pose.normal.scale(-1.0F);
            }
        } else if (x != 0.0F && y != 0.0F && z != 0.0F) {
            pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void mulPose(Quaternionf rotation) {
        Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        Pose pose = last();
        pose.pose.mul(matrix);
        pose.normal.mul(matrix.normal(new Matrix3f()));
    }

    public void pushPose() {
        Pose top = last();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        // Popping the last pose throws in this stub; the game's PoseStack has no such check and
        // simply removes the base pose.
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow: popPose without a matching pushPose");
        }
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    /** As in the game, "clear" only tells whether every push was popped (the base pose alone remains). */
    public boolean clear() {
        return poses.size() == 1;
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
