// Stand-in for Minecraft 1.21.1's AbstractClientPlayer (not served here).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin.Model skinModel = PlayerSkin.Model.WIDE;

    protected AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public ClientLevel level() { return (ClientLevel) super.level(); }

    /**
     * Steve or Alex by the set model; Minecraft uses the player-info skin or a UUID-based default.
     */
    public PlayerSkin getSkin() {
        String model = skinModel == PlayerSkin.Model.SLIM ? "slim/alex" : "wide/steve";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + model + ".png"), skinModel);
    }

    /** Stand-in setter: the skin model this player is drawn with. */
    public void setSkinModel(PlayerSkin.Model skinModel) { this.skinModel = skinModel; }
}
