/*
 * Static helpers that convert between MiniMessage strings, Adventure components, the server's
 * vanilla chat components, BungeeCord component arrays and plain text, each handing off to one
 * library serializer.
 */
package itemsadder.packet;

import io.papermc.paper.adventure.PaperAdventure;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.network.chat.IChatBaseComponent;

/**
 * Conversions between text forms: one method per conversion.
 */
public final class ChatComponentConverter {
    /**
     * Private, so no instance can be made.
     */
    private ChatComponentConverter() {
    }

    public static Component parseMiniMessage(String miniMessage) {
        return MiniMessage.miniMessage().deserialize(miniMessage);
    }

    public static IChatBaseComponent toVanilla(Component component) {
        return PaperAdventure.asVanilla(component);
    }

    /**
     * Returns an array because the BungeeCord chat API holds formatted text as a sequence of
     * components.
     */
    public static BaseComponent[] toBaseComponents(Component component) {
        return BungeeComponentSerializer.get().serialize(component);
    }

    /**
     * Drops colours, styles and click or hover data, keeping only the text.
     */
    public static String toPlainText(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
