// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket;
import net.minecraft.server.dialog.Dialog;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.player.EntityHuman;

public class EntityPlayer extends EntityHuman {
    /** The player's connection. */
    public PlayerConnection g;

    public EntityPlayer(WorldServer level, UUID uuid, String name) {
        super(level, uuid, name);
        this.g = new PlayerConnection(this);
    }

    /** Opens the dialog on the player's screen. */
    public void b(Holder<Dialog> dialog) {
        g.b(new ClientboundShowDialogPacket(dialog));
    }
}
