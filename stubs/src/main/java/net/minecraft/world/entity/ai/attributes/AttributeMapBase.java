// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/** An entity's attributes. */
public class AttributeMapBase {
    private final Map<Holder<AttributeBase>, AttributeModifiable> attributes = new LinkedHashMap<>();
    private final Set<AttributeModifiable> toSync = new LinkedHashSet<>();

    /** The instance of an attribute. */
    public AttributeModifiable a(Holder<AttributeBase> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeModifiable(a, toSync::add));
    }

    /** The attributes changed since they were last synced. */
    public Collection<AttributeModifiable> c() {
        return toSync;
    }
}
