/*
 * Implements ItemBridge against the CraftBukkit v1_21_R5 classes by working directly on the
 * server's native item stacks and player handles. Most methods that change an item follow one
 * round trip: copy the Bukkit item into a native stack with CraftItemStack.asNMSCopy, set or clear
 * components on that copy, then wrap it with asCraftMirror and write its ItemMeta back into the
 * caller's item. Changes therefore reach the caller only through that final setItemMeta. The
 * reflective handle field lets copyCustomData reach the live native stack behind a CraftItemStack
 * without copying. Custom data stored under the "itemsadder" key drives the helpers that detect
 * and compare custom items, and setNbt routes text NBT through the DataFixer before merging it
 * into an NItem.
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
import net.minecraft.world.item.equipment.trim.ArmorTrim;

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
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NmsItemAdapter implements ItemBridge {

    /**
     * Looked up once at class load; the true argument to FieldUtils.getField forces access, so
     * getNmsItem can read the field even when it is not public.
     */
    public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
    /**
     * When the field is public, getNmsItem reads it directly and skips the reflective call and its
     * checked exception.
     */
    private static final boolean handleAccessible = Modifier.isPublic(handleField.getModifiers());

    /**
     * Returns the stack object the CraftItemStack holds, not a copy, so edits to the result show
     * up on that CraftItemStack. On an IllegalAccessException the error is printed and null is
     * returned, which copyCustomData turns into a NullPointerException with a message.
     */
    public static ItemStack getNmsItem(CraftItemStack item) {
        if (handleAccessible) {
            return item.handle;
        }

        try {
            return (ItemStack) handleField.get(item);
        } catch (IllegalAccessException e) {
            new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
        }
        return null;
    }

    @Override
    public void openTitledInventory(Player player, Component title) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // The first packet argument is the same value getContainerId returns, so the packet and
        // that method refer to the same window. The Adventure title is converted to a vanilla chat
        // component first.
        PacketPlayOutOpenWindow packet = new PacketPlayOutOpenWindow(nmsPlayer.cn.l, nmsPlayer.cn.a(), (IChatBaseComponent) ChatComponentConverter.toVanilla(title));

        nmsPlayer.g.b(packet);
        // updateInventory follows the packet so the client is sent the inventory contents again
        // after the window is sent.
        player.updateInventory();
    }

    @Override
    public int getContainerId(Player player) {
        return ((CraftPlayer) player).getHandle().cn.l;
    }

    @Override
    public String getItemKey(Material type) {
        return CraftMagicNumbers.getItem(type).j();
    }

    public static boolean hasItemsAdderData(ItemStack nmsItemStack) {
        // A stack without a CustomData component under DataComponents.b yields null here, which
        // makes the method return false rather than fail.
        CustomData customData = nmsItemStack.a(DataComponents.b);
        return customData != null && customData.a("itemsadder");
    }

    @Override
    public void setSkinTexture(org.bukkit.inventory.ItemStack itemStack, String textureValue) {
        // Builds a profile with no name, a fresh random UUID and a single "textures" property
        // carrying the given value and no signature. Because the UUID is new on every call, two
        // items given the same texture still get different profile ids.
        ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        PropertyMap propertyMap = new PropertyMap();
        propertyMap.put("textures", new Property("textures", textureValue, null));
        nmsStack.b(DataComponents.ak, new ResolvableProfile(
            Optional.empty(),
            Optional.of(UUID.randomUUID()),
            propertyMap
        ));
        // Only the ItemMeta is copied back, so the caller's item keeps its own type and amount.
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    /**
     * Computed once at class load from EntityHuman and the GenericAttributes.e attribute;
     * getAttributeValue adds it to the amount of a matching modifier.
     */
    static double baseAttackDamage = EntityHuman.gg().a().b(GenericAttributes.e);

    @Override
    public Double getAttackDamage(org.bukkit.inventory.ItemStack item) {
        // Looks for a modifier keyed Item.i; a null result means the item has none.
        return getAttributeValue(item, Item.i);
    }

    public Double getAttributeValue(org.bukkit.inventory.ItemStack item, MinecraftKey modifierId) {
        // Works on a native copy, so the caller's item is not changed; a missing
        // ItemAttributeModifiers component skips the loop.
        ItemAttributeModifiers attributes = CraftItemStack.asNMSCopy(item).h().f().a(DataComponents.o);

        if (attributes != null) {
            for (ItemAttributeModifiers.c modifier : attributes.b()) {
                // The first modifier whose key matches wins, and its amount is added to baseAttackDamage;
                // with a base of 1.0 and an amount of 6.0 the result is 7.0.
                if (modifier.b().a().equals(modifierId)) return baseAttackDamage + modifier.b().b();
            }
        }

        // Returning null rather than the base value lets callers tell an item without the modifier
        // from one whose total happens to equal the base.
        return null;
    }

    @Override
    public void setNbt(NItem item, String nbt) {
        // The item's own registry key is later written into the parsed tag as "id", so any id
        // given in the text is overridden by the NItem's current type.
        final String id = CraftMagicNumbers.getItem(item.getItem().getType())
                .e().h().a().toString();

        final NBTTagCompound tag;
        try {
            // A syntax error in the text is rethrown as IllegalArgumentException before anything
            // is merged, so the item is left as it was.
            tag = MojangsonParser.a(nbt);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e);
        }

        // A "components" key selects the current layout, which only needs id and count added; any
        // other tag goes through the wrapping and upgrade path below.
        if (tag.b("components")) {
            tag.a("id", id);
            // Count comes from the item, so the merged result keeps the stack size the NItem
            // already had.
            tag.a("count", item.getItem().getAmount());
            // New Format
            item.merge(new NCompound(tag).toBukkitItem());
            item.save();
        } else {
            // Old Format
            if (!tag.b("tag")) {
                // Move all top-level keys into a nested "tag" compound
                NBTTagCompound tagCompound = new NBTTagCompound();

                // Iterates over a snapshot list because each key is removed from tag inside the
                // loop. For example, {Damage:3,display:{...}} becomes
                // {tag:{Damage:3,display:{...}}} before id and Count are added.
                for (String key : new ArrayList<>(tag.e())) {
                    tagCompound.a(key, tag.a(key));
                    tag.r(key);
                }

                tag.a("tag", tagCompound);
            }

            // Old Format
            tag.a("id", id);
            // This branch uses the capitalised "Count", unlike the lowercase "count" written in
            // the components branch.
            tag.a("Count", item.getItem().getAmount());

            // The fixer receives the tag as DataConverterTypes.u data, with 3692 and 3816 passed
            // as the from and to data versions of the update call.
            Dynamic<NBTBase> dynamic = DataConverterRegistry.a().update(
                    DataConverterTypes.u,
                    new Dynamic<>(DynamicOpsNBT.a, tag),
                    3692,
                    3816);

            // The fixer output is read into an ItemDataRecord, upgraded by ItemDataUpgrader using
            // the same dynamic, and serialised again; the serialised record, not the raw fixer
            // output, is what gets merged.
            ItemDataRecord data = ItemDataRecord.read(dynamic).get();
            ItemDataUpgrader.upgrade(data, dynamic);
            dynamic = data.toDynamic();

            // New Format
            item.merge(new NCompound(dynamic.getValue()).toBukkitItem());
            item.save();
        }
    }

    @Override
    public org.bukkit.inventory.ItemStack hideAdditionalTooltips(org.bukkit.inventory.ItemStack bukkitItem) {
        ItemStack item = CraftItemStack.asNMSCopy(bukkitItem);
        item.b(0);
        // Starts from TooltipDisplay.c and adds an entry for each of five components only when the
        // item carries it. An item with only a DyedItemColor, for example, ends with just the
        // DataComponents.K entry added.
        TooltipDisplay tooltipDisplay = TooltipDisplay.c;
        DataComponentMap componentMap = item.a();

        // Check for Attributes
        ItemAttributeModifiers attributes = componentMap.a(DataComponents.o);
        if (attributes != null) {
            // The result of each a(...) call is kept by reassignment, so every entry added by an
            // earlier check survives into the later ones.
            tooltipDisplay = tooltipDisplay.a(DataComponents.o, true);
        }

        DyedItemColor dyedItemColor = componentMap.a(DataComponents.K);
        if (dyedItemColor != null) {
            tooltipDisplay = tooltipDisplay.a(DataComponents.K, true);
        }

        ArmorTrim trim = componentMap.a(DataComponents.W);
        if (trim != null) {
            tooltipDisplay = tooltipDisplay.a(DataComponents.W, true);
        }

        Unit unbreakable = componentMap.a(DataComponents.f);
        if (unbreakable != null) {
            tooltipDisplay = tooltipDisplay.a(DataComponents.f, true);
        }

        AdventureModePredicate predicate = componentMap.a(DataComponents.n);
        if (predicate != null) {
            tooltipDisplay = tooltipDisplay.a(DataComponents.n, true);
        }

        item.b(DataComponents.j, null);

        // Stored once after all checks, so the display holds every entry gathered above;
        // DataComponents.j was set to null just before.
        item.b(DataComponents.q, tooltipDisplay);
        bukkitItem.setItemMeta(CraftItemStack.asCraftMirror(item).getItemMeta());
        // Returns the same object it was given, now carrying the copied-back meta.
        return bukkitItem;
    }

    /**
     * Compares two native stacks only by the "id" and "namespace" values inside their "itemsadder"
     * compounds; other custom data, amounts and components are not looked at. If both have
     * CustomData but neither holds an "itemsadder" compound, the result is false, not true.
     */
    public static boolean isSameCustomItem(ItemStack first, ItemStack second) {
        CustomData firstCustom = first.a(DataComponents.b);
        CustomData secondCustom = second.a(DataComponents.b);

        if (firstCustom == null && secondCustom == null) {
            return true; // Both items lack custom data, always equal
        } else if (firstCustom == null || secondCustom == null) {
            return false; // One item lacks custom data, they are not equal
        }

        if (firstCustom.e().a("itemsadder") instanceof NBTTagCompound firstTag && secondCustom.e().a("itemsadder") instanceof NBTTagCompound secondTag) {
            return firstTag.i("id").equals(secondTag.i("id")) && firstTag.i("namespace").equals(secondTag.i("namespace"));
        } else {
            return false; // One or both items have invalid custom data
        }
    }

    @Override
    public void copyCustomData(@NotNull org.bukkit.inventory.ItemStack from, @NotNull org.bukkit.inventory.ItemStack to) {
        // Non-Craft stacks are wrapped with asCraftCopy so getNmsItem has a handle to read; for a
        // CraftItemStack the live handle itself is used.
        CraftItemStack craftTo = (to instanceof CraftItemStack) ? (CraftItemStack) to : CraftItemStack.asCraftCopy(to);
        CraftItemStack craftFrom = (from instanceof CraftItemStack) ? (CraftItemStack) from : CraftItemStack.asCraftCopy(from);

        ItemStack toNms = NmsItemAdapter.getNmsItem(craftTo);
        ItemStack fromNms = NmsItemAdapter.getNmsItem(craftFrom);

        if (toNms == null) throw new NullPointerException("ItemStack toNms is null.");
        if (fromNms == null) throw new NullPointerException("ItemStack fromNms is null.");

        // A target without custom data gets the source's; the merged tag is set back on the target.
        if (fromNms.c(DataComponents.b)) {
            NBTTagCompound toTag = toNms.c(DataComponents.b) ? toNms.a(DataComponents.b).e() : new NBTTagCompound();
            toNms.b(DataComponents.b, CustomData.a(toTag.a(fromNms.a(DataComponents.b).e())));
        }

        // Still needed after editing toNms: when to was not a CraftItemStack, toNms belongs to a
        // temporary copy, and this meta write is the only way the change reaches to.
        to.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack itemStack, float cooldownSeconds, String cooldownGroup) {
        // A group without a colon gets the "itemsadder" namespace, so "potion" becomes
        // "itemsadder:potion" while "mypack:potion" is kept as given; a null group means no group
        // key at all.
        if (cooldownGroup != null && !cooldownGroup.contains(":")) cooldownGroup = "itemsadder:" + cooldownGroup;
        Optional<MinecraftKey> groupKey = (cooldownGroup == null) ? Optional.empty() : Optional.of(MinecraftKey.a(cooldownGroup));
        ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        nmsItem.b(DataComponents.y, new UseCooldown(cooldownSeconds, groupKey));
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void setConsumable(org.bukkit.inventory.ItemStack itemStack, int food, float saturation, boolean canAlwaysEat, int seconds, @Nullable String anim, @Nullable String sound, @Nullable Boolean hasParticles, @Nullable List effects) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);

        Holder<SoundEffect> sound0;
        if (sound != null) sound0 = Holder.a(SoundEffect.a(MinecraftKey.a(sound)));
        else sound0 = SoundEffects.kQ;

        // Defaults to ItemUseAnimation.b and switches to the first constant whose c() value equals
        // anim exactly; an unmatched name keeps the default rather than failing.
        ItemUseAnimation anim0 = ItemUseAnimation.b;
        if (anim != null) {
            for (ItemUseAnimation itemUseAnimation : ItemUseAnimation.values()) {
                if (itemUseAnimation.c().equals(anim)) {
                    anim0 = itemUseAnimation;
                    break;
                }
            }
        }
        // A null hasParticles is treated as true.
        if (hasParticles == null) hasParticles = true;
        List<ConsumeEffect> consumeEffects = new ArrayList<>();

        if (effects != null) {
            // effects is a raw list cast to ItemUseAction; each entry becomes at most one native
            // consume effect chosen by its class, and entries matching none of the five action
            // classes are skipped.
            for (ItemUseAction effect: (List<ItemUseAction>) effects) {
                if (effect instanceof ApplyEffectsAction) {
                    // Each Bukkit potion effect keeps its duration, amplifier, ambient, particle
                    // and icon flags; the action's probability applies to the whole converted
                    // list.
                    List<MobEffect> effects0 = ((ApplyEffectsAction) effect).effects.stream().map(e -> new MobEffect(CraftPotionEffectType.bukkitToMinecraftHolder(e.getType()), e.getDuration(), e.getAmplifier(), e.isAmbient(), e.hasParticles(), e.hasIcon())).toList();
                    consumeEffects.add(new ApplyStatusEffectsConsumeEffect(effects0, ((ApplyEffectsAction) effect).probability));
                } else if (effect instanceof RemoveEffectsAction) {
                    // Only the effect types are converted here, since removal needs no duration or
                    // amplifier.
                    List<Holder<MobEffectList>> effects0 = (List<Holder<MobEffectList>>) ((RemoveEffectsAction) effect).effects.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList());
                    consumeEffects.add(new RemoveStatusEffectsConsumeEffect(HolderSet.a(effects0)));
                } else if (effect instanceof TeleportAction) {
                    consumeEffects.add(new TeleportRandomlyConsumeEffect(((TeleportAction) effect).diameter));
                } else if (effect instanceof ClearEffectsAction) {
                    consumeEffects.add(new ClearAllStatusEffectsConsumeEffect());
                } else if (effect instanceof PlaySoundAction) {
                    consumeEffects.add(new PlaySoundConsumeEffect(Holder.a(SoundEffect.a(MinecraftKey.a(((PlaySoundAction) effect).sound)))));
                }
            }
        }

        // The Consumable and FoodInfo components are set together, so one call gives the item both
        // the consume settings and the food values.
        nmsItem.b(DataComponents.w, new Consumable(seconds, anim0, sound0, hasParticles, consumeEffects));
        nmsItem.b(DataComponents.v, new FoodInfo(food, saturation, canAlwaysEat));
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public boolean isConsumable(org.bukkit.inventory.ItemStack itemStack) {
        return CraftItemStack.asNMSCopy(itemStack).c(DataComponents.w);
    }

    @Override
    public void setEquippable(org.bukkit.inventory.ItemStack item, EquipmentSlot slot, @Nullable NamespacedKey asset, @Nullable String equipSound, @Nullable NamespacedKey overlay, @Nullable List entities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
        // The component is built with the Equippable.a builder started from the slot; each
        // nullable argument is applied only when given, so a null leaves the builder's own value
        // in place.
        EnumItemSlot slot0 = CraftEquipmentSlot.getNMS(slot);
        Holder<SoundEffect> sound0 = null;
        if (equipSound != null) sound0 = Holder.a(SoundEffect.a(MinecraftKey.a(equipSound)));

        Equippable.a equipment = Equippable.a(slot0);
        if (sound0 != null) equipment.a(sound0);
        if (asset != null) equipment.a(ResourceKey.a(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(asset)));
        if (overlay != null) equipment.a(CraftNamespacedKey.toMinecraft(overlay));
        if (entities != null && !entities.isEmpty()) {
            // Null entries are dropped before conversion, and an empty or null list skips this
            // builder call entirely.
            equipment.a(HolderSet.a(((List<EntityType>) entities).stream().filter(Objects::nonNull).map(CraftEntityType::bukkitToMinecraftHolder).toList()));
        }
        if (dispensable != null) equipment.a(dispensable);
        if (swappable != null) equipment.b(swappable);
        if (damageOnHurt != null) equipment.c(damageOnHurt);
        // The native copy is made after the builder is complete; the built component is then
        // stored under DataComponents.D.
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        nmsItem.b(DataComponents.D, equipment.a());
        // Only true adds the glider component; false or null leave any existing one in place.
        if (glider != null && glider) nmsItem.b(DataComponents.F, Unit.a);
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void setTooltipStyle(org.bukkit.inventory.ItemStack item, @Nullable NamespacedKey style) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        // A null style takes the e(DataComponents.G) path instead of storing a value.
        if (style != null) {
            nmsItem.b(DataComponents.G, CraftNamespacedKey.toMinecraft(style));
        } else {
            nmsItem.e(DataComponents.G);
        }
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void hideAttributeTooltip(org.bukkit.inventory.ItemStack item) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        // Builds from TooltipDisplay.c with only the DataComponents.o entry, unlike
        // hideAdditionalTooltips, which adds entries depending on the item's components.
        nmsItem.b(DataComponents.q, TooltipDisplay.c.a(DataComponents.o, true));
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void setJukeboxSong(org.bukkit.inventory.ItemStack itemStack, @Nullable NamespacedKey name) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        if (name != null) {
            // The name is only turned into a key under Registries.ba and wrapped in an
            // EitherHolder; no lookup happens here. A null name takes the e(DataComponents.ae)
            // path.
            JukeboxPlayable record = new JukeboxPlayable(new EitherHolder<>(ResourceKey.a(Registries.ba, MinecraftKey.a(name.asString()))));
            nmsItem.b(DataComponents.ae, record);
        } else {
            nmsItem.e(DataComponents.ae);
        }
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public boolean isSimilarCustomItem(org.bukkit.inventory.ItemStack item1, org.bukkit.inventory.ItemStack item2) {
        // Compares native copies, so stripping components below never touches the callers' items.
        final ItemStack nmsItem1 = CraftItemStack.asNMSCopy(item1);
        final ItemStack nmsItem2 = CraftItemStack.asNMSCopy(item2);

        // Both items must carry "itemsadder" data; otherwise the result is false even for
        // identical items.
        if (!hasItemsAdderData(nmsItem1) || !hasItemsAdderData(nmsItem2)) return false;

        // Components listed in removeIgnoredComponents are stripped from both copies first, so two
        // items differing only in those still compare equal.
        removeIgnoredComponents(nmsItem1);
        removeIgnoredComponents(nmsItem2);

        CustomData firstCustomData = nmsItem1.a(DataComponents.b);
        CustomData secondCustomData = nmsItem2.a(DataComponents.b);

        if (firstCustomData == null && secondCustomData == null) {
            return true; // Both items have no custom data
        } else if (firstCustomData == null || secondCustomData == null) {
            return false; // One item has custom data and the other doesn't
        } else {
            // Compare the remaining data after removing the listed components
            return nmsItem1.d().equals(nmsItem2.d());
        }
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack itemStack, String modelNamespaceKey) {
        ItemMeta meta = itemStack.getItemMeta();
        // NamespacedKey.fromString puts a key without a colon in the minecraft namespace, so
        // "sword" becomes "minecraft:sword".
        meta.setItemModel(NamespacedKey.fromString(modelNamespaceKey));
        itemStack.setItemMeta(meta);
    }

    @Override
    public void setCustomModelColor(org.bukkit.inventory.ItemStack itemStack, Color color) {
        ItemMeta meta = itemStack.getItemMeta();
        CustomModelDataComponent dataComponent = meta.getCustomModelDataComponent();
        // Replaces the whole colour list with the single given colour, so any earlier colours are
        // dropped; the other values in the component stay as read from the meta.
        dataComponent.setColors(List.of(color));
        meta.setCustomModelDataComponent(dataComponent);
        itemStack.setItemMeta(meta);
    }

    /**
     * Mutates the stack passed in, which is why isSimilarCustomItem only calls it on its own
     * copies; adding a component here makes isSimilarCustomItem ignore that component.
     */
    private static void removeIgnoredComponents(ItemStack nmsItemStack) {
        nmsItemStack.e(DataComponents.g);
        nmsItemStack.e(DataComponents.h);
        nmsItemStack.e(DataComponents.j);
        nmsItemStack.e(DataComponents.e);
        nmsItemStack.e(DataComponents.C);
        nmsItemStack.e(DataComponents.l);
        nmsItemStack.e(DataComponents.t);
        nmsItemStack.e(DataComponents.J);
        nmsItemStack.e(DataComponents.au);
    }
}
