// Stand-in for Minecraft 1.21.1's RemotePlayer (not served here).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }
}
