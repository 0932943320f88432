// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }
}
