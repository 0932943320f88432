// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

public enum EnumItemSlot {
    a, b, c, d, e, f, g
}
