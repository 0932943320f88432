// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.EnumChatFormat;

/** A text style: an RGB colour (null for none) and formats. */
public record ChatModifier(Integer color, Set<EnumChatFormat> formats) {
    /** No style. */
    public static final ChatModifier a = new ChatModifier(null, Set.of());

    /** This style with the colour. */
    public ChatModifier a(int color) {
        return new ChatModifier(color, formats);
    }

    ChatModifier with(EnumChatFormat format) {
        Set<EnumChatFormat> all = EnumSet.of(format);
        all.addAll(formats);
        return new ChatModifier(color, all);
    }
}
