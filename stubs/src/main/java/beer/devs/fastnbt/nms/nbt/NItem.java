// Small working replacement for the fastnbt library (not served): an item and a tag compound, only the members this project calls.
package beer.devs.fastnbt.nms.nbt;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomData;

import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

/** Edits a Bukkit stack's components; save writes the edits back into the stack. */
public class NItem {
    private final ItemStack item;
    private final net.minecraft.world.item.ItemStack handle;

    public NItem(ItemStack item) {
        this.item = item;
        this.handle = CraftItemStack.asNMSCopy(item);
    }

    public ItemStack getItem() {
        return item;
    }

    /** Takes the other stack's components: custom data is merged tag by tag, any other component replaces this one's. */
    public void merge(ItemStack other) {
        DataComponentMap from = CraftItemStack.asNMSCopy(other).d();
        CustomData own = handle.a(DataComponents.b);
        handle.d().setAll(from);
        CustomData merged = from.a(DataComponents.b);
        if (own != null && merged != null)
            handle.b(DataComponents.b, CustomData.a(own.e().copy().a(merged.e())));
    }

    public void save() {
        item.setItemMeta(CraftItemStack.asCraftMirror(handle).getItemMeta());
    }
}
