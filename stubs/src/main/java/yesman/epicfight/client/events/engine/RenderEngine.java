// Stand-in for Epic Fight's RenderEngine (not served here): a player in battle mode is drawn by Epic Fight's renderers.
package yesman.epicfight.client.events.engine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import yesman.epicfight.client.renderer.FirstPersonRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Registered on the game bus when Epic Fight is present. */
public final class RenderEngine {
    private static final PatchedLivingEntityRenderer PLAYER_RENDERER = new PatchedLivingEntityRenderer();
    private static final FirstPersonRenderer FIRST_PERSON_RENDERER = new FirstPersonRenderer();

    private RenderEngine() {}

    /** The vanilla render of a player in battle mode is cancelled and the patched renderer draws the player. */
    @SubscribeEvent
    public static void renderLivingEvent(RenderPlayerEvent.Pre event) {
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), PlayerPatch.class);
        if (patch != null && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT) {
            event.setCanceled(true);
            PLAYER_RENDERER.render(event.getEntity(), patch, event.getRenderer(), event.getMultiBufferSource(), event.getPoseStack(),
                    event.getPackedLight(), event.getPartialTick());
        }
    }

    /** In battle mode the hands are not drawn the vanilla way: the first-person renderer draws the arms once. */
    @SubscribeEvent
    public static void renderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        LocalPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, LocalPlayerPatch.class);
        if (patch != null && patch.getPlayerMode() == PlayerPatch.PlayerMode.EPICFIGHT) {
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                FIRST_PERSON_RENDERER.render(player, patch, (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player),
                        event.getMultiBufferSource(), event.getPoseStack(), event.getPackedLight(), event.getPartialTick());
            }
        }
    }
}
