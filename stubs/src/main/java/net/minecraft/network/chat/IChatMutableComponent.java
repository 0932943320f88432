// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.EnumChatFormat;

public class IChatMutableComponent implements IChatBaseComponent {
    private final ComponentContents contents;
    private ChatModifier style = ChatModifier.a;
    private final List<IChatBaseComponent> siblings = new ArrayList<>();

    private IChatMutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    /** A component of the contents, without style. */
    public static IChatMutableComponent a(ComponentContents contents) {
        return new IChatMutableComponent(contents);
    }

    /** Sets the style. */
    public IChatMutableComponent c(ChatModifier style) {
        this.style = style;
        return this;
    }

    /** Adds the format to the style. */
    public IChatMutableComponent a(EnumChatFormat format) {
        style = style.with(format);
        return this;
    }

    /** Sets the colour. */
    public IChatMutableComponent b(int color) {
        style = style.a(color);
        return this;
    }

    /** Appends a literal text. */
    public IChatMutableComponent f(String text) {
        return b(IChatBaseComponent.b(text));
    }

    /** Appends a component. */
    public IChatMutableComponent b(IChatBaseComponent sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public ComponentContents contents() {
        return contents;
    }

    @Override
    public ChatModifier style() {
        return style;
    }

    @Override
    public List<IChatBaseComponent> siblings() {
        return siblings;
    }

    /** Same contents, style and siblings. */
    @Override
    public boolean equals(Object o) {
        return o instanceof IChatMutableComponent other && contents.equals(other.contents) && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }
}
