// Stand-in for Mo' Bends' player renderer (not served here): an animated player is drawn by it, with Mo' Bends' own
// layers, in place of the vanilla render.
package goblinbob.mobends.standard.client.renderer.entity;

import goblinbob.mobends.core.bender.EntityBender;
import goblinbob.mobends.core.bender.EntityBenderRegistry;
import goblinbob.mobends.standard.client.renderer.entity.layers.LayerCustomBipedArmor;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Registered on the game bus when Mo' Bends is present. */
public class AnimatedPlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final Map<PlayerRenderer, AnimatedPlayerRenderer> RENDERERS = new WeakHashMap<>();

    /** Poses the vanilla renderer's player model; its armor is drawn by Mo' Bends' armor layer. */
    public AnimatedPlayerRenderer(PlayerRenderer vanilla) {
        super(vanilla.getModel());
        addLayer(new LayerCustomBipedArmor<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    /** The vanilla render of an animated player is cancelled and this renderer draws the player. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        EntityBender<?> bender = EntityBenderRegistry.instance.getForEntity(event.getEntity());
        if (bender != null && bender.isAnimated()) {
            event.setCanceled(true);
            RENDERERS.computeIfAbsent(event.getRenderer(), AnimatedPlayerRenderer::new).render((AbstractClientPlayer) event.getEntity(), 0.0F,
                    event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        }
    }
}
