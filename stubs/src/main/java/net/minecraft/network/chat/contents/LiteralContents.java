// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public class LiteralContents {
    /** Plain text contents. */
    public record a(String text) implements ComponentContents {
    }
}
