/*
 * Sends action bar text, converts between plain strings, server chat components and Adventure
 * components, opens written books, and shows a fixed dialog with an item, several text lines and
 * three link buttons. Each action bar method wraps a component in a
 * ClientboundSetActionBarTextPacket and passes it through the CraftPlayer handle, and
 * sendActionBar takes its component from toComponent. openDialog assembles the whole dialog anew
 * on every call and hands it to the player handle wrapped by Holder.a. openBook prefers the Bukkit
 * book API and otherwise builds WrittenBookContent on a server item stack. The only shared state
 * is the BLANK constant.
 */
package itemsadder.packet;

import io.papermc.paper.adventure.PaperAdventure;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.minecraft.EnumChatFormat;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ChatClickable;
import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.IChatMutableComponent;
import net.minecraft.network.chat.SignedMessageBody;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.dialog.ActionButton;
import net.minecraft.server.dialog.CommonButtonData;
import net.minecraft.server.dialog.CommonDialogData;
import net.minecraft.server.dialog.DialogAction;
import net.minecraft.server.dialog.MultiActionDialog;
import net.minecraft.server.dialog.action.StaticAction;
import net.minecraft.server.dialog.body.ItemBody;
import net.minecraft.server.dialog.body.PlainMessage;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Chat, action bar, dialog and book helpers built on the v1_21_R5 server internals.
 */
public class BukkitChatBridge1215 implements MessageBridge {

    /**
     * Created once at class load and shared by every clearActionBar call, so the bar is
     * overwritten with a single space rather than a new component each time.
     */
    private static final IChatBaseComponent BLANK = CraftChatMessage.fromStringOrNull(" ");

    @Override
    public void sendActionBar(Player player, String text) {
        ((CraftPlayer) player).getHandle().g.b(new ClientboundSetActionBarTextPacket((IChatBaseComponent) toComponent(text)));
    }

    /**
     * The argument is cast without a check, so only an IChatBaseComponent works; an Adventure
     * Component throws ClassCastException and should go through toVanilla first.
     */
    @Override
    public void sendActionBarComponent(Player player, Object messageObject) {
        ((CraftPlayer) player).getHandle().g.b(new ClientboundSetActionBarTextPacket((IChatBaseComponent) messageObject));
    }

    @Override
    public void clearActionBar(Player player) {
        ((CraftPlayer) player).getHandle().g.b(new ClientboundSetActionBarTextPacket(BLANK));
    }

    @Override
    public Object toComponent(String string) {
        // sendActionBar casts this result to IChatBaseComponent, so it must stay a server chat
        // component.
        return IChatMutableComponent.a(new LiteralContents.a(string));
    }

    @Override
    public Object toColoredComponent(String string, int color) {
        // Starts from the same construction as toComponent, with the color int passed into the
        // chained style calls.
        return IChatMutableComponent.a(new LiteralContents.a(string)).c(ChatModifier.a.a(color));
    }

    @Override
    public boolean containsText(Object component, String search) {
        // Null or a non-component gives false through the failed pattern match; otherwise the
        // flattened getString() text is searched, so "Hello world" with "world" is true and an
        // empty search is true for any component.
        if (component instanceof IChatBaseComponent basecomponent) {
            return basecomponent.getString().contains(search);
        } else {
            return false;
        }
    }

    @Override
    public String getSignedText(Object signedContent) {
        // Any object other than a SignedMessageBody.a throws ClassCastException, and null passes
        // the cast but throws NullPointerException at the call.
        return ((SignedMessageBody.a) signedContent).a();
    }


    @Override
    @Nullable
    public Component toAdventure(Object nmsComponent) {
        // Returns null instead of throwing for null or any non-component input, so callers must
        // check the result.
        return  nmsComponent instanceof IChatBaseComponent nms ? PaperAdventure.asAdventure(nms) : null;
    }

    @Override
    @Nullable
    public Object toVanilla(Object adventureComponent) {
        // Counterpart of toAdventure; its result is the kind of object sendActionBarComponent
        // accepts, and any other input, including null, gives null.
        return adventureComponent instanceof Component adventure ? PaperAdventure.asVanilla(adventure) : null;
    }



