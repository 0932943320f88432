// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.enchantment.Enchantment;

/** A stack: item, count and its own components over the item's defaults. */
public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack l = new ItemStack(Items.a, 0, new DataComponentMap());

    private final Item item;
    private int count;
    private int repairCost;
    private final DataComponentMap patch;

    public ItemStack(Item item, int count, DataComponentMap patch) {
        this.item = item;
        this.count = count;
        this.patch = new DataComponentMap(patch);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new DataComponentMap());
    }

    /** Enchants it. */
    public void a(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        if (patch.has(DataComponents.ENCHANTMENTS))
            levels.putAll(patch.a(DataComponents.ENCHANTMENTS));
        levels.put(enchantment, level);
        patch.set(DataComponents.ENCHANTMENTS, levels);
    }

    /** The component's value (own, else the item's default). */
    public <T> T a(DataComponentType<? extends T> type) {
        return patch.has(type) ? patch.a(type) : item.f().a(type);
    }

    /** Sets the component; null removes it. Returns the previous value. */
    public <T> T b(DataComponentType<T> type, T value) {
        return patch.set(type, value);
    }

    /** Whether the stack has the component. */
    public boolean c(DataComponentType<?> type) {
        return a(type) != null;
    }

    /** Removes the component. */
    public <T> T e(DataComponentType<T> type) {
        return patch.set(type, null);
    }

    /** All components: the item's defaults with the stack's own over them. */
    public DataComponentMap a() {
        DataComponentMap all = new DataComponentMap(item.f());
        all.setAll(patch);
        return all;
    }

    /** The stack's own components (live). */
    public DataComponentMap d() {
        return patch;
    }

    /** The item. */
    public Item h() {
        return item;
    }

    /** Sets the repair cost. */
    public void b(int repairCost) {
        this.repairCost = repairCost;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ItemStack copy() {
        return new ItemStack(item, count, patch);
    }
}
