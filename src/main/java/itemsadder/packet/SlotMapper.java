/*
 * Turns an equipment slot into a lowercase name string.
 */
package itemsadder.packet;

import java.util.Locale;

import org.bukkit.inventory.EquipmentSlot;

/**
 * Bukkit equipment slots to the server's slot names.
 */
final class SlotMapper {
    private SlotMapper() {
    }

    public static String toSlotName(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> "mainhand";
            case OFF_HAND -> "offhand";
            // Other slots use their enum name lowercased, so FEET becomes feet.
            default -> slot.name().toLowerCase(Locale.ROOT);
        };
    }
}
