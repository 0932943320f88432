package dev.lone.itemsadder.api;

import itemsadder.packet.ItemStackNbtUtils;
import itemsadder.packet.ItemsAdderMain;

/**
 * A custom item, as the public API hands it out.
 */
public class CustomStack
{
    private final ItemStackNbtUtils internal;

    private CustomStack(ItemStackNbtUtils internal)
    {
        this.internal = internal;
    }

    /**
     * The custom item with this namespaced id, or null.
     */
    public static CustomStack getInstance(String namespacedID)
    {
        ItemStackNbtUtils item = ItemsAdderMain.getManager().byName(namespacedID);
        return item == null ? null : new CustomStack(item);
    }

    public ItemStackNbtUtils internal()
    {
        return internal;
    }
}
