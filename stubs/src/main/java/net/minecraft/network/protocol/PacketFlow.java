// Stand-in for Minecraft 1.21.1's PacketFlow (not served here).
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;

    public boolean isClientbound() { return this == CLIENTBOUND; }
}
