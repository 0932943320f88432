package itemsadder.packet;

import java.util.Locale;

import org.bukkit.Particle;

/**
 * Particles by name.
 */
public final class ParticleUtils {
    private ParticleUtils() {
    }

    /**
     * The particle named "flame", "FLAME" or "minecraft:flame", or null.
     */
    public static Particle byName(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "");
        for (Particle particle : Particle.values())
            if (particle.name().equals(key))
                return particle;
        return null;
    }
}
