// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.attribute;

import net.minecraft.world.entity.ai.attributes.AttributeModifiable;

import org.bukkit.attribute.AttributeInstance;

/** A Bukkit view of an entity's attribute. */
public class CraftAttributeInstance implements AttributeInstance {
    private final AttributeModifiable handle;

    public CraftAttributeInstance(AttributeModifiable handle) {
        this.handle = handle;
    }

    @Override
    public double getBaseValue() {
        return handle.b();
    }

    @Override
    public void setBaseValue(double value) {
        handle.a(value);
    }
}
