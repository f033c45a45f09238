// Stand-in for the Epic Fight API's PlayerPatch (not served here): a player's patch and its mode.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    /** How the player plays: the vanilla way, or in battle mode. */
    public enum PlayerMode { VANILLA, EPICFIGHT }

    private PlayerMode playerMode = PlayerMode.VANILLA;

    public PlayerPatch(T original) {
        super(original);
    }

    public PlayerMode getPlayerMode() { return playerMode; }

    /** Stand-in setter: a run switches the player into or out of battle mode. */
    public void setPlayerMode(PlayerMode playerMode) { this.playerMode = playerMode; }
}
