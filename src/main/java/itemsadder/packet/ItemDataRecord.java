package itemsadder.packet;

import com.mojang.serialization.Dynamic;

import java.util.Optional;

import net.minecraft.nbt.DynamicOpsNBT;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTNumber;
import net.minecraft.nbt.NBTTagCompound;

/**
 * An item in tag form after the data fixer: its id, count and components (the component layout).
 */
final class ItemDataRecord {
    final String id;
    final int count;
    final NBTTagCompound components;

    private ItemDataRecord(String id, int count, NBTTagCompound components) {
        this.id = id;
        this.count = count;
        this.components = components;
    }

    /**
     * Reads the id, the count ("count", or the older "Count") and the components; empty when the
     * value is not a compound with an id.
     */
    public static Optional<ItemDataRecord> read(Dynamic<NBTBase> dynamic) {
        if (!(dynamic.getValue() instanceof NBTTagCompound tag) || !tag.b("id"))
            return Optional.empty();
        NBTBase count = tag.b("count") ? tag.a("count") : tag.a("Count");
        NBTTagCompound components = tag.a("components") instanceof NBTTagCompound c ? c.copy() : new NBTTagCompound();
        return Optional.of(new ItemDataRecord(tag.i("id").orElse(""), count instanceof NBTNumber n ? n.value().intValue() : 1, components));
    }

    public Dynamic<NBTBase> toDynamic() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.a("id", id);
        tag.a("count", count);
        tag.a("components", components.copy());
        return new Dynamic<>(DynamicOpsNBT.a, tag);
    }
}
