package itemsadder.packet;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.network.chat.IChatBaseComponent;

/**
 * Conversions between text forms: one method per conversion.
 */
public final class ChatComponentConverter
{
    private ChatComponentConverter()
    {
    }

    public static Component parseMiniMessage(String miniMessage)
    {
        return MiniMessage.miniMessage().deserialize(miniMessage);
    }

    public static IChatBaseComponent toVanilla(Component component)
    {
        return new IChatBaseComponent(component);
    }

    public static BaseComponent[] toBaseComponents(Component component)
    {
        return BungeeComponentSerializer.get().serialize(component);
    }
}
