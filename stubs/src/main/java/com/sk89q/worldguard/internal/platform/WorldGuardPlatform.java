// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

/** What the running WorldGuard plug-in provides: sessions and regions. */
public class WorldGuardPlatform {
    private final SessionManager sessionManager = new SessionManager();
    private final RegionContainer regionContainer = new RegionContainer();

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }
}
