// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.server.network.Filterable;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<IChatBaseComponent>> pages, boolean resolved) {
}
