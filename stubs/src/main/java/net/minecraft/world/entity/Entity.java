// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.collect.ImmutableList;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.EnumHand;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Shared flags (0x20 invisible); the first data accessor Entity declares. */
    public static final DataWatcherObject<Byte> am = new DataWatcherObject<>(0, DataWatcherRegistry.BYTE);
    /** No gravity. */
    public static final DataWatcherObject<Boolean> aO = new DataWatcherObject<>(5, DataWatcherRegistry.BOOLEAN);

    /** The passengers. */
    public ImmutableList<Entity> aR = ImmutableList.of();
    private DataWatcher entityData;

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final UUID uuid;
    private World level;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float headYaw;
    private boolean removed;
    private Entity vehicle;
    /** The last player that interacted with this entity. */
    public EntityHuman lastInteractedBy;
    private CraftEntity bukkitEntity;
    private EntityTypes<?> type;
    /** Ticks lived. */
    public int as;
    private EntitySize dimensions = new EntitySize(0.6f, 1.8f);
    private AxisAlignedBB boundingBox = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    /** What the level is told; at first the level's own. */
    private EntityInLevelCallback levelCallback = new EntityInLevelCallback() {
    };
    private Vec3D deltaMovement = Vec3D.c_2;
    private boolean silent;
    private boolean invulnerable;

    public Entity(World level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Entity(EntityTypes<?> type, World level) {
        this(level, UUID.randomUUID());
        this.type = type;
    }

    /** The entity's type. */
    public EntityTypes<?> ap() {
        return type;
    }

    /** The entity's level (a server level). */
    public WorldServer ai() {
        return (WorldServer) level;
    }

    /** The x coordinate. */
    public double dC() {
        return x;
    }

    /** The y coordinate. */
    public double dE() {
        return y;
    }

    /** The z coordinate. */
    public double dI() {
        return z;
    }

    /** Whether the entity is alive. */
    public boolean bO() {
        return !removed;
    }

    /** One server tick of the entity. */
    public void tick() {
        as++;
    }

    /** The entity id. */
    public int ar() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public World getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yaw;
    }

    public float getXRot() {
        return pitch;
    }

    public void setPosRaw(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public CraftEntity getBukkitEntity() {
        if (bukkitEntity == null)
            bukkitEntity = CraftEntity.getEntity((CraftServer) Bukkit.getServer(), this);
        return bukkitEntity;
    }

    public void setBukkitEntity(CraftEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    /** Defines the synced data; subclasses add theirs. */
    protected void a(DataWatcher.a builder) {
        builder.a(am, (byte) 0);
        builder.a(aO, false);
    }

    /** The synced data. */
    public DataWatcher au() {
        if (entityData == null) {
            DataWatcher.a builder = new DataWatcher.a();
            a(builder);
            entityData = builder.a();
        }
        return entityData;
    }

    /** The UUID. */
    public UUID cK() {
        return uuid;
    }

    /** Sets the position. */
    public void b(Vec3D pos) {
        a_(pos.d, pos.e, pos.f);
    }

    /** Sets the position; the bounding box follows. */
    public void a_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double w = dimensions.a() / 2;
        boundingBox = new AxisAlignedBB(x - w, y, z - w, x + w, y + dimensions.b(), z + w);
    }

    /** The position. */
    public Vec3D dv() {
        return new Vec3D(x, y, z);
    }

    /** The movement. */
    public Vec3D dA() {
        return deltaMovement;
    }

    /** Sets the movement. */
    public void i(Vec3D movement) {
        deltaMovement = movement;
    }

    /** The yaw. */
    public float dP() {
        return yaw;
    }

    /** The pitch. */
    public float dR() {
        return pitch;
    }

    /** Sets the yaw. */
    public void v(float yaw) {
        this.yaw = yaw;
    }

    /** Sets the head yaw. */
    public void r(float headYaw) {
        this.headYaw = headYaw;
    }

    /** Sets the pitch. */
    public void w(float pitch) {
        this.pitch = pitch;
    }

    /** Paper: the tracker that sends this entity to the players that see it. */
    public PlayerChunkMap.EntityTracker moonrise$getTrackedEntity() {
        return ai().T().a.tracker(this);
    }

    /** Starts riding the vehicle. */
    public boolean e(Entity vehicle) {
        if (this.vehicle != null)
            this.vehicle.aR = ImmutableList.copyOf(this.vehicle.aR.stream().filter(p -> p != this).toList());
        this.vehicle = vehicle;
        vehicle.aR = ImmutableList.<Entity>builder().addAll(vehicle.aR).add(this).build();
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /** The squared distance to a point. */
    public double h(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Sets no gravity. */
    public void l(boolean noGravity) {
        au().a(aO, noGravity);
    }

    /** Sets a shared flag bit. */
    protected void setSharedFlag(int bit, boolean set) {
        byte flags = au().a(am);
        au().a(am, (byte) (set ? flags | bit : flags & ~bit));
    }

    public float getBbWidth() {
        return dimensions.a();
    }

    public float getBbHeight() {
        return dimensions.b();
    }

    /** The yaw. */
    public float cE() {
        return yaw;
    }

    /** Sets the yaw. */
    public void s(float yaw) {
        this.yaw = yaw;
    }

    /** Moves to the position and rotation. */
    public void a(double x, double y, double z, float yaw, float pitch) {
        a_(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Sets the position. */
    public void g(double x, double y, double z) {
        a_(x, y, z);
    }

    /** The position. */
    public Vec3D dw() {
        return dv();
    }

    /** The position. */
    public Vec3D bI() {
        return dv();
    }

    /** The block position. */
    public BlockPosition dx() {
        return new BlockPosition((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The chunk position. */
    public ChunkCoordIntPair dz() {
        return new ChunkCoordIntPair((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** The squared distance to the other entity. */
    public double f(Entity other) {
        return h(other.x, other.y, other.z);
    }

    /** Sets the bounding box. */
    public void a(AxisAlignedBB box) {
        boundingBox = box;
    }

    public AxisAlignedBB getBoundingBox() {
        return boundingBox;
    }

    /** The eye height. */
    public float cW() {
        return dimensions.eyeHeight();
    }

    /** Sets what the level is told of the entity. */
    public void a(EntityInLevelCallback callback) {
        levelCallback = callback;
    }

    public EntityInLevelCallback getLevelCallback() {
        return levelCallback;
    }

    /** Sets glowing. */
    public void k(boolean glowing) {
        setSharedFlag(0x40, glowing);
    }

    /** Sets silent. */
    public void g(boolean silent) {
        this.silent = silent;
    }

    /** Sets invulnerable. */
    public void n(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Saves the entity: its type id. */
    public void d(ValueOutput output) {
        output.putString("id", ap().id().toString());
    }

    /** A player interacts with this entity with a hand; it remembers the player and passes. */
    public EnumInteractionResult a(EntityHuman player, EnumHand hand) {
        lastInteractedBy = player;
        return new EnumInteractionResult.c();
    }
}
