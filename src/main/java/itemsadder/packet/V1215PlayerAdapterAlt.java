/*
 * Bridges NmsBridge calls to v1_21_R5 server internals: each method casts the Bukkit Player or
 * Entity to its Craft type, takes the handle and either calls it or builds a packet that is handed
 * to its g.b. A static list pairing each EnumItemSlot with one shared stack is built once at class
 * load. Block-break speed is set by sending a detached attribute value and restored by sending the
 * player's own attribute instance, with an optional effect packet in both cases. useItemOnBlock
 * tries the held item against a synthetic block hit and reports through its boolean whether one of
 * its handled cases applied.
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
import net.minecraft.network.protocol.game.ClientboundCustomChatCompletionsPacket.Action;
import net.minecraft.network.protocol.game.PacketPlayOutAnimation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEffect;
import net.minecraft.network.protocol.game.PacketPlayOutRemoveEntityEffect;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.EnumHand;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.EnumInteractionResult.c;
import net.minecraft.world.EnumInteractionResult.d;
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
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.entity.TileEntitySign;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockPropertyHalf;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class V1215PlayerAdapterAlt implements NmsBridge {
    /**
     * One ItemStack object shared by all entries of defaultSlots.
     */
    static ItemStack defaultStack = Items.a.m();
    /**
     * Raw list holding a Pair per EnumItemSlot value, in the order values() returns them.
     */
    static List defaultSlots = new ArrayList();
    static{
        // Depends on defaultStack being assigned first, which textual order of static initializers
        // guarantees.
        for(EnumItemSlot value : EnumItemSlot.values()){
            defaultSlots.add(new Pair<>(value, defaultStack));
        }
    }

    @Override
    public int getPing(Player player) {
        // Returns the handle's cn.l field as is.
        return ((CraftPlayer)player).getHandle().cn.l;
    }

    @Override
    public void addEquipmentSlot(PacketContainer packet, EnumWrappers.ItemSlot slot, org.bukkit.inventory.ItemStack bukkitStack) {
        // Field index 0 of type List is read, copied, extended with one pair and written back,
        // leaving the original list object untouched.
        List list = (List) packet.getModifier().withType(List.class).read(0);
        List newSlots = new ArrayList(list);
        // slot.name() is lower-cased for EnumItemSlot.a, e.g. MAINHAND becomes "mainhand".
        newSlots.add(new Pair(EnumItemSlot.a(slot.name().toLowerCase()), CraftItemStack.asNMSCopy(bukkitStack)));
        packet.getModifier().withType(List.class).write(0, newSlots);
    }

    /**
     * Calls e on the player handle with the entity handle; non-Craft arguments fail at the cast.
     */
    @Override
    public void mount(Player player, Entity entity) {
        ((CraftPlayer)player).getHandle().e(((CraftEntity)entity).getHandle());
    }

    /**
     * The hand argument is fixed to EnumHand.a.
     */
    @Override
    public void interactWithEntity(Player player, Entity entity) {
        ((CraftPlayer)player).getHandle().a(((CraftEntity)entity).getHandle(), EnumHand.a);
    }

    /**
     * The collection is copied into an ArrayList; Action.a here and Action.b in the removal method
     * are the only difference.
     */
    @Override
    public void addChatCompletions(Player player, @NotNull Collection completions) {
        ((CraftPlayer)player).getHandle().g.b(new ClientboundCustomChatCompletionsPacket(Action.a, new ArrayList(completions)));
    }

    @Override
    public void removeChatCompletions(Player player, @NotNull Collection completions) {
        ((CraftPlayer)player).getHandle().g.b(new ClientboundCustomChatCompletionsPacket(Action.b, new ArrayList(completions)));
    }

    @Override
    public void setBlockBreakSpeed(Player player, float speed) {
        // A fresh AttributeModifiable for GenericAttributes.f with a no-op callback holds speed,
        // so the value travels only in the packet, not through the player's attribute map.
        EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
        AttributeModifiable instance = new AttributeModifiable(GenericAttributes.f, (modifiableattributeinstance) -> {
        });
        instance.a(speed);
        PacketPlayOutUpdateAttributes packet = new PacketPlayOutUpdateAttributes(nmsPlayer.ar(), List.of(instance));
        nmsPlayer.g.b(packet);
        // Sent only when ReflectionUtil.supported and PlayerChecks.needsMiningFatigue(player) are
        // both true, with -1 duration, -1 amplifier and all flags false.
        if (ReflectionUtil.supported && PlayerChecks.needsMiningFatigue(player)) {
            nmsPlayer.g.b(new PacketPlayOutEntityEffect(nmsPlayer.ar(), new MobEffect(MobEffects.d, -1, -1, false, false, false), true));
        }

    }

    @Override
    public void resetBlockBreakSpeed(Player player) {
        EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
        // Sends the attribute instance from fg().a(GenericAttributes.f) and marks the packet via
        // PacketSender.markPacket before handing it to g.b.
        PacketPlayOutUpdateAttributes packet = new PacketPlayOutUpdateAttributes(nmsPlayer.ar(), List.of(nmsPlayer.fg().a(GenericAttributes.f)));
        PacketSender.markPacket(packet, true);
        nmsPlayer.g.b(packet);
        if (ReflectionUtil.supported && PlayerChecks.needsMiningFatigue(player)) {
            // A null Bukkit mining fatigue effect leads to removing MobEffects.d; otherwise the
            // effect is rebuilt from the Bukkit values.
            PotionEffect potionEffect = player.getPotionEffect(PotionEffectType.MINING_FATIGUE);
            if (potionEffect == null) {
                nmsPlayer.g.b(new PacketPlayOutRemoveEntityEffect(nmsPlayer.ar(), MobEffects.d));
            } else {
                nmsPlayer.g.b(new PacketPlayOutEntityEffect(nmsPlayer.ar(), new MobEffect(MobEffects.d, potionEffect.getDuration(), potionEffect.getAmplifier(), potionEffect.isAmbient(), potionEffect.hasParticles(), potionEffect.hasIcon()), true));
            }
        }

    }

    @Override
    public boolean useItemOnBlock(Player player, EquipmentSlot hand, Block bukkitBlock, Location bukkitLocation, BlockFace bukkitBlockFace) {
        EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
        // HAND selects EnumHand.a; any other EquipmentSlot selects EnumHand.b.
        ItemStack itemstack = nmsPlayer.b(hand == EquipmentSlot.HAND ? EnumHand.a : EnumHand.b);
        Item item = itemstack.h();
        EnumHand enumhand = hand == EquipmentSlot.HAND ? EnumHand.a : EnumHand.b;
        World nmsWorld = nmsPlayer.y();
        EnumDirection enumdirection = CraftBlock.blockFaceToNotch(bukkitBlockFace);
        // Vec3D uses the precise coordinates and BlockPosition their block values, so (3.7, 64.2,
        // -1.5) gives block (3, 64, -2).
        ItemActionContext context = new ItemActionContext(nmsWorld, nmsPlayer, enumhand, itemstack, new MovingObjectPositionBlock(new Vec3D(bukkitLocation.getX(), bukkitLocation.getY(), bukkitLocation.getZ()), enumdirection, new BlockPosition(bukkitLocation.getBlockX(), bukkitLocation.getBlockY(), bukkitLocation.getBlockZ()), false));
        // Branches on the class of the result: type d, type c, or false for anything else.
        EnumInteractionResult result = item.a(context);
        if (result instanceof d) {
            if (item instanceof ItemBlock) {
                ItemBlock itemblock = (ItemBlock)item;
                // getRelative on the clicked face picks the adjacent block, e.g. face NORTH from z
                // = 5 targets z = 4.
                Block targetBukkitBlock = bukkitBlock.getRelative(bukkitBlockFace);
                BlockPosition targetPosition = new BlockPosition(targetBukkitBlock.getX(), targetBukkitBlock.getY(), targetBukkitBlock.getZ());
                // Returns true only if the target already holds a TileEntitySign; a missing or
                // different tile entity falls through.
                if (itemblock instanceof ItemSign) {
                    TileEntity tileentity = nmsWorld.c_(targetPosition);
                    if (tileentity instanceof TileEntitySign) {
                        TileEntitySign tileentitysign = (TileEntitySign)tileentity;
                        tileentitysign.a(nmsPlayer.cK());
                        nmsPlayer.a(tileentitysign, true);
                        return true;
                    }
                }

                // The trapdoor path needs an existing BlockTrapdoor at the target and
                // context.k().o().d() to be true.
                if (itemblock.c() instanceof BlockTrapdoor) {
                    BlockTrapdoor blocktrapdoor = (BlockTrapdoor)itemblock.c();
                    if (nmsWorld.a_(targetPosition).b() instanceof BlockTrapdoor && context.k().o().d()) {
                        BlockActionContext context1 = new BlockActionContext(context);
                        IBlockData iblockdata = blocktrapdoor.a(context1);
                        // Only enforced with assertions enabled; otherwise a null reaches
                        // iblockdata.b and throws.
                        assert iblockdata != null;

                        iblockdata = iblockdata.b(BlockFacingHorizontal.f, context1.k());
                        // A difference greater than 0.5 selects BlockPropertyHalf.a, and 0.5 or
                        // less selects b.
                        iblockdata = iblockdata.b(BlockTrapdoor.c, context1.l().e - context1.a().v() > 0.5 ? BlockPropertyHalf.a : BlockPropertyHalf.b);
                        // The computed state is written at the target with flag 0.
                        nmsWorld.A(targetPosition).a(targetPosition, iblockdata, 0);
                        return true;
                    }
                }
            }
        } else if (result instanceof c) {
            // Second attempt via item.a(world, player, hand); a type d result returns true, and
            // its stack replaces the hand contents only when non-null.
            EnumInteractionResult actionresult = item.a(nmsWorld, nmsPlayer, enumhand);
            if (actionresult instanceof d) {
                ItemStack itemstack1 = ((d) actionresult).d();
                if (itemstack1 != null) {
                    nmsPlayer.a(enumhand, itemstack1);
                }

                return true;
            }
        }

        // Covers every path that neither placed, opened nor used anything above.
        return false;
    }

    @Override
    public void setItemCooldown(Player player, org.bukkit.inventory.ItemStack itemStack, int cooldown) {
        // Delegates to the Bukkit cooldown API, in ticks.
        player.setCooldown(itemStack, cooldown);
    }

    @Override
    public void playArmSwing(Player player, EquipmentSlot hand) {
        EntityPlayer realPlayer = ((CraftPlayer)player).getHandle();
        // Animation id 0 for HAND, 3 for every other slot.
        PacketPlayOutAnimation nmsPacket = new PacketPlayOutAnimation(realPlayer, hand == EquipmentSlot.HAND ? 0 : 3);
        realPlayer.g.b(nmsPacket);
    }
}
