/*
 * Turns plugin-level item and player requests into edits on the server's internal item stacks and
 * packets. Most item setters make one round trip: take an internal copy of the Bukkit stack with
 * CraftItemStack.asNMSCopy, change components on that copy, then apply the copy's item meta back
 * to the Bukkit stack the caller passed, so the caller's object ends up changed. Custom data under
 * the "itemsadder" key is what isItemsAdderItem, isSameCustomItem and isSimilarCustomItem inspect
 * to tell custom items apart. The reflective handle field is resolved once at class load so
 * getNmsStack can reach a CraftItemStack's own internal stack without copying it, which
 * copyCustomData relies on.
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
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.sounds.SoundEffects;
import net.minecraft.util.datafix.DataConverterRegistry;
import net.minecraft.util.datafix.fixes.DataConverterTypes;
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
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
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
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R4.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R4.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftNamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NmsItemBridge implements ItemBridge {

    /**
     * Looked up once with forced accessibility, so the reflective read in getNmsStack also works
     * when the field is not public.
     */
    public final static Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
    /**
     * Must be assigned after handleField, because static initializers run in textual order and the
     * static block below reads handleField.
     */
    private final static boolean handlePublic;
    static {
        handlePublic = Modifier.isPublic(handleField.getModifiers());
    }

    /**
     * Returns the object the handle field refers to, not a copy, so edits on the result change
     * that CraftItemStack. A public field is read directly; otherwise reflection is used. On
     * IllegalAccessException the stack trace is printed and null is returned, so callers must
     * check for null.
     */
    public static ItemStack getNmsStack(CraftItemStack itemStack) {
        if (handlePublic) {
            return itemStack.handle;
        }

        try {
            return (ItemStack) handleField.get(itemStack);
        } catch (IllegalAccessException e) {
            // The exception is only printed, not thrown, so control falls through to the null
            // return.
            new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
        }

        return null;
    }

    @Override
    public void sendOpenWindow(Player player, Component rawComponent) {
        var nmsPlayer = ((CraftPlayer) player).getHandle();
        var window = new PacketPlayOutOpenWindow(
                nmsPlayer.bR.l,
                nmsPlayer.bR.a(),
                (IChatBaseComponent) ChatComponentConverter.toNms(rawComponent)
        );
        nmsPlayer.f.b(window);
        player.updateInventory();
    }

    @Override
    public int getContainerId(Player player) {
        return ((CraftPlayer) player).getHandle().bR.l;
    }

    @Override
    public String getTranslationKey(Material material) {
        return CraftMagicNumbers.getItem(material).j();
    }

    /**
     * Returns false when the stack has no CustomData component; otherwise returns that component's
     * a call with "itemsadder".
     */
    public static boolean isItemsAdderItem(ItemStack itemNms) {
        final var customData = itemNms.a(DataComponents.b);
        return customData != null && customData.a("itemsadder");
    }

    @Override
    public void setSkullTexture(org.bukkit.inventory.ItemStack item, String texture) {
        final var nmsStack = CraftItemStack.asNMSCopy(item);
        final var propertyMap = new PropertyMap();
        propertyMap.put("textures", new Property("textures", texture, null));
        nmsStack.b(DataComponents.ak, new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), propertyMap));
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    /**
     * Read once at class load and added to every matching modifier amount in getModifierAmount.
     */
    static double baseAttackDamage = EntityHuman.fX().a().b(GenericAttributes.e);

    @Override
    public Double getAttackDamage(org.bukkit.inventory.ItemStack item) {
        return getModifierAmount(item, Item.i);
    }

    /**
     * Scans the attribute modifiers found through the copy and returns on the first entry whose
     * key equals the given key. For example, if baseAttackDamage were 1.0 and the matching
     * modifier amount 5.0, the result would be 6.0. Returns null when there is no
     * ItemAttributeModifiers component or no entry matches.
     */
    public Double getModifierAmount(org.bukkit.inventory.ItemStack item, MinecraftKey key) {
        final var nmsStack = CraftItemStack.asNMSCopy(item);
        ItemAttributeModifiers component = nmsStack.h().f().a(DataComponents.o);
        if (component != null) {
            for (ItemAttributeModifiers.b modifier : component.b()) {
                if (modifier.b().a().equals(key)) {
                    return baseAttackDamage + modifier.b().b();
                }
            }
        }
        return null;
    }

    @Override
    public void applyNbtItem(NItem nItem, String nbtString) {
        String itemId = CraftMagicNumbers.getItem(nItem.getItem().getType()).e().h().a().toString();
        final NBTTagCompound nbtComponent;
        try {
            nbtComponent = MojangsonParser.a(nbtString);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        // Component-format data only needs id and a lowercase "count" before it is turned into a
        // Bukkit item and merged.
        if (nbtComponent.b("components")) {
            // Already in the component-based item format
            nbtComponent.a("id", itemId);
            nbtComponent.a("count", nItem.getItem().getAmount());
            nItem.merge(new NCompound(nbtComponent).toBukkitItem());
            nItem.save();
        } else {
            // Legacy data without a "tag" wrapper is moved under one. For example,
            // {display:{Name:"x"}} becomes {tag:{display:{Name:"x"}}}. The loop iterates a
            // snapshot of the keys because it changes the same compound it reads them from.
            if (!nbtComponent.b("tag")) {
                NBTTagCompound newNbtComponent = new NBTTagCompound();
                for (String key : new ArrayList<>(nbtComponent.e())) {
                    newNbtComponent.a(key, nbtComponent.a(key));
                    nbtComponent.r(key);
                }
                nbtComponent.a("tag", newNbtComponent);
            }

            nbtComponent.a("id", itemId);
            // The legacy path uses a capitalised "Count", unlike the "count" used in the component
            // path.
            nbtComponent.a("Count", nItem.getItem().getAmount());

            // Run the legacy item data through the data fixer
            Dynamic converted = DataConverterRegistry.a().update(DataConverterTypes.t, new Dynamic(DynamicOpsNBT.a, nbtComponent), 3692, 3816);

            // Parse into the item data codec
            ItemDataCodec itemDataCodec = (ItemDataCodec) ItemDataCodec.parse(converted).get();

            // Apply updates to the item data
            ItemDataUpdater.apply(itemDataCodec, converted);

            // Encode back to NBT
            Dynamic resultEncoded = itemDataCodec.toDynamic();
            // Both branches merge first and save after, so the saved state includes the merged
            // data.
            nItem.merge(new NCompound(resultEncoded.getValue()).toBukkitItem());
            nItem.save();
        }
    }

    @Override
    public org.bukkit.inventory.ItemStack hideTooltipParts(org.bukkit.inventory.ItemStack item) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        nmsStack.b(0);

        TooltipDisplay componentTooltip = TooltipDisplay.c;
        DataComponentMap map = nmsStack.a();
        if (map.a(DataComponents.o) != null) {
            componentTooltip = componentTooltip.a(DataComponents.o, true);
        }
        if (map.a(DataComponents.K) != null) {
            componentTooltip = componentTooltip.a(DataComponents.K, true);
        }
        if (map.a(DataComponents.W) != null) {
            componentTooltip = componentTooltip.a(DataComponents.W, true);
        }
        if (map.a(DataComponents.f) != null) {
            componentTooltip = componentTooltip.a(DataComponents.f, true);
        }
        if (map.a(DataComponents.n) != null) {
            componentTooltip = componentTooltip.a(DataComponents.n, true);
        }
        // DataComponents.j is given null before the display is stored, and both changes reach the
        // item through the meta copy below.
        nmsStack.b(DataComponents.j, null);
        nmsStack.b(DataComponents.q, componentTooltip);
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
        return item;
    }

    /**
     * Two stacks with no custom data count as the same item, and a stack with custom data never
     * matches one without. Otherwise both need a compound under "itemsadder", and only its "id"
     * and "namespace" strings are compared. For example, two stacks with {namespace:"a",
     * id:"sword"} match even if their names or other custom data differ.
     */
    public static boolean isSameCustomItem(ItemStack item1, ItemStack item2) {
        final var customData1 = item1.a(DataComponents.b);
        final var customData2 = item2.a(DataComponents.b);

        if (customData1 == null && customData2 == null) return true;
        if (customData1 == null || customData2 == null) return false;

        final var iaData1 = customData1.e().a("itemsadder");
        final var iaData2 = customData2.e().a("itemsadder");

        // If either stack lacks an "itemsadder" compound the result is false, even when both lack
        // it.
        if (!(iaData1 instanceof NBTTagCompound tag1) || !(iaData2 instanceof NBTTagCompound tag2)) return false;

        return tag1.i("id").equals(tag2.i("id")) &&
                tag1.i("namespace").equals(tag2.i("namespace"));
    }

    @Override
    public void copyCustomData(@NotNull org.bukkit.inventory.ItemStack fromItem, @NotNull org.bukkit.inventory.ItemStack toItem) {
        final var toItemCB = !(toItem instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(toItem) : (CraftItemStack) toItem;
        final var fromItemCB = !(fromItem instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(fromItem) : (CraftItemStack) fromItem;
        ItemStack toNms = getNmsStack(toItemCB);
        ItemStack fromNms = getNmsStack(fromItemCB);
        if (toNms == null) throw new NullPointerException("ItemStack toNms is null.");
        if (fromNms == null) throw new NullPointerException("ItemStack fromNms is null.");
        if (fromNms.c(DataComponents.b)) {
            CustomData toCustomData = toNms.a(DataComponents.b);
            NBTTagCompound merged = (toCustomData != null ? toCustomData.e() : new NBTTagCompound()).a(fromNms.a(DataComponents.b).e());
            toNms.b(DataComponents.b, CustomData.a(merged));
        }
        // Needed because, when toItem was not a CraftItemStack, the edits went to a converted
        // copy, and only this meta write carries them back to toItem.
        toItem.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack item, float cooldownSeconds, String groupNamespacedKey) {
        if (groupNamespacedKey != null && !groupNamespacedKey.contains(":")) {
            groupNamespacedKey = "itemsadder:" + groupNamespacedKey;
        }
        Optional<MinecraftKey> resourceLocation = groupNamespacedKey == null ? Optional.empty() : Optional.of(MinecraftKey.a(groupNamespacedKey));
        ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        nmsStack.b(DataComponents.y, new UseCooldown(cooldownSeconds, resourceLocation));
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setFood(org.bukkit.inventory.ItemStack item, int nutrition, float saturation, boolean canAlwaysEat, int seconds,
            @Nullable String useAnimation,
            @Nullable String eatSound,
            @Nullable Boolean hasConsumeParticles,
            @Nullable List effects
    ) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        Holder<SoundEffect> sound = eatSound != null ? Holder.a(SoundEffect.a(MinecraftKey.a(eatSound))) : SoundEffects.kH;
        // Stays ItemUseAnimation.b unless some value's c string equals useAnimation exactly, so a
        // name that matches nothing falls back without error. The first match wins.
        ItemUseAnimation animation = ItemUseAnimation.b;
        if (useAnimation != null) {
            for (ItemUseAnimation itemAnimation : ItemUseAnimation.values()) {
                if (itemAnimation.c().equals(useAnimation)) {
                    animation = itemAnimation;
                    break;
                }
            }
        }
        hasConsumeParticles = hasConsumeParticles == null ? true : hasConsumeParticles;
        List<ConsumeEffect> list = new ArrayList<>();
        if (effects != null) {
            for (Object effectObject : effects) {
                ConsumeEffectAction action = (ConsumeEffectAction) effectObject;
                if (action instanceof ApplyEffectsAction) {
                    ApplyEffectsAction apply = (ApplyEffectsAction) action;
                    // Each Bukkit PotionEffect keeps its duration, amplifier, ambient, particle
                    // and icon settings, and the action's probability applies to the whole list.
                    List<net.minecraft.world.effect.MobEffect> mobEffectList = apply.effects.stream().map((potionEffect) -> {
                        return new net.minecraft.world.effect.MobEffect(
                                CraftPotionEffectType.bukkitToMinecraftHolder(potionEffect.getType()),
                                potionEffect.getDuration(),
                                potionEffect.getAmplifier(),
                                potionEffect.isAmbient(),
                                potionEffect.hasParticles(),
                                potionEffect.hasIcon());
                    }).toList();

                    list.add(new ApplyStatusEffectsConsumeEffect(mobEffectList, apply.probability));
                    continue;
                }
                if (action instanceof RemoveEffectsAction) {
                    RemoveEffectsAction remove = (RemoveEffectsAction) action;
                    // The Bukkit effect types are collected into one holder set, so a single
                    // consume effect covers all of them.
                    List<Holder<MobEffectList>> mobEffectHolderList = remove.effectTypes.stream().map((type) -> {
                        return CraftPotionEffectType.bukkitToMinecraftHolder(type);
                    }).collect(Collectors.toList());

                    list.add(new RemoveStatusEffectsConsumeEffect(HolderSet.a(mobEffectHolderList)));
                    continue;
                }
                if (action instanceof TeleportAction) {
                    TeleportAction teleport = (TeleportAction) action;
                    list.add(new TeleportRandomlyConsumeEffect(teleport.diameter));
                    continue;
                }
                if (action instanceof ClearAllEffectsAction) {
                    list.add(new ClearAllStatusEffectsConsumeEffect());
                    continue;
                }
                if (action instanceof PlaySoundAction) {
                    PlaySoundAction playSound = (PlaySoundAction) action;
                    // The sound name is parsed as a resource key, wrapped directly in a holder,
                    // and built in the same way as eatSound above.
                    list.add(new PlaySoundConsumeEffect(Holder.a(SoundEffect.a(MinecraftKey.a(playSound.sound)))));
                }
            }
        }
        nmsStack.b(DataComponents.w, new Consumable(seconds, animation, sound, hasConsumeParticles, list));
        nmsStack.b(DataComponents.v, new FoodInfo(nutrition, saturation, canAlwaysEat));
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public boolean isConsumable(org.bukkit.inventory.ItemStack item) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // Checks the same component key, DataComponents.w, under which setFood stores the
        // Consumable.
        return nmsStack.c(DataComponents.w);
    }

    @Override
    public void setEquippable(org.bukkit.inventory.ItemStack item,
            EquipmentSlot slot,
            @Nullable NamespacedKey equipmentModel,
            @Nullable String equipSound,
            @Nullable NamespacedKey cameraOverlay,
            @Nullable List entityTypes,
            @Nullable Boolean isDispensable,
            @Nullable Boolean isSwappable,
            @Nullable Boolean damageOnHurt,
            @Nullable Boolean glider) {
        EnumItemSlot nmsSlot = CraftEquipmentSlot.getNMS(slot);

        Holder<SoundEffect> sound = null;
        if (equipSound != null) {
            sound = Holder.a(SoundEffect.a(MinecraftKey.a(equipSound)));
        }

        Equippable.a equippableBuilder = Equippable.a(nmsSlot);
        if (sound != null) {
            equippableBuilder.a(sound);
        }
        if (equipmentModel != null) {
            // The model key is placed in the EquipmentAssets.a registry key space, while the
            // camera overlay just below is passed as a plain key.
            equippableBuilder.a(ResourceKey.a(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(equipmentModel)));
        }
        if (cameraOverlay != null) {
            equippableBuilder.a(CraftNamespacedKey.toMinecraft(cameraOverlay));
        }
        if (entityTypes != null && !entityTypes.isEmpty()) {
            equippableBuilder.a(HolderSet.a(((List<org.bukkit.entity.EntityType>) entityTypes).stream().filter(Objects::nonNull).map(CraftEntityType::bukkitToMinecraftHolder).toList()));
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
        ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        nmsStack.b(DataComponents.D, equippableBuilder.a());
        if (glider != null && glider) {
            nmsStack.b(DataComponents.F, net.minecraft.util.Unit.a);
        }
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setTooltipStyle(org.bukkit.inventory.ItemStack item, @Nullable NamespacedKey tooltipStyle) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if (tooltipStyle != null) {
            nmsStack.b(DataComponents.G, CraftNamespacedKey.toMinecraft(tooltipStyle));
        } else {
            nmsStack.e(DataComponents.G);
        }
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void hideAttributeTooltip(org.bukkit.inventory.ItemStack item) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        nmsStack.b(DataComponents.q, TooltipDisplay.c.a(DataComponents.o, true));
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setJukeboxSong(org.bukkit.inventory.ItemStack item, @Nullable NamespacedKey song) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if (song != null) {
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(new EitherHolder<>(ResourceKey.a(Registries.aV, MinecraftKey.a(song.asString()))));
            nmsStack.b(DataComponents.ae, jukeboxPlayable);
        } else {
            nmsStack.e(DataComponents.ae);
        }
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public boolean isSimilarCustomItem(org.bukkit.inventory.ItemStack item1, org.bukkit.inventory.ItemStack item2) {
        ItemStack nmsStack1 = CraftItemStack.asNMSCopy(item1);
        ItemStack nmsStack2 = CraftItemStack.asNMSCopy(item2);

        if (!isItemsAdderItem(nmsStack1)) return false;
        if (!isItemsAdderItem(nmsStack2)) return false;

        clearComponents(nmsStack1);
        clearComponents(nmsStack2);

        final var customData1 = nmsStack1.a(DataComponents.b);
        final var customData2 = nmsStack2.a(DataComponents.b);

        if (customData1 == null && customData2 == null) return true;
        if (customData1 == null || customData2 == null) return false;

        return nmsStack1.d().equals(nmsStack2.d());
    }

    // Strips components that should not affect the similarity check
    private static void clearComponents(ItemStack nmsStack) {
        nmsStack.e(DataComponents.g);
        nmsStack.e(DataComponents.h);
        nmsStack.e(DataComponents.j);
        nmsStack.e(DataComponents.e);
        nmsStack.e(DataComponents.C);
        nmsStack.e(DataComponents.l);
        nmsStack.e(DataComponents.t);
        nmsStack.e(DataComponents.J);
        nmsStack.e(DataComponents.au);
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack item, String itemModelString) {
        final var meta = item.getItemMeta();
        meta.setItemModel(NamespacedKey.fromString(itemModelString));
        item.setItemMeta(meta);
    }

    @Override
    public void setCustomModelColor(org.bukkit.inventory.ItemStack item, org.bukkit.Color color) {
        final var meta = item.getItemMeta();
        final var modelData = meta.getCustomModelDataComponent();
        modelData.setColors(List.of(color));
        meta.setCustomModelDataComponent(modelData);
        item.setItemMeta(meta);
    }
}
