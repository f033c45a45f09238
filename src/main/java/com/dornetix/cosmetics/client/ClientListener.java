/*
 * Sets up the client side of the cosmetics: at startup it registers the accessory screen, model
 * layers, render layers and dye tints; then, on each tick and render frame, it hides vanilla skin
 * parts and real armor while cosmetics are showing. Skin-part hiding stores the user's own
 * settings in ORIGINAL_MODEL_PARTS the first time it acts, and writes them back once no cosmetic
 * is visible or the game shuts down. Armor is taken off a player in RenderPlayerEvent.Pre and put
 * back from HIDDEN_ARMOR in RenderPlayerEvent.Post, so the two handlers work as a pair. Holding
 * Control with the inventory key replaces the vanilla inventory with a server request for the
 * accessory menu. A detected mod conflict replaces every opened screen with a warning.
 */
package com.dornetix.cosmetics.client;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.capabilities.ModCapabilities;
import com.dornetix.cosmetics.capabilities.register.PlayerAccessoryProvider;
import com.dornetix.cosmetics.client.layer.CosmeticArmorLayer;
import com.dornetix.cosmetics.client.layer.PlayerCapeLayer;
import com.dornetix.cosmetics.client.models.armor.ModelAccesoryCape;
import com.dornetix.cosmetics.client.models.armor.ModelArmorAccessories;
import com.dornetix.cosmetics.client.models.armor.ModelArmorBase;
import com.dornetix.cosmetics.gui.ModInventories;
import com.dornetix.cosmetics.gui.accesories.PlayerAccessoryInventory;
import com.dornetix.cosmetics.gui.register.CompatibilityWarningScreen;
import com.dornetix.cosmetics.gui.register.PlayerAccessoryScreen;
import com.dornetix.cosmetics.items.ModItems;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;
import com.dornetix.cosmetics.network.register.OpenAccessoryMenuPacket;
import com.dornetix.cosmetics.utils.EpicFightUtils;
import com.dornetix.cosmetics.utils.LoggerUtils;
import com.dornetix.cosmetics.utils.MoBendsUtils;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The outer class listens on the mod event bus for one-time registration events, while the nested
 * class, with no bus set, gets the per-frame game events.
 */
@EventBusSubscriber(modid = "armani_cosmetics",value = Dist.CLIENT ,bus = EventBusSubscriber.Bus.MOD)
public class ClientListener {

    /**
     * Set once during client setup and read by both screen-opening handlers; while true, any
     * screen that opens is replaced by the warning screen.
     */
    private static boolean minecraft_blocked = false;

