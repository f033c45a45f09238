// Stand-in for the Epic Fight API's ClientAnimator (not served here): hands out the current pose.
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.Pose;

public class ClientAnimator {
    private final Pose pose;

    public ClientAnimator(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose(float partialTicks) { return pose; }
}
