// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.component;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;

/** Whether the tooltip is hidden, and which components' lines it leaves out. */
public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    /** Shows everything. */
    public static final TooltipDisplay c = new TooltipDisplay(false, Set.of());

    /** A copy with the component's line hidden or shown. */
    public TooltipDisplay a(DataComponentType<?> type, boolean hidden) {
        Set<DataComponentType<?>> set = new LinkedHashSet<>(hiddenComponents);
        if (hidden)
            set.add(type);
        else
            set.remove(type);
        return new TooltipDisplay(hideTooltip, Set.copyOf(set));
    }
}
