// Stand-in for the game server host (PaperAdventure): plain, only the members this project calls.
package io.papermc.paper.adventure;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.IChatMutableComponent;

/** Converts text components and their colours between Adventure and the server's chat components. */
public final class PaperAdventure {
    private PaperAdventure() {
    }

    public static Component asAdventure(IChatBaseComponent component) {
        Integer color = component.style().color();
        Component out = Component.text(component.contents().text(), color == null ? null : TextColor.color(color));
        for (IChatBaseComponent sibling : component.siblings())
            out = out.append(asAdventure(sibling));
        return out;
    }

    public static IChatBaseComponent asVanilla(Component component) {
        IChatMutableComponent out = IChatBaseComponent.b(component instanceof TextComponent text ? text.content() : "");
        if (component.color() != null)
            out.c(ChatModifier.a.a(component.color().value()));
        component.children().forEach(child -> out.b(asVanilla(child)));
        return out;
    }
}
