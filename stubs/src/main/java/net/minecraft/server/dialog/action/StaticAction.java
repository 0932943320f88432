// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.dialog.action;

import net.minecraft.network.chat.ChatClickable;

public record StaticAction(ChatClickable value) {
}
