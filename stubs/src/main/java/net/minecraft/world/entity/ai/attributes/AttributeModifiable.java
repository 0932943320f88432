// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.function.Consumer;

import net.minecraft.core.Holder;

/** An entity's instance of an attribute. */
public class AttributeModifiable {
    private final Holder<AttributeBase> attribute;
    private final Consumer<AttributeModifiable> onDirty;
    private double base;

    public AttributeModifiable(Holder<AttributeBase> attribute, Consumer<AttributeModifiable> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.base = attribute.a().defaultValue();
    }

    /** The attribute. */
    public Holder<AttributeBase> a() {
        return attribute;
    }

    /** The base value. */
    public double b() {
        return base;
    }

    /** Sets the base value. */
    public void a(double base) {
        if (base != this.base) {
            this.base = base;
            onDirty.accept(this);
        }
    }
}
