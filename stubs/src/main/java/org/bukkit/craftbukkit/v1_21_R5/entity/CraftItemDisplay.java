// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.minecraft.world.entity.Display;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.entity.ItemDisplay;

public class CraftItemDisplay extends CraftEntity implements ItemDisplay {
    public CraftItemDisplay(CraftServer server, Display.ItemDisplay entity) {
        super(server, entity);
    }

    @Override
    public Display.ItemDisplay getHandle() {
        return (Display.ItemDisplay) entity;
    }
}
