// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher (not served here).
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;

/** Finds the renderer of an entity; the stand-in knows only the player renderers. */
public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
    private ItemInHandRenderer itemInHandRenderer;

    public EntityRenderDispatcher() {
    }

    /** Stand-in member: the player renderers, one per skin model (as built for EntityRenderersEvent.AddLayers). */
    public void setPlayerRenderers(Map<PlayerSkin.Model, PlayerRenderer> renderers) {
        playerRenderers.clear();
        playerRenderers.putAll(renderers);
    }

    /** The first-person hands, made on first use (after the loader applied the mixins). */
    public ItemInHandRenderer getItemInHandRenderer() {
        if (itemInHandRenderer == null) itemInHandRenderer = new ItemInHandRenderer();
        return itemInHandRenderer;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            PlayerSkin.Model model = player.getSkin().model();
            PlayerRenderer renderer = playerRenderers.get(model);
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return null;
    }
}
