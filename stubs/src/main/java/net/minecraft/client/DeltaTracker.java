// Stand-in for Minecraft 1.21.1's DeltaTracker (not served here).
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }

}
