// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundCategory;
import net.minecraft.sounds.SoundEffect;

public class PacketPlayOutNamedSoundEffect implements Packet<Object> {
    private final Holder<SoundEffect> a;
    private final SoundCategory b;
    /**
     * The game's packet stores each coordinate as an int of eight times the value, so it reads
     * back in eighths; this stub keeps it exact.
     */
    private final double c;
    private final double d;
    private final double e;
    private final float f;
    private final float g;
    private final long h;

    public PacketPlayOutNamedSoundEffect(Holder<SoundEffect> sound, SoundCategory category, double x, double y, double z, float volume, float pitch, long seed) {
        this.a = sound;
        this.b = category;
        this.c = x;
        this.d = y;
        this.e = z;
        this.f = volume;
        this.g = pitch;
        this.h = seed;
    }

    /** The sound. */
    public Holder<SoundEffect> b() {
        return a;
    }

    public SoundCategory category() {
        return b;
    }

    public double x() {
        return c;
    }

    public float volume() {
        return f;
    }
}
