// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

public final class RegistrationInfo {
    /** Built-in registration. */
    public static final RegistrationInfo a = new RegistrationInfo();
}
