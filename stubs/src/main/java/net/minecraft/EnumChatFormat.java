// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft;

/** Chat formats; r is bold. */
public enum EnumChatFormat {
    r
}
