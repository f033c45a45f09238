// Stand-in for the Epic Fight API's Armature (not served here): a joint's bound transform is its pose transform.
package yesman.epicfight.api.model;

import java.util.List;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    private final List<Joint> joints;

    public Armature(Joint... joints) {
        this.joints = List.of(joints);
    }

    /** The joint with this id, or null when the armature has none. */
    public Joint searchJointById(int id) {
        for (Joint joint : joints) {
            if (joint.getId() == id) {
                return joint;
            }
        }
        return null;
    }

    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        return pose.getOrDefaultTransform(joint.getName());
    }

    /** Stand-in member: each joint's transform in the pose, in joint order (what a skinned mesh is drawn on). */
    public OpenMatrix4f[] getPoseMatrices(Pose pose) {
        return joints.stream().map(joint -> getBoundTransformFor(pose, joint)).toArray(OpenMatrix4f[]::new);
    }
}
