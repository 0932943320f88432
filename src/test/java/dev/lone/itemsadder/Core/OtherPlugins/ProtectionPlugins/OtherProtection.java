/*
 * Cancels block breaks, and damage done by an entity, whenever the block or the damaged entity is
 * at x below 0. It also clears the cancelled flag at x 0 or above, undoing a cancel from an
 * earlier listener.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/** Another protection plug-in: refuses breaking blocks and attacking entities at negative x. */
public class OtherProtection implements Listener
{
    @EventHandler
    public void onBreak(BlockBreakEvent event)
    {
        // The test is strictly below 0, so x -5 cancels and x 0 does not.
        event.setCancelled(event.getBlock().getLocation().getX() < 0);
    }

    @EventHandler
    public void onAttack(EntityDamageByEntityEvent event)
    {
        event.setCancelled(event.getEntity().getLocation().getX() < 0);
    }
}
