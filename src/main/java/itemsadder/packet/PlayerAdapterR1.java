/*
 * Implements NmsBridge for the v1_21_R1 server by casting Bukkit players, entities and item stacks
 * to their CraftBukkit handles. Most methods send packets straight to one player's connection or
 * run item and block interactions on the server. The static placeholder stack and slot-pair list
 * are filled once at class load. setAttributeValue and resetAttributes work as a pair: the first
 * sends the client a substitute attribute and, when enabled, an effect, and the second resends the
 * server's real attribute and the player's actual mining fatigue state.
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemBlock;
import net.minecraft.world.item.ItemSign;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockActionContext;
import net.minecraft.world.item.context.ItemActionContext;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.BlockFacingHorizontal;
import net.minecraft.world.level.block.BlockTrapdoor;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.entity.TileEntitySign;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockPropertyHalf;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class PlayerAdapterR1 implements NmsBridge {
    /**
     * Built once at class load and shared by reference by every entry of SLOT_PAIRS, so a change
     * to this one stack would show in all pairs.
     */
    static net.minecraft.world.item.ItemStack PLACEHOLDER_STACK = Items.a.w();
    /**
     * Mutable and static, so anything added to it is seen by every user of the class.
     */
    static List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> SLOT_PAIRS = new ArrayList<>();

    static {
        // Adds one pair per EnumItemSlot constant, in declaration order, each pointing at the same
        // placeholder stack.
        for (EnumItemSlot value : EnumItemSlot.values()) {
            SLOT_PAIRS.add(new Pair<>(value, PLACEHOLDER_STACK));
        }
    }

    @Override
    public int getContainerId(Player player) {
        // The casts assume a CraftBukkit player; any other Player implementation throws
        // ClassCastException here.
        return ((CraftPlayer) player).getHandle().cd.j;
    }

    @Override
    public void addEquipmentToPacket(PacketContainer packet, EnumWrappers.ItemSlot itemSlot, ItemStack item) {
        // Reads the first List-typed field of the packet; the cast is unchecked, so a list holding
        // other element types would only fail later, when an element is used.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> slotPairs = (List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>>) packet.getModifier().withType(List.class).read(0);
        // Copied before adding because the list read from the packet may be immutable or shared;
        // writing the copy back leaves the original list untouched.
        slotPairs = new ArrayList<>(slotPairs);
        // The slot is passed as the lower-cased ProtocolLib enum name, e.g. MAINHAND becomes
        // "mainhand", so the names in the two enums must keep matching.
        slotPairs.add(new Pair<>(EnumItemSlot.a(itemSlot.name().toLowerCase()), CraftItemStack.asNMSCopy(item)));
        packet.getModifier().withType(List.class).write(0, slotPairs);
    }

    @Override
    public void startRiding(Player player, Entity vehicle) {
        ((CraftPlayer)player).getHandle().e(((CraftEntity)vehicle).getHandle());
    }

    /**
     * Always passes EnumHand.a, whatever the player holds in either hand.
     */
    @Override
    public void interactWithEntity(Player player, Entity entity) {
        ((CraftPlayer)player).getHandle().a(((CraftEntity)entity).getHandle(), EnumHand.a);
    }

    /**
     * The collection is copied into a new ArrayList, so later changes to the caller's collection
     * don't reach the packet; a null collection would throw from the ArrayList constructor.
     */
    @Override
    public void addChatCompletions(Player player, @NotNull Collection<String> update) {
        ((CraftPlayer)player).getHandle().c.b(
                new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.a, new ArrayList<>(update))
        );
    }

    /**
     * Identical to addChatCompletions except for the action constant, Action.b instead of
     * Action.a; both packets go only to this player.
     */
    @Override
    public void removeChatCompletions(Player player, @NotNull Collection<String> remove) {
        ((CraftPlayer)player).getHandle().c.b(
                new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.b, new ArrayList<>(remove))
        );
    }

    @Override
    public void setAttributeValue(Player player, float value) {
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // A detached AttributeModifiable with a no-op callback, so the value is set only on this
        // throwaway instance and the player's real attribute on the server is left as it was,
        // which is what resetAttributes later resends.
        final AttributeModifiable attributeInstance = new AttributeModifiable(GenericAttributes.f, attribute -> {
        });
        attributeInstance.a(value);
        final PacketPlayOutUpdateAttributes packetMining = new PacketPlayOutUpdateAttributes(entityPlayer.an(), List.of(attributeInstance));
        entityPlayer.c.b(
                packetMining
        );
        // When enabled, also send the player a mining fatigue effect packet.
        if (ReflectionUtil.miningEffectEnabled && PlayerChecks.needsMiningFatigue(player)) {
            // The effect is sent with -1 for both numeric arguments and all three flags false,
            // unlike resetAttributes, which copies these from the player's real effect.
            entityPlayer.c.b(
                    new PacketPlayOutEntityEffect(
                            entityPlayer.an(),
                            new net.minecraft.world.effect.MobEffect(
                                    MobEffects.d,
                                    -1,
                                    -1,
                                    false,
                                    false,
                                    false
                            ),
                            true
                    )
            );
        }
    }

    @Override
    public void resetAttributes(Player player) {
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Reads the attribute from the player's own attribute map, so the client gets back the
        // server-side value after setAttributeValue.
        PacketPlayOutUpdateAttributes packetMining = new PacketPlayOutUpdateAttributes(entityPlayer.an(), List.of(entityPlayer.eS().a(GenericAttributes.f)));
        // Only this reset packet is marked through PacketSender; the packet sent by
        // setAttributeValue is not marked.
        PacketSender.markPacket(packetMining, true);
        entityPlayer.c.b(
                packetMining
        );
        // Restore the player's real mining fatigue state on the client.
        if (ReflectionUtil.miningEffectEnabled && PlayerChecks.needsMiningFatigue(player)) {
            PotionEffect potionEffect = player.getPotionEffect(PotionEffectType.MINING_FATIGUE);
            // No real effect on the player means the effect sent by setAttributeValue is removed;
            // otherwise it is replaced by one built from the Bukkit PotionEffect's duration,
            // amplifier, ambient, particle and icon values.
            if (potionEffect == null) {
                entityPlayer.c.b(
                        new PacketPlayOutRemoveEntityEffect(
                                entityPlayer.an(),
                                MobEffects.d
                        )
                );
            } else {
                entityPlayer.c.b(
                        new PacketPlayOutEntityEffect(
                                entityPlayer.an(),
                                new net.minecraft.world.effect.MobEffect(
                                        MobEffects.d,
                                        potionEffect.getDuration(),
                                        potionEffect.getAmplifier(),
                                        potionEffect.isAmbient(),
                                        potionEffect.hasParticles(),
                                        potionEffect.hasIcon()
                                ),
                                true
                        )
                );
            }
        }
    }

    @Override
    public boolean placeBlockWithItem(Player player, EquipmentSlot equipmentSlot, Block bukkitBlock, Location location, BlockFace blockFace) {
        /*
         * Uses the item held in the given hand on the clicked location, like a player interaction.
         * Signs open their editor and trapdoors can be placed against an existing trapdoor.
         */
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // Any slot other than HAND, including armour slots, maps to EnumHand.b; the same mapping
        // is repeated for hand below.
        net.minecraft.world.item.ItemStack itemStack = entityPlayer.b(equipmentSlot == EquipmentSlot.HAND ? EnumHand.a : EnumHand.b);
        Item item = itemStack.g();
        EnumHand hand = equipmentSlot == EquipmentSlot.HAND ? EnumHand.a : EnumHand.b;
        World world = entityPlayer.dO();
        EnumDirection blockFaceEnum = CraftBlock.blockFaceToNotch(blockFace);
        // The hit vector uses the exact location while the block position uses its floored
        // coordinates, e.g. x=10.7 gives block x=10.
        ItemActionContext itemActionContext = new ItemActionContext(world, entityPlayer, hand, itemStack, new MovingObjectPositionBlock(new Vec3D(location.getX(), location.getY(), location.getZ()), blockFaceEnum, new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()), false));
        // First attempt uses the item on the clicked block; the result decides which follow-up
        // path runs.
        EnumInteractionResult result = item.a(itemActionContext);
        if (result.a()) {
            if (item instanceof ItemBlock itemBlock) {
                // The target is the neighbour of the clicked block on the clicked face, where a
                // placed block lands; clicking the UP face of a block at y=64 gives y=65.
                Block bukkitTargetBlock = bukkitBlock.getRelative(blockFace);
                BlockPosition targetPosBlock = new BlockPosition(bukkitTargetBlock.getX(), bukkitTargetBlock.getY(), bukkitTargetBlock.getZ());
                if (itemBlock instanceof ItemSign) {
                    TileEntity targetTileEntity = world.c_(targetPosBlock);
                    // Returns true straight away once the sign's tile entity is found, skipping
                    // the later result check.
                    if (targetTileEntity instanceof TileEntitySign sign) {
                        sign.a(entityPlayer.cz());
                        entityPlayer.a(sign, true);
                        return true;
                    }
                } else if (itemBlock.d() instanceof BlockTrapdoor trapdoor) {
                    // Applies only when the target already holds a trapdoor and the further
                    // context condition holds; otherwise control falls through to the result check
                    // below.
                    if (world.a_(targetPosBlock).b() instanceof BlockTrapdoor && itemActionContext.k().o().d()) {
                        BlockActionContext trapdoorContext = new BlockActionContext(itemActionContext);
                        IBlockData trapdoorData = trapdoor.a(trapdoorContext);
                        assert trapdoorData != null;
                        // The half is chosen by a hit coordinate minus the clicked block's
                        // coordinate: above 0.5 picks BlockPropertyHalf.a, otherwise b, e.g. 64.7
                        // - 64 = 0.7 picks a.
                        trapdoorData = trapdoorData.a(BlockFacingHorizontal.aE, trapdoorContext.k())
                                .a(BlockTrapdoor.c, trapdoorContext.l().d - trapdoorContext.a().v() > 0.5 ? BlockPropertyHalf.a : BlockPropertyHalf.b);
                        // The computed state is written directly at the target, so only the two
                        // properties set above differ from what trapdoor.a produced.
                        world.y(targetPosBlock).a(targetPosBlock, trapdoorData, false);
                        return true;
                    }
                }
            }
        }
        // Only the EnumInteractionResult.e constant leads to the second use of the item, whose
        // nested result becomes the return value; every other result returns false here.
        if (result == EnumInteractionResult.e) {
            return item.a(world, entityPlayer, hand).a().a();
        }
        return false;
    }

    @Override
    public void setItemCooldown(Player player, ItemStack itemStack, int ticks) {
        // The cooldown is keyed by the item's Material, so it applies to every stack of that type.
        player.setCooldown(itemStack.getType(), ticks);
    }

    @Override
    public void playArmSwing(Player player, EquipmentSlot hand) {
        // Animation argument 0 is sent for the main hand and 3 for any other slot.
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        entityPlayer.c.b(
                new PacketPlayOutAnimation(entityPlayer, hand == EquipmentSlot.HAND ? 0 : 3)
        );
    }
}
