/*
 * Checks the chat-facing bridge: action bar packets, conversion between Adventure and vanilla
 * components, text search, signed message text, the welcome dialog and opening a book. Packets are
 * read back from the list the host player's connection records. Each assertion must therefore
 * directly follow the send it checks, with no other packet sent in between.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.minecraft.network.chat.ChatClickable;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.SignedMessageBody;
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.dialog.MultiActionDialog;

import org.junit.jupiter.api.Test;

class MessageBridgeTest
{
    static final PluginHost host = new PluginHost();
    static final MessageBridge bridge = (MessageBridge) ServiceLocator.get(MessageBridge.class);

    /**
     * Returns the newest recorded packet, and throws if nothing has been sent yet.
     */
    Object lastPacket()
    {
        var sent = host.player.getHandle().g.sent;
        return sent.get(sent.size() - 1);
    }

    IChatBaseComponent actionBar()
    {
        return ((ClientboundSetActionBarTextPacket) lastPacket()).text();
    }

    @Test
    void actionBarTextComponentAndClear()
    {
        // A plain string is sent as a component whose flattened text equals the string.
        bridge.sendActionBar(host.player, "hello");
        assertEquals("hello", actionBar().getString());

        // The result is typed as Object, so it is cast before the colour 0xFF5555 is read from its
        // style.
        IChatBaseComponent red = (IChatBaseComponent) bridge.toColoredComponent("red", 0xFF5555);
        assertEquals(0xFF5555, red.style().color());
        // The component is sent as the very same instance, not a copy.
        bridge.sendActionBarComponent(host.player, red);
        assertSame(red, actionBar());

        bridge.clearActionBar(host.player);
        // Clearing sends a single space rather than empty text.
        assertEquals(" ", actionBar().getString());
    }

    @Test
    void searchSignedTextAndConversions()
    {
        Object hello = bridge.toVanilla(Component.text("Hello ").append(Component.text("world")));
        // Search runs on the flattened text of all parts: "Hello " plus "world" gives "Hello
        // world", so "o w" matches across the two parts. A plain String is not a component and
        // never matches, even with identical text.
        assertTrue(bridge.containsText(hello, "o w"));
        assertFalse(bridge.containsText(hello, "x"));
        assertFalse(bridge.containsText("Hello", "Hello"));

        // The plain text is taken from the signed message body.
        assertEquals("signed", bridge.getSignedText(new SignedMessageBody.a("signed")));

        Component adventure = Component.text("Hi", TextColor.color(0xFF5555)).append(Component.text("!"));
        Object vanilla = bridge.toVanilla(adventure);
        assertEquals("Hi!", ((IChatBaseComponent) vanilla).getString());
        // Converting to vanilla and back gives an equal component. Each converter accepts only the
        // other kind and returns null for a component that is already in its target form.
        assertEquals(adventure, bridge.toAdventure(vanilla));
        assertNull(bridge.toAdventure(adventure));
        assertNull(bridge.toVanilla(vanilla));
    }

    @Test
    void dialogAndBookReachThePlayer() throws Exception
    {
        bridge.openDialog(host.player);
        MultiActionDialog dialog = (MultiActionDialog) ((ClientboundShowDialogPacket) lastPacket()).dialog().a();
        // The welcome dialog has a 150-space title, eight body entries and three buttons in a
        // fixed order. The third button opens a web address.
        assertEquals(" ".repeat(150), dialog.common().title().getString());
        assertEquals(8, dialog.common().body().size());
        assertEquals(List.of("Hosting Tutorial", "First Installation", "Wiki"),
                dialog.actions().stream().map(button -> button.button().label().getString()).toList());
        assertEquals(new URI("https://links.example/ia-welcome-wiki"), ((ChatClickable.OpenUrl) dialog.actions().get(2).action().get().value()).uri());

        Book book = Book.book(Component.text("Title"), Component.text("Author"), Component.text("Page"));
        bridge.openBook(host.player, book);
        // The Adventure Book reaches the player as the same instance.
        assertSame(book, host.player.openedBook);
    }
}
