/*
 * Rewrites each outgoing RECIPE_UPDATE packet so the client receives no holder whose string starts
 * with CUSTOM_PREFIX. When Config.enableCleaning is set, each remaining shaped or shapeless recipe
 * is swapped for a copy whose ingredient stacks have three data components removed. These copies
 * are stored in the owning RecipeManager's cleanedRecipes map, so later packets reuse them. The
 * filtered list is written back into the packet before it is sent.
 */
package itemsadder.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.IRegistryCustom;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.PacketPlayOutRecipeUpdate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.IRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeItemStack;
import net.minecraft.world.item.crafting.ShapedRecipes;
import net.minecraft.world.item.crafting.ShapelessRecipes;

import org.bukkit.plugin.Plugin;

class RecipeUpdateListener extends PacketAdapter {
    final RecipeManager manager;

    RecipeUpdateListener(RecipeManager manager, Plugin plugin, ListenerPriority listenerPriority, PacketType... packetTypes) {
        super(plugin, listenerPriority, packetTypes);
        this.manager = manager;
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        PacketContainer packet = event.getPacket();
        long start = TimeUtil.nanoTime();

        PacketPlayOutRecipeUpdate handle = (PacketPlayOutRecipeUpdate) packet.getHandle();
        List<RecipeHolder<?>> newRecipes = new ArrayList<>();

        AtomicInteger nbtCount = new AtomicInteger();

        // Custom holders are dropped outright, so they are neither sent nor cached.
        for (RecipeHolder<?> holder : handle.b()) {
            if (holder.a().b().startsWith(RecipeManagerBase.CUSTOM_PREFIX)) {
                continue;
            }
            // Recipe cleaning
            if (Config.enableCleaning) {
                // The map is keyed by holder.a() and lives on the shared RecipeManager, so a
                // holder is cleaned once and reused by every later packet.
                if (manager.cleanedRecipes.containsKey(holder.a())) {
                    newRecipes.add((RecipeHolder<?>) manager.cleanedRecipes.get(holder.a()));
                } else {
                    RecipeHolder<?> cleaned = cleanRecipeHolder(holder, nbtCount);
                    newRecipes.add(cleaned);
                    // cleaned.a() equals holder.a() because cleanRecipeHolder keeps it; recipes of
                    // other types are cached here unchanged as well.
                    manager.cleanedRecipes.put(cleaned.a(), cleaned);
                }
            } else {
                newRecipes.add(holder);
            }
        }

        // Field 0 receives the new list; with cleaning off, this only removes custom holders.
        packet.getModifier().write(0, newRecipes);

        if (Config.debug) {
            // The recipe count includes cached and uncopied holders, while the NBT count covers
            // only stacks cleaned during this packet.
            PluginLog.warn("Cleaned " + newRecipes.size() + " recipes.");
            PluginLog.warn("Cleaned " + nbtCount.get() + " NBT.");
            PluginLog.warn("Time " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms.");
        }
    }

    private RecipeHolder<?> cleanRecipeHolder(RecipeHolder<?> holder, AtomicInteger nbtCount) {
        // Only shaped and shapeless recipes are copied; any other type is returned as the same
        // object.
        if (!(holder.b() instanceof ShapelessRecipes || holder.b() instanceof ShapedRecipes)) {
            return holder;
        }

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new PacketDataSerializer(Unpooled.buffer()), IRegistryCustom.b);

        holder.b().ao_();

        // Copy the recipe through its stream codec so the original stays untouched
        IRecipe<?> recipe = switch (holder.b()) {
            case ShapelessRecipes ignored -> {
                ShapelessRecipes.i.encode(buf, (ShapelessRecipes) holder.b());
                yield ShapelessRecipes.i.decode(buf);
            }
            case ShapedRecipes ignored -> {
                ShapedRecipes.i.encode(buf, (ShapedRecipes) holder.b());
                yield ShapedRecipes.i.decode(buf);
            }
            // The guard at the top admits only the two handled types, so this branch is not
            // reached.
            default -> throw new RuntimeException("How the fuck?");
        };
        // Each ingredient stack of the decoded copy loses the same three components, and nbtCount
        // rises once per stack, not once per component.
        for (RecipeItemStack ingredient : recipe.a()) {
            for (ItemStack itemStack : ingredient.a()) {
                itemStack.c(DataComponents.i);
                itemStack.c(DataComponents.n);
                itemStack.c(DataComponents.b);
                nbtCount.incrementAndGet();
            }
        }

        // Keeps the original holder.a(), so lookups in cleanedRecipes by that value find this
        // copy.
        return new RecipeHolder<>(holder.a(), recipe);
    }
}
