// Small working replacement for Vault's chat service type.
package net.milkbowl.vault.chat;

public abstract class Chat {
    public abstract String getName();
}
