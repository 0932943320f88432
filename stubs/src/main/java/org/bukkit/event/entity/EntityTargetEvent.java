// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.event.entity;

public class EntityTargetEvent {
    public enum TargetReason {
        TARGET_ATTACKED_ENTITY
    }
}
