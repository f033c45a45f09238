// Stand-in for NeoForge 21.1's EntityRenderersEvent (not served here).
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Posted on the mod bus so mods can register their model layers. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final EntityModelSet target;

        public RegisterLayerDefinitions(EntityModelSet target) {
            this.target = target;
        }

        public void registerLayerDefinition(ModelLayerLocation layerLocation, Supplier<LayerDefinition> supplier) {
            target.register(layerLocation, supplier.get());
        }
    }

    /** Posted on the mod bus so mods can add layers to the player renderers, one per skin model. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, PlayerRenderer> skins;

        public AddLayers(Map<PlayerSkin.Model, PlayerRenderer> skins) {
            this.skins = skins;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skins.keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) {
            return (R) skins.get(skinModel);
        }
    }
}
