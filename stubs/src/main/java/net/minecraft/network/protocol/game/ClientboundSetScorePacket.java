// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.protocol.Packet;

/** A score line: owner, objective, score, display name, number format. */
public class ClientboundSetScorePacket implements Packet<Object> {
    private final String a;
    private final String b;
    private final int c;
    private final Optional<Object> d;
    private final Optional<NumberFormat> e;

    public ClientboundSetScorePacket(String owner, String objective, int score, Optional<Object> display, Optional<NumberFormat> numberFormat) {
        this.a = owner;
        this.b = objective;
        this.c = score;
        this.d = display;
        this.e = numberFormat;
    }

    public Optional<NumberFormat> f() {
        return e;
    }
}
