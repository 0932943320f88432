/*
 * Performs player-level actions for one CraftBukkit server build, casting Bukkit players and
 * entities to their CraftBukkit types and acting on the server-side handle from getHandle(). Most
 * methods create a packet and pass it to that handle's f.b call. setAttributeValue sends a
 * client-only value for GenericAttributes.f, optionally with a MobEffects.d effect packet, and
 * resetAttributes undoes both by resending the real attribute and the player's actual mining
 * fatigue state. useItemOnBlock runs an item use on a clicked block through the server's item code
 * and returns whether a handled outcome was reached. A static slot list is built once when the
 * class loads.
 */
package itemsadder.packet;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.network.protocol.game.ClientboundCustomChatCompletionsPacket;
import net.minecraft.network.protocol.game.PacketPlayOutAnimation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEffect;
import net.minecraft.network.protocol.game.PacketPlayOutRemoveEntityEffect;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.EnumHand;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemBlock;
import net.minecraft.world.item.ItemSign;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockActionContext;
import net.minecraft.world.item.context.ItemActionContext;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.BlockFacingHorizontal;
import net.minecraft.world.level.block.BlockTrapdoor;
import net.minecraft.world.level.block.entity.TileEntitySign;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockPropertyHalf;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class NmsBridge1_21R4 implements NmsBridge {
    /**
     * Created from Items.a in the static block; all entries of equipmentSlotPairs share this
     * single instance, so altering it alters every entry.
     */
    static ItemStack placeholderStack;
    /**
     * One pair per EnumItemSlot value, in values() order, each holding placeholderStack.
     */
    static List<Pair<EnumItemSlot, ItemStack>> equipmentSlotPairs;

    static {
        NmsBridge1_21R4.placeholderStack = Items.a.m();
        NmsBridge1_21R4.equipmentSlotPairs = new ArrayList<Pair<EnumItemSlot,ItemStack>>();
        for (final EnumItemSlot equipmentSlot : EnumItemSlot.values()) {
            NmsBridge1_21R4.equipmentSlotPairs.add(new Pair<EnumItemSlot, ItemStack>(equipmentSlot, NmsBridge1_21R4.placeholderStack));
        }
    }

    @Override
    public int getPing(final Player player) {
        // Passes back field l of the handle's bR field as is.
        return ((CraftPlayer)player).getHandle().bR.l;
    }

    @Override
    public void addEquipment(final PacketContainer packet, final EnumWrappers.ItemSlot slot, final org.bukkit.inventory.ItemStack itemStack) {
        // Reads the packet's first List-typed field; the unchecked cast means wrongly typed
        // elements would only fail later, when read.
        final List<Pair<EnumItemSlot, ItemStack>> oldPairs = (List<Pair<EnumItemSlot, ItemStack>>)packet.getModifier().withType(List.class).read(0);
        // The new entry goes into a copy, so the list object taken from the packet is not changed;
        // the copy replaces it in the same field slot.
        final List<Pair<EnumItemSlot, ItemStack>> clone = new ArrayList<Pair<EnumItemSlot, ItemStack>>(oldPairs);
        // The slot name is lowercased before lookup, turning OFFHAND into offhand, and asNMSCopy
        // gives the packet a server-side copy of the stack.
        clone.add(new Pair<EnumItemSlot, ItemStack>(EnumItemSlot.a(slot.name().toLowerCase()), CraftItemStack.asNMSCopy(itemStack)));
        packet.getModifier().withType(List.class).write(0, clone);
    }

    @Override
    public void mount(final Player player, final Entity seat) {
        ((CraftPlayer)player).getHandle().e(((CraftEntity)seat).getHandle());
    }

    @Override
    public void interactEntity(final Player player, final Entity target) {
        ((CraftPlayer)player).getHandle().a(((CraftEntity)target).getHandle(), EnumHand.a);
    }

    /**
     * The commands go into a new ArrayList, so the caller may change its collection afterwards
     * without affecting the packet; removeChatSuggestions uses Action.b in place of Action.a and
     * is otherwise the same.
     */
    @Override
    public void addChatSuggestions(final Player player, @NotNull final Collection<String> commands) {
        ((CraftPlayer)player).getHandle().f.b(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.a, new ArrayList<String>(commands)));
    }

    @Override
    public void removeChatSuggestions(final Player player, @NotNull final Collection<String> commands) {
        ((CraftPlayer)player).getHandle().f.b(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.b, new ArrayList<String>(commands)));
    }

    @Override
    public void setAttributeValue(final Player player, final float value) {
        final EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // Detached attribute instance with a no-op callback, so the value exists only in the
        // packet and the player's real attribute on the server is untouched.
        final AttributeModifiable attributeInstance = new AttributeModifiable(GenericAttributes.f, (i) -> {});
        attributeInstance.a(value);
        // Addressed to the entity given by the handle's ao() value, carrying just this attribute.
        final PacketPlayOutUpdateAttributes attributesPacket = new PacketPlayOutUpdateAttributes(entityPlayer.ao(), List.of(attributeInstance));
        entityPlayer.f.b(attributesPacket);
        // Both the global flag and the per-player check must pass for the effect packet; otherwise
        // only the attribute packet is sent.
        if (ReflectionUtil.miningFatigueEnabled && PlayerChecks.needsMiningFatigue(player)) {
            // Duration and amplifier are -1 and all three flags false; resetAttributes later
            // overwrites or removes this effect on the client.
            entityPlayer.f.b(new PacketPlayOutEntityEffect(entityPlayer.ao(), new MobEffect(MobEffects.d, -1, -1, false, false, false), true));
        }
    }

    @Override
    public void resetAttributes(final Player player) {
        final EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // Uses the player's own attribute instance for GenericAttributes.f from fa(), so the
        // client receives the server's actual value.
        final PacketPlayOutUpdateAttributes attributesPacket = new PacketPlayOutUpdateAttributes(entityPlayer.ao(), List.of(entityPlayer.fa().a(GenericAttributes.f)));
        // Marked before the b call, so the mark is in place by the time the packet is handed off.
        PacketSender.markPacket(attributesPacket, true);
        entityPlayer.f.b(attributesPacket);
        // Mirrors the gate in setAttributeValue, restoring the effect only when it could have been
        // sent.
        if (ReflectionUtil.miningFatigueEnabled && PlayerChecks.needsMiningFatigue(player)) {
            final PotionEffect miningFatigueEffect = player.getPotionEffect(PotionEffectType.MINING_FATIGUE);
            // Without a real mining fatigue effect the client is told to remove it completely.
            if (miningFatigueEffect == null) {
                entityPlayer.f.b(new PacketPlayOutRemoveEntityEffect(entityPlayer.ao(), MobEffects.d));
            }
            else {
                // With a real effect present, it is resent with its own duration, amplifier and
                // display flags, replacing the one setAttributeValue sent.
                entityPlayer.f.b(new PacketPlayOutEntityEffect(entityPlayer.ao(), new MobEffect(MobEffects.d, miningFatigueEffect.getDuration(), miningFatigueEffect.getAmplifier(), miningFatigueEffect.isAmbient(), miningFatigueEffect.hasParticles(), miningFatigueEffect.hasIcon()), true));
            }
        }
    }

    @Override
    public boolean useItemOnBlock(final Player player, final EquipmentSlot equipmentSlot, final Block block, final Location clickLoc, final BlockFace clickedFace) {
        final EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // HAND becomes EnumHand.a and any other slot EnumHand.b; hand below computes the same
        // value again.
        final ItemStack itemStack = entityPlayer.b((equipmentSlot == EquipmentSlot.HAND) ? EnumHand.a : EnumHand.b);
        final Item item = itemStack.h();
        final EnumHand hand = (equipmentSlot == EquipmentSlot.HAND) ? EnumHand.a : EnumHand.b;
        final World level = entityPlayer.dV();
        final EnumDirection direction = CraftBlock.blockFaceToNotch(clickedFace);
        // The hit takes the precise click coordinates as its vector and their block coordinates as
        // its position; the block argument is used only afterwards, to locate the neighbour.
        final ItemActionContext itemInHandContext = new ItemActionContext(level, entityPlayer, hand, itemStack, new MovingObjectPositionBlock(new Vec3D(clickLoc.getX(), clickLoc.getY(), clickLoc.getZ()), direction, new BlockPosition(clickLoc.getBlockX(), clickLoc.getBlockY(), clickLoc.getBlockZ()), false));
        // The server's item logic runs first; everything below branches on the type of its result.
        final EnumInteractionResult useResult = item.a(itemInHandContext);
        // For result type d only block items proceed, acting on the block adjacent to the clicked
        // face.
        if (useResult instanceof EnumInteractionResult.d) {
            if (item instanceof final ItemBlock blockItem) {
                // For example, clicking the NORTH face of a block at z=10 gives a position at z=9.
                final Block relative = block.getRelative(clickedFace);
                final BlockPosition pos = new BlockPosition(relative.getX(), relative.getY(), relative.getZ());
                // Handled only when the item is a sign item and a TileEntitySign already sits at
                // the neighbouring position.
                if (blockItem instanceof ItemSign && level.c_(pos) instanceof final TileEntitySign sign) {
                    sign.a(entityPlayer.cG());
                    entityPlayer.a(sign, true);
                    return true;
                }
                // Also needs an existing trapdoor at pos and itemInHandContext.k().o().d() to be
                // true before the state is rewritten.
                if (blockItem.c() instanceof final BlockTrapdoor trapdoor) {
                    final IBlockData state = level.a_(pos);
                    if (state.b() instanceof BlockTrapdoor && itemInHandContext.k().o().d()) {
                        final BlockActionContext placeContext = new BlockActionContext(itemInHandContext);
                        IBlockData blockState = trapdoor.a(placeContext);
                        assert blockState != null;
                        // Facing comes from placeContext.k() into BlockFacingHorizontal.e; the
                        // half depends on placeContext.l().e minus placeContext.a().v(), where 0.8
                        // gives BlockPropertyHalf.a and 0.5 or 0.1 gives BlockPropertyHalf.b, as
                        // the comparison is strictly above 0.5.
                        blockState = blockState.b(BlockFacingHorizontal.e, placeContext.k()).b(BlockTrapdoor.c, (placeContext.l().e - placeContext.a().v() > 0.5) ? BlockPropertyHalf.a : BlockPropertyHalf.b);
                        // Sets the state directly on level.z(pos) with flag value 0 instead of
                        // through a placement call, then reports success.
                        level.z(pos).a(pos, blockState, 0);
                        return true;
                    }
                }
            }
        }
        else if (useResult instanceof EnumInteractionResult.c) {
            // For result type c the code retries with the item.a overload taking level, player and
            // hand, which has no block context.
            final EnumInteractionResult useItemResult = item.a(level, entityPlayer, hand);
            if (useItemResult instanceof final EnumInteractionResult.d success) {
                // When this stack is null the hand keeps its item, but the use is still reported
                // as handled.
                final ItemStack resultItem = success.d();
                if (resultItem != null) {
                    entityPlayer.a(hand, resultItem);
                }
                return true;
            }
        }
        // Returned when nothing was handled, including result d with a non-block item or with a
        // block item that is neither a sign nor a trapdoor.
        return false;
    }

    @Override
    public void setItemCooldown(final Player player, final org.bukkit.inventory.ItemStack itemStack, final int delay) {
        // Handled entirely by Bukkit's setCooldown with the given item and tick delay.
        player.setCooldown(itemStack, delay);
    }

    @Override
    public void swingHand(Player player, EquipmentSlot slot) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Animation 0 swings the main hand, 3 the off hand
        PacketPlayOutAnimation animationPacket = new PacketPlayOutAnimation(entityPlayer, (slot == EquipmentSlot.HAND) ? 0 : 3);
        // Dispatched only through the given player's own handle.
        entityPlayer.f.b(animationPacket);
    }

}
