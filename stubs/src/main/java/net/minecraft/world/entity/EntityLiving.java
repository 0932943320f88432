// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.EnumHand;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.AttributeMapBase;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;
import net.minecraft.world.level.storage.ValueOutput;

import org.bukkit.craftbukkit.v1_21_R5.event.CraftEventFactory;

public class EntityLiving extends Entity {
    private float health = 20;
    /** The head yaw. */
    public float br;
    /** Whether it is jumping. */
    public boolean bB;
    public boolean onGround = true;
    private final Map<EnumItemSlot, ItemStack> equipment = new EnumMap<>(EnumItemSlot.class);
    private EntityLiving lastHurtByMob;
    private int lastHurtByMobTimestamp;
    public EntityHuman lastHurtByPlayer;
    /** The head yaw. */
    public float bt;
    private final AttributeMapBase attributes = new AttributeMapBase();

    public EntityLiving(World level, UUID uuid) {
        super(level, uuid);
    }

    public EntityLiving(EntityTypes<?> type, World level) {
        super(type, level);
    }

    @Override
    public void r(float headYaw) {
        super.r(headYaw);
        br = headYaw;
    }

    /** Saves the entity: its type id and health. */
    @Override
    public void d(ValueOutput output) {
        super.d(output);
        output.putFloat("Health", health);
    }

    /** Whether it is on the ground. */
    public boolean aK() {
        return onGround;
    }

    /** The item in the slot. */
    public ItemStack a(EnumItemSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.l);
    }

    public void setItemSlot(EnumItemSlot slot, ItemStack item) {
        equipment.put(slot, item);
    }

    /** The living entity that last hurt this one. */
    public EntityLiving ew() {
        return lastHurtByMob;
    }

    /** The tick at which a living entity last hurt this one. */
    public int ey() {
        return lastHurtByMobTimestamp;
    }

    @Override
    public boolean bO() {
        return super.bO() && health > 0;
    }

    /** Moves straight to the spot; true when it moved. */
    public boolean b(double x, double y, double z, boolean broadcast) {
        setPosRaw(x, y, z, getYRot(), getXRot());
        return true;
    }

    /** Takes damage from the source (null for none); at no health it dies: the death event fires and it is removed. */
    public void hurt(Entity source, float amount) {
        if (source instanceof EntityLiving living) {
            lastHurtByMob = living;
            lastHurtByMobTimestamp = as;
        }
        if (source instanceof EntityHuman human)
            lastHurtByPlayer = human;
        health -= amount;
        if (health <= 0 && !isRemoved()) {
            CraftEventFactory.callEntityDeathEvent(this);
            discard();
        }
    }

    /** The instance of an attribute. */
    public AttributeModifiable h(Holder<AttributeBase> attribute) {
        return attributes.a(attribute);
    }

    /** The stack in a hand. */
    public ItemStack b(EnumHand hand) {
        return a(slot(hand));
    }

    /** Puts a stack in a hand. */
    public void a(EnumHand hand, ItemStack stack) {
        setItemSlot(slot(hand), stack);
    }

    /** A hand's equipment slot. */
    private static EnumItemSlot slot(EnumHand hand) {
        return hand == EnumHand.a ? EnumItemSlot.a : EnumItemSlot.b;
    }

    /** The attributes. */
    public AttributeMapBase fg() {
        return attributes;
    }
}
