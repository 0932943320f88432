// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** The server's chat component; the stand-in holds the text as an Adventure component. */
public record IChatBaseComponent(Component adventure) {
    public String getString() {
        return PlainTextComponentSerializer.plainText().serialize(adventure);
    }
}
