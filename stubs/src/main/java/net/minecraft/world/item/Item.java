// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.EnumHand;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.context.ItemActionContext;
import net.minecraft.world.level.World;

/** A kind of item: its registry entry and default components. */
public class Item {
    /** The id of the base attack damage modifier. */
    public static final MinecraftKey i = MinecraftKey.a("base_attack_damage");
    private static final MinecraftKey REGISTRY = MinecraftKey.a("item");

    private final Holder.c<Item> holder;
    private final DataComponentMap components;

    public Item(MinecraftKey id, DataComponentMap components) {
        this.holder = new Holder.c<>(new ResourceKey<>(REGISTRY, id), this);
        this.components = components;
    }

    /** The registry entry. */
    public Holder.c<Item> e() {
        return holder;
    }

    /** The default components. */
    public DataComponentMap f() {
        return components;
    }

    /** The description id, e.g. "item.minecraft.stone". */
    public String j() {
        MinecraftKey id = holder.h().a();
        return "item." + id.namespace() + "." + id.path();
    }

    /** A stack of one. */
    public ItemStack m() {
        return new ItemStack(this, 1, new DataComponentMap());
    }

    /** Uses the item on a block; passes unless the item places something. */
    public EnumInteractionResult a(ItemActionContext context) {
        return new EnumInteractionResult.c();
    }

    /** Uses the item in the air; passes unless the item does something. */
    public EnumInteractionResult a(World level, EntityHuman player, EnumHand hand) {
        return new EnumInteractionResult.c();
    }
}
