/*
 * Sends action bar text to players, converts between plain strings, server chat components and
 * Adventure components, and opens written books. Each action bar method wraps a component in a
 * ClientboundSetActionBarTextPacket and passes it through the CraftPlayer handle, and
 * sendActionBar gets its component from toComponent. openBook uses the Bukkit book API when
 * ReflectionUtil reports it and otherwise builds WrittenBookContent on a server item stack. The
 * only shared state is the BLANK constant.
 */
package itemsadder.packet;

import io.papermc.paper.adventure.PaperAdventure;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.IChatMutableComponent;
import net.minecraft.network.chat.SignedMessageBody$a;
import net.minecraft.network.chat.contents.LiteralContents$a;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Chat, action bar and book helpers built on the v1_21_R4 server internals.
 */
public class BukkitChatBridge1214 implements MessageBridge {

    /**
     * Built once when the class loads and reused by every clearActionBar call, so clearing
     * replaces the bar with a single space.
     */
    private static final IChatBaseComponent BLANK = CraftChatMessage.fromStringOrNull(" ");

    @Override
    public void sendActionBar(Player player, String text) {
        ((CraftPlayer) player).getHandle().f.b(new ClientboundSetActionBarTextPacket((IChatBaseComponent) toComponent(text)));
    }

    /**
     * messageObject is cast straight to IChatBaseComponent, so an Adventure Component or anything
     * else throws ClassCastException before a packet exists; convert it with toVanilla first.
     */
    @Override
    public void sendActionBarComponent(Player player, Object messageObject) {
        ((CraftPlayer) player).getHandle().f.b(new ClientboundSetActionBarTextPacket((IChatBaseComponent) messageObject));
    }

    @Override
    public void clearActionBar(Player player) {
        ((CraftPlayer) player).getHandle().f.b(new ClientboundSetActionBarTextPacket(BLANK));
    }

    @Override
    public Object toComponent(String string) {
        return IChatMutableComponent.a(new LiteralContents$a(string));
    }

    @Override
    public Object toColoredComponent(String string, int color) {
        return IChatMutableComponent.a(new LiteralContents$a(string)).c(ChatModifier.a.a(color));
    }

    @Override
    public boolean containsText(Object component, String search) {
        // Null or non-component input fails the pattern match and yields false; the search runs on
        // the flattened getString() text, so "Hello world" with "world" gives true, and an empty
        // search gives true for any component.
        if (component instanceof IChatBaseComponent basecomponent) {
            return basecomponent.getString().contains(search);
        } else {
            return false;
        }
    }

    @Override
    public String getSignedText(Object signedContent) {
        return ((SignedMessageBody$a) signedContent).a();
    }


    @Override
    @Nullable
    public Component toAdventure(Object nmsComponent) {
        return  nmsComponent instanceof IChatBaseComponent nms ? PaperAdventure.asAdventure(nms) : null;
    }

    @Override
    @Nullable
    public Object toVanilla(Object adventureComponent) {
        return adventureComponent instanceof Component adventure ? PaperAdventure.asVanilla(adventure) : null;
    }

    @Override
    public void openBook(Player pl, Book bk) {
        if (ReflectionUtil.hasNativeBookApi()) {
            pl.openBook(bk);
        } else {
            // Fallback: title and author are flattened to plain text, and each page is converted
            // to a server component and wrapped by Filterable.a before the content is put on the
            // book item and opened through a CraftItemStack mirror.
            WrittenBookContent book = new WrittenBookContent(Filterable.a(ChatComponentConverter.toPlainText(bk.title())), ChatComponentConverter.toPlainText(bk.author()), 0, bk.pages().stream().map(page -> Filterable.a(ChatComponentConverter.toVanilla(page))).toList(), true);
            ItemStack bookItem = Items.vj.m();
            bookItem.b(DataComponents.V, book);
            pl.openBook(CraftItemStack.asCraftMirror(bookItem));
        }
    }
}
