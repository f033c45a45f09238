// Stand-in for the Epic Fight API's Armature (not served here): a joint's bound transform is its pose transform.
package yesman.epicfight.api.model;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        return pose.getOrDefaultTransform(joint.getName());
    }
}
