// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network;

import java.util.function.Consumer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.protocol.Packet;

/**
 * A player's network connection over an in-memory Netty channel whose pipeline has a "decoder",
 * an "encoder" and a "packet_handler". Packets written through the pipeline pass the encoder,
 * which hands them to the connection; whatever reaches the channel stays in its outbound queue.
 */
public class NetworkManager {
    /** The Netty channel. */
    public final Channel n = new EmbeddedChannel();

    public NetworkManager(Consumer<Packet<?>> received) {
        n.pipeline().addLast("decoder", new ChannelInboundHandlerAdapter());
        n.pipeline().addLast("encoder", new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                if (msg instanceof Packet<?> packet)
                    received.accept(packet);
                ctx.write(msg, promise);
            }
        });
        n.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter());
    }
}
