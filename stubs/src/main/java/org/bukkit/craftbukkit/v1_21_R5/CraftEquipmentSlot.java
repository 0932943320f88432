// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5;

import net.minecraft.world.entity.EnumItemSlot;

import org.bukkit.inventory.EquipmentSlot;

public final class CraftEquipmentSlot {
    private CraftEquipmentSlot() {
    }

    public static EnumItemSlot getNMS(EquipmentSlot slot) {
        return EnumItemSlot.values()[slot.ordinal()];
    }
}
