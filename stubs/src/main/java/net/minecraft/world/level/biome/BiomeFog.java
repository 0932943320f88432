// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.biome;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.util.random.WeightedList;

/** A biome's special effects. */
public record BiomeFog(int a, int b, int c, int d, Optional<Integer> e, Optional<Integer> f, Optional<Integer> g,
                       GrassColor h, Optional<BiomeParticles> i, Optional<Holder<SoundEffect>> j,
                       Optional<CaveSoundSettings> k, Optional<CaveSound> l, Optional<WeightedList<Music>> m, float n) {

    public enum GrassColor {
        NONE, DARK_FOREST, SWAMP
    }

    /** Builder. */
    public static class a {
        private Integer fog, water, waterFog, sky;
        private Optional<Integer> foliage = Optional.empty(), dryFoliage = Optional.empty(), grass = Optional.empty();
        private GrassColor grassModifier = GrassColor.NONE;
        private Optional<BiomeParticles> particles = Optional.empty();
        private Optional<Holder<SoundEffect>> loop = Optional.empty();
        private Optional<CaveSoundSettings> mood = Optional.empty();
        private Optional<CaveSound> additions = Optional.empty();
        private Optional<WeightedList<Music>> music = Optional.empty();
        private float musicVolume = 1.0f;

        public a a(int fog) { this.fog = fog; return this; }
        public a b(int water) { this.water = water; return this; }
        public a c(int waterFog) { this.waterFog = waterFog; return this; }
        public a d(int sky) { this.sky = sky; return this; }
        public a e(int foliage) { this.foliage = Optional.of(foliage); return this; }
        public a f(int dryFoliage) { this.dryFoliage = Optional.of(dryFoliage); return this; }
        public a g(int grass) { this.grass = Optional.of(grass); return this; }
        public a a(GrassColor modifier) { this.grassModifier = modifier; return this; }
        public a a(float musicVolume) { this.musicVolume = musicVolume; return this; }
        public a a(BiomeParticles particles) { this.particles = Optional.of(particles); return this; }
        public a a(Holder<SoundEffect> loop) { this.loop = Optional.of(loop); return this; }
        public a a(CaveSoundSettings mood) { this.mood = Optional.of(mood); return this; }
        public a a(CaveSound additions) { this.additions = Optional.of(additions); return this; }
        public a a(WeightedList<Music> music) { this.music = Optional.of(music); return this; }

        public BiomeFog b() {
            if (fog == null || water == null || waterFog == null || sky == null)
                throw new IllegalStateException("Missing colours in biome special effects");
            return new BiomeFog(fog, water, waterFog, sky, foliage, dryFoliage, grass, grassModifier, particles, loop, mood, additions, music, musicVolume);
        }
    }
}
