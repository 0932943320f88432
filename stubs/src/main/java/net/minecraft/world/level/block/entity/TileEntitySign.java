// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.entity;

import java.util.UUID;

import net.minecraft.core.BlockPosition;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.level.World;

public class TileEntitySign extends TileEntity {
    private UUID playerWhoMayEdit;

    public TileEntitySign(World level, BlockPosition position) {
        super(level, position);
    }

    /** Lets only this player edit the text. */
    public void a(UUID player) {
        playerWhoMayEdit = player;
    }

    public UUID getPlayerWhoMayEdit() {
        return playerWhoMayEdit;
    }

    @Override
    protected void save(NBTTagCompound tag) {
    }
}
