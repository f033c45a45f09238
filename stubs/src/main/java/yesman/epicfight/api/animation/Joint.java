// Stand-in for the Epic Fight API's Joint (not served here).
package yesman.epicfight.api.animation;

public class Joint {
    public static final Joint EMPTY = new Joint("empty");

    private final String name;

    public Joint(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
