// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat.numbers;

/** How a score's number is shown. */
public interface NumberFormat {
}
