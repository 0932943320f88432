// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.dialog;

import java.util.Optional;

import net.minecraft.server.dialog.action.StaticAction;

public record ActionButton(CommonButtonData button, Optional<StaticAction> action) {
}
