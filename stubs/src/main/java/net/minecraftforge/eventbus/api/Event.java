// Stand-in for Forge (game not available here): base of every event posted on a bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
