// Small working replacement for the fastnbt library (not served): an item and a tag compound, only the members this project calls.
package beer.devs.fastnbt.nms.nbt;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NBTNumber;
import net.minecraft.nbt.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.bukkit.inventory.ItemStack;

/** An item in tag form: {id, count, components}. */
public class NCompound {
    private final NBTTagCompound tag;

    public NCompound(Object tag) {
        this.tag = (NBTTagCompound) tag;
    }

    /** The stack the tag describes; a component with no known tag form is an error. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ItemStack toBukkitItem() {
        Material material = Material.matchMaterial(tag.i("id").orElse(""));
        if (material == null)
            throw new IllegalArgumentException("Unknown item id: " + tag.i("id").orElse(""));
        DataComponentMap components = new DataComponentMap();
        if (tag.a("components") instanceof NBTTagCompound compound) {
            for (String id : compound.e()) {
                DataComponentType type = DataComponents.BY_ID.get(id);
                if (type == null || type.decoder() == null)
                    throw new IllegalArgumentException("Unknown component: " + id);
                components.set(type, type.decoder().apply(compound.a(id)));
            }
        }
        int count = tag.a("count") instanceof NBTNumber n ? n.value().intValue() : 1;
        return CraftItemStack.asBukkitCopy(new net.minecraft.world.item.ItemStack(CraftMagicNumbers.getItem(material), count, components));
    }
}
