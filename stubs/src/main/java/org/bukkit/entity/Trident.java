// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

public interface Trident extends AbstractArrow {
}
