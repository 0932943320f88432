// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.biome;

import java.util.Optional;

import net.minecraft.sounds.Music;
import net.minecraft.util.random.WeightedList;

public final class BiomeBase {
    /** Climate settings. */
    public final b i;
    private final BiomeFog specialEffects;
    private final BiomeSettingsMobs mobSettings;
    private final BiomeSettingsGeneration generationSettings;

    private BiomeBase(b climate, BiomeFog specialEffects, BiomeSettingsMobs mobSettings, BiomeSettingsGeneration generationSettings) {
        this.i = climate;
        this.specialEffects = specialEffects;
        this.mobSettings = mobSettings;
        this.generationSettings = generationSettings;
    }

    /** The host's plains. */
    public static BiomeBase plains() {
        BiomeFog effects = new BiomeFog.a().a(12638463).b(4159204).c(329011).d(7907327).b();
        return new a().a(true).a(0.8f).b(0.4f).a(effects).a(new BiomeSettingsMobs()).a(new BiomeSettingsGeneration()).a();
    }

    /** Special effects. */
    public BiomeFog i() {
        return specialEffects;
    }

    /** Base temperature. */
    public float h() {
        return i.b;
    }

    /** Dry foliage colour. */
    public int g() {
        // Without an override this stub gives a fixed colour, while the host computes it from
        // temperature and downfall.
        return specialEffects.f().orElse(0xA08A5F);
    }

    /** Water colour. */
    public int j() {
        return specialEffects.b();
    }

    public BiomeSettingsMobs b() {
        return mobSettings;
    }

    public BiomeSettingsGeneration d() {
        return generationSettings;
    }

    /** Background music. */
    public Optional<WeightedList<Music>> p() {
        return specialEffects.m();
    }

    /** Climate settings: precipitation, temperature, temperature modifier, downfall. */
    public record b(boolean a, float b, TemperatureModifier c, float d) {
    }

    public enum TemperatureModifier {
        NONE, FROZEN
    }

    /** Builder. */
    public static class a {
        /**
         * This defaults to false here, while the host's builder defaults to true.
         */
        private boolean precipitation;
        private float temperature;
        private float downfall;
        private TemperatureModifier modifier = TemperatureModifier.NONE;
        private BiomeFog effects;
        private BiomeSettingsMobs mobs;
        private BiomeSettingsGeneration generation;

        public a a(boolean precipitation) {
            this.precipitation = precipitation;
            return this;
        }

        public a a(float temperature) {
            this.temperature = temperature;
            return this;
        }

        public a b(float downfall) {
            this.downfall = downfall;
            return this;
        }

        public a a(BiomeFog effects) {
            this.effects = effects;
            return this;
        }

        public a a(BiomeSettingsMobs mobs) {
            this.mobs = mobs;
            return this;
        }

        public a a(BiomeSettingsGeneration generation) {
            this.generation = generation;
            return this;
        }

        public a a(TemperatureModifier modifier) {
            this.modifier = modifier;
            return this;
        }

        public BiomeBase a() {
            // The host also requires temperature and downfall to be set, while this stub builds
            // with 0 for any that are left unset.
            if (effects == null || mobs == null || generation == null)
                throw new IllegalStateException("Missing parameters to build biome");
            return new BiomeBase(new b(precipitation, temperature, modifier, downfall), effects, mobs, generation);
        }
    }
}
