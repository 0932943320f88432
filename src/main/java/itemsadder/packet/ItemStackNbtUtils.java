package itemsadder.packet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.item.component.CustomData;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A custom item defined in config.yml: its namespaced id, material, display name and model. The
 * stacks it gives carry the id in their custom data ("itemsadder": namespace, id).
 */
public class ItemStackNbtUtils {
    final String namespace;
    final String id;
    final Material material;
    final String displayName;
    final String itemModel;
    final int modelData;

    ItemStackNbtUtils(String namespacedId, ConfigurationSection definition) {
        int colon = namespacedId.indexOf(':');
        this.namespace = namespacedId.substring(0, colon);
        this.id = namespacedId.substring(colon + 1);
        this.material = Material.matchMaterial(definition.getString("material"));
        this.displayName = definition.getString("display_name");
        this.itemModel = definition.getString("item_model");
        this.modelData = definition.getInt("model_data", 0);
    }

    public String getNamespacedID() {
        return namespace + ":" + id;
    }

    public boolean matches(ItemStackNbtUtils other) {
        return other != null && getNamespacedID().equals(other.getNamespacedID());
    }

    /**
     * A new stack of this item; the item model is set through the v1_21_R5 ItemBridge.
     */
    public ItemStack getItemStack() {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (displayName != null)
            meta.setDisplayName(displayName);
        if (modelData != 0)
            meta.setCustomModelData(modelData);
        stack.setItemMeta(meta);
        if (itemModel != null)
            ((ItemBridge) ServiceLocator.get(ItemBridge.class)).setItemModel(stack, itemModel);

        NBTTagCompound ids = new NBTTagCompound();
        ids.a("namespace", namespace);
        ids.a("id", id);
        NBTTagCompound root = new NBTTagCompound();
        root.a("itemsadder", ids);
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(stack);
        nms.b(DataComponents.b, CustomData.a(root));
        return CraftItemStack.asBukkitCopy(nms);
    }

    /**
     * The namespaced id the stack carries, or null when it is not a custom item.
     */
    static String idOf(ItemStack stack) {
        NBTTagCompound ids = dataOf(stack);
        if (ids == null)
            return null;
        return ids.i("namespace").orElse("") + ":" + ids.i("id").orElse("");
    }

    /**
     * The owner's UUID string the stack's data keeps, or null.
     */
    public static String getOwner(ItemStack stack) {
        NBTTagCompound data = dataOf(stack);
        if (data == null || !data.b("owner"))
            return null;
        return data.i("owner").orElse(null);
    }

    /**
     * The plug-in's compound in the stack's custom data, or null when it has none.
     */
    private static NBTTagCompound dataOf(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR)
            return null;
        CustomData data = CraftItemStack.asNMSCopy(stack).a(DataComponents.b);
        if (data == null || !(data.e().a("itemsadder") instanceof NBTTagCompound ids))
            return null;
        return ids;
    }
}
