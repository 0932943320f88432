// Stand-in for the game server host (Mojang's Brigadier): plain, only the members this project calls.
package com.mojang.brigadier.exceptions;

/** A checked error for text that does not parse, as the server's tag-text reader throws it. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
