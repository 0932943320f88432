// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTNumber;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.util.Unit;
import net.minecraft.world.food.FoodInfo;
import net.minecraft.world.item.AdventureModePredicate;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

/** The kinds of item components; the stand-in names the ones the code does not tell apart "component_<field>". */
public class DataComponents {
    /**
     * The game registers component types in a built-in registry with codecs, while this stub only
     * records them here by id, in declaration order.
     */
    public static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> b = type("minecraft:custom_data", tag -> CustomData.a((NBTTagCompound) tag));
    /**
     * A null decoder means this stub cannot read this component from tag form, whereas the game's
     * component types carry codecs.
     */
    public static final DataComponentType<Object> e = type("minecraft:damage", null);
    public static final DataComponentType<Unit> f = type("minecraft:unbreakable", tag -> Unit.a);
    public static final DataComponentType<IChatBaseComponent> g = type("minecraft:custom_name", null);
    public static final DataComponentType<Object> h = type("minecraft:item_name", null);
    public static final DataComponentType<Object> j = type("minecraft:lore", null);
    public static final DataComponentType<Map<Holder<Enchantment>, Integer>> l = type("minecraft:enchantments", null);
    public static final DataComponentType<AdventureModePredicate> n = type("minecraft:can_break", null);
    public static final DataComponentType<ItemAttributeModifiers> o = type("minecraft:attribute_modifiers", null);
    public static final DataComponentType<TooltipDisplay> q = type("minecraft:tooltip_display", null);
    public static final DataComponentType<Object> t = type("minecraft:enchantment_glint_override", null);
    public static final DataComponentType<FoodInfo> v = type("minecraft:food", null);
    public static final DataComponentType<Consumable> w = type("minecraft:consumable", null);
    public static final DataComponentType<UseCooldown> y = type("minecraft:use_cooldown", null);
    public static final DataComponentType<Object> C = type("minecraft:enchantable", null);
    public static final DataComponentType<Equippable> D = type("minecraft:equippable", null);
    public static final DataComponentType<Unit> F = type("component_F", tag -> Unit.a);
    public static final DataComponentType<MinecraftKey> G = type("minecraft:tooltip_style", tag -> MinecraftKey.a(((NBTTagString) tag).value()));
    public static final DataComponentType<Object> J = type("minecraft:stored_enchantments", null);
    public static final DataComponentType<DyedItemColor> K = type("minecraft:dyed_color", null);
    public static final DataComponentType<WrittenBookContent> V = type("minecraft:written_book_content", null);
    public static final DataComponentType<ArmorTrim> W = type("minecraft:trim", null);
    public static final DataComponentType<JukeboxPlayable> ae = type("minecraft:jukebox_playable", null);
    public static final DataComponentType<ResolvableProfile> ak = type("minecraft:profile", null);
    public static final DataComponentType<Object> au = type("component_au", null);
    public static final DataComponentType<IChatBaseComponent> CUSTOM_NAME = g;
    public static final DataComponentType<MinecraftKey> ITEM_MODEL = type("minecraft:item_model", tag -> MinecraftKey.a(((NBTTagString) tag).value()));
    /**
     * Only the floats and colors lists are decoded, and a missing list gives an empty one; the
     * game's custom model data also holds flags and strings.
     */
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = type("minecraft:custom_model_data", tag -> new CustomModelData(
            ((NBTTagCompound) tag).a("floats") instanceof NBTTagList floats ? floats.stream().map(n -> ((NBTNumber) n).value().floatValue()).toList() : List.of(),
            ((NBTTagCompound) tag).a("colors") instanceof NBTTagList colors ? colors.stream().map(n -> ((NBTNumber) n).value().intValue()).toList() : List.of()));
    /** Custom model data. */
    public static final DataComponentType<CustomModelData> p = CUSTOM_MODEL_DATA;
    public static final DataComponentType<PotionContents> R = type("minecraft:potion_contents", null);
    public static final DataComponentType<Map<Holder<Enchantment>, Integer>> ENCHANTMENTS = l;

    private static <T> DataComponentType<T> type(String id, Function<NBTBase, T> decoder) {
        DataComponentType<T> type = new DataComponentType<>(id, decoder);
        BY_ID.put(id, type);
        return type;
    }
}
