// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.projectile.EntityTippedArrow;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.EntityType;
import org.bukkit.util.BoundingBox;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

public class CraftEntity implements org.bukkit.entity.Entity {
    protected final CraftServer server;
    protected Entity entity;
    private final CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private boolean op;

    public CraftEntity(CraftServer server, Entity entity) {
        this.server = server;
        this.entity = entity;
        entity.setBukkitEntity(this);
    }

    /** The Bukkit entity for a server entity, by its kind. */
    public static CraftEntity getEntity(CraftServer server, Entity entity) {
        if (entity instanceof EntityPlayer player)
            return new CraftPlayer(server, player);
        if (entity instanceof EntityInsentient mob)
            return new CraftMob(server, mob);
        if (entity instanceof EntityLiving living)
            return new CraftLivingEntity(server, living);
        if (entity instanceof net.minecraft.world.entity.Display.ItemDisplay display)
            return new CraftItemDisplay(server, display);
        if (entity instanceof EntityTippedArrow arrow)
            return new CraftArrow(server, arrow);
        return new CraftEntity(server, entity);
    }

    public Entity getHandle() {
        return entity;
    }

    @Override
    public UUID getUniqueId() {
        return entity.getUUID();
    }

    @Override
    public int getEntityId() {
        return entity.ar();
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld(), entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
    }

    @Override
    public World getWorld() {
        return entity.getLevel().getWorld();
    }

    @Override
    public boolean isDead() {
        return entity.isRemoved();
    }

    @Override
    public void remove() {
        entity.discard();
    }

    @Override
    public BoundingBox getBoundingBox() {
        AxisAlignedBB box = entity.getBoundingBox();
        return new BoundingBox(box.a(), box.b(), box.c(), box.d(), box.e(), box.f());
    }

    @Override
    public EntityType getType() {
        return CraftEntityType.minecraftToBukkit(entity.ap());
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public String getName() {
        // The result is the wrapper's class name, such as "Mob" or "LivingEntity", unlike
        // CraftBukkit, which gives the custom name or the entity type's name.
        return getClass().getSimpleName().replace("Craft", "");
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return permissions.containsKey(name.toLowerCase());
    }

    /** A permission set through an attachment wins; otherwise operators have every permission. */
    @Override
    public boolean hasPermission(String name) {
        // The defaults of registered permissions are ignored, unlike CraftBukkit, where a
        // permission declared to default to true or false can override operator status.
        Boolean value = permissions.get(name.toLowerCase());
        return value != null ? value : op;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        PermissionAttachment attachment = new PermissionAttachment(plugin);
        attachment.setPermission(name, value);
        // The values are copied once, so later changes to the returned attachment have no effect,
        // unlike CraftBukkit, where the attachment stays linked.
        permissions.putAll(attachment.getPermissions());
        return attachment;
    }

    @Override
    public double getWidth() {
        return entity.getBbWidth();
    }

    @Override
    public double getHeight() {
        return entity.getBbHeight();
    }
}
