// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/** The console: prints each message and keeps it. */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
    public final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        // The name and value are ignored and the attachment stays empty, unlike CraftBukkit, which
        // sets that permission on it.
        return new PermissionAttachment(plugin);
    }
}
