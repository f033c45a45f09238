// Stand-in for the Epic Fight API's HumanoidArmature (not served here): the biped armature every living patch starts with.
package yesman.epicfight.api.model;

import yesman.epicfight.api.animation.Joint;

public class HumanoidArmature extends Armature {
    public final Joint torso;
    public final Joint head;

    public HumanoidArmature() {
        this(new Joint("Root", 0), new Joint("Torso", 1), new Joint("Head", 2));
    }

    private HumanoidArmature(Joint root, Joint torso, Joint head) {
        super(root, torso, head);
        this.torso = torso;
        this.head = head;
    }
}
