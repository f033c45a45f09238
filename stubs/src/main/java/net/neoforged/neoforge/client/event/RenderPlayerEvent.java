// Stand-in for NeoForge 21.1's RenderPlayerEvent (not served here).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus around the rendering of a player. */
public abstract class RenderPlayerEvent extends Event {
    /**
     * Unlike NeoForge's event, this one extends Event rather than PlayerEvent, so it keeps its own
     * player field and is not a PlayerEvent or LivingEvent.
     */
    private final Player player;
    private final PlayerRenderer renderer;
    private final float partialTick;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;

    protected RenderPlayerEvent(Player player, PlayerRenderer renderer, float partialTick, PoseStack poseStack,
                                MultiBufferSource multiBufferSource, int packedLight) {
        this.player = player;
        this.renderer = renderer;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public Player getEntity() {
        return player;
    }

    public PlayerRenderer getRenderer() {
        return renderer;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public int getPackedLight() {
        return packedLight;
    }

    /** Before the player is drawn; cancelling skips the whole render. */
    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player player, PlayerRenderer renderer, float partialTick, PoseStack poseStack,
                   MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }

    /** After the player and its layers were drawn. */
    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PlayerRenderer renderer, float partialTick, PoseStack poseStack,
                    MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }
}
