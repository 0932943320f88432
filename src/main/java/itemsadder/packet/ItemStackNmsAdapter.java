/*
 * Bridges Bukkit items and players to the server's internal item and packet classes for one
 * CraftBukkit revision. Most setters follow one pattern: they take an internal copy of the Bukkit
 * item with CraftItemStack.asNMSCopy and set or remove data components on that copy. They then
 * mirror the copy back and put its ItemMeta onto the original, because edits to the copy alone
 * never reach the caller's item. getNmsItem reads the live internal stack instead of a copy, and
 * copyCustomData relies on it. applyNbtTemplate works through an NItem, and
 * removeIgnoredComponents and hasItemsAdderTag serve the comparison in isSameCustomItem.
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
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.consume_effects.PlaySoundConsumeEffect;
import net.minecraft.world.item.consume_effects.RemoveStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.TeleportRandomlyConsumeEffect;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R3.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R3.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R3.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R3.util.CraftNamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemStackNmsAdapter implements ItemBridge {

    /**
     * Looked up once at class load with forced access, so getNmsItem can fall back to a reflective
     * read when the field is not public.
     */
    public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);

    /**
     * Cached so each getNmsItem call picks the direct read or the reflective read without checking
     * the modifiers again.
     */
    private static final boolean handleAccessible = Modifier.isPublic(handleField.getModifiers());

    /**
     * Returns the item's live internal stack, not a copy, so changes to the result show on
     * craftItem. When the reflective read throws IllegalAccessException, it prints the wrapped
     * stack trace and returns null, so callers must check for null, as copyCustomData does.
     */
    public static ItemStack getNmsItem(CraftItemStack craftItem) {
        ItemStack nms;

        if (handleAccessible) {
            nms = craftItem.handle;
        } else {
            try {
                nms = (ItemStack) handleField.get(craftItem);
            } catch (IllegalAccessException e) {
                RuntimeException exception = new RuntimeException("Error reading handle field of CraftItemStack.", e);
                exception.printStackTrace();
                return null;
            }
        }

        return nms;
    }


    /**
     * Sends an open-window packet for the player's current container with a new title. The first
     * two packet arguments come from the same nmsPlayer.cd object that getContainerId reads, and
     * the adventure Component is converted with ChatComponentConverter before the cast.
     * updateInventory is called afterwards so the contents are sent again after the window packet.
     */
    @Override
    public void openInventoryTitle(Player player, Component title) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        PacketPlayOutOpenWindow packet = new PacketPlayOutOpenWindow(
                nmsPlayer.cd.l,
                nmsPlayer.cd.a(),
                (IChatBaseComponent) ChatComponentConverter.toMinecraft(title)
        );
        nmsPlayer.f.b(packet);
        player.updateInventory();
    }

    /**
     * Reads the same value that openInventoryTitle passes as the packet's first argument, so the
     * two stay in step.
     */
    @Override
    public int getContainerId(Player player) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        return nmsPlayer.cd.l;
    }

    /**
     * Looks up the internal item for the Material and returns its l() string.
     */
    @Override
    public String getItemTranslationKey(Material type) {
        return CraftMagicNumbers.getItem(type).l();
    }

    /**
     * True only when the item carries a CustomData component and that component's a("itemsadder")
     * check passes. An item without CustomData gives false.
     */
    public static boolean hasItemsAdderTag(ItemStack nmsItem) {
        CustomData customData = nmsItem.a(DataComponents.b);
        if (customData != null && customData.a("itemsadder")) {
            return true;
        }

        return false;
    }

    @Override
    public void setSkinTexture(org.bukkit.inventory.ItemStack bukkitItem, String base64) {
        // asNMSCopy leaves bukkitItem untouched, so the result is written back through its
        // ItemMeta at the end.
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);

        PropertyMap propertyMap = new PropertyMap();
        // The property is created with a null signature.
        Property property = new Property("textures", base64, null);

        propertyMap.put("textures", property);
        // Each call stores a fresh random UUID together with an empty first Optional, so two calls
        // on equal items give profiles that differ in UUID.
        nmsItem.b(DataComponents.ag, new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), propertyMap));

        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
    }

    /**
     * Computed once at class load from EntityHuman.fX(). getAttackDamage adds a modifier's value
     * to it.
     */
    static double baseAttackDamage = EntityHuman.fX().a().b(GenericAttributes.e);

    /**
     * Walks the modifiers of the DataComponents.o component, reached through h().g() on a copy. It
     * returns baseAttackDamage plus c() of the first entry whose b().b() equals Item.h, so a base
     * of 1.0 and a matching value of 5.0 give 6.0. When the component is absent or no entry
     * matches, it returns null rather than the base, and callers must handle that.
     */
    @Override
    public Double getAttackDamage(org.bukkit.inventory.ItemStack bukkitItem) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);

        ItemAttributeModifiers modifiers = nmsItem.h()
                .g()
                .a(DataComponents.o);
        if (modifiers != null) {
            for (ItemAttributeModifiers.b modifier : modifiers.b()) {
                if (modifier.b().b().equals(Item.h)) {
                    return baseAttackDamage + modifier.b().c();
                }
            }
        }
        return null;
    }

    @Override
    public void applyNbtTemplate(NItem nItem, String nbt) {
        // The id string comes from the internal item for the NItem's Material, not from the
        // template, so any id inside the template is overwritten.
        String id = CraftMagicNumbers.getItem(nItem.getItem().getType())
                .f().h().a().toString();

        NBTTagCompound tag;
        try {
            // A parse failure surfaces as an IllegalArgumentException that wraps the
            // CommandSyntaxException.
            tag = MojangsonParser.a(nbt);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        // A template with a "components" entry takes the newer-format path: it gets the id and a
        // lower-case "count", then is merged as it is, with no data conversion.
        if (tag.e("components")) {
            tag.a("id", id);
            tag.a("count", nItem.getItem().getAmount());

            nItem.merge(new NCompound(tag).toBukkitItem());
            nItem.save();
            return;
        }

        // Wrap bare item tag data in a "tag" compound
        if (!tag.e("tag")) {
            // A template such as {display:{...}} becomes {tag:{display:{...}}}. When "tag" already
            // exists, nothing is moved and the other top-level entries stay beside it.
            var newTag = new NBTTagCompound();
            // The keys are copied into a new list first because entries are removed from tag
            // inside the loop.
            for (var key : new ArrayList<>(tag.e())) {
                newTag.a(key, tag.c(key));
                tag.r(key);
            }
            tag.a("tag", newTag);
        }

        tag.a("id", id);
        // This path uses a capitalised "Count", unlike the "count" set on the components path.
        tag.a("Count", nItem.getItem().getAmount());

        // Runs the registered converters over the tag for type DataConverterTypes.t, passing 3692
        // and 3816 to update as the source and target versions.
        var dynamic = DataConverterRegistry.a().update(DataConverterTypes.t,
                new Dynamic<>(DynamicOpsNBT.a, tag), 3692, 3816);

        // The converted dynamic is read into an ItemDataHolder. ItemDataFixer.apply then adjusts
        // the holder using the same dynamic, and write produces the dynamic whose value is merged
        // into the NItem before save.
        ItemDataHolder holder = (ItemDataHolder) ItemDataHolder.read(dynamic).get();
        ItemDataFixer.apply(holder, dynamic);
        var newDynamic = holder.write();

        nItem.merge(new NCompound(newDynamic.getValue()).toBukkitItem());
        nItem.save();
    }

    /**
     * Returns the same bukkitItem instance after replacing its meta with the meta of an edited
     * copy.
     */
    @Override
    public org.bukkit.inventory.ItemStack stripComponents(org.bukkit.inventory.ItemStack bukkitItem) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);

        // b(0) runs on the copy before the component map is read, so components reflects the copy
        // after that call.
        nmsItem.b(0);
        DataComponentMap components = nmsItem.a();

        // Process attribute modifiers
        ItemAttributeModifiers attributeModifiers = components.a(DataComponents.o);
        // Each of the five components handled here is rewritten with its own a(false) only when it
        // is present. An absent one stays absent rather than being added.
        if (attributeModifiers != null) {
            nmsItem.b(DataComponents.o, attributeModifiers.a(false));
        }

        // Process dyed color
        DyedItemColor dyedColor = components.a(DataComponents.J);
        if (dyedColor != null) {
            nmsItem.b(DataComponents.J, dyedColor.a(false));
        }

        // Process trim
        ArmorTrim trim = components.a(DataComponents.U);
        if (trim != null) {
            nmsItem.b(DataComponents.U, trim.a(false));
        }

        // Process unbreakable
        Unbreakable unbreakable = components.a(DataComponents.f);
        if (unbreakable != null) {
            nmsItem.b(DataComponents.f, unbreakable.a(false));
        }

        // Process can break
        AdventureModePredicate canBreak = components.a(DataComponents.n);
        if (canBreak != null) {
            nmsItem.b(DataComponents.n, canBreak.a(false));
        }

        // Unlike the five above, the DataComponents.j component is passed null every time.
        nmsItem.b(DataComponents.j, null);


        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
        return bukkitItem;
    }

    /**
     * Two items with no CustomData count as the same, and one with and one without do not.
     * Otherwise both must hold an "itemsadder" entry that is an NBTTagCompound, and they match
     * only when both their "id" and "namespace" strings are equal. Every other entry is ignored.
     */
    public static boolean isSameItemsAdderItem(ItemStack nmsItem, ItemStack toCompare) {
        CustomData componentsData = nmsItem.a(DataComponents.b);
        CustomData componentsToCompare = toCompare.a(DataComponents.b);
        if (componentsData == null && componentsToCompare == null) {
            return true;
        } else if (componentsData == null || componentsToCompare == null) {
            return false;
        }

        if (!(componentsData.e().c("itemsadder") instanceof NBTTagCompound ia1)
        || !(componentsToCompare.e().c("itemsadder") instanceof NBTTagCompound ia2))
            return false;

        String id1 = ia1.l("id");
        String id2 = ia2.l("id");
        if (id1.equals(id2)) {
            String ns1 = ia1.l("namespace");
            String ns2 = ia2.l("namespace");
            if (ns1.equals(ns2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void copyCustomData(@NotNull org.bukkit.inventory.ItemStack from, @NotNull org.bukkit.inventory.ItemStack to) {
        // A plain Bukkit item is turned into a CraftItemStack copy so getNmsItem has a handle to
        // read. Edits on that copy reach the caller only through the final to.setItemMeta.
        CraftItemStack toItem = !(to instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(to) : (CraftItemStack)to;
        CraftItemStack fromItem = !(from instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(from) : (CraftItemStack)from;
        ItemStack toNms = getNmsItem(toItem);
        ItemStack fromNms = getNmsItem(fromItem);

        // A null from getNmsItem becomes a NullPointerException that names which side failed.
        if (toNms == null) {
            throw new NullPointerException("ItemStack toNms is null.");
        } else if (fromNms == null) {
            throw new NullPointerException("ItemStack fromNms is null.");
        } else {
            // The CustomData entries of the source are merged into the target's, if any, and set
            // back on the target only when the source passes this check; otherwise the meta is
            // rewritten unchanged.
            if (fromNms.b(DataComponents.b)) {
                // toTag starts from the target's current CustomData compound when there is one,
                // otherwise from a new empty compound.
                NBTTagCompound toTag = toNms.b(DataComponents.b) ? toNms.a(DataComponents.b).e() : new NBTTagCompound();
                toNms.b(DataComponents.b, CustomData.a(toTag.a(fromNms.a(DataComponents.b).e())));
            }

            to.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());
        }
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack bukkitItem, float seconds, String group) {
        // A group without a colon gets the itemsadder namespace: "potions" becomes
        // "itemsadder:potions", while "minecraft:potions" is kept. A null group gives an empty
        // Optional.
        if (group != null && !group.contains(":")) {
            group = "itemsadder:" + group;
        }
        Optional<MinecraftKey> cooldownGroup = group == null ? Optional.empty() : Optional.of(MinecraftKey.a(group));
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        // Replaces any cooldown component already on the copy.
        nmsItem.b(DataComponents.z, new UseCooldown(seconds, cooldownGroup));
        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
    }

    @Override
    public void setConsumable(org.bukkit.inventory.ItemStack bukkitItem, int nutrition, float saturationModifier, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String soundKey, @Nullable Boolean hasConsumeParticles, @Nullable List effectActions) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        // Without soundKey the default SoundEffects.kD holder is used. With one, a direct holder
        // is built from the parsed key.
        Holder<SoundEffect> sound;
        if (soundKey != null) {
            sound = Holder.a(SoundEffect.a(MinecraftKey.a(soundKey)));
        } else {
            sound = SoundEffects.kD;
        }
        // The animation string is compared with c() of each ItemUseAnimation value, and the first
        // match wins. A null or unmatched string keeps ItemUseAnimation.b.
        ItemUseAnimation itemUseAnimation = ItemUseAnimation.b;
        if (animation != null) {
            for(ItemUseAnimation useAnimation : ItemUseAnimation.values()) {
                if (useAnimation.c().equals(animation)) {
                    itemUseAnimation = useAnimation;
                    break;
                }
            }
        }
        // A null flag turns consume particles on.
        if (hasConsumeParticles == null) {
            hasConsumeParticles = true;
        }
        List<ConsumeEffect> consumeEffects = new ArrayList<>();
        if (effectActions != null) {
            for (Object effectActionObj : effectActions) {
                // effectActions is a raw list, so each element is cast; one that is not a
                // ConsumeEffectAction throws ClassCastException. A ConsumeEffectAction of a type
                // not handled below is skipped, and the built effects keep the list's order.
                ConsumeEffectAction effectAction = (ConsumeEffectAction) effectActionObj;
                if (effectAction instanceof ApplyEffectsAction applyEffects) {
                    // Each entry is rebuilt as a MobEffect from its type holder, duration,
                    // amplifier and its ambient, particle and icon flags. The whole list shares
                    // applyEffects.probability.
                    List<MobEffect> nmsEffectList = applyEffects.effects.stream()
                            .map(p -> new MobEffect(CraftPotionEffectType.bukkitToMinecraftHolder(p.getType()), p.getDuration(), p.getAmplifier(), p.isAmbient(), p.hasParticles(), p.hasIcon()))
                            .toList();
                    consumeEffects.add(new ApplyStatusEffectsConsumeEffect(nmsEffectList, applyEffects.probability));
                } else if (effectAction instanceof RemoveEffectsAction removeEffects) {
                    List<Holder<MobEffectList>> holders = removeEffects.effects.stream()
                            .map(CraftPotionEffectType::bukkitToMinecraftHolder)
                            .collect(Collectors.toList());
                    consumeEffects.add(new RemoveStatusEffectsConsumeEffect(HolderSet.a(holders)));
                } else if (effectAction instanceof TeleportAction teleport) {
                    consumeEffects.add(new TeleportRandomlyConsumeEffect(teleport.diameter));
                } else if (effectAction instanceof ClearEffectsAction) {
                    consumeEffects.add(new ClearAllStatusEffectsConsumeEffect());
                } else if (effectAction instanceof PlaySoundAction playSound) {
                    consumeEffects.add(new PlaySoundConsumeEffect(Holder.a(SoundEffect.a(MinecraftKey.a(playSound.sound)))));
                }
            }
        }
        // Writes both the Consumable and FoodInfo components, replacing earlier ones, but
        // isConsumable checks only DataComponents.x.
        nmsItem.b(DataComponents.x, new Consumable(consumeSeconds, itemUseAnimation, sound, hasConsumeParticles, consumeEffects));
        nmsItem.b(DataComponents.w, new FoodInfo(nutrition, saturationModifier, canAlwaysEat));
        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
    }

    @Override
    public boolean isConsumable(org.bukkit.inventory.ItemStack bukkitItem) {
        // Checks, on a copy, whether the key that setConsumable writes is present.
        return CraftItemStack.asNMSCopy(bukkitItem).b(DataComponents.x);
    }

    @Override
    public void setEquippable(org.bukkit.inventory.ItemStack bukkitItem, EquipmentSlot slot, @Nullable NamespacedKey model, @Nullable String equipSound, @Nullable NamespacedKey cameraOverlay, @Nullable List allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
        // The builder starts from the slot. Each optional argument changes the builder only when
        // it is non-null, so null keeps the builder's own default.
        EnumItemSlot nmsSlot = CraftEquipmentSlot.getNMS(slot);
        Holder<SoundEffect> nmsEquipSound = null;
        if (equipSound != null) {
            nmsEquipSound = Holder.a(SoundEffect.a(MinecraftKey.a(equipSound)));
        }
        Equippable.a builder = Equippable.a(nmsSlot);
        if (nmsEquipSound != null) {
            builder.a(nmsEquipSound);
        }
        if (model != null) {
            builder.a(ResourceKey.a(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(model)));
        }
        if (cameraOverlay != null) {
            MinecraftKey cameraOverlayKey = CraftNamespacedKey.toMinecraft(cameraOverlay);
            builder.a(cameraOverlayKey);
        }
        // A null or empty list sets no entity restriction. Null entries inside the list are
        // dropped before they are mapped to holders.
        if (allowedEntities != null && !allowedEntities.isEmpty()) {
            List collectedHolders = ((List<org.bukkit.entity.EntityType>) allowedEntities).stream()
                    .filter(Objects::nonNull)
                    .map(CraftEntityType::bukkitToMinecraftHolder)
                    .toList();
            builder.a(HolderSet.a(collectedHolders));
        }
        if (dispensable != null) {
            builder.a(dispensable);
        }
        if (swappable != null) {
            builder.b(swappable);
        }
        if (damageOnHurt != null) {
            builder.c(damageOnHurt);
        }
        // The copy is taken after the builder is configured, and the built Equippable replaces any
        // existing one.
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        nmsItem.b(DataComponents.D, builder.a());
        // Only true adds the Unit component at DataComponents.F. False or null leaves any existing
        // one in place.
        if (glider != null && glider) {
            nmsItem.b(DataComponents.F, Unit.a);
        }
        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
    }

    @Override
    public void setTooltipStyle(org.bukkit.inventory.ItemStack bukkitItem, @Nullable NamespacedKey style) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        // A null style removes the component instead of setting it.
        if (style != null) {
            MinecraftKey styleKey = CraftNamespacedKey.toMinecraft(style);
            nmsItem.b(DataComponents.G, styleKey);
        } else {
            nmsItem.d(DataComponents.G);
        }
        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
    }

    @Override
    public void hideAttributeModifiers(org.bukkit.inventory.ItemStack bukkitItem) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        ItemAttributeModifiers attributeModifiers = nmsItem.a(DataComponents.o);
        // When modifiers are present, their a(false) result is stored; otherwise the same call is
        // applied to ItemAttributeModifiers.a. Either way the component is written after this
        // call.
        if (attributeModifiers != null) {
            nmsItem.b(DataComponents.o, attributeModifiers.a(false));
        } else {
            nmsItem.b(DataComponents.o, ItemAttributeModifiers.a.a(false));
        }
        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
    }

    @Override
    public void setJukeboxSong(org.bukkit.inventory.ItemStack bukkitItem, @Nullable NamespacedKey songKey) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        if (songKey != null) {
            // asString gives "namespace:key", which MinecraftKey.a parses back into a key under
            // Registries.L. A null songKey removes the component instead.
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(new EitherHolder(ResourceKey.a(Registries.L, MinecraftKey.a(songKey.asString()))), true);
            nmsItem.b(DataComponents.ab, jukeboxPlayable);
        } else {
            nmsItem.d(DataComponents.ab);
        }
        ItemMeta craftItemMeta = CraftItemStack.asCraftMirror(nmsItem).getItemMeta();
        bukkitItem.setItemMeta(craftItemMeta);
    }

    @Override
    public boolean isSameCustomItem(org.bukkit.inventory.ItemStack bukkitItem1, org.bukkit.inventory.ItemStack toCompare) {
        // Both sides are copies, so the removals below never touch the caller's items.
        ItemStack itemStack1 = CraftItemStack.asNMSCopy(bukkitItem1);
        ItemStack itemStack2 = CraftItemStack.asNMSCopy(toCompare);
        // Items that fail hasItemsAdderTag never match, even when everything else is equal.
        if (hasItemsAdderTag(itemStack1) && hasItemsAdderTag(itemStack2)) {
            removeIgnoredComponents(itemStack1);
            removeIgnoredComponents(itemStack2);

            CustomData componentsData = itemStack1.a(DataComponents.b);
            CustomData componentsToCompare = itemStack2.a(DataComponents.b);
            if (componentsData == null && componentsToCompare == null) {
                return true;
            } else if (componentsData == null || componentsToCompare == null) {
                return false;
            } else {
                // Compares d() of the two stripped copies, so the eight components dropped by
                // removeIgnoredComponents cannot make otherwise equal items differ.
                return itemStack1.d().equals(itemStack2.d());
            }
        }
        else {
            return false;
        }
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack bukkitItem, String model) {
        // Works through Bukkit ItemMeta directly instead of an internal copy, and model must be a
        // string NamespacedKey.fromString accepts.
        ItemMeta meta = bukkitItem.getItemMeta();
        meta.setItemModel(NamespacedKey.fromString(model));
        bukkitItem.setItemMeta(meta);
    }

    @Override
    public void setCustomModelColors(org.bukkit.inventory.ItemStack bukkitItem, Color color) {
        ItemMeta meta = bukkitItem.getItemMeta();
        CustomModelDataComponent component = meta.getCustomModelDataComponent();
        // Replaces the component's whole colour list with this single colour.
        component.setColors(List.of(color));
        meta.setCustomModelDataComponent(component);
        bukkitItem.setItemMeta(meta);
    }

    /**
     * Removes eight component keys from nmsItem in place, so it should only be given copies, as
     * isSameCustomItem does.
     */
    private static void removeIgnoredComponents(ItemStack nmsItem) {
        nmsItem.d(DataComponents.g);
        nmsItem.d(DataComponents.h);
        nmsItem.d(DataComponents.j);
        nmsItem.d(DataComponents.e);
        nmsItem.d(DataComponents.C);
        nmsItem.d(DataComponents.l);
        nmsItem.d(DataComponents.u);
        nmsItem.d(DataComponents.I);
    }
}
