// Stand-in for NeoForge 21.1's RegisterColorHandlersEvent (not served here).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    /**
     * Unlike NeoForge's Item event, this one holds no BlockColors and has no getBlockColors.
     */
    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors itemColors;

        public Item(ItemColors itemColors) {
            this.itemColors = itemColors;
        }

        public ItemColors getItemColors() { return itemColors; }

        public void register(ItemColor itemColor, ItemLike... items) {
            itemColors.register(itemColor, items);
        }
    }
}
