// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.sounds.SoundEffect;

/** The sounds a block makes, named "block.<group>.<event>". */
public class SoundEffectType {
    public static final SoundEffectType STONE = new SoundEffectType("stone");
    public static final SoundEffectType METAL = new SoundEffectType("metal");

    private final String group;

    SoundEffectType(String group) {
        this.group = group;
    }

    private SoundEffect sound(String event) {
        return SoundEffect.a(MinecraftKey.a("block." + group + "." + event));
    }

    /** break */
    public SoundEffect c() {
        return sound("break");
    }

    /** step */
    public SoundEffect d() {
        return sound("step");
    }

    /** place */
    public SoundEffect e() {
        return sound("place");
    }

    /** hit */
    public SoundEffect f() {
        return sound("hit");
    }

    /** fall */
    public SoundEffect g() {
        return sound("fall");
    }
}
