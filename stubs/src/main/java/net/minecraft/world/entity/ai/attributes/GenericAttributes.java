// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class GenericAttributes {
    /** Attack damage. */
    public static final Holder<AttributeBase> e = Holder.a(new AttributeBase("attack_damage", 2.0));
    /** Scale. */
    public static final Holder<AttributeBase> t = Holder.a(new AttributeBase("scale", 1.0));
    /** Block break speed. */
    public static final Holder<AttributeBase> f = Holder.a(new AttributeBase("block_break_speed", 1.0));
    /** Step height. */
    public static final Holder<AttributeBase> C = Holder.a(new AttributeBase("step_height", 0.6));
}
