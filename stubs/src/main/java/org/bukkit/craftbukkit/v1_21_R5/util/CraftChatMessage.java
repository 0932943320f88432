// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.util;

import net.minecraft.network.chat.IChatBaseComponent;

public final class CraftChatMessage {
    private CraftChatMessage() {
    }

    /** The text as a literal component; null for null or empty text. */
    public static IChatBaseComponent fromStringOrNull(String message) {
        return message == null || message.isEmpty() ? null : IChatBaseComponent.b(message);
    }
}
