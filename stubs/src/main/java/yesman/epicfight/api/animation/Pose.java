// Stand-in for the Epic Fight API's Pose (not served here): each joint's transform at one moment.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Pose {
    private final Map<String, OpenMatrix4f> transforms = new HashMap<>();

    public void putJointData(String joint, OpenMatrix4f transform) { transforms.put(joint, transform); }

    public OpenMatrix4f getOrDefaultTransform(String joint) {
        return transforms.getOrDefault(joint, new OpenMatrix4f());
    }
}
