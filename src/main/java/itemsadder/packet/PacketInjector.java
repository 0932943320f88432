package itemsadder.packet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;

/**
 * The plug-in's own handler in a player's pipeline, just before the "encoder": serialized packets
 * are written from it, so they skip the encoder like a write at the encoder's context.
 */
final class PacketInjector {
    static final String NAME = "custom_content_injector";

    private PacketInjector() {
    }

    static void injectSerialized(ChannelHandlerContext encoder, Object packet) {
        if (encoder.pipeline().get(NAME) == null)
            encoder.pipeline().addBefore(encoder.name(), NAME, new Handler());
        encoder.pipeline().context(NAME).writeAndFlush(packet);
    }

    /**
     * Removes the handler behind the context when it is the plug-in's own.
     */
    static void removeHandler(ChannelHandlerContext context) {
        if (context != null && context.handler() instanceof Handler)
            context.pipeline().remove(context.handler());
    }

    private static final class Handler extends ChannelOutboundHandlerAdapter {
    }
}
