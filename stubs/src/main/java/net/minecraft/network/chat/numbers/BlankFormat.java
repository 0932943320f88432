// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat.numbers;

/** Shows no number. */
public class BlankFormat implements NumberFormat {
    public static final BlankFormat a = new BlankFormat();
}
