// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat;

import java.net.URI;

public interface ChatClickable {
    record OpenUrl(URI uri) implements ChatClickable {
    }
}
