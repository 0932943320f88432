/*
 * Completes an item's move to the component layout. It reads the older "tag" compound from the
 * source dynamic and writes the result into the components of the ItemDataRecord that was read
 * from it. Only the record's components change, and nothing is returned.
 */
package itemsadder.packet;

import com.mojang.serialization.Dynamic;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTNumber;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Moves what is left of the older item layout (the "tag" compound) into the component layout:
 * CustomModelData becomes the custom model data component, every other key custom data.
 */
final class ItemDataUpgrader {
    private ItemDataUpgrader() {
    }

    public static void upgrade(ItemDataRecord data, Dynamic<NBTBase> dynamic) {
        // Nothing happens unless the dynamic holds a compound with a "tag" compound inside it.
        if (!(dynamic.getValue() instanceof NBTTagCompound root) || !(root.a("tag") instanceof NBTTagCompound legacy))
            return;
        NBTTagCompound customData = new NBTTagCompound();
        for (String key : legacy.e()) {
            // A numeric CustomModelData becomes a list holding one float, so 5 becomes floats
            // [5.0]. A non-numeric one falls through and is kept as custom data.
            if (key.equals("CustomModelData") && legacy.a(key) instanceof NBTNumber number) {
                NBTTagList floats = new NBTTagList();
                floats.add(new NBTNumber(number.value().floatValue()));
                NBTTagCompound modelData = new NBTTagCompound();
                modelData.a("floats", floats);
                data.components.a("minecraft:custom_model_data", modelData);
            } else {
                customData.a(key, legacy.a(key).copy());
            }
        }
        // The moved keys are written only when at least one exists. They are combined with any
        // custom data the components already hold, and a fresh compound is used when there is
        // none.
        if (!customData.e().isEmpty()) {
            NBTTagCompound existing = data.components.a("minecraft:custom_data") instanceof NBTTagCompound c ? c : new NBTTagCompound();
            data.components.a("minecraft:custom_data", existing.a(customData));
        }
    }
}
