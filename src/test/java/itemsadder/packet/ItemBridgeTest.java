/*
 * Exercises the item bridge on items built from the plugin configuration and on plain vanilla
 * stacks. Each write is checked by converting the Bukkit stack with nms() and reading the data
 * component directly. The bridge must change the Bukkit stack in place, because every assertion
 * reads a new copy taken after the call. One PluginHost and one bridge fetched from ServiceLocator
 * are shared statically by every test, and the item manager resolves configured ids and maps
 * stacks back to their definitions.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beer.devs.fastnbt.nms.nbt.NItem;

import io.papermc.paper.adventure.PaperAdventure;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.sounds.SoundEffects;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.PlaySoundConsumeEffect;
import net.minecraft.world.item.consume_effects.RemoveStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.TeleportRandomlyConsumeEffect;
import net.minecraft.world.item.equipment.Equippable;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R5.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ItemBridgeTest
{
    /**
     * Static initialisers run top to bottom, so the host and plugin exist before ServiceLocator is
     * asked for the bridge on the next line.
     */
    static final PluginHost host = new PluginHost();
    static final ItemBridge bridge = (ItemBridge) ServiceLocator.get(ItemBridge.class);

    /**
     * Resolves a namespaced id through the plugin's item manager. An unknown id makes byName
     * return null (see the unknown-id check in the first test), so this helper would throw a
     * NullPointerException rather than return null.
     */
    static ItemStack item(String id)
    {
        return ItemsAdderMain.getManager().byName(id).getItemStack();
    }

    /**
     * asNMSCopy returns a copy, so each call reflects the stack's state at that moment. Edits to
     * the returned copy never reach the Bukkit stack, which is why the enchanted copy in the
     * similarity test is wrapped again with asCraftMirror.
     */
    static net.minecraft.world.item.ItemStack nms(ItemStack stack)
    {
        return CraftItemStack.asNMSCopy(stack);
    }

    /**
     * Reads the custom-data compound that later tests compare. It assumes the component is
     * present, and configured items do carry it, since their plugin id sits there under
     * "itemsadder".
     */
    static NBTTagCompound customData(ItemStack stack)
    {
        return nms(stack).a(DataComponents.b).e();
    }

    @Test
    void customItemsFromConfigCarryTheirIdAndModel()
    {
        // The configuration supplies the item model key, matching the item's own id, and the
        // display name.
        ItemStack ruby = item("mypack:ruby");
        assertEquals(NamespacedKey.fromString("mypack:ruby"), ruby.getItemMeta().getItemModel());
        assertEquals("Ruby", ruby.getItemMeta().getDisplayName());
        // The configured custom model data is a single float, 1001, kept in the floats list.
        assertEquals(List.of(1001f), item("mypack:cup").getItemMeta().getCustomModelDataComponent().getFloats());
        // byItemStack maps a stack back to its definition, and matches tells the ruby's definition
        // apart from the cup's.
        assertTrue(ItemsAdderMain.getManager().byItemStack(ruby).matches(ItemsAdderMain.getManager().byName("mypack:ruby")));
        assertFalse(ItemsAdderMain.getManager().byItemStack(ruby).matches(ItemsAdderMain.getManager().byName("mypack:cup")));
        // Unknown ids, plain vanilla stacks and a null stack all give null rather than throwing.
        assertNull(ItemsAdderMain.getManager().byName("mypack:nothing"));
        assertNull(ItemsAdderMain.getManager().byItemStack(new ItemStack(Material.EMERALD)));
        assertNull(ItemsAdderMain.getManager().byItemStack(null));
    }

    @Test
    void tooltipAndModelComponents()
    {
        ItemStack cup = item("mypack:cup");
        // The colour is added beside the configured float rather than replacing it, giving floats
        // [1001] and colours [0xFF0000].
        bridge.setCustomModelColor(cup, Color.fromRGB(0xFF0000));
        assertEquals(new CustomModelData(List.of(1001f), List.of(0xFF0000)), nms(cup).a(DataComponents.CUSTOM_MODEL_DATA));

        bridge.setTooltipStyle(cup, NamespacedKey.fromString("mypack:fancy"));
        assertEquals(MinecraftKey.a("mypack:fancy"), nms(cup).a(DataComponents.G));
        // Passing null removes the component outright instead of storing an empty value, so the
        // check is for absence.
        bridge.setTooltipStyle(cup, null);
        assertFalse(nms(cup).c(DataComponents.G));

        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // Only one component ends up hidden, and it is the same single component that
        // hideAdditionalTooltips hides on a fresh sword below.
        bridge.hideAttributeTooltip(sword);
        assertEquals(Set.of(DataComponents.o), nms(sword).a(DataComponents.q).hiddenComponents());
        // only components the item has are hidden: the sword's attributes, not the absent dye or trim
        ItemStack hidden = bridge.hideAdditionalTooltips(new ItemStack(Material.DIAMOND_SWORD));
        // Unlike hideAttributeTooltip, hideAdditionalTooltips returns the stack, so its result is
        // read directly.
        assertEquals(Set.of(DataComponents.o), nms(hidden).a(DataComponents.q).hiddenComponents());
        // The cup has none of the components this hides, yet the hidden-components value is still
        // present with an empty set, since hiddenComponents() is called on it without a null
        // check.
        assertTrue(nms(bridge.hideAdditionalTooltips(cup)).a(DataComponents.q).hiddenComponents().isEmpty());

        // A diamond sword reports 7.0. An item without attack damage, like the cup, gives null
        // rather than 0.
        assertEquals(7.0, bridge.getAttackDamage(sword));
        assertNull(bridge.getAttackDamage(cup));
        // The material's translation key is returned in the "item.minecraft.<name>" form.
        assertEquals("item.minecraft.stone", bridge.getItemKey(Material.STONE));
    }

    @Test
    void cooldownGroupGetsTheDefaultNamespace()
    {
        ItemStack ruby = item("mypack:ruby");
        // A group without a colon gets the "itemsadder" namespace, so "pearl" becomes
        // "itemsadder:pearl". A group with a colon is kept as given, and null leaves the group
        // empty.
        bridge.setUseCooldown(ruby, 2f, "pearl");
        assertEquals(new UseCooldown(2f, Optional.of(MinecraftKey.a("itemsadder:pearl"))), nms(ruby).a(DataComponents.y));
        bridge.setUseCooldown(ruby, 1f, "foo:bar");
        assertEquals(Optional.of(MinecraftKey.a("foo:bar")), nms(ruby).a(DataComponents.y).cooldownGroup());
        bridge.setUseCooldown(ruby, 1f, null);
        assertEquals(Optional.empty(), nms(ruby).a(DataComponents.y).cooldownGroup());
    }

    @Test
    void consumableWithItsEffects()
    {
        ItemStack cup = item("mypack:cup");
        // A configured cup starts out not consumable.
        assertFalse(bridge.isConsumable(cup));
        // Each action becomes one consume effect of the matching vanilla class, and the order of
        // the list is kept, as the class list below checks.
        List<ItemUseAction> effects = Arrays.asList(
                new ApplyEffectsAction(List.of(new PotionEffect(PotionEffectType.SPEED, 100, 1, false, true, true)), 0.5f),
                new RemoveEffectsAction(List.of(PotionEffectType.POISON)),
                new TeleportAction(16f),
                new ClearEffectsAction(),
                new PlaySoundAction("mypack:slurp"));
        // "drink" selects ItemUseAnimation.c, with particles on and nutrition 4 stored in a
        // separate component. The apply-effects action keeps its 0.5 probability.
        bridge.setConsumable(cup, 4, 0.5f, true, 2, "drink", null, null, effects);
        assertTrue(bridge.isConsumable(cup));
        Consumable consumable = nms(cup).a(DataComponents.w);
        assertEquals(ItemUseAnimation.c, consumable.animation());
        assertEquals(SoundEffects.kQ, consumable.sound());
        assertTrue(consumable.hasConsumeParticles());
        assertEquals(List.of(ApplyStatusEffectsConsumeEffect.class, RemoveStatusEffectsConsumeEffect.class, TeleportRandomlyConsumeEffect.class,
                ClearAllStatusEffectsConsumeEffect.class, PlaySoundConsumeEffect.class), consumable.onConsumeEffects().stream().map(Object::getClass).toList());
        assertEquals(0.5f, ((ApplyStatusEffectsConsumeEffect) consumable.onConsumeEffects().get(0)).probability());
        assertEquals(4, nms(cup).a(DataComponents.v).nutrition());

        // An unknown animation name falls back to ItemUseAnimation.b instead of failing. A sound
        // key is resolved to a sound event with that location, and null effects yield an empty
        // effect list.
        bridge.setConsumable(cup, 1, 0f, false, 1, "no-such-animation", "mypack:crunch", false, null);
        consumable = nms(cup).a(DataComponents.w);
        assertEquals(ItemUseAnimation.b, consumable.animation());
        assertEquals(MinecraftKey.a("mypack:crunch"), consumable.sound().a().location());
        assertTrue(consumable.onConsumeEffects().isEmpty());
        // The effects list is loosely typed. An element that is not an action fails with
        // ClassCastException when the bridge casts it.
        assertThrows(ClassCastException.class, () -> bridge.setConsumable(cup, 1, 0f, false, 1, null, null, null, List.of("not an action")));
    }

    @Test
    void equippableJukeboxAndSkull()
    {
        ItemStack helmet = new ItemStack(Material.DIAMOND_HELMET);
        // The null inside the entity list is dropped, leaving one allowed holder. After this call
        // the equippable reads dispensable true and swappable false. The final true argument makes
        // another component appear on the item, and false leaves it absent.
        bridge.setEquippable(helmet, EquipmentSlot.HEAD, NamespacedKey.fromString("mypack:crown"), "mypack:clink", null,
                Arrays.asList(EntityType.PLAYER, null), null, false, null, true);
        Equippable equippable = nms(helmet).a(DataComponents.D);
        assertEquals(MinecraftKey.a("mypack:crown"), equippable.assetId().orElseThrow().a());
        assertEquals(MinecraftKey.a("mypack:clink"), equippable.equipSound().orElseThrow().a().location());
        assertEquals(1, equippable.allowedEntities().orElseThrow().holders().size());
        assertTrue(equippable.dispensable());
        assertFalse(equippable.swappable());
        assertTrue(nms(helmet).c(DataComponents.F));

        ItemStack plain = new ItemStack(Material.DIAMOND_HELMET);
        // An empty entity list gives no allowed-entities value at all, rather than an empty holder
        // set.
        bridge.setEquippable(plain, EquipmentSlot.HEAD, null, null, null, List.of(), null, null, null, false);
        assertTrue(nms(plain).a(DataComponents.D).allowedEntities().isEmpty());
        assertFalse(nms(plain).c(DataComponents.F));

        ItemStack ruby = item("mypack:ruby");
        // The song key is stored as given, and null removes the jukebox component again.
        bridge.setJukeboxSong(ruby, NamespacedKey.fromString("mypack:theme"));
        assertEquals(MinecraftKey.a("mypack:theme"), nms(ruby).a(DataComponents.ae).song().key().a());
        bridge.setJukeboxSong(ruby, null);
        assertFalse(nms(ruby).c(DataComponents.ae));

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // The texture string is stored unchanged as the value of the profile's "textures"
        // property.
        bridge.setSkinTexture(head, "dGV4dHVyZQ==");
        assertEquals("dGV4dHVyZQ==", nms(head).a(DataComponents.ak).properties().get("textures").iterator().next().value());
    }

    @Test
    void customDataCopyAndSimilarity()
    {
        ItemStack ruby = item("mypack:ruby");
        ItemStack more = item("mypack:ruby");
        more.setAmount(5);
        // Stack size is ignored. Two plain vanilla stacks are never similar, even when equal,
        // because neither is a custom item.
        assertTrue(bridge.isSimilarCustomItem(ruby, more));
        assertFalse(bridge.isSimilarCustomItem(ruby, item("mypack:cup")));
        assertFalse(bridge.isSimilarCustomItem(new ItemStack(Material.EMERALD), new ItemStack(Material.EMERALD)));
        ItemStack renamed = item("mypack:ruby");
        var meta = renamed.getItemMeta();
        meta.setDisplayName("Mira's gem");
        renamed.setItemMeta(meta);
        // A changed display name and an added enchantment both still count as the same custom
        // item.
        assertTrue(bridge.isSimilarCustomItem(ruby, renamed));
        // nms() returns a copy, so enchanting it leaves the ruby itself untouched.
        net.minecraft.world.item.ItemStack enchanted = nms(ruby);
        enchanted.a(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
        assertTrue(bridge.isSimilarCustomItem(ruby, CraftItemStack.asCraftMirror(enchanted)));

        ItemStack cup = item("mypack:cup");
        // The target's custom data becomes equal to the source's, but its material stays PAPER. A
        // plain paper stack with no custom data receives it the same way.
        bridge.copyCustomData(ruby, cup);
        assertEquals(customData(ruby), customData(cup));
        assertEquals(Material.PAPER, cup.getType());
        ItemStack paper = new ItemStack(Material.PAPER);
        bridge.copyCustomData(ruby, paper);
        assertEquals(customData(ruby), customData(paper));
    }

    @Test
    void nbtMergeInTheComponentAndTheOlderLayout()
    {
        ItemStack ruby = item("mypack:ruby");
        ruby.setAmount(5);
        // In the component layout, the stack size stays 5 despite count:1 in the string. The
        // "power" entry is merged beside the existing plugin id rather than replacing the
        // compound.
        bridge.setNbt(new NItem(ruby), "{components:{\"minecraft:custom_data\":{power:3}},count:1}");
        assertEquals(5, ruby.getAmount());
        assertEquals("ruby", ((NBTTagCompound) customData(ruby).a("itemsadder")).i("id").orElseThrow());
        assertEquals(3, customData(ruby).e("power").orElseThrow());

        ItemStack cup = item("mypack:cup");
        // In the older flat layout, the integer CustomModelData 7 becomes the float list [7].
        // Other keys, such as Owner, go into custom data, and the plugin id survives.
        bridge.setNbt(new NItem(cup), "{CustomModelData:7,Owner:\"Steve\"}");
        assertEquals(List.of(7f), nms(cup).a(DataComponents.CUSTOM_MODEL_DATA).floats());
        assertEquals("Steve", customData(cup).i("Owner").orElseThrow());
        assertEquals("cup", ((NBTTagCompound) customData(cup).a("itemsadder")).i("id").orElseThrow());

        // A "tag" wrapper is accepted too, and it replaces the float list with [5].
        bridge.setNbt(new NItem(cup), "{tag:{CustomModelData:5}}");
        assertEquals(List.of(5f), nms(cup).a(DataComponents.CUSTOM_MODEL_DATA).floats());
        // An unknown component id in the component layout raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> bridge.setNbt(new NItem(cup), "{components:{\"minecraft:nothing\":1}}"));
    }

    @Test
    void titledWindowReopensTheOpenContainer()
    {
        // The open-window packet reuses the id and menu type of the container the player already
        // has open, paired with the new title.
        bridge.openTitledInventory(host.player, Component.text("Shop"));
        // The host's test connection records every packet sent to the player, so the newest one is
        // last.
        var sent = host.player.getHandle().g.sent;
        PacketPlayOutOpenWindow packet = (PacketPlayOutOpenWindow) sent.get(sent.size() - 1);
        assertEquals(bridge.getContainerId(host.player), packet.containerId());
        assertEquals(host.player.getHandle().cn.a(), packet.type());
        assertEquals(Component.text("Shop"), PaperAdventure.asAdventure(packet.title()));
    }
}
