// Stand-in for the Epic Fight API's Joint (not served here).
package yesman.epicfight.api.animation;

public class Joint {
    public static final Joint EMPTY = new Joint("empty");

    private final String name;
    private final int id;

    public Joint(String name) {
        this(name, -1);
    }

    public Joint(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }

    public int getId() { return id; }
}
