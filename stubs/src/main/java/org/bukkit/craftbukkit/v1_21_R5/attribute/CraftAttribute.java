// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;

import org.bukkit.attribute.Attribute;

public final class CraftAttribute {
    private CraftAttribute() {
    }

    /** The attribute of a key such as "minecraft:scale"; null when there is none. */
    public static Attribute stringToBukkit(String key) {
        for (Attribute attribute : Attribute.values())
            if (attribute.getKey().toString().equals(key))
                return attribute;
        return null;
    }

    public static Holder<AttributeBase> bukkitToMinecraftHolder(Attribute attribute) {
        return switch (attribute) {
            case SCALE -> GenericAttributes.t;
            case STEP_HEIGHT -> GenericAttributes.C;
        };
    }
}
