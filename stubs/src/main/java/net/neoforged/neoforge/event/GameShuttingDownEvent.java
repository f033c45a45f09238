// Stand-in for NeoForge 21.1's GameShuttingDownEvent (not served here).
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted once when the game closes. */
public class GameShuttingDownEvent extends Event {
}
