// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.common;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.dialog.Dialog;

/** Shows the dialog to the player. */
public record ClientboundShowDialogPacket(Holder<Dialog> dialog) implements Packet<Object> {
}
