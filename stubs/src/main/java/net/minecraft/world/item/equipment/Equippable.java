// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;

public record Equippable(EnumItemSlot slot, Optional<Holder<SoundEffect>> equipSound, Optional<ResourceKey<?>> assetId, Optional<MinecraftKey> cameraOverlay,
        Optional<HolderSet<EntityTypes<?>>> allowedEntities, boolean dispensable, boolean swappable, boolean damageOnHurt) {
    /** A builder for the slot. */
    public static a a(EnumItemSlot slot) {
        return new a(slot);
    }

    public static class a {
        private final EnumItemSlot slot;
        /**
         * With no sound set, this stub builds a record with an empty equip sound, while the game's
         * builder starts with the generic armour equip sound.
         */
        private Holder<SoundEffect> sound;
        private ResourceKey<?> asset;
        private MinecraftKey overlay;
        private HolderSet<EntityTypes<?>> entities;
        private boolean dispensable = true;
        private boolean swappable = true;
        private boolean damageOnHurt = true;

        a(EnumItemSlot slot) {
            this.slot = slot;
        }

        public a a(Holder<SoundEffect> sound) {
            this.sound = sound;
            return this;
        }

        public a a(ResourceKey<?> asset) {
            this.asset = asset;
            return this;
        }

        public a a(MinecraftKey overlay) {
            this.overlay = overlay;
            return this;
        }

        public a a(HolderSet<EntityTypes<?>> entities) {
            this.entities = entities;
            return this;
        }

        public a a(boolean dispensable) {
            this.dispensable = dispensable;
            return this;
        }

        public a b(boolean swappable) {
            this.swappable = swappable;
            return this;
        }

        public a c(boolean damageOnHurt) {
            this.damageOnHurt = damageOnHurt;
            return this;
        }

        public Equippable a() {
            return new Equippable(slot, Optional.ofNullable(sound), Optional.ofNullable(asset), Optional.ofNullable(overlay), Optional.ofNullable(entities), dispensable, swappable, damageOnHurt);
        }
    }
}
