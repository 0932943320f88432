// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.LiteralContents;

/** A chat component: contents, style and the components appended to it. */
public interface IChatBaseComponent {
    ComponentContents contents();

    ChatModifier style();

    List<IChatBaseComponent> siblings();

    /** The text of the component and of its siblings, without style. */
    default String getString() {
        StringBuilder text = new StringBuilder(contents().text());
        siblings().forEach(s -> text.append(s.getString()));
        return text.toString();
    }

    /** A copy that can be changed. */
    default IChatMutableComponent f() {
        IChatMutableComponent copy = IChatMutableComponent.a(contents()).c(style());
        siblings().forEach(copy::b);
        return copy;
    }

    /** A literal text component. */
    static IChatMutableComponent b(String text) {
        return IChatMutableComponent.a(new LiteralContents.a(text));
    }

    /** An empty component. */
    static IChatMutableComponent i() {
        return b("");
    }
}