    @Override
    public void openDialog(Player pl) {
        MultiActionDialog dialog;
        try {
            // The title is 150 spaces, so the dialog shows no visible heading text.
            IChatMutableComponent title = IChatBaseComponent.b(" ".repeat(150));

            // One instance is listed three times in the body, giving three blank rows between the
            // closing text and the Escape hint.
            PlainMessage emptyLine = new PlainMessage(IChatBaseComponent.i(), 200);

            // CommonDialogData gets the blank title, no external title, true so Escape closes it
            // (matching the last body line), false for pausing, DialogAction.b, the body rows and
            // an empty inputs list. The body is an item at 16 by 16 followed by text rows that are
            // each passed 200 as width. The three buttons are each passed 150 as width and open a
            // fixed address; the exit action is empty and the trailing 1 is the column count, so
            // buttons stack one per row.
            dialog = new MultiActionDialog(
                    new CommonDialogData(
                            title,
                            Optional.empty(),
                            true,
                            false,
                            DialogAction.b,
                            List.of(
                                    new ItemBody(CraftItemStack.asNMSCopy(new ItemStack(Material.PURPLE_CONCRETE)), Optional.empty(), false, false, 16, 16),
                                    new PlainMessage(ChatComponentConverter.toVanilla(ChatComponentConverter.parseMiniMessage("<gradient:#ac52d4:#6c3484>ItemsAdder</gradient>")).f().a(EnumChatFormat.r), 200),
                                    new PlainMessage(IChatBaseComponent.b("Welcome!").f("\n").b(IChatBaseComponent.b("Thanks for buying my plugin! ").b(Color.YELLOW.getRGB())).b(IChatBaseComponent.b("<3").b(Color.RED.getRGB()))
                                            .f("\n\n")
                                            .b(IChatBaseComponent.b("Before using the plugin you have to finish the installation (it's easy).")), 200),
                                    new PlainMessage(IChatBaseComponent.b("Have fun! :D"), 200),
                                    emptyLine,
                                    emptyLine,
                                    emptyLine,
                                    new PlainMessage(IChatBaseComponent.b("(press ESC to close)"), 200)), List.of()),
                    List.of(
                            new ActionButton(
                                    new CommonButtonData(IChatBaseComponent.b("Hosting Tutorial"), Optional.empty(), 150),
                                    Optional.of(new StaticAction(new ChatClickable.OpenUrl(new URI("https://links.example/ia-host-pack"))))
                            ),
                            new ActionButton(
                                    new CommonButtonData(IChatBaseComponent.b("First Installation"), Optional.empty(), 150),
                                    Optional.of(new StaticAction(new ChatClickable.OpenUrl(new URI("https://links.example/ia-welcome-first-install"))))
                            ),
                            new ActionButton(
                                    new CommonButtonData(IChatBaseComponent.b("Wiki"), Optional.empty(), 150),
                                    Optional.of(new StaticAction(new ChatClickable.OpenUrl(new URI("https://links.example/ia-welcome-wiki"))))
                            )), Optional.empty(), 1);
        } catch (URISyntaxException e) {
            // The addresses are literals, so this fires only on a malformed one; the error
            // surfaces unchecked and no dialog is sent.
            throw new RuntimeException(e);
        }
        ((CraftPlayer) pl).getHandle().b(Holder.a(dialog));
    }

    @Override
    public void openBook(Player pl, Book bk) {
        if (ReflectionUtil.hasNativeBookApi()) {
            pl.openBook(bk);
        } else {
            // Fallback: title and author become plain text, each page becomes a server component
            // wrapped by Filterable.a, the content is put on the book item, and it opens through a
            // CraftItemStack mirror.
            WrittenBookContent book = new WrittenBookContent(Filterable.a(ChatComponentConverter.toPlainText(bk.title())), ChatComponentConverter.toPlainText(bk.author()),0, bk.pages().stream().map(page -> Filterable.a(ChatComponentConverter.toVanilla(page))).toList(), true);
            net.minecraft.world.item.ItemStack bookItem = Items.vB.m();
            bookItem.b(DataComponents.V, book);
            pl.openBook(CraftItemStack.asCraftMirror(bookItem));
        }
    }
}
