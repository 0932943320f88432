// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** The base values of a kind of entity's attributes. */
public class AttributeProvider {
    private final Map<Holder<AttributeBase>, Double> base;

    AttributeProvider(Map<Holder<AttributeBase>, Double> base) {
        this.base = base;
    }

    /** The base value. */
    public double b(Holder<AttributeBase> attribute) {
        Double value = base.get(attribute);
        if (value == null)
            throw new IllegalArgumentException("Can't find attribute " + attribute.a().id());
        return value;
    }

    public static class Builder {
        private final Map<Holder<AttributeBase>, Double> base = new LinkedHashMap<>();

        public Builder add(Holder<AttributeBase> attribute, double value) {
            base.put(attribute, value);
            return this;
        }

        /** Builds it. */
        public AttributeProvider a() {
            return new AttributeProvider(Map.copyOf(base));
        }
    }
}
