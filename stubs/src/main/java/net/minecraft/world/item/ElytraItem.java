// Stand-in for Minecraft 1.21.1's ElytraItem (not served here).
package net.minecraft.world.item;

public class ElytraItem extends Item {
    public ElytraItem(Properties properties) {
        super(properties);
    }
}
