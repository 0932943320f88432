// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket;
import net.minecraft.network.protocol.game.PacketPlayOutOpenSignEditor;
import net.minecraft.server.dialog.Dialog;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.EnumHand;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.level.block.entity.TileEntitySign;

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

    /** The level. */
    public WorldServer y() {
        return ai();
    }

    /** Interacts with an entity with a hand. */
    public EnumInteractionResult a(Entity entity, EnumHand hand) {
        return entity.a(this, hand);
    }

    /** Opens the sign's text editor on the client, front or back. */
    public void a(TileEntitySign sign, boolean front) {
        g.b(new PacketPlayOutOpenSignEditor(sign.aA_(), front));
    }
}
