/*
 * Checks flag registration at start. A flag is put into WorldGuard's registry before the host
 * loads the plug-in. Each of the nine Flags fields must then be the registered instance with the
 * expected default, and the pre-registered flag must be reused rather than replaced.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags;

import itemsadder.packet.PluginHost;

import java.util.Map;

import org.junit.jupiter.api.Test;

class WorldGuardFlagsTest
{
    static final FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
    /** Registered by another plug-in before this one loads. */
    static final StateFlag existing = register(new StateFlag("ia-trade-machine-use", false));
    /**
     * Static fields initialise in order, so the registry and existing are set before this host
     * loads the plug-in; if host came first, the plug-in would start before that flag exists.
     */
    static final PluginHost host = new PluginHost(PluginHost.worldGuard());

    static StateFlag register(StateFlag flag)
    {
        registry.register(flag);
        return flag;
    }

    @Test
    void theStartRegistersTheNineFlagsWithTheirDefaultsAndReusesOneAlreadyThere()
    {
        Map<String, StateFlag> registered = Map.of(
                "ia-furniture-sit", Flags.FURNITURE_SIT,
                "ia-vehicle-sit", Flags.VEHICLE_SIT,
                "ia-vehicle-place", Flags.VEHICLE_PLACE,
                "ia-vehicle-remove", Flags.VEHICLE_REMOVE,
                "ia-vehicle-personal-sit", Flags.VEHICLE_PERSONAL_SIT,
                "ia-vehicle-personal-remove", Flags.VEHICLE_PERSONAL_REMOVE,
                "ia-trade-machine-use", Flags.TRADE_MACHINES_USE,
                "ia-placed-block-interact", Flags.PLACED_BLOCK_INTERACT,
                "ia-placed-furniture-interact", Flags.PLACED_FURNITURE_INTERACT);
        registered.forEach((name, flag) -> {
            assertSame(registry.get(name), flag, name);
            // Vehicle flags default to null unless they are personal: ia-vehicle-sit expects null,
            // while ia-vehicle-personal-sit and ia-furniture-sit expect ALLOW.
            boolean allowedByDefault = !name.startsWith("ia-vehicle-") || name.contains("personal");
            // The pre-registered flag keeps whatever default its creator gave it, so it is left
            // out of the default check.
            if (flag != existing)
                assertEquals(allowedByDefault ? StateFlag.State.ALLOW : null, flag.getDefault(), name);
        });
        assertSame(existing, Flags.TRADE_MACHINES_USE);
    }
}
