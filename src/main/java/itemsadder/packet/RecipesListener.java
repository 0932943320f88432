/*
 * Filters each outgoing RECIPES packet, dropping keys whose b() string starts with CUSTOM_PREFIX
 * from the packet's two key lists while keeping the rest in order. The filtered lists are written
 * back as packet fields 1 and 2, and the listener keeps no state between packets.
 */
package itemsadder.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutRecipes;
import net.minecraft.resources.MinecraftKey;

import org.bukkit.plugin.Plugin;

class RecipesListener extends PacketAdapter {

    RecipesListener(RecipeManager manager, Plugin plugin, ListenerPriority listenerPriority, PacketType... packetTypes) {
        super(plugin, listenerPriority, packetTypes);
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        PacketContainer packet = event.getPacket();
        PacketPlayOutRecipes handle = (PacketPlayOutRecipes) packet.getHandle();

        List<MinecraftKey> newShaped = new ArrayList<>();
        List<MinecraftKey> newShapeless = new ArrayList<>();

        // The list from b() is written to field 1 and the list from e() to field 2; these modifier
        // indices must match those accessors, or the lists land in the wrong fields.
        for (MinecraftKey key : handle.b()) {
            if (key.b().startsWith(RecipeManagerBase.CUSTOM_PREFIX)) {
                continue;
            }
            newShaped.add(key);
        }

        for (MinecraftKey key : handle.e()) {
            if (key.b().startsWith(RecipeManagerBase.CUSTOM_PREFIX)) {
                continue;
            }
            newShapeless.add(key);
        }

        event.getPacket().getModifier().write(1, newShaped);
        event.getPacket().getModifier().write(2, newShapeless);
    }
}
