/*
 * Declares the item operations that depend on the server version: opening titled windows, reading
 * item keys, container ids and attack damage, and setting item components such as consumable,
 * equippable, tooltip style, jukebox song, model and model colour. Callers fetch the
 * implementation from ServiceLocator by this interface. ItemsAdderMain.enable registers
 * NmsItemAdapter, and ItemStackNbtUtils looks it up this way to set item models.
 */
package itemsadder.packet;

import beer.devs.fastnbt.nms.nbt.NItem;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item components and item windows of one server version; the start registers the v1_21_R5 one.
 */
public interface ItemBridge {
    void openTitledInventory(Player player, Component title);

    int getContainerId(Player player);

    String getItemKey(Material type);

    void setSkinTexture(ItemStack itemStack, String textureValue);

    Double getAttackDamage(ItemStack item);

    void setNbt(NItem item, String nbt);

    ItemStack hideAdditionalTooltips(ItemStack bukkitItem);

    /**
     * Both stacks must be non-null, as the annotations require.
     */
    void copyCustomData(@NotNull ItemStack from, @NotNull ItemStack to);

    void setUseCooldown(ItemStack itemStack, float cooldownSeconds, String cooldownGroup);

    /**
     * Food, saturation, the always-eat flag and the eating time are required; every argument
     * marked nullable may be left null.
     */
    void setConsumable(ItemStack itemStack, int food, float saturation, boolean canAlwaysEat, int seconds, @Nullable String anim, @Nullable String sound, @Nullable Boolean hasParticles, @Nullable List effects);

    boolean isConsumable(ItemStack itemStack);

    /**
     * Only the item and the slot are required; every other argument is marked nullable.
     */
    void setEquippable(ItemStack item, EquipmentSlot slot, @Nullable NamespacedKey asset, @Nullable String equipSound, @Nullable NamespacedKey overlay, @Nullable List entities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider);

    void setTooltipStyle(ItemStack item, @Nullable NamespacedKey style);

    void hideAttributeTooltip(ItemStack item);

    void setJukeboxSong(ItemStack itemStack, @Nullable NamespacedKey name);

    boolean isSimilarCustomItem(ItemStack item1, ItemStack item2);

    /**
     * ItemStackNbtUtils.getItemStack calls this after it sets the meta, passing the item_model
     * string from the custom item's config.yml definition.
     */
    void setItemModel(ItemStack itemStack, String modelNamespaceKey);

    void setCustomModelColor(ItemStack itemStack, Color color);
}
