/*
 * Implements ItemBridge by moving between Bukkit item stacks and the server's internal stacks and
 * editing their data components. Most setters follow one pattern: asNMSCopy makes an internal
 * copy, components are set or cleared on that copy, and the meta of a mirror of the copy is
 * applied to the caller's stack, so the caller's stack object is changed in place. The comparison
 * helpers read the CustomData component and its "itemsadder" compound to decide whether two stacks
 * are the same custom item. Other methods resend a player's open-window title, read attack damage
 * from attribute modifiers, and rebuild items from SNBT text, passing legacy tag layouts through
 * the game's data fixer.
 */
package itemsadder.packet;

import beer.devs.fastnbt.nms.nbt.NCompound;
import beer.devs.fastnbt.nms.nbt.NItem;

import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Dynamic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.DynamicOpsNBT;
import net.minecraft.nbt.MojangsonParser;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.sounds.SoundEffects;
import net.minecraft.util.Unit;
import net.minecraft.util.datafix.DataConverterRegistry;
import net.minecraft.util.datafix.fixes.DataConverterTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.food.FoodInfo;
import net.minecraft.world.item.AdventureModePredicate;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.PlaySoundConsumeEffect;
import net.minecraft.world.item.consume_effects.RemoveStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.TeleportRandomlyConsumeEffect;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R2.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R2.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftNamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CraftItemBridge implements ItemBridge {
    /**
     * Looked up once when the class loads, with forceAccess set so that reflective reads work even
     * when the field is not public.
     */
    public static final Field HANDLE_FIELD = FieldUtils.getField(CraftItemStack.class, "handle", true);
    /**
     * Decides once whether unwrapHandle can read the field directly or must go through reflection.
     */
    private static final boolean HANDLE_PUBLIC = Modifier.isPublic(HANDLE_FIELD.getModifiers());

    /**
     * Returns the live internal stack behind a CraftItemStack, not a copy, so changes to it show
     * on that CraftItemStack. On IllegalAccessException it prints a wrapped stack trace and
     * returns null, so callers must check for null, as copyCustomData does.
     */
    public static net.minecraft.world.item.ItemStack unwrapHandle(CraftItemStack craftItemStack) {
        if (HANDLE_PUBLIC) return craftItemStack.handle;
        try {
            return (net.minecraft.world.item.ItemStack) HANDLE_FIELD.get(craftItemStack);
        } catch (IllegalAccessException e) {
            new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
            return null;
        }
    }

    @Override
    public void updateInventoryTitle(Player player, Component component) {
        // The packet reuses the container id that getOpenContainerId reads (cd.l) together with
        // the window's existing value from cd.a(), so only the title changes; updateInventory then
        // makes Bukkit resend the contents.
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutOpenWindow packet = new PacketPlayOutOpenWindow(nmsPlayer.cd.l, nmsPlayer.cd.a(), (IChatBaseComponent) ChatComponentConverter.toNmsComponent(component));
        nmsPlayer.f.b(packet);
        player.updateInventory();
    }

    @Override
    public int getOpenContainerId(Player player) {
        // Reads the same expression that updateInventoryTitle puts into its packet, so both always
        // agree on the id.
        return ((CraftPlayer)player).getHandle().cd.l;
    }

    @Override
    public String getNmsItemName(Material material) {
        return CraftMagicNumbers.getItem(material).l();
    }

    /**
     * Null-safe: a stack with no CustomData component gives false, and so does one whose
     * CustomData fails the check on the "itemsadder" key.
     */
    public static boolean hasItemsAdderData(net.minecraft.world.item.ItemStack itemObj) {
        CustomData itemDataComponent = itemObj.a(DataComponents.b);
        return (itemDataComponent != null && itemDataComponent.a("itemsadder"));
    }

    @Override
    public void setSkullTexture(org.bukkit.inventory.ItemStack itemStack, String textureURL) {
        // asNMSCopy gives a separate stack, so the profile is set on the copy and copied back
        // through the mirror's meta at the end.
        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        // A fresh random UUID is made on each call, so two heads given the same texture value
        // still carry different profile ids.
        UUID uuid = UUID.randomUUID();
        PropertyMap propertyMap = new PropertyMap();
        // The textureURL string is stored unchanged as the value of a single "textures" property,
        // with a null third argument.
        Property property = new Property("textures", textureURL, null);
        propertyMap.put("textures", property);
        itemObj.b(DataComponents.ag, new ResolvableProfile(Optional.empty(), Optional.of(uuid), propertyMap));
        CraftItemStack mirror = CraftItemStack.asCraftMirror(itemObj);
        itemStack.setItemMeta(mirror.getItemMeta());
    }

    /**
     * Static value worked out once at class initialization; getAttackDamage adds it to a
     * modifier's value.
     */
    static double BASE_ATTACK_DAMAGE = EntityHuman.fX().a().b(GenericAttributes.e);

    @Override
    public Double getItemAttackDamage(org.bukkit.inventory.ItemStack itemObj) {
        // Delegates with the fixed key Item.h, so only a modifier entry keyed by it is counted.
        return getAttackDamage(itemObj, Item.h);
    }

    public Double getAttackDamage(org.bukkit.inventory.ItemStack itemObj, MinecraftKey damageId) {
        net.minecraft.world.item.ItemStack itemNms = CraftItemStack.asNMSCopy(itemObj);
        // The ItemAttributeModifiers are read through h().g() on the copied stack, not through the
        // stack's own component lookup.
        ItemAttributeModifiers component = itemNms.h().g().a(DataComponents.o);
        if (component != null) {
            // Returns on the first entry whose key matches; for a base B and a matching entry
            // value of 5 the result is B + 5. With no component or no match the method returns
            // null rather than zero.
            for (ItemAttributeModifiers.b entry : component.b()) {
                if (entry.b().b().equals(damageId)) {
                    return BASE_ATTACK_DAMAGE + entry.b().c();
                }
            }
        }
        return null;
    }

    @Override
    public void setItemNbt(NItem item, String componentData) {
        // The id written into the tag below comes from the NItem's current material, and the count
        // from its current amount, in both branches.
        MinecraftKey newKey = CraftMagicNumbers.getItem(item.getItem().getType()).f().h().a();

        NBTTagCompound nbt;
        try {
            // A syntax error in componentData is rethrown as IllegalArgumentException, so callers
            // see one exception type for bad input.
            nbt = MojangsonParser.a(componentData);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e);
        }

        // Text that already has a "components" key is merged directly with the lowercase "count"
        // key; any other text takes the conversion path below.
        if (nbt.e("components")) {
            nbt.a("id", newKey.toString());
            nbt.a("count", item.getItem().getAmount());
            // Merging and then calling save writes the result into the NItem's own item; without
            // save the merge is not persisted.
            item.merge(new NCompound(nbt).toBukkitItem());
            item.save();
        } else {
            // Legacy item NBT: move loose keys under "tag" and upgrade it to the component format
            if (!nbt.e("tag")) {
                NBTTagCompound tag = new NBTTagCompound();

                // The key set is copied into a list first because the loop removes each key from
                // the same compound it would otherwise iterate.
                for (String key : new ArrayList<>(nbt.e())) {
                    tag.a(key, nbt.c(key));
                    nbt.r(key);
                }

                nbt.a("tag", tag);
            }

            nbt.a("id", newKey.toString());
            // The legacy branch writes "Count" with a capital C, unlike the "count" key used in
            // the component branch above.
            nbt.a("Count", item.getItem().getAmount());

            Dynamic<?> dynamic = new Dynamic<>(DynamicOpsNBT.a, nbt);

            // Runs the registry's data fixer over the tag for DataConverterTypes.t, from the first
            // given number to the second.
            dynamic = DataConverterRegistry.a().update(DataConverterTypes.t, dynamic, 3692, 3816);

            // The fixed Dynamic is parsed into ComponentItemData, and ComponentItemDataFixer then
            // adjusts it using that same fixed Dynamic before it is turned back into a tag.
            ComponentItemData itemData = (ComponentItemData) ComponentItemData.fromDynamic(dynamic).get();
            ComponentItemDataFixer.fix(itemData, dynamic);

            dynamic = itemData.toDynamic();
            item.merge(new NCompound(dynamic.getValue()).toBukkitItem());
            item.save();
        }
    }

    @Override
    public org.bukkit.inventory.ItemStack hideTooltipDetails(org.bukkit.inventory.ItemStack itemStack) {
        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        itemObj.b(0);
        // Components are read from the map taken here, after the b(0) call, and written back on
        // the same stack.
        DataComponentMap components = itemObj.a();
        ItemAttributeModifiers attrComponent = components.a(DataComponents.o);
        // Each of these components is replaced by its a(false) result only when present, so none
        // is added to an item that lacked it.
        if (attrComponent != null) {
            itemObj.b(DataComponents.o, attrComponent.a(false));
        }
        DyedItemColor itemColor = components.a(DataComponents.J);
        if (itemColor != null) {
            itemObj.b(DataComponents.J, itemColor.a(false));
        }
        ArmorTrim trim = components.a(DataComponents.U);
        if (trim != null) {
            itemObj.b(DataComponents.U, trim.a(false));
        }

        Unbreakable unbreakableComponent = components.a(DataComponents.f);
        if (unbreakableComponent != null) {
            itemObj.b(DataComponents.f, unbreakableComponent.a(false));
        }

        AdventureModePredicate predicate = components.a(DataComponents.n);
        if (predicate != null) {
            itemObj.b(DataComponents.n, predicate.a(false));
        }
        itemObj.b(DataComponents.j, null);
        CraftItemStack mirror = CraftItemStack.asCraftMirror(itemObj);
        itemStack.setItemMeta(mirror.getItemMeta());
        // Returns the very stack that was passed in, now updated, not a new stack.
        return itemStack;
    }

    @Override
    public void copyCustomData(@NotNull org.bukkit.inventory.ItemStack fromStack, @NotNull org.bukkit.inventory.ItemStack toStack) {
        // Stacks that are not CraftItemStack are wrapped by asCraftCopy so that unwrapHandle has a
        // handle to read; the result still reaches the caller's toStack through setItemMeta at the
        // end.
        CraftItemStack to = (!(toStack instanceof CraftItemStack)) ? CraftItemStack.asCraftCopy(toStack) : (CraftItemStack) toStack;
        CraftItemStack from = (!(fromStack instanceof CraftItemStack)) ? CraftItemStack.asCraftCopy(fromStack) : (CraftItemStack) fromStack;
        net.minecraft.world.item.ItemStack toNms = unwrapHandle(to);
        net.minecraft.world.item.ItemStack fromNms = unwrapHandle(from);

        if (toNms == null) throw new NullPointerException("ItemStack toNms is null.");
        if (fromNms == null) throw new NullPointerException("ItemStack fromNms is null.");

        // A target without custom data gets the source's; the merged tag is set back on the target.
        if (fromNms.b(DataComponents.b)) {
            CustomData toCustomData = toNms.a(DataComponents.b);
            CustomData fromCustomData = fromNms.a(DataComponents.b);
            NBTTagCompound toTag = toCustomData != null ? toCustomData.d() : new NBTTagCompound();
            toNms.b(DataComponents.b, CustomData.a(toTag.a(fromCustomData.d())));
        }

        // This runs even when the source has no custom data, in which case the target's meta is
        // simply rebuilt from its own handle.
        CraftItemStack mirror = CraftItemStack.asCraftMirror(toNms);
        toStack.setItemMeta(mirror.getItemMeta());
    }

    public static boolean sameItemsAdderId(net.minecraft.world.item.ItemStack stack1, net.minecraft.world.item.ItemStack stack2) {
        CustomData nbtComponent1 = stack1.a(DataComponents.b);
        CustomData nbtComponent2 = stack2.a(DataComponents.b);

        // Two stacks without custom data count as the same id, while a stack with custom data
        // never matches one without.
        if (nbtComponent1 == null && nbtComponent2 == null) return true;
        if (nbtComponent1 == null || nbtComponent2 == null) return false;

        NBTBase nmsTagBase1 = nbtComponent1.d().c("itemsadder");
        NBTBase nmsTagBase2 = nbtComponent2.d().c("itemsadder");

        // Both "itemsadder" entries must be compounds whose "id" and "namespace" strings are
        // equal; if either stack's custom data lacks that compound, the result is false.
        if (nmsTagBase1 instanceof NBTTagCompound nmsTagCompound1 && nmsTagBase2 instanceof NBTTagCompound nmsTagCompound2) {
            return (nmsTagCompound1.l("id").equals(nmsTagCompound2.l("id"))) &&
                    (nmsTagCompound1.l("namespace").equals(nmsTagCompound2.l("namespace")));
        } else {
            return false;
        }
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack itemStack, float secondsDuration, String group) {
        // A group with no colon is put in the "itemsadder" namespace, so "sword" becomes
        // "itemsadder:sword", while "foo:bar" is kept as is.
        if (group != null && !group.contains(":")) group = "itemsadder:" + group;
        // A null group gives an empty Optional, so the cooldown is created without a group key.
        Optional<MinecraftKey> optional = group == null ? Optional.empty() : Optional.of(MinecraftKey.a(group));
        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        itemObj.b(DataComponents.z, new UseCooldown(secondsDuration, optional));
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(itemObj).getItemMeta());
    }

    @Override
    public void setConsumable(org.bukkit.inventory.ItemStack itemStack, int nutrition, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String sound, @Nullable Boolean hasParticles, @Nullable List list) {
        ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);

        Holder soundHolder;
        if (sound != null) {
            soundHolder = Holder.a(SoundEffect.a(MinecraftKey.a(sound)));
        } else {
            // Without a sound argument the fixed SoundEffects.kx holder is used.
            soundHolder = SoundEffects.kx;
        }

        ItemUseAnimation useAnimation = ItemUseAnimation.b;
        if (animation != null) {
            // Each use animation's c() string is compared with the argument and the first match
            // wins; an unmatched name leaves the ItemUseAnimation.b default.
            for (ItemUseAnimation value : ItemUseAnimation.values()) {
                if (value.c().equals(animation)) {
                    useAnimation = value;
                    break;
                }
            }
        }

        if (hasParticles == null) {
            // A null hasParticles turns into true; only an explicit false turns particles off.
            hasParticles = true;
        }

        List consumeEffects = new ArrayList<>();

        if (list != null) {
            // Every element of list is cast to ConsumeEffectAction while it is iterated, so any
            // other element type throws ClassCastException. Actions of a type not matched below
            // are skipped with no effect added.
            for (ConsumeEffectAction consumeEffectAction : (List<ConsumeEffectAction>) list) {
                if (consumeEffectAction instanceof ApplyEffectsAction applyEffectsAction) {
                    // Each Bukkit potion effect becomes a MobEffect carrying its type, duration,
                    // amplifier, ambient, particle and icon flags; the action's probability is
                    // passed with the whole list.
                    List<MobEffect> mobEffectList = applyEffectsAction.effects.stream().map(effect -> new MobEffect(CraftPotionEffectType.bukkitToMinecraftHolder(effect.getType()), effect.getDuration(), effect.getAmplifier(), effect.isAmbient(), effect.hasParticles(), effect.hasIcon())).toList();
                    consumeEffects.add(new ApplyStatusEffectsConsumeEffect(mobEffectList, applyEffectsAction.probability));
                } else if (consumeEffectAction instanceof RemoveEffectsAction removeEffectsAction) {
                    List effects = removeEffectsAction.effectTypes.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList());
                    consumeEffects.add(new RemoveStatusEffectsConsumeEffect(HolderSet.a(effects)));
                } else if (consumeEffectAction instanceof TeleportAction teleportAction) {
                    consumeEffects.add(new TeleportRandomlyConsumeEffect(teleportAction.diameter));
                } else if (consumeEffectAction instanceof ClearEffectsAction) {
                    consumeEffects.add(new ClearAllStatusEffectsConsumeEffect());
                } else if (consumeEffectAction instanceof PlaySoundAction playSoundAction) {
                    consumeEffects.add(new PlaySoundConsumeEffect(Holder.a(SoundEffect.a(MinecraftKey.a(playSoundAction.sound)))));
                }
            }
        }

        // Both the Consumable component and the FoodInfo component are written, so a single call
        // sets eating behaviour and nutrition together.
        itemObj.b(DataComponents.x, new Consumable(consumeSeconds, useAnimation, soundHolder, hasParticles, consumeEffects));
        itemObj.b(DataComponents.w, new FoodInfo(nutrition, saturation, canAlwaysEat));
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(itemObj).getItemMeta());
    }

    @Override
    public boolean isConsumable(org.bukkit.inventory.ItemStack itemStack) {
        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        // Tests only for the component that setConsumable writes as Consumable; the food component
        // is not checked.
        return itemObj.b(DataComponents.x);
    }

    @Override
    public void setEquippable(org.bukkit.inventory.ItemStack itemStack, EquipmentSlot equipmentSlot, @Nullable NamespacedKey customModelPath, @Nullable String equipSound, @Nullable NamespacedKey overlayPath, @Nullable List allowedEntityTypes, @Nullable Boolean isDispensable, @Nullable Boolean isSwappable, @Nullable Boolean damageOnHurt, @Nullable Boolean isGlider) {
        EnumItemSlot nmsEnumItemSlot = CraftEquipmentSlot.getNMS(equipmentSlot);

        Holder soundHolder = null;
        if (equipSound != null) {
            soundHolder = Holder.a(SoundEffect.a(MinecraftKey.a(equipSound)));
        }
        // The builder starts from the slot alone; every optional setting below is applied only
        // when its argument is non-null, so null keeps the builder's own default.
        Equippable.a equippableBuilder = Equippable.a(nmsEnumItemSlot);
        if (soundHolder != null) {
            equippableBuilder.a(soundHolder);
        }
        if (customModelPath != null) {
            equippableBuilder.a(CraftNamespacedKey.toMinecraft(customModelPath));
        }
        if (overlayPath != null) {
            equippableBuilder.b(CraftNamespacedKey.toMinecraft(overlayPath));
        }
        // Null entries are dropped before conversion; a null or empty list adds no entity
        // restriction at all.
        if (allowedEntityTypes != null && !allowedEntityTypes.isEmpty()) {
            List entityTypes = ((List<EntityType>) allowedEntityTypes).stream()
                    .filter(Objects::nonNull)
                    .map(CraftEntityType::bukkitToMinecraftHolder)
                    .toList();
            equippableBuilder.a(HolderSet.a(entityTypes));
        }
        if (isDispensable != null) {
            equippableBuilder.a(isDispensable);
        }
        if (isSwappable != null) {
            equippableBuilder.b(isSwappable);
        }
        if (damageOnHurt != null) {
            equippableBuilder.c(damageOnHurt);
        }

        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        // The builder is finished only after every option has been applied, and the result is set
        // on the fresh copy.
        itemObj.b(DataComponents.D, equippableBuilder.a());

        // Only an explicit true adds the Unit component; false or null leave whatever the item
        // already had.
        if (isGlider != null && isGlider) {
            itemObj.b(DataComponents.F, Unit.a);
        }

        itemStack.setItemMeta(CraftItemStack.asCraftMirror(itemObj).getItemMeta());
    }

    @Override
    public void setTooltipStyle(org.bukkit.inventory.ItemStack itemStack, @Nullable NamespacedKey namespacedKey) {
        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        // A null key calls c on the same component instead of setting a value.
        if (namespacedKey != null) {
            MinecraftKey minecraftKey = CraftNamespacedKey.toMinecraft(namespacedKey);
            itemObj.b(DataComponents.G, minecraftKey);
        } else {
            itemObj.c(DataComponents.G);
        }
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(itemObj).getItemMeta());
    }

    @Override
    public void hideAttributeModifiers(org.bukkit.inventory.ItemStack itemStack) {
        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        ItemAttributeModifiers attrComponent = itemObj.a(DataComponents.o);
        if (attrComponent != null) {
            itemObj.b(DataComponents.o, attrComponent.a(false));
        } else {
            // When the item had no modifiers, ItemAttributeModifiers.a.a(false) is written
            // instead, so the component is present after every call.
            itemObj.b(DataComponents.o, ItemAttributeModifiers.a.a(false));
        }
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(itemObj).getItemMeta());
    }

    @Override
    public void setJukeboxSong(org.bukkit.inventory.ItemStack itemStack, @Nullable NamespacedKey namespacedKey) {
        net.minecraft.world.item.ItemStack itemObj = CraftItemStack.asNMSCopy(itemStack);
        if (namespacedKey != null) {
            // The song is named by a resource key in the Registries.L registry and held in an
            // EitherHolder, so it is not looked up when the item is built.
            JukeboxPlayable jukebox = new JukeboxPlayable(new EitherHolder(ResourceKey.a(Registries.L, MinecraftKey.a(namespacedKey.asString()))), true);
            itemObj.b(DataComponents.ab, jukebox);
        } else {
            itemObj.c(DataComponents.ab);
        }
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(itemObj).getItemMeta());
    }

    @Override
    public boolean isSimilarCustomItem(org.bukkit.inventory.ItemStack item1, org.bukkit.inventory.ItemStack item2) {
        net.minecraft.world.item.ItemStack nmsItem1 = CraftItemStack.asNMSCopy(item1);
        net.minecraft.world.item.ItemStack nmsItem2 = CraftItemStack.asNMSCopy(item2);

        // Both stacks must pass hasItemsAdderData; the stripping below then works on the copies
        // made by asNMSCopy, leaving the caller's stacks untouched.
        if (!hasItemsAdderData(nmsItem1) || !hasItemsAdderData(nmsItem2)) return false;
        stripVolatileComponents(nmsItem1);
        stripVolatileComponents(nmsItem2);

        CustomData customData1 = nmsItem1.a(DataComponents.b);
        CustomData customData2 = nmsItem2.a(DataComponents.b);

        if (customData1 == null && customData2 == null) {
            return true;
        }

        if (customData1 == null || customData2 == null) {
            return false;
        }

        // After the same components are removed from both copies, the two e() results are compared
        // with equals.
        return nmsItem1.e().equals(nmsItem2.e());
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack itemStack, String path) {
        org.bukkit.inventory.meta.ItemMeta itemMeta = itemStack.getItemMeta();
        // NamespacedKey.fromString reads a path without a namespace as a minecraft key, and gives
        // null for text it cannot parse.
        itemMeta.setItemModel(NamespacedKey.fromString(path));
        itemStack.setItemMeta(itemMeta);
    }

    /**
     * Removes the same eight components from the given stack in place; isSimilarCustomItem calls
     * it only on copies, so it never touches a caller's stack there.
     */
    private static void stripVolatileComponents(net.minecraft.world.item.ItemStack itemObj) {
        itemObj.c(DataComponents.g);
        itemObj.c(DataComponents.h);
        itemObj.c(DataComponents.j);
        itemObj.c(DataComponents.e);
        itemObj.c(DataComponents.C);
        itemObj.c(DataComponents.l);
        itemObj.c(DataComponents.u);
        itemObj.c(DataComponents.I);
    }
}
