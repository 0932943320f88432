// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

/** Mob categories: monster, creature, ambient, axolotls, underground water creature, water creature, water ambient, misc. */
public enum EnumCreatureType {
    a, b, c, d, e, f, g, h
}
