package itemsadder.packet;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Chat, action bar, dialog and book operations on the server's own chat components, which are
 * passed as Object so the interface names no server class.
 */
public interface MessageBridge {
    void sendActionBar(Player player, String text);

    void sendActionBarComponent(Player player, Object messageObject);

    void clearActionBar(Player player);

    Object toComponent(String string);

    Object toColoredComponent(String string, int color);

    boolean containsText(Object component, String search);

    String getSignedText(Object signedContent);

    @Nullable
    Component toAdventure(Object nmsComponent);

    @Nullable
    Object toVanilla(Object adventureComponent);

    void openDialog(Player pl);

    void openBook(Player pl, Book bk);
}
