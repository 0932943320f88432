/*
 * Checks the EntityAdapter from EntityHelper.adapter() and EntityHelper's static rules against
 * entities spawned in the shared world. Each test asserts on both world state and the packets
 * recorded for the host player. sent() returns a copy of a player's recorded packets and clears
 * them, so tests call it once before an action to drop earlier traffic such as spawn packets.
 * Covered are rotation, metadata flags, bounding boxes, teleports and level callbacks, destroy and
 * status packets, display spin, projectile drops, mob and sky rules, fake shulkers, equipment
 * hiding, NBT rules, attacking, move targets, kinds, anger and lookups.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BaseBlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.AxisAlignedBB;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class EntityAdapterTest
{
    static final PluginHost host = new PluginHost();
    static final EntityAdapter adapter = EntityHelper.adapter();

    /**
     * The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the caller
     * assigns the result.
     */
    static <T extends Entity> T spawn(EntityType type, double x, double y, double z)
    {
        @SuppressWarnings("unchecked")
        T entity = (T) host.world.spawnEntity(new Location(host.world, x, y, z), type);
        return entity;
    }

    /**
     * Copying before clearing means each call returns only what was sent since the previous call.
     */
    static List<Packet<?>> sent(CraftPlayer player)
    {
        List<Packet<?>> packets = new ArrayList<>(player.getHandle().g.sent);
        player.getHandle().g.sent.clear();
        return packets;
    }

    static net.minecraft.world.entity.Entity handle(Entity entity)
    {
        return ((CraftEntity) entity).getHandle();
    }

    @Test
    void rotationAndMetadataReachThePlayersNearby()
    {
        Mob zombie = spawn(EntityType.ZOMBIE, 2, 0, 2);
        sent(host.player);
        adapter.setHeadRotation(zombie, 270);
        PacketPlayOutEntityHeadRotation rotation = (PacketPlayOutEntityHeadRotation) sent(host.player).get(0);
        assertEquals(zombie.getEntityId(), rotation.b());
        // 270 degrees is packed as 270 * 256 / 360 = 192, which reads as -64 when taken as a
        // signed byte.
        assertEquals((byte) -64, rotation.e());
        // The yaw read back equals the head rotation just set.
        assertEquals(270f, adapter.getYaw(zombie));
        // Repeating the same rotation must not send a second packet.
        adapter.setHeadRotation(zombie, 270);
        assertTrue(sent(host.player).isEmpty());

        adapter.setYaw(zombie, 45);
        assertEquals(45f, adapter.getYaw(zombie));
        // The fourth teleport argument, 10, becomes the head rotation that is read back.
        adapter.teleport(zombie, 3, 0, 3, 10, 5, false);
        assertEquals(10f, adapter.getHeadRotation(zombie));

        // Setting no gravity sends two packets to the nearby player; the first is metadata holding
        // only the aO entry set to true.
        adapter.setNoGravity(zombie, true);
        List<Packet<?>> packets = sent(host.player);
        assertEquals(2, packets.size());
        PacketPlayOutEntityMetadata metadata = (PacketPlayOutEntityMetadata) packets.get(0);
        assertEquals(zombie.getEntityId(), metadata.b());
        assertEquals(List.of(DataWatcher.c.a(net.minecraft.world.entity.Entity.aO, true)), metadata.e());
    }

    @Test
    void boxPositionTeleportDimensionsAndAwareness()
    {
        Mob zombie = spawn(EntityType.ZOMBIE, 10, 0, 10);
        // For a zombie at (10, 0, 10), width 2 spans x 9 to 11, height 3 spans y 0 to 3 and depth
        // 4 spans z 8 to 12. The box is centred on x and z and grows up from the feet.
        EntityHelper.setBoundingBoxSize(zombie, 2, 3, 4);
        assertEquals(new BoundingBox(9, 0, 8, 11, 3, 12), zombie.getBoundingBox());
        // Arguments come per axis as min then max: x 1 to 4, y 2 to 5, z 3 to 6. BoundingBox takes
        // all minima first, hence (1, 2, 3, 4, 5, 6).
        assertEquals(new BoundingBox(1, 2, 3, 4, 5, 6), EntityHelper.applyBoundingBox(zombie, 1, 4, 2, 5, 3, 6));

        adapter.moveTo(zombie, 20, 1, 20);
        assertEquals(new Location(host.world, 20, 1, 20), zombie.getLocation());
        // Width 2 and height 4 at (20, 1, 20) give x and z from 19 to 21 and y from 1 to 5.
        adapter.setDimensions(zombie, 2, 4);
        assertEquals(new BoundingBox(19, 1, 19, 21, 5, 21), zombie.getBoundingBox());

        // The callback is captured first so a teleport with false can be shown to keep the
        // entity's own one. A teleport with true swaps in EntityInLevelCallback.a, as
        // clearLevelCallback does directly.
        EntityInLevelCallback levelOwn = handle(zombie).getLevelCallback();
        adapter.teleport(zombie, 5, 6, 7, 90, 10, false);
        assertEquals(new Location(host.world, 5, 6, 7, 90, 10), zombie.getLocation());
        assertSame(levelOwn, handle(zombie).getLevelCallback());
        adapter.teleport(zombie, 5, 6, 7, 90, 10, true);
        assertSame(EntityInLevelCallback.a, handle(zombie).getLevelCallback());
        Mob cow = spawn(EntityType.COW, 0, 0, 0);
        adapter.clearLevelCallback(cow);
        assertSame(EntityInLevelCallback.a, handle(cow).getLevelCallback());

        adapter.setAware(zombie, false);
        assertFalse(((CraftMob) zombie).getHandle().aware);
        // A zombie counts as a mob here; an arrow does not.
        assertTrue(adapter.isMob(zombie));
        assertFalse(adapter.isMob(spawn(EntityType.ARROW, 0, 0, 0)));
    }

    @Test
    void destroyPacketsEntityEventsAndSpin()
    {
        sent(host.player);
        // Each destroy call sends exactly one packet, carrying its ids in the given order.
        adapter.destroyEntity(host.player, 42);
        adapter.destroyEntities(host.player, 7, 8);
        List<Packet<?>> packets = sent(host.player);
        assertArrayEquals(new int[]{42}, ((PacketPlayOutEntityDestroy) packets.get(0)).a());
        assertArrayEquals(new int[]{7, 8}, ((PacketPlayOutEntityDestroy) packets.get(1)).a());

        Mob zombie = spawn(EntityType.ZOMBIE, 1, 0, 1);
        adapter.broadcastEntityStatus(zombie, (byte) 3);
        assertEquals(List.of(new PacketPlayOutEntityStatus(zombie.getEntityId(), (byte) 3)), sent(host.player));
        // Spinning a non-display entity or null does nothing and sends nothing.
        adapter.spin(zombie);
        adapter.spin(null);
        assertTrue(sent(host.player).isEmpty());

        ItemDisplay display = spawn(EntityType.ITEM_DISPLAY, 1, 0, 1);
        Quaternionf initial = display.getTransformation().getLeftRotation();
        // Spin turns the display's left rotation by 3 degrees right away. The angle is back to 0
        // after two server ticks and equals the starting quaternion after two more.
        adapter.spin(display);
        Quaternionf ahead = display.getTransformation().getLeftRotation();
        assertEquals(Math.toRadians(3), ahead.angle(), 1e-5);
        host.server.tick(2);
        assertEquals(0, display.getTransformation().getLeftRotation().angle(), 1e-5);
        host.server.tick(2);
        assertEquals(initial, display.getTransformation().getLeftRotation());
    }

    @Test
    void projectileItemsAndTheHelpersRulesForProjectiles()
    {
        Arrow arrow = spawn(EntityType.ARROW, 4, 0, 4);
        assertEquals(Material.ARROW, adapter.getProjectileItem(arrow).getType());
        assertEquals(Material.ARROW, EntityHelper.getProjectileItem(arrow).getType());

        // Only ALLOWED leads to a drop: CREATIVE_ONLY still counts as pickupable, yet
        // dropAndRemove kills the arrow without leaving an Item entity.
        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        assertFalse(EntityHelper.isPickupable(arrow));
        arrow.setPickupStatus(AbstractArrow.PickupStatus.CREATIVE_ONLY);
        assertTrue(EntityHelper.isPickupable(arrow));
        EntityHelper.dropAndRemove(arrow);
        assertTrue(arrow.isDead());
        assertTrue(host.world.getEntities().stream().noneMatch(e -> e instanceof Item));

        Arrow allowed = spawn(EntityType.ARROW, 6, 0, 6);
        allowed.setPickupStatus(AbstractArrow.PickupStatus.ALLOWED);
        EntityHelper.dropAndRemove(allowed);
        Item drop = (Item) host.world.getEntities().stream().filter(e -> e instanceof Item).findFirst().orElseThrow();
        assertEquals(Material.ARROW, drop.getItemStack().getType());
        // The drop appears exactly where the arrow was, at (6, 0, 6).
        assertEquals(new Location(host.world, 6, 0, 6), drop.getLocation());
    }

    @Test
    void theHelpersRulesForMobsSunAndItemFrames()
    {
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 8, 0, 8);
        LivingEntity cow = spawn(EntityType.COW, 8, 0, 8);
        assertTrue(EntityHelper.isFlyingMob(spawn(EntityType.BAT, 0, 0, 0)));
        assertFalse(EntityHelper.isFlyingMob(zombie));
        // The zombie and cow stand at the same spot yet get different answers, so exposure depends
        // on the entity as well as the sky. Stone at y 40 above them then covers the zombie.
        assertTrue(EntityHelper.isExposedToSky(zombie));
        assertFalse(EntityHelper.isExposedToSky(cow));
        assertTrue(EntityHelper.burnsInSun(EntityType.SKELETON));
        host.world.getBlockAt(8, 40, 8).setType(Material.STONE);
        assertFalse(EntityHelper.isExposedToSky(zombie));

        assertTrue(EntityHelper.isItemFrame(Material.GLOW_ITEM_FRAME));
        assertFalse(EntityHelper.isItemFrame(Material.STONE));
        assertTrue(EntityHelper.isItemFrameType(EntityType.ITEM_FRAME));
        assertFalse(EntityHelper.isItemFrameType(EntityType.ZOMBIE));
    }

    @Test
    void aPacketOnlyShulkerReachesOnlyPlayersCloseToIt()
    {
        // A second player 50 blocks away on both x and z is the one the fake shulker must not
        // reach; it is removed again at the end of the test.
        CraftPlayer far = host.server.addPlayer("Alex", host.world);
        far.getHandle().setPosRaw(50, 0, 50, 0, 0);
        sent(host.player);
        // The shulker exists only as packets. The host player gets a spawn packet at (3, 0, 3)
        // followed by metadata for the returned id, and a world lookup by that id finds nothing.
        int id = adapter.spawnFakeShulker(new Location(host.world, 3, 0, 3));

        List<Packet<?>> packets = sent(host.player);
        PacketPlayOutSpawnEntity spawn = (PacketPlayOutSpawnEntity) packets.get(0);
        assertEquals(id, spawn.b());
        assertEquals(List.of(3.0, 0.0, 3.0), List.of(spawn.d(), spawn.e(), spawn.f()));
        assertEquals(id, ((PacketPlayOutEntityMetadata) packets.get(1)).b());
        assertTrue(sent(far).isEmpty());
        assertNull(adapter.findEntityById(host.world, id));

        LivingEntity shulker = spawn(EntityType.SHULKER, 3, 0, 3);
        adapter.setAttributeBase(shulker, NamespacedKey.minecraft("scale"), 2);
        // After the base scale is raised to 2, resetScale puts it back to 1.0 and sends the given
        // player an attribute update carrying that base.
        adapter.resetScale(host.player, shulker);
        assertEquals(1.0, shulker.getAttribute(Attribute.SCALE).getBaseValue());
        PacketPlayOutUpdateAttributes attributes = (PacketPlayOutUpdateAttributes) sent(host.player).get(0);
        assertEquals(shulker.getEntityId(), attributes.b);
        assertEquals(1.0, attributes.c.get(0).base());
        host.server.removePlayer(far);
    }

    @Test
    void flagPacketsSetTheInvisibleBit()
    {
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 2, 0, 2);
        // k(true) is applied before the packets are cleared, so only the adapter's own packets are
        // checked next.
        handle(zombie).k(true);
        sent(host.player);
        // Invisible true gives 0x60 and false gives 0x40, so the boolean toggles 0x20 on top of
        // what the false case yields.
        adapter.sendInvisible(zombie, true);
        assertEquals(List.of(flags(0x60)), ((PacketPlayOutEntityMetadata) sent(host.player).get(0)).e());

        DataWatcher.c<?> other = DataWatcher.c.a(net.minecraft.world.entity.Entity.aO, true);
        List<DataWatcher.c<?>> withFlags = new ArrayList<>(List.of(other, flags(0)));
        // The packet's own flags entry of 0 is replaced, not combined: it becomes 0x60, the same
        // as sendInvisible gives, at the same list position.
        adapter.setInvisibleInPacket(event(zombie, withFlags), true);
        assertEquals(List.of(other, flags(0x60)), withFlags);
        List<DataWatcher.c<?>> withoutFlags = new ArrayList<>(List.of(other));
        // Without a flags entry, one is appended after the existing values; an empty list is left
        // empty.
        adapter.setInvisibleInPacket(event(zombie, withoutFlags), false);
        assertEquals(List.of(other, flags(0x40)), withoutFlags);
        List<DataWatcher.c<?>> empty = new ArrayList<>();
        adapter.setInvisibleInPacket(event(zombie, empty), true);
        assertTrue(empty.isEmpty());

        // Lists from List.of cannot change in place, so the result is read from the packet handle.
        // It must hold the same contents as in the mutable cases.
        PacketEvent immutable = event(zombie, List.of(other, flags(0)));
        adapter.setInvisibleInPacket(immutable, true);
        assertEquals(List.of(other, flags(0x60)), ((PacketPlayOutEntityMetadata) immutable.getPacket().getHandle()).e());
        PacketEvent immutableWithoutFlags = event(zombie, List.of(other));
        adapter.setInvisibleInPacket(immutableWithoutFlags, false);
        assertEquals(List.of(other, flags(0x40)), ((PacketPlayOutEntityMetadata) immutableWithoutFlags.getPacket().getHandle()).e());
    }

    /**
     * Builds a flags entry for Entity.am as a byte, the form the assertions compare against.
     */
    static DataWatcher.c<Byte> flags(int value)
    {
        return DataWatcher.c.a(net.minecraft.world.entity.Entity.am, (byte) value);
    }

    /**
     * Wraps a metadata packet for the entity in a ProtocolLib event addressed to the host player.
     */
    static PacketEvent event(Entity entity, List<DataWatcher.c<?>> values)
    {
        return new PacketEvent(new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, new PacketPlayOutEntityMetadata(entity.getEntityId(), values)), host.player);
    }

    @Test
    void equipmentIsHiddenWithAMarkedPacketAndShownAsItIs()
    {
        net.minecraft.world.item.ItemStack helmet = CraftItemStack.asNMSCopy(new ItemStack(Material.DIAMOND_HELMET));
        // The helmet goes into the first EnumItemSlot so the shown packet can be checked against
        // it by identity.
        host.player.getHandle().setItemSlot(EnumItemSlot.values()[0], helmet);
        sent(host.player);
        // Hiding sends one marked packet listing every slot with placeholderItem. Showing sends an
        // unmarked packet with the player's real items under the player's own id.
        adapter.hideEquipment(host.player);
        PacketPlayOutEntityEquipment hidden = (PacketPlayOutEntityEquipment) sent(host.player).get(0);
        assertTrue(PacketSender.isMarked(hidden));
        assertEquals(EnumItemSlot.values().length, hidden.e().size());
        assertTrue(hidden.e().stream().allMatch(slot -> slot.getSecond() == EntityNmsAdapter.placeholderItem));

        adapter.showEquipment(host.player);
        PacketPlayOutEntityEquipment shown = (PacketPlayOutEntityEquipment) sent(host.player).get(0);
        assertFalse(PacketSender.isMarked(shown));
        assertSame(helmet, shown.e().get(0).getSecond());
        assertEquals(host.player.getEntityId(), shown.b());
    }

    @Test
    void nbtRulesMeleeAttributesAndPathTarget()
    {
        Mob zombie = spawn(EntityType.ZOMBIE, 2, 0, 2);
        // A fresh zombie's NBT holds Health 20 as a float and id minecraft:zombie.
        assertTrue(adapter.matches(zombie, new NbtMatchRule(NbtValueType.Float, 20f, "Health")));
        assertTrue(adapter.matches(zombie, new NbtMatchRule(NbtValueType.String, "minecraft:zombie", "id")));
        assertFalse(adapter.matches(zombie, new NbtMatchRule(NbtValueType.String, "minecraft:cow", "id")));

        EntityInsentient mob = ((CraftMob) zombie).getHandle();
        // Attacking needs both a target and a melee goal: no target, then a target alone, give
        // false, and adding a PathfinderGoalMeleeAttack makes it true. A non-mob such as an arrow
        // gives false.
        assertFalse(adapter.isAttacking(zombie));
        mob.setTarget(host.player.getHandle(), null);
        assertFalse(adapter.isAttacking(zombie));
        mob.ch.a(2, new PathfinderGoalMeleeAttack(mob));
        assertTrue(adapter.isAttacking(zombie));
        assertFalse(adapter.isAttacking(spawn(EntityType.ARROW, 0, 0, 0)));

        adapter.setAttributeBase(zombie, NamespacedKey.minecraft("step_height"), 1.5);
        assertEquals(1.5, zombie.getAttribute(Attribute.STEP_HEIGHT).getBaseValue());
        // An unknown attribute key is ignored without throwing.
        adapter.setAttributeBase(zombie, NamespacedKey.minecraft("no_such_attribute"), 40);

        // With no walk target the result is null. With a walk target set while the player is still
        // targeted, it is (0, 0, 0) rather than the walk target. Once the target is cleared it is
        // (5, 1, 5), and a player always gives null.
        assertNull(adapter.getMoveTarget(zombie));
        mob.walkTarget = new BaseBlockPosition(5, 1, 5);
        assertEquals(new Location(host.world, 0, 0, 0), adapter.getMoveTarget(zombie));
        mob.setTarget(null, null);
        assertEquals(new Location(host.world, 5, 1, 5), adapter.getMoveTarget(zombie));
        assertNull(adapter.getMoveTarget(host.player));
    }

    @Test
    void fallingCategoryAngerAndLookup()
    {
        Mob zombie = spawn(EntityType.ZOMBIE, 2, 0, 2);
        net.minecraft.world.entity.EntityLiving living = ((CraftMob) zombie).getHandle();
        // Off the ground, the zombie counts as jumping or falling with downward motion, or with
        // zero motion once bB is true; null gives false.
        assertFalse(adapter.isJumpingOrFalling(zombie));
        living.onGround = false;
        living.i(new net.minecraft.world.phys.Vec3D(0, -0.5, 0));
        assertTrue(adapter.isJumpingOrFalling(zombie));
        living.i(new net.minecraft.world.phys.Vec3D(0, 0, 0));
        living.bB = true;
        assertTrue(adapter.isJumpingOrFalling(zombie));
        assertFalse(adapter.isJumpingOrFalling(null));

        // Dolphin maps to none of the four kinds and gives null.
        assertEquals(EntityKind.MONSTER, adapter.getEntityKind(EntityType.ZOMBIE));
        assertEquals(EntityKind.CREATURE, adapter.getEntityKind(EntityType.COW));
        assertEquals(EntityKind.AMBIENT, adapter.getEntityKind(EntityType.BAT));
        assertEquals(EntityKind.MISC, adapter.getEntityKind(EntityType.ARROW));
        assertNull(adapter.getEntityKind(EntityType.DOLPHIN));

        LivingEntity piglin = spawn(EntityType.ZOMBIFIED_PIGLIN, 2, 0, 2);
        // Damage from the player angers the zombified piglin but not the zombie.
        assertFalse(adapter.isAngryAt(piglin, host.player));
        piglin.damage(1, host.player);
        assertTrue(adapter.isAngryAt(piglin, host.player));
        zombie.damage(1, host.player);
        assertFalse(adapter.isAngryAt(zombie, host.player));

        // Lookups by UUID and by entity id return the same Bukkit object that was spawned or
        // joined; an unknown UUID gives null.
        assertSame(zombie, adapter.findEntity(host.world, zombie.getUniqueId()));
        assertNull(adapter.findEntity(host.world, UUID.randomUUID()));
        assertSame(host.player, adapter.findEntityById(host.world, host.player.getEntityId()));
    }
}