    // Armor
    public static final ModelLayerLocation ARMOR_INNER =
            createLayer("armor_inner");
    public static final ModelLayerLocation ARMOR_OUTER =
            createLayer("armor_outer");
    public static final ModelLayerLocation ARMOR_POLICE =
            createLayer("armor_police");
    public static final ModelLayerLocation ARMOR_ANIME =
            createLayer("armor_anime");
    public static final ModelLayerLocation ARMOR_ACCESORIES =
            createLayer("armor_accesories");
    public static final ModelLayerLocation ACCESORY_CAPE =
            createLayer("accesory_cape");

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the check on the main client thread instead of the parallel setup
        // thread.
        event.enqueueWork(() -> {
            // Blocked only when both Epic Fight and Mo' Bends are loaded; a dev environment is
            // never blocked, even with both present.
            minecraft_blocked = EpicFightUtils.isLoaded() && MoBendsUtils.isLoaded() && !ModInformation.isDev();
            if (minecraft_blocked) {
                LoggerUtils.error("These mods are not compatible with each other.");
            }
        });
    }

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Binds the accessory menu type to its screen, so a menu opened by the server shows a
        // PlayerAccessoryScreen on this client.
        event.register(
                ModInventories.PLAYER_ACCESSORY.get(),
                (menu, inv, title) -> new PlayerAccessoryScreen(
                        menu,
                        inv,
                        title
                )
        );
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(
            EntityRenderersEvent.RegisterLayerDefinitions event) {

        // Each location declared above gets its mesh here; a location that a model looks up needs
        // its definition registered before models are baked.
        event.registerLayerDefinition(
                ARMOR_INNER,
                ModelArmorBase::createInnerLayer
        );

        event.registerLayerDefinition(
                ARMOR_OUTER,
                ModelArmorBase::createOuterLayer
        );

        event.registerLayerDefinition(
                ARMOR_POLICE,
                ModelArmorBase::createPoliceLayer
        );

        event.registerLayerDefinition(
                ARMOR_ANIME,
                ModelArmorBase::createAnimeLayer
        );

        event.registerLayerDefinition(
                ARMOR_ACCESORIES,
                ModelArmorAccessories::createBodyLayer
        );

        event.registerLayerDefinition(
                ACCESORY_CAPE,
                ModelAccesoryCape::createBodyLayer
        );
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Runs once per player skin model, so every renderer variant gets the same two layers.
        for (PlayerSkin.Model model : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(model);
            // A skin model with no renderer is skipped, and the remaining models still get their
            // layers.
            if (renderer == null) {
                continue;
            }
            // Layers render in the order they are added, so the cape is drawn before the cosmetic
            // armor.
            renderer.addLayer(new PlayerCapeLayer(renderer));
            renderer.addLayer(new CosmeticArmorLayer(renderer));
        }
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Colors are ARGB; 0xFFFFFFFF leaves the texture untinted, which is the result for every
        // tint index but 0 and for any item that is not a colorable accessory.
        ItemColor colorHandler = (stack, tintIndex) -> {
            if (tintIndex != 0) {
                return 0xFFFFFFFF;
            }
            if (stack.getItem() instanceof ItemAccesoryCosmetic accesory) {
                if (!accesory.isColorable(stack)) {
                    return 0xFFFFFFFF;
                }
                // The alpha byte is forced to full so the tint is never transparent: a stored
                // color 0x12AB34 gives 0xFF12AB34, and any bits above the low 24 are masked away
                // first.
                return 0xFF000000 | (accesory.getColor(stack) & 0x00FFFFFF);
            }
            return 0xFFFFFFFF;
        };
        // Only items in COLORABLE_ACCESORIES get the handler; the instanceof check above still
        // returns white for a listed item that is not an ItemAccesoryCosmetic.
        ModItems.COLORABLE_ACCESORIES.forEach(item ->
                event.register(colorHandler, item.get()));
    }

    @EventBusSubscriber(modid = "armani_cosmetics", value = Dist.CLIENT)
    public static class ClientForgeListener {

        /**
         * Holds, per player, the armor stacks taken off in onRenderPlayerPre until
         * onRenderPlayerPost puts them back; weak keys let a player that is no longer referenced
         * drop out.
         */
        private static final Map<Player, Map<EquipmentSlot, ItemStack>> HIDDEN_ARMOR = new WeakHashMap<>();
        /**
         * Holds the user's own skin-part settings, captured when hiding begins and written back
         * when it ends; it is empty while MODEL_PARTS_HIDDEN is false.
         */
        private static final Map<PlayerModelPart, Boolean> ORIGINAL_MODEL_PARTS = new EnumMap<>(PlayerModelPart.class);
        /**
         * True from the tick that first hides skin parts until the tick that restores them, so the
         * snapshot is taken only once per hiding period.
         */
        private static boolean MODEL_PARTS_HIDDEN = false;

        @SubscribeEvent
        public static void onRenderHud(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) {
                return;
            }
            // The overlay is drawn only in a dev environment, with the game version at (6, 6) and
            // the loader version 11 pixels below, in white with a shadow.
            if (!ModInformation.isDev()) {
                return;
            }
            GuiGraphics graphics = event.getGuiGraphics();
            int x = 6;
            int y = 6;
            graphics.drawString(mc.font, SharedConstants.getCurrentVersion().getName(), x, y, 0xFFFFFFFF, true);
            graphics.drawString(mc.font, getLoaderVersion(), x, y + 11, 0xFFFFFFFF, true);
        }

        /**
         * Reads the version of the loaded neoforge container, or returns "Unknown" when no such
         * container is found.
         */
        private static String getLoaderVersion() {
            return ModList.get()
                    .getModContainerById("neoforge")
                    .map(mod -> "NeoForge " + mod.getModInfo().getVersion())
                    .orElse("Unknown");
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            Player player = mc.player;
            // Only the local player's cosmetics decide this, because skin parts are a single
            // client option; with no player present, any hidden parts are restored.
            boolean hideModelParts = player != null && hasAnyVisibleCosmetic(player);

            if (hideModelParts) {
                // The snapshot is taken before any part is turned off; otherwise every stored
                // value would be false, and the restore would leave the skin parts off.
                if (!MODEL_PARTS_HIDDEN) {
                    ORIGINAL_MODEL_PARTS.clear();
                    for (PlayerModelPart part : PlayerModelPart.values()) {
                        ORIGINAL_MODEL_PARTS.put(part, mc.options.isModelPartEnabled(part));
                    }
                    MODEL_PARTS_HIDDEN = true;
                }
                // This runs every tick, so a part the user turns back on in the options while a
                // cosmetic is visible is switched off again on the next tick.
                boolean changed = false;
                for (PlayerModelPart part : PlayerModelPart.values()) {
                    if (mc.options.isModelPartEnabled(part)) {
                        mc.options.toggleModelPart(part, false);
                        changed = true;
                    }
                }
                // Options are saved and sent to the server only on a tick where a part actually
                // changed.
                if (changed) {
                    mc.options.save();
                    mc.options.broadcastOptions();
                }
                return;
            }
            if (!MODEL_PARTS_HIDDEN) {
                return;
            }
            boolean changed = false;
            // Only parts that differ from the snapshot are toggled back; for example, a hat layer
            // the user had off stays off, and one that was on is turned on again.
            for (Map.Entry<PlayerModelPart, Boolean> entry : ORIGINAL_MODEL_PARTS.entrySet()) {
                PlayerModelPart part = entry.getKey();
                boolean enabled = entry.getValue();
                if (mc.options.isModelPartEnabled(part) != enabled) {
                    mc.options.toggleModelPart(part, enabled);
                    changed = true;
                }
            }
            // The snapshot and the flag are cleared together, so the next visible cosmetic takes a
            // fresh snapshot.
            ORIGINAL_MODEL_PARTS.clear();
            MODEL_PARTS_HIDDEN = false;
            if (changed) {
                mc.options.save();
                mc.options.broadcastOptions();
            }
        }

        /**
         * Closing the game ends the ticks before the restore, so the user's own skin parts are
         * put back and saved here.
         */
        @SubscribeEvent
        public static void onGameShuttingDown(GameShuttingDownEvent event) {
            // Nothing is restored unless a hiding period is still in progress when the game
            // closes.
            if (!MODEL_PARTS_HIDDEN) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            ORIGINAL_MODEL_PARTS.forEach(mc.options::toggleModelPart);
            mc.options.save();
        }

        /**
         * Checks in three passes and returns true at the first hit: a cosmetic worn in a vanilla
         * armor slot, then a visible accessory armor cosmetic that targets one of those slots,
         * then any visible accessory slot holding an armor, accessory or cape cosmetic.
         */
        private static boolean hasAnyVisibleCosmetic(Player player) {
            EquipmentSlot[] armorSlots = {
                    EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS,
                    EquipmentSlot.FEET
            };

            for (EquipmentSlot slot : armorSlots) {
                if (isModelPartHidingCosmetic(player.getItemBySlot(slot))) {
                    return true;
                }
            }

            PlayerAccessoryInventory inventory = getAccessoryInventory(player);
            for (EquipmentSlot slot : armorSlots) {
                if (hasVisibleCosmetic(inventory, slot)) {
                    return true;
                }
            }

            for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
                if (inventory.isVisible(i) && isModelPartHidingCosmetic(inventory.getItem(i))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Empty stacks never count; any armor cosmetic, accessory cosmetic or cape item counts,
         * whatever slot it is in.
         */
        private static boolean isModelPartHidingCosmetic(ItemStack stack) {
            return !stack.isEmpty()
                    && (stack.getItem() instanceof ItemArmorCosmetic
                    || stack.getItem() instanceof ItemAccesoryCosmetic
                    || isCapeCosmetic(stack));
        }

        /**
         * Only the world list and world creation screens are swapped here; onScreenOpeningWarning
         * covers every other screen.
         */
        @SubscribeEvent
        public static void onScreenOpeningWorld(ScreenEvent.Opening event) {
            if (!minecraft_blocked) {
                return;
            }
            // Each check reads getNewScreen again, so once the first check has swapped in the
            // warning screen, the second sees it and does nothing.
            if (event.getNewScreen() instanceof SelectWorldScreen)
                event.setNewScreen(new CompatibilityWarningScreen());
            if (event.getNewScreen() instanceof CreateWorldScreen)
                event.setNewScreen(new CompatibilityWarningScreen());
        }

        @SubscribeEvent
        public static void onScreenOpeningWarning(ScreenEvent.Opening event) {
            if (!minecraft_blocked) {
                return;
            }
            // A warning screen that is already opening is left as it is, so only other screens get
            // replaced.
            if (event.getNewScreen() instanceof CompatibilityWarningScreen) return;
            event.setNewScreen(new CompatibilityWarningScreen());
        }

        @SubscribeEvent
        public static void onScreenOpeningInventory(ScreenEvent.Opening event) {
            if (!(event.getNewScreen() instanceof InventoryScreen)) {
                return;
            }
            // Without Control held, the vanilla inventory opens as usual; with it, the opening is
            // canceled and onKeyInput sends the accessory request instead.
            if (!Screen.hasControlDown()) {
                return;
            }
            event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            if (event.getAction() != GLFW.GLFW_PRESS) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) {
                return;
            }
            int pressed = event.getKey();
            // Compares the raw key code with the current inventory binding, so a rebound inventory
            // key is followed.
            int expected = mc.options.keyInventory.getKey().getValue();
            if (pressed != expected) {
                return;
            }
            // The same Control check that cancels the vanilla inventory, so every press that
            // cancels it asks for the accessory menu.
            if (!Screen.hasControlDown()) {
                return;
            }
            // Sends an empty request; opening the accessory menu is left to the server's handling
            // of this packet.
            PacketDistributor.sendToServer(new OpenAccessoryMenuPacket());
        }

        @SubscribeEvent
        public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
            Player player = event.getEntity();
            // When Epic Fight battle mode or Mo' Bends drives this player, armor is left on, and
            // any leftover entry is dropped so Post does not re-equip stale stacks.
            if (isCancelVanillaArmor(player)) {
                HIDDEN_ARMOR.remove(player);
                return;
            }

            PlayerAccessoryInventory inventory = getAccessoryInventory(player);
            // Built fresh each frame, so Post puts back only the stacks removed in this frame.
            Map<EquipmentSlot, ItemStack> hiddenArmor = new EnumMap<>(EquipmentSlot.class);
            EquipmentSlot[] armorSlots = {
                    EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS,
                    EquipmentSlot.FEET
            };

            // The index also selects the armor visibility flag in the accessory inventory: 0 head,
            // 1 chest, 2 legs, 3 feet.
            for (int i = 0; i < armorSlots.length; i++) {
                EquipmentSlot slot = armorSlots[i];
                ItemStack armorStack = player.getItemBySlot(slot);
                if (armorStack.isEmpty()) {
                    continue;
                }

                boolean armorVisible = inventory.isArmorVisible(i);
                boolean cosmeticVisible = hasVisibleCosmetic(inventory, slot);
                // Real armor stays on only when it is marked visible and no visible cosmetic
                // covers its slot; for example, a visible chest cosmetic removes a worn chestplate
                // even if chest armor is set visible.
                if (!cosmeticVisible && armorVisible) {
                    continue;
                }

                hiddenArmor.put(slot, armorStack);
                // The slot is emptied on the entity itself, so the armor layer draws nothing there
                // for this frame until onRenderPlayerPost restores the stack.
                player.setItemSlot(slot, ItemStack.EMPTY);
            }

            // No entry is stored when nothing was removed, so Post finds null and returns early.
            if (!hiddenArmor.isEmpty()) {
                HIDDEN_ARMOR.put(player, hiddenArmor);
            }
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
            Player player = event.getEntity();
            // Removing the entry instead of reading it means each stored stack is put back only
            // once.
            Map<EquipmentSlot, ItemStack> hiddenArmor = HIDDEN_ARMOR.remove(player);
            if (hiddenArmor == null) {
                return;
            }

            for (Map.Entry<EquipmentSlot, ItemStack> entry : hiddenArmor.entrySet()) {
                player.setItemSlot(entry.getKey(), entry.getValue());
            }
        }

        @SubscribeEvent
        public static void onItemTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (!(stack.getItem() instanceof ItemArmorCosmetic)
                    && !(stack.getItem() instanceof ItemAccesoryCosmetic)) {
                return;
            }

            // Blank lines are dropped along with the per-slot modifier headers.
            event.getToolTip().removeIf(component -> {
                if (component.getString().isEmpty()) {
                    return true;
                }
                // Non-translatable lines are kept, and among translatable ones only the four
                // armor-slot header keys match, so the attribute lines under those headers remain.
                if (!(component.getContents() instanceof TranslatableContents translatable)) {
                    return false;
                }
                String key = translatable.getKey();
                return key.equals("item.modifiers.head")
                        || key.equals("item.modifiers.chest")
                        || key.equals("item.modifiers.legs")
                        || key.equals("item.modifiers.feet");
            });
        }
    }

    /**
     * Null and empty stacks are never capes; otherwise a linear scan compares the stack's item
     * with each registered cape item by identity.
     */
    public static boolean isCapeCosmetic(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return ModItems.COSMETIC_CAPE_MODEL_ACCESORIES.stream()
                .anyMatch(item -> item.get() == stack.getItem());
    }

    /**
     * True when either compat helper claims the player; in that case onRenderPlayerPre leaves the
     * real armor equipped.
     */
    public static boolean isCancelVanillaArmor(Player player) {
        return EpicFightUtils.isEpicFightBattleMode(player) || MoBendsUtils.isMoBendsPlayer(player);
    }

    /**
     * Every layer here shares the mod namespace and the "main" layer name, so the path alone tells
     * them apart.
     */
    private static ModelLayerLocation createLayer(String name) {
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath(
                        "armani_cosmetics",
                        name
                ),
                "main"
        );
    }

    /**
     * Reads the player's accessory attachment through getData, which creates a default one on
     * first access.
     */
    private static PlayerAccessoryInventory getAccessoryInventory(Player player) {
        return player.getData(ModCapabilities.PLAYER_ACCESSORIES.get()).getInventory();
    }

    /**
     * Scans every accessory slot and returns true at the first visible, non-empty armor cosmetic
     * whose type targets the given slot; hidden slots and non-armor accessories are ignored.
     */
    private static boolean hasVisibleCosmetic(PlayerAccessoryInventory inventory, EquipmentSlot slot) {
        for (int i = 0; i < PlayerAccessoryInventory.SLOT_COUNT; i++) {
            if (!inventory.isVisible(i)) {
                continue;
            }
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || !(stack.getItem() instanceof ItemArmorCosmetic cosmetic)) {
                continue;
            }
            if (cosmetic.getType().getSlot() == slot) {
                return true;
            }
        }
        return false;
    }
}
