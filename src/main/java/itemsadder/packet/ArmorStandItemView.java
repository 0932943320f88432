/*
 * Shows an item to players through packets alone: an armor stand carrying the item rides an
 * area-effect cloud, and both exist as server-side objects that are never ticked here, only read
 * to build packets. Spawn, metadata, mount, equipment, teleport and destroy packets go to lists of
 * TrackedPlayer viewers, with checks on isTracking, needsMove, needsItems and isSelf. Two data
 * entries taken from the armor stand's DataWatcher, slotItem and flagsItem, hold the live pose and
 * flag byte: setter methods edit them, and metadata is written from them as raw buffers. Equipment
 * packets are cached per custom-model-data value, and the moved flags from the base class decide
 * which teleports go out before they are cleared.
 */
package itemsadder.packet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.IRegistryCustom;
import net.minecraft.core.Vector3f;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcher$Item;
import net.minecraft.network.syncher.DataWatcher$c;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAreaEffectCloud;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ArmorStandItemView extends VirtualEntityBase {

    /**
     * Used only on the non-modern path to read the whole DataWatcher$Item array from an armor
     * stand's DataWatcher.
     */
    static Field dataItemsField = ReflectionUtil.find( DataWatcher.class, DataWatcher$Item[].class );

    static {
        // Throwing inside a static initializer makes class loading fail with
        // ExceptionInInitializerError, so no instance can exist without this field.
        if ( dataItemsField == null )
            throw new RuntimeException( "Failed to get field SynchedEntityData.DataItem[]" );
    }

    /**
     * Neither entity is added to the world here; they only supply ids, positions and data values
     * for packets.
     */
    private final EntityArmorStand armorStand;
    private final EntityAreaEffectCloud areaCloud;

    private final PacketPlayOutEntityDestroy destroyPacket;
    /**
     * Both positioning passes reset this to null; it is not assigned anywhere else in this class.
     */
    ClientboundBundlePacket pendingBundle;

    /**
     * Single-element lists that wrap slotItem and flagsItem, so a metadata write sends just that
     * one entry with its current value.
     */
    private final List headItems;
    private final List flagItems;

    /**
     * Live entries shared by setArmorPose, buildBundle and updateFlags: changing their value
     * changes what every later metadata or spawn packet carries.
     */
    private final DataWatcher$Item slotItem;
    private final DataWatcher$Item flagsItem;

    private final EnumItemSlot slot;

    /**
     * The order matters: both entity ids must exist before destroyPacket is built, and slot must
     * be resolved before slotItem is chosen.
     */
    public ArmorStandItemView(final Location location, final EquipmentSlot equipmentSlot, final boolean useSkin, final boolean permanent, final boolean isBlock ) {
        super( location, useSkin );
        final WorldServer world = ( (CraftWorld) location.getWorld() ).getHandle();

        armorStand = new EntityArmorStand( world, location.getX(), location.getY(), location.getZ() );
        // The snapshot is read from the entity after construction rather than from location, so it
        // holds whatever coordinates the entity stores.
        armorStandPos = new PositionSnapshot( armorStand.dv().d, armorStand.dv().e, armorStand.dv().f );

        armorStandId = armorStand.ar();

        // Configure armor stand
        armorStand.g( true );
        armorStand.p( false );
        armorStand.l( true );

        armorStand.b( true );

        armorStand.v( permanent || !isBlock );

        armorStand.v( 0.0f );
        armorStand.w( 0.0f );

        // Configure area cloud
        areaCloud = new EntityAreaEffectCloud( world, location.getX(), location.getY(), location.getZ() );
        areaCloudId = areaCloud.ar();
        areaCloudPos = new PositionSnapshot( areaCloud.dv().d, areaCloud.dv().e, areaCloud.dv().f );
        areaCloud.as = Integer.MIN_VALUE;
        areaCloud.a( -1 );
        areaCloud.c( Integer.MIN_VALUE );
        areaCloud.a( 0.0f );

        // Rebuilds the cloud's PotionContents with the same three other values, swapping only the
        // color for an RGB value whose alpha is 0.
        areaCloud.a( new PotionContents( areaCloud.u_3.e(), Optional.of( new Color( 0, 0, 0, 0 ).getRGB() ), areaCloud.u_3.d(), areaCloud.u_3.g() ) );
        areaCloud.l( true );

        // cloudRadius is three quarters of the value read through ap().n().b(); for example 2.0
        // gives 1.5.
        cloudRadius = areaCloud.ap().n().b() * 0.75d;

        // The spawn and teleport snapshots all start at the current coordinates; the spawn pair is
        // what spawnForViewers sends after resetSpawnPositions.
        spawnCloudPos = areaCloudPos.copy();
        spawnArmorPos = armorStandPos.copy();
        teleportCloudPos = areaCloudPos.copy();
        teleportArmorPos = armorStandPos.copy();

        // Built once with both ids and reused by every hideFrom call, so hiding needs no per-call
        // allocation.
        destroyPacket = new PacketPlayOutEntityDestroy( new int[]{ armorStand.ar(), areaCloud.ar() } );

        // Resolve slot
        slot = EnumItemSlot.a( SlotMapper.map( equipmentSlot ) );

        // Both branches pick the same two entries: the modern one asks the DataWatcher by key, the
        // other indexes the reflected array by each key's a() id. In both, EntityArmorStand.bW is
        // chosen when slot equals EnumItemSlot.a, else bT.
        if ( ReflectionUtil.isModern() ) {
            slotItem = armorStand.au().b( slot == EnumItemSlot.a ? EntityArmorStand.bW : EntityArmorStand.bT );
            flagsItem = armorStand.au().b( (DataWatcherObject) ReflectionUtil.find( Entity.class, DataWatcherObject.class, 0 ) );
        } else {
            // An IllegalAccessException from the reflective read is rethrown unchecked, so a
            // failed read stops construction.
            try {
                DataWatcher$Item[] items = (DataWatcher$Item[]) dataItemsField.get( armorStand.au() );
                slotItem = items[ slot == EnumItemSlot.a ? EntityArmorStand.bW.a() : EntityArmorStand.bT.a() ];
                flagsItem = items[ ( (DataWatcherObject) ReflectionUtil.find( Entity.class, DataWatcherObject.class, 0 ) ).a() ];
            } catch ( IllegalAccessException e ) {
                throw new RuntimeException( e );
            }
        }

        headItems = Lists.newArrayList( slotItem );
        flagItems = Lists.newArrayList( flagsItem );
    }

    /**
     * Each axis is compared with isClose, and only if all three match is the call a no-op; any
     * change replaces the value and sets itemsDirty so sendItemData will send it.
     */
    @Override
    public void setArmorPose( final float x, final float y, final float z ) {
        Vector3f current = (Vector3f) slotItem.b();
        if ( isClose( current.a(), x ) && isClose( current.b(), y ) && isClose( current.c(), z ) )
            return;
        slotItem.a( new Vector3f( x, y, z ) );
        itemsDirty = true;
    }

    /**
     * If the base class rejects the yaw, nothing here changes; otherwise bt is updated, which
     * buildBundle passes as the armor stand's spawn yaw.
     */
    @Override
    public boolean setYaw( final float yaw ) {
        if ( !super.setYaw( yaw ) )
            return false;
        armorStand.bt = yaw;
        armorStand.v( yaw );
        return true;
    }

    //Helpers

    private static PacketPlayOutSpawnEntity createSpawnPacket( final Entity entity, final PositionSnapshot pos, final double yaw ) {
        // Coordinates come from the given snapshot, not from the entity, so spawns follow the
        // tracked positions; the yaw is passed as the final argument.
        return new PacketPlayOutSpawnEntity( entity.ar(), entity.cK(), pos.x, pos.y, pos.z, entity.dR(), entity.dP(), entity.ap(), 0, entity.dA(), yaw );
    }

    //Spawner

    private ClientboundBundlePacket buildBundle() {
        // The value held in slotItem is pushed onto the armor stand before its metadata packet is
        // built below, so newly spawned viewers get the current pose.
        if ( slot == EnumItemSlot.a ) {
            armorStand.d( (Vector3f) slotItem.b() );
        } else {
            armorStand.a( (Vector3f) slotItem.b() );
        }

        // Packets are built after the pose push above, so the metadata list from au().c() carries
        // the current slotItem value.
        final PacketPlayOutSpawnEntity spawnArmorStandPacket = createSpawnPacket( armorStand, armorStandPos, armorStand.bt );
        final PacketPlayOutEntityMetadata armorStandMetaPacket = new PacketPlayOutEntityMetadata( armorStand.ar(), armorStand.au().c() );
        final PacketPlayOutSpawnEntity spawnAreaCloudPacket = createSpawnPacket( areaCloud, areaCloudPos, 0.0 );
        final PacketPlayOutEntityMetadata areaCloudMetaPacket = new PacketPlayOutEntityMetadata( areaCloud.ar(), areaCloud.au().c() );

        // The cloud's aR is set to a one-element list holding the armor stand right before the
        // mount packet is built from the cloud.
        areaCloud.aR = ImmutableList.of( armorStand );
        final PacketPlayOutMount mountPacket = new PacketPlayOutMount( areaCloud );

        // Bundle order: each spawn is followed by its metadata, and the mount packet comes last,
        // after both ids have been spawned.
        return new ClientboundBundlePacket( List.of(
                spawnArmorStandPacket,
                armorStandMetaPacket,
                spawnAreaCloudPacket,
                areaCloudMetaPacket,
                mountPacket
        ) );
    }

    /**
     * One bundle is built and shared by every viewer; viewers that are not tracking are skipped.
     */
    @Override
    public void sendBundleToViewers( final List viewerList ) {
        final ClientboundBundlePacket bundle = buildBundle();
        for ( int i = 0; i < viewerList.size(); i++ ) {
            TrackedPlayer tp = (TrackedPlayer) viewerList.get( i );
            if ( tp.isTracking() )
                sendPacketToViewer( tp, bundle );
        }
    }

    // Viewer management

    @Override
    public void showTo( final TrackedPlayer player ) {
        // Each call builds a new bundle, with no isTracking check.
        sendPacketToViewer( player, buildBundle() );
    }

    @Override
    public void hideFrom( final TrackedPlayer player ) {
        // Sent whether or not the player is tracking.
        sendPacketTo( player.connection, destroyPacket );
    }

    // Equipment

    @Override
    public void sendEquipmentToAll( final List viewerList, int customModelData ) {
        // The packet comes from equipmentCache; viewers where isSelf() is true are skipped, and
        // isTracking is not checked.
        final PacketPlayOutEntityEquipment packet = getEquipment( customModelData );
        for ( int i = 0; i < viewerList.size(); i++ ) {
            TrackedPlayer tp = (TrackedPlayer) viewerList.get( i );
            if ( tp.isSelf() ) continue;
            sendPacketTo( tp.connection, packet );
        }
    }

    @Override
    public void sendEquipmentTo( final TrackedPlayer player, int customModelData ) {
        // The lookup runs before the isSelf check, so a packet for the value is cached even when
        // nothing is sent.
        final PacketPlayOutEntityEquipment packet = getEquipment( customModelData );
        if ( player.isSelf() ) return;
        sendPacketTo( player.connection, packet );
    }

    @Override
    public void sendAltEquipmentToAll( final List viewerList, int customModelData ) {
        // Same loop as sendEquipmentToAll, but the packet comes from altEquipmentCache, built with
        // alt set to true.
        final PacketPlayOutEntityEquipment packet = getAltEquipment( customModelData );
        for ( int i = 0; i < viewerList.size(); i++ ) {
            TrackedPlayer tp = (TrackedPlayer) viewerList.get( i );
            if ( tp.isSelf() ) continue;
            sendPacketTo( tp.connection, packet );
        }
    }

    @Override
    public void sendHeldItem( final @Nullable Player from, final List viewerList, final ItemStack item ) {
        // The item goes out as-is apart from the six DataComponents calls on the copy; the packet
        // is built per call and not cached.
        net.minecraft.world.item.ItemStack nmsCopy = CraftItemStack.asNMSCopy( item );
        nmsCopy.e( DataComponents.h );
        nmsCopy.e( DataComponents.g );
        nmsCopy.e( DataComponents.j );
        nmsCopy.e( DataComponents.o );
        nmsCopy.e( DataComponents.ak );
        nmsCopy.e( DataComponents.b );

        List slots = new ArrayList();
        slots.add( new com.mojang.datafixers.util.Pair( slot, nmsCopy ) );
        // The packet targets this armor stand's id in the resolved slot and goes only to viewers
        // that are tracking.
        PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment( armorStand.ar(), slots );
        for ( int i = 0; i < viewerList.size(); i++ ) {
            TrackedPlayer tp = (TrackedPlayer) viewerList.get( i );
            if ( !tp.isTracking() ) continue;
            sendPacketTo( tp.connection, packet );
        }
    }

    // Equipment packet caching

    private net.minecraft.world.item.ItemStack createItemStack( final int customModelData, final boolean alt ) {
        // -1 sends an empty (air) item; that packet is cached under -1 like any other value.
        if ( customModelData == -1 ) {
            return CraftItemStack.asNMSCopy( new ItemStack( Material.AIR ) );
        }
        // Use the player skin item when one is set
        net.minecraft.world.item.ItemStack nmsItem;
        // The value is stored as CustomModelData on both the skin item and the fallback item.
        if ( hasSkin && playerSkin != null ) {
            nmsItem = CraftItemStack.asNMSCopy( VirtualEntityBase.createSkinStack( playerSkin ) );
        } else {
            // Without a skin, the item is Items.tK with a PotionContents color: the fixed 0xFF7E7E
            // for alt, potionColor otherwise, and SHARPNESS at level 1 when enchanted is set.
            nmsItem = new net.minecraft.world.item.ItemStack( Items.tK, 1 );
            if ( alt ) {
                nmsItem.b( DataComponents.R, new PotionContents(
                        PotionContents.a.e(),
                        Optional.of( 0xFF7E7E ),
                        PotionContents.a.d(),
                        PotionContents.a.g()
                ) );
            } else {
                nmsItem.b( DataComponents.R, new PotionContents(
                        PotionContents.a.e(),
                        Optional.of( potionColor ),
                        PotionContents.a.d(),
                        PotionContents.a.g()
                ) );
            }
            if ( enchanted ) {
                nmsItem.a( CraftEnchantment.bukkitToMinecraftHolder( Enchantment.SHARPNESS ), 1 );
            }
        }
        // The value as CustomModelData float
        nmsItem.b( DataComponents.p, new CustomModelData( List.of( (float) customModelData ), List.of(), List.of(), List.of() ) );
        // The int becomes a float, so magnitudes above 16777216 can round; for example 16777217 is
        // stored as 16777216.0.
        return nmsItem;
    }

    /**
     * The cache key is the value alone, so a packet built before potionColor, enchanted or the
     * skin changed is returned as it was built.
     */
    private PacketPlayOutEntityEquipment getAltEquipment( final int customModelData ) {
        // One packet per value is built once and reused. This cache is separate from
        // equipmentCache, so the same value yields different items for the two paths.
        PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment) altEquipmentCache.get( customModelData );
        if ( packet == null ) {
            final net.minecraft.world.item.ItemStack nmsItem = createItemStack( customModelData, true );
            List slots = new ArrayList();
            slots.add( new com.mojang.datafixers.util.Pair( slot, nmsItem ) );
            packet = new PacketPlayOutEntityEquipment( armorStand.ar(), slots );
            altEquipmentCache.put( customModelData, packet );
        }
        return packet;
    }

    private PacketPlayOutEntityEquipment getEquipment( final int customModelData ) {
        PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment) equipmentCache.get( customModelData );
        // On a miss the item is built with alt false and stored, so a later call with the same
        // value returns the same packet object.
        if ( packet == null ) {
            final net.minecraft.world.item.ItemStack nmsItem = createItemStack( customModelData, false );
            List slots = new ArrayList();
            slots.add( new com.mojang.datafixers.util.Pair( slot, nmsItem ) );
            packet = new PacketPlayOutEntityEquipment( armorStand.ar(), slots );
            equipmentCache.put( customModelData, packet );
        }
        return packet;
    }

    @Override
    public void sendItemData( final List viewerList ) {
        // Returns unless forceItems is set or there are viewers and a pending change. With
        // itemsDirty true but no viewers it returns early and keeps the flag, so the next call
        // with viewers still sends.
        if ( !forceItems && ( viewerList.isEmpty() || !itemsDirty ) )
            return;
        sendItemList( viewerList, headItems );
        // Cleared after one pass even if no viewer needed items in it.
        itemsDirty = false;
    }

    // Position management

    @Override
    public void updateViewers( final boolean forceSpawn, final @Nullable LivingEntity newTracking, final List viewerList ) {
        // Passes through when nothing moved as long as viewers exist, so viewers still get the
        // move check.
        if ( !forceItems && viewerList.isEmpty() && !cloudMoved && !armorMoved )
            return;
        // A forced spawn takes the spawn path and returns, leaving both moved flags for that path
        // to handle.
        if ( forceSpawn ) {
            spawnForViewers( viewerList );
            return;
        }
        pendingBundle = null;
        for ( int i = 0; i < viewerList.size(); i++ ) {
            TrackedPlayer tracked = (TrackedPlayer) viewerList.get( i );
            if ( !tracked.isTracking() ) continue;
            if ( tracked.needsMove() ) {
                sendMoveTo( tracked, yawSource.getYaw(), areaCloudPos, armorStandPos );
            }
        }
        // Cleared even when no viewer needed a move, so an untracked change is not retried.
        cloudMoved = false;
        armorMoved = false;
    }

    /**
     * Uses the spawn snapshots, refreshed by resetSpawnPositions first, instead of the current
     * ones.
     */
    public void spawnForViewers( final List viewerList ) {
        resetSpawnPositions();
        pendingBundle = null;
        for ( int i = 0; i < viewerList.size(); i++ ) {
            TrackedPlayer tracked = (TrackedPlayer) viewerList.get( i );
            if ( !tracked.isTracking() ) continue;
            if ( tracked.needsMove() ) {
                sendMoveTo( tracked, yawSource.getYaw(), spawnCloudPos, spawnArmorPos );
            }
        }
        // Only cloudMoved is cleared; armorMoved keeps its value, and sendMoveTo checks it to
        // decide whether the armor stand teleport is sent.
        cloudMoved = false;
    }

    /**
     * Returns the raw buffer rather than a Packet; it is sent through sendRawTo.
     */
    PacketDataSerializer createTeleportPacket( final boolean withPacketId, final int id, final double x, final double y, final double z, final float yaw, final float pitch, final boolean onGround ) {
        // 30 is only the starting capacity; the Netty heap buffer grows as bytes are written.
        PacketDataSerializer buf = new PacketDataSerializer( Unpooled.buffer( 30 ) );
        if ( withPacketId ) {
            buf.l( ProtocolIds.TELEPORT_ENTITY );
        }
        // Field order after the optional packet id: entity id, position and rotation, relative
        // set, then the onGround boolean.
        buf.c( id );
        PositionMoveRotation.a.encode( buf, new PositionMoveRotation( new Vec3D( x, y, z ), Vec3D.c_2, yaw, pitch ) );
        // Set.of() writes an empty set of Relative flags.
        Relative.m.encode( buf, Set.of() );
        buf.a( onGround );
        return buf;
    }

    PacketDataSerializer createMetadataPacket( final int id, final List items ) {
        // The packet id is always written here, unlike the teleport buffer where it is optional.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf( new PacketDataSerializer( Unpooled.buffer( 30 ) ), IRegistryCustom.b );
        buf.l( ProtocolIds.SET_ENTITY_DATA );
        buf.c( id );
        writeItems( items, buf );
        return buf;
    }

    /**
     * Each teleport is sent only when its own moved flag is set, and a new buffer is built for
     * each viewer.
     */
    protected void sendMoveTo( final TrackedPlayer player, final float yaw, final PositionSnapshot cloudPos, final PositionSnapshot armorPos ) {
        if ( armorMoved ) {
            // The armor stand gets the yaw with pitch 0; the cloud always gets 0
            // for both.
            PacketDataSerializer buf = createTeleportPacket( true, armorStandId, armorPos.x, armorPos.y, armorPos.z, yaw, 0f, false );
            sendRawTo( player.connection, buf );
        }
        if ( cloudMoved ) {
            PacketDataSerializer buf = createTeleportPacket( true, areaCloudId, cloudPos.x, cloudPos.y, cloudPos.z, 0f, 0f, false );
            sendRawTo( player.connection, buf );
        }
    }

    // Item updates

    @Override
    public void updateFlags( final List viewerList ) {
        // With no viewers it returns before touching the byte, so flagEnabled is applied on a
        // later call that has viewers.
        if ( viewerList.isEmpty() )
            return;
        // Only bit 0x1 changes: 0x20 becomes 0x21 when enabled and 0x20 again when disabled, and
        // the other bits keep their values.
        if ( flagEnabled ) {
            flagsItem.a( (byte) ( (byte) flagsItem.b() | (byte) 0x1 ) );
        } else {
            flagsItem.a( (byte) ( (byte) flagsItem.b() & ~(byte) 0x1 ) );
        }
        // The flag entry is written under armorStandId as a metadata update.
        sendItemList( viewerList, flagItems );
    }

    /**
     * A new buffer is built for each viewer that is tracking and needsItems.
     */
    private void sendItemList( final List viewerList, final List items ) {
        for ( int i = 0; i < viewerList.size(); i++ ) {
            TrackedPlayer tracked = (TrackedPlayer) viewerList.get( i );
            if ( !tracked.isTracking() ) continue;
            if ( tracked.needsItems() ) {
                PacketDataSerializer buf = createMetadataPacket( armorStandId, items );
                sendRawTo( tracked.connection, buf );
            }
        }
    }

    @Override
    public void sendAttributes( final Player bukkitPlayer ) {
        // h(GenericAttributes.t).a(1.0) runs on the armor stand before fg().c() is read, so the
        // packet carries the value set here; it goes to the one given player only.
        armorStand.h( GenericAttributes.t ).a( 1.0 );
        sendPacketTo( bukkitPlayer, new PacketPlayOutUpdateAttributes( armorStandId, armorStand.fg().c() ) );
    }

    // Packet sending

    public void sendPacketToViewer( final TrackedPlayer viewer, final Packet packet ) {
        // Viewers are addressed through their connection field, the same target sendPacketTo and
        // sendRawTo are given elsewhere.
        PacketSender.instance().send( viewer.connection, packet );
    }

    public void sendPacketTo( final Player player, final Packet packet ) {
        PacketSender.instance().send( player, packet );
    }

    public void sendRawTo( final Player player, final PacketDataSerializer buf ) {
        PacketSender.sendRaw( player, buf );
    }

    // Data watcher

    public static void writeItems( final List items, final RegistryFriendlyByteBuf buf ) {
        // Each entry is written with its key's a() and b() values and its current value; a list
        // holding anything other than DataWatcher$Item throws ClassCastException.
        for ( DataWatcher$Item item : (List<DataWatcher$Item>) items ) {
            (new DataWatcher$c( item.a().a(), item.a().b(), item.b() )).a( buf );
        }
        // A final 0xFF follows the entries, so an empty list writes that one value alone.
        buf.l( 0xFF );
    }

    //Helpers

    private void logPacket( final Packet packet ) {
        // The outer class name is logged first, then for a bundle each inner packet's class name
        // in order.
        DebugLogger.log( packet.getClass().getName() );
        if ( packet instanceof ClientboundBundlePacket bundle ) {
            for ( Packet inner : (Iterable<Packet>) (Iterable) bundle.b() ) {
                DebugLogger.log( inner.getClass().getName() );
            }
        }
    }

    private void logSerializer( final PacketDataSerializer buf ) {
        // Logs DebugFormat.format(3, 5).
        DebugLogger.log( DebugFormat.format( 3, 5 ) );
    }

    @Override
    public void sendTo( final Player player, final Object packet ) {
        // The argument is cast to Packet, so any other object throws ClassCastException.
        sendPacketTo( player, (Packet) packet );
    }
}
