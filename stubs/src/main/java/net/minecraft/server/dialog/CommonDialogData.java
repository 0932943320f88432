// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.dialog;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.server.dialog.body.DialogBody;

public record CommonDialogData(IChatBaseComponent title, Optional<IChatBaseComponent> externalTitle, boolean canCloseWithEscape,
        boolean pause, DialogAction afterAction, List<DialogBody> body, List<?> inputs) {
}
