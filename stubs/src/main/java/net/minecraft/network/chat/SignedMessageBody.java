// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.chat;

public class SignedMessageBody {
    /** A signed message body as sent over the network; a() is its text. */
    public record a(String a) {
    }
}
