/*
 * Bridges Bukkit items and players to the server's internal item stacks and data components. Most
 * item methods follow one path: copy the Bukkit item into an internal stack, set or remove a
 * component on that copy, then mirror the copy and write its ItemMeta back onto the caller's item,
 * which therefore changes in place. The reflective handle field and a base attack value are static
 * state, each resolved once when the class loads. Comparison helpers identify custom items by the
 * "itemsadder" compound in custom data, and one method sends a window packet that changes the
 * title of the menu a player already has open.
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
import net.minecraft.world.effect.MobEffectList;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.food.FoodInfo;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemAttributeModifiers.Entry;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.consume_effects.PlaySoundConsumeEffect;
import net.minecraft.world.item.consume_effects.RemoveStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.TeleportRandomlyConsumeEffect;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R5.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftNamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemComponentAdapter implements ItemBridge {
    /**
     * Looked up with forced access, so the handle can be read even when it is not public.
     */
    public static final Field craftItemHandleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
    /**
     * Chooses, once at class load, between direct field access and reflective reads in toNmsStack.
     */
    private static final boolean handleFieldPublic = Modifier.isPublic(craftItemHandleField.getModifiers());

    /**
     * Returns the stack the CraftItemStack wraps, as a reference rather than a copy, so edits to
     * it act on that stack. If the reflective read fails, the trace is printed and null is
     * returned, and callers such as copyCustomData must check for that.
     */
    public static ItemStack toNmsStack(CraftItemStack stack) {
        if (handleFieldPublic) return stack.handle;

        try {
            return (ItemStack) craftItemHandleField.get(stack);
        } catch (IllegalAccessException e) {
            new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
            return null;
        }
    }

    @Override
    public void sendOpenWindow(Player player, Component title) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Carries the player's current container id and menu type, so only the title differs from
        // the window the player already has.
        PacketPlayOutOpenWindow packet = new PacketPlayOutOpenWindow(
                entityPlayer.containerMenu.containerId,
                entityPlayer.containerMenu.getType(),
                (IChatBaseComponent) ChatComponentConverter.toNmsComponent(title)
        );
        entityPlayer.connection.send(packet);
        // Asks Bukkit to send the inventory contents again after the window packet has gone out.
        player.updateInventory();
    }

    @Override
    public int getContainerId(Player player) {
        return ((CraftPlayer) player).getHandle().containerMenu.containerId;
    }

    @Override
    public String getItemTranslationKey(Material material) {
        return CraftMagicNumbers.getItem(material).getDescriptionId();
    }

    /**
     * True only when custom data exists and contains the "itemsadder" key. A stack with no custom
     * data gives false.
     */
    public static boolean hasItemsAdderData(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains("itemsadder");
    }

    @Override
    public void setSkullTexture(org.bukkit.inventory.ItemStack itemStack, String textureB64) {
        // Works on a copy: it sets a profile with no name, a fresh random UUID on every call, and
        // a "textures" property holding the given value with a null signature. It then copies the
        // meta back onto the Bukkit stack.
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(itemStack);
        PropertyMap properties = new PropertyMap();
        properties.put("textures", new Property("textures", textureB64, null));
        nms.set(DataComponents.PROFILE, new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), properties));
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nms).getItemMeta());
    }

    /**
     * Computed once at class load from the attribute set built by EntityHuman.createAttributes(),
     * and added to every value that getAttributeModifierValue returns.
     */
    static double baseAttackDamage = EntityHuman.createAttributes().build().b(GenericAttributes.e);

    @Override
    public Double getAttackDamage(org.bukkit.inventory.ItemStack item) {
       // Passes Item.i as the modifier id to match.
       return getAttributeModifierValue(item, Item.i);
    }

    /**
     * Returns baseAttackDamage plus the amount of the first modifier whose id equals attributeId.
     * The loop returns on the first match, so later entries with the same id are ignored. If
     * baseAttackDamage were 1.0 and the matching amount 5.0, the result would be 6.0. It returns
     * null when the component is absent or no id matches.
     */
    public Double getAttributeModifierValue(org.bukkit.inventory.ItemStack item, MinecraftKey attributeId) {
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(item);
        ItemAttributeModifiers attrModifiers = nms.h().f().a(DataComponents.ATTRIBUTE_MODIFIERS);
        if (attrModifiers != null) {
            for (Entry entry : attrModifiers.modifiers()) {
                if (entry.modifier().id().equals(attributeId)) return baseAttackDamage + entry.modifier().amount();
            }
        }
        return null;
    }

    @Override
    public void mergeNbtComponents(NItem customItem, String mcNbt) {
        // The item id written into the compound comes from the registry key of the custom item's
        // current material, not from mcNbt.
        String id = CraftMagicNumbers.getItem(customItem.getItem().getType()).builtInRegistryHolder().key().location().toString();
        NBTTagCompound nbt;
        try {
            // Any syntax error in the string is rethrown as an IllegalArgumentException, and the
            // custom item is left unchanged.
            nbt = MojangsonParser.a(mcNbt);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e);
        }

        // A compound that has a "components" key is taken as the newer shape. It gets "id" and a
        // lower-case "count", is turned into an item directly, is merged and saved, and the data
        // fixer is skipped.
        if (nbt.contains("components")) {
            nbt.putString("id", id);
            nbt.putInt("count", customItem.getItem().getAmount());
            NCompound nCompound = new NCompound(nbt);
            customItem.merge(nCompound.toBukkitItem());
            customItem.save();
            return;
        }

        // Without a "tag" key, the whole compound is taken as tag contents and moved under "tag".
        // For example, {display:{...}} becomes {tag:{display:{...}}}. If "tag" already exists, the
        // compound keeps its shape.
        if (!nbt.contains("tag")) {
            NBTTagCompound tag = new NBTTagCompound();
            // Iterate over a copy, the keys are removed while moving them
            for (String key : new ArrayList<>(nbt.keySet())) {
                tag.put(key, nbt.get(key));
                nbt.remove(key);
            }
            nbt.put("tag", tag);
        }

        // Update data
        nbt.putString("id", id);
        // The capitalised "Count" matches this older shape, unlike the lower-case "count" in the
        // components path above.
        nbt.putInt("Count", customItem.getItem().getAmount());

        // Runs the server data fixer on the rebuilt compound from 3692 to 3816, the two numbers
        // passed here.
        Dynamic<NBTBase> updatedTag = DataConverterRegistry.getDataFixer()
                .update(DataConverterTypes.u,
                        new Dynamic<>(DynamicOpsNBT.INSTANCE, nbt),
                        3692, 3816);
        // The fixed dynamic is parsed into a record, adjusted by ItemDataFixer.apply using the
        // same dynamic, then turned back into a dynamic and merged into the custom item.
        ItemDataRecord itemDataRecord = ItemDataRecord.parse(updatedTag).get();
        ItemDataFixer.apply(itemDataRecord, updatedTag);
        Dynamic<?> dynamic = itemDataRecord.toDynamic();
        NCompound nCompound = new NCompound(dynamic.getValue());
        customItem.merge(nCompound.toBukkitItem());

        // Saving comes after the merge in both paths, so the merged data is what gets stored.
        customItem.save();
    }

    @Override
    public org.bukkit.inventory.ItemStack hideTooltipDetails(org.bukkit.inventory.ItemStack item) {
        net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(item);
        stack.b(0);
        TooltipDisplay tooltip = TooltipDisplay.DEFAULT;
        DataComponentMap components = stack.a();
        if (components.get(DataComponents.ATTRIBUTE_MODIFIERS) != null) tooltip = tooltip.withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true);
        if (components.get(DataComponents.DYED_COLOR) != null) tooltip = tooltip.withHidden(DataComponents.DYED_COLOR, true);
        if (components.get(DataComponents.TRIM) != null) tooltip = tooltip.withHidden(DataComponents.TRIM, true);
        if (components.get(DataComponents.UNBREAKABLE) != null) tooltip = tooltip.withHidden(DataComponents.UNBREAKABLE, true);
        if (components.get(DataComponents.CAN_BREAK) != null) tooltip = tooltip.withHidden(DataComponents.CAN_BREAK, true);
        stack.set(DataComponents.LORE, null);
        stack.set(DataComponents.TOOLTIP_DISPLAY, tooltip);
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
        return item;
    }

    /**
     * Two stacks without custom data count as the same, and exactly one missing gives false.
     * Otherwise both must hold an "itemsadder" compound, and only its "id" and "namespace" strings
     * are compared. Any other keys, and the rest of the stack, are ignored.
     */
    public static boolean isSameItemsAdderItem(net.minecraft.world.item.ItemStack itemStack1, net.minecraft.world.item.ItemStack itemStack2) {
        CustomData customData1 = itemStack1.get(DataComponents.CUSTOM_DATA);
        CustomData customData2 = itemStack2.get(DataComponents.CUSTOM_DATA);
        if (customData1 == null && customData2 == null) return true;
        if (customData1 == null || customData2 == null) return false;
        if (customData1.e().get("itemsadder") instanceof NBTTagCompound compound1
                && customData2.e().get("itemsadder") instanceof NBTTagCompound compound2){
            return compound1.getString("id").equals(compound2.getString("id"))
                    &&
                    compound1.getString("namespace").equals(compound2.getString("namespace"));
        }
        return false;
    }

    @Override
    public void copyCustomData(@NotNull org.bukkit.inventory.ItemStack origin1, @NotNull org.bukkit.inventory.ItemStack clone1) {
        // Stacks that are not CraftItemStacks are wrapped by copying, so that toNmsStack can read
        // a handle from them.
        CraftItemStack clone = (!(clone1 instanceof CraftItemStack)) ? CraftItemStack.asCraftCopy(clone1) : (CraftItemStack) clone1;
        CraftItemStack origin = (!(origin1 instanceof CraftItemStack)) ? CraftItemStack.asCraftCopy(origin1) : (CraftItemStack) origin1;
        // nmsClone is the backing stack of the clone wrapper, so the merge edits it directly. The
        // final setItemMeta carries the result to clone1, which matters when clone1 was copied
        // above.
        net.minecraft.world.item.ItemStack nmsClone = toNmsStack(clone);
        net.minecraft.world.item.ItemStack nmsOrigin = toNmsStack(origin);
        // These checks cover the null that toNmsStack returns when reading the handle fails.
        if(nmsClone == null) throw new java.lang.NullPointerException("ItemStack toNms is null.");
        if(nmsOrigin == null) throw new java.lang.NullPointerException("ItemStack fromNms is null.");
        // Origin is only read. Its custom data is merged into the clone's custom data, if any, and
        // set back on the clone.
        if (nmsOrigin.has(DataComponents.CUSTOM_DATA)) {
            // If the clone has no custom data, the merge starts from an empty compound, so the
            // clone ends up with just the origin's data.
            NBTTagCompound cloneTag = nmsClone.has(DataComponents.CUSTOM_DATA) ? nmsClone.get(DataComponents.CUSTOM_DATA).e() : new NBTTagCompound();
            nmsClone.set(DataComponents.CUSTOM_DATA, CustomData.of(cloneTag.merge(nmsOrigin.get(DataComponents.CUSTOM_DATA).e())));
        }
        // Runs even when the origin has no custom data; the clone's meta is then written back
        // unchanged in content.
        clone1.setItemMeta(CraftItemStack.asCraftMirror(nmsClone).getItemMeta());
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack item, float seconds, String cooldownGroup) {
        // A group without a colon gets the "itemsadder" namespace. For example, "potion" becomes
        // "itemsadder:potion", while "minecraft:bow" stays as it is.
        if (cooldownGroup != null && !cooldownGroup.contains(":")) cooldownGroup = "itemsadder:" + cooldownGroup;
        // A null group gives an empty Optional, so the cooldown is set without a group.
        Optional<MinecraftKey> optional = cooldownGroup == null ? Optional.empty() : Optional.of(MinecraftKey.parse(cooldownGroup));
        net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(item);
        stack.set(DataComponents.USE_COOLDOWN, new UseCooldown(seconds, optional));
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
    }

    @Override
    public void setConsumable(org.bukkit.inventory.ItemStack item, int hunger, float saturation, boolean alwaysEdible, int useTime, @Nullable String consumeAnimation, @Nullable String sound, @Nullable Boolean hasParticles,
                              @Nullable List consumeEffects) {
        net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(item);
        Holder<SoundEffect> eatSound;
        if (sound != null) {
            eatSound = Holder.direct(SoundEffect.createVariableRangeEvent(MinecraftKey.parse(sound)));
        } else eatSound = SoundEffects.kQ;
        ItemUseAnimation animation = ItemUseAnimation.EAT;
        if (consumeAnimation != null) {
            // Compares the given text with each constant's serialized name. A name that matches
            // none, such as a misspelling, leaves the animation at EAT.
            for (ItemUseAnimation useAnim : ItemUseAnimation.values()) {
                if (useAnim.getSerializedName().equals(consumeAnimation)) {
                    animation = useAnim;
                    break;
                }
            }
        }
        if (hasParticles == null) hasParticles = true;
        List<ConsumeEffect> effectList = new ArrayList<>();
        if (consumeEffects != null) {
            // The raw list is cast element by element, so an element that is not a
            // ConsumeEffectAction throws ClassCastException here. Actions of any other subtype are
            // skipped without adding an effect.
            for (ConsumeEffectAction action : (List<ConsumeEffectAction>) consumeEffects) {
                if (action instanceof ApplyEffectsAction applyEffects) {
                    // Each potion keeps its duration, amplifier, ambient, visible and icon flags,
                    // and the action's probability applies to the whole list of effects.
                    List<MobEffect> effects = applyEffects.effects.stream().map(p -> new MobEffect(CraftPotionEffectType.bukkitToMinecraftHolder(p.effectType()), p.duration(), p.amplifier(), p.ambient(), p.visible(), p.showIcon())).toList();
                    effectList.add(new ApplyStatusEffectsConsumeEffect(effects, applyEffects.probability));
                } else if (action instanceof RemoveEffectsAction removeEffects) {
                    // Bukkit effect types are turned into registry holders and wrapped in a direct
                    // holder set of the effects to remove.
                    List<Holder<MobEffectList>> removed = removeEffects.effectTypes.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList());
                    effectList.add(new RemoveStatusEffectsConsumeEffect(HolderSet.direct(removed)));
                } else if (action instanceof TeleportAction teleportEffect) {
                    effectList.add(new TeleportRandomlyConsumeEffect(teleportEffect.diameter));
                } else if (action instanceof ClearEffectsAction) {
                    effectList.add(new ClearAllStatusEffectsConsumeEffect());
                } else if (action instanceof PlaySoundAction playEffect){
                    effectList.add(new PlaySoundConsumeEffect(Holder.direct(SoundEffect.createVariableRangeEvent(MinecraftKey.parse(playEffect.soundId)))));
                }
            }
        }
        stack.set(DataComponents.CONSUMABLE, new Consumable(useTime, animation, eatSound, hasParticles, effectList));
        stack.set(DataComponents.FOOD, new FoodInfo(hunger, saturation, alwaysEdible));
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
    }

    @Override
    public boolean isConsumable(org.bukkit.inventory.ItemStack item) {
        net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(item);
        return stack.has(DataComponents.CONSUMABLE);
    }

    @Override
    public void setEquippable(org.bukkit.inventory.ItemStack item, EquipmentSlot slot, @Nullable NamespacedKey assetId, @Nullable String equipSound,
                              @Nullable NamespacedKey cameraOverlay, @Nullable List allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable,
                              @Nullable Boolean damageOnHurt, @Nullable Boolean canGlider) {
        EnumItemSlot nmsSlot = CraftEquipmentSlot.getNMS(slot);
        Holder<SoundEffect> equipHolder = null;
        if (equipSound != null) equipHolder = Holder.direct(SoundEffect.createVariableRangeEvent(MinecraftKey.parse(equipSound)));
        Equippable.Builder builder = Equippable.builder(nmsSlot);
        if (equipHolder != null) builder.setEquipSound(equipHolder);
        if (assetId != null) builder.setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, CraftNamespacedKey.toMinecraft(assetId)));
        if (cameraOverlay != null) builder.setCameraOverlay(CraftNamespacedKey.toMinecraft(cameraOverlay));
        if (allowedEntities != null && !allowedEntities.isEmpty()) builder.setAllowedEntities(HolderSet.direct(((List<org.bukkit.entity.EntityType>) allowedEntities).stream().filter(Objects::nonNull).map(CraftEntityType::bukkitToMinecraftHolder).toList()));
        if (dispensable != null) builder.setDispensable(dispensable);
        if (swappable != null) builder.setSwappable(swappable);
        if (damageOnHurt != null) builder.setDamageOnHurt(damageOnHurt);
        net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(item);
        stack.set(DataComponents.EQUIPPABLE, builder.build());
        // Only true adds the glider marker. False or null leaves any GLIDER component already on
        // the item in place, because nothing here removes it.
        if (canGlider != null && canGlider) stack.set(DataComponents.GLIDER, Unit.INSTANCE);
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
    }

    @Override
    public void setTooltipStyle(org.bukkit.inventory.ItemStack item, @Nullable NamespacedKey tooltipStyle) {
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(item);
        if (tooltipStyle != null) nms.set(DataComponents.TOOLTIP_STYLE, CraftNamespacedKey.toMinecraft(tooltipStyle));
        else nms.remove(DataComponents.TOOLTIP_STYLE);
        item.setItemMeta(CraftItemStack.asCraftMirror(nms).getItemMeta());
    }

    @Override
    public void hideAttributeTooltip(org.bukkit.inventory.ItemStack item) {
        net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(item);
        stack.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT.withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true));
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
    }

    @Override
    public void setJukeboxSong(org.bukkit.inventory.ItemStack item, @Nullable NamespacedKey jukeboxSong) {
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(item);
        if (jukeboxSong != null) {
            EitherHolder<JukeboxSong> song = new EitherHolder<>(ResourceKey.create(Registries.JUKEBOX_SONG, MinecraftKey.parse(jukeboxSong.asString())));
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(song);
            nms.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
        } else nms.remove(DataComponents.JUKEBOX_PLAYABLE);
        item.setItemMeta(CraftItemStack.asCraftMirror(nms).getItemMeta());
    }

    @Override
    public boolean isSameCustomItem(org.bukkit.inventory.ItemStack item1, org.bukkit.inventory.ItemStack item2) {
        net.minecraft.world.item.ItemStack stack1 = CraftItemStack.asNMSCopy(item1);
        net.minecraft.world.item.ItemStack stack2 = CraftItemStack.asNMSCopy(item2);
        if (!hasItemsAdderData(stack1) || !hasItemsAdderData(stack2)) return false;
        stripVanillaComponents(stack1);
        stripVanillaComponents(stack2);
        CustomData customData1 = stack1.get(DataComponents.CUSTOM_DATA);
        CustomData customData2 = stack2.get(DataComponents.CUSTOM_DATA);
        if (customData1 == null && customData2 == null) return true;
        if (customData1 == null || customData2 == null) return false;
        return stack1.d().equals(stack2.d());
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack item, String modelKey) {
        // Goes through Bukkit's meta API instead of an internal stack copy.
        ItemMeta meta = item.getItemMeta();
        meta.setItemModel(NamespacedKey.fromString(modelKey));
        item.setItemMeta(meta);
    }

    @Override
    public void setCustomModelColor(org.bukkit.inventory.ItemStack item, Color color) {
        ItemMeta meta = item.getItemMeta();
        CustomModelDataComponent component = meta.getCustomModelDataComponent();
        component.setColors(List.of(color));
        meta.setCustomModelDataComponent(component);
        item.setItemMeta(meta);
    }

    // Removes name, lore, damage and enchantment related components before two items are compared.
    private static void stripVanillaComponents(net.minecraft.world.item.ItemStack itemStack) {
        // Edits the stack it is given in place, and is called here only on copies made in
        // isSameCustomItem.
        itemStack.remove(DataComponents.CUSTOM_NAME);
        itemStack.remove(DataComponents.ITEM_NAME);
        itemStack.remove(DataComponents.LORE);
        itemStack.remove(DataComponents.DAMAGE);
        itemStack.remove(DataComponents.ENCHANTABLE);
        itemStack.remove(DataComponents.ENCHANTMENTS);
        itemStack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        itemStack.remove(DataComponents.STORED_ENCHANTMENTS);
        itemStack.remove(DataComponents.au);
    }
}
