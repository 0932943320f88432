// Small working replacement for the ProtocolLib plug-in: listener priorities, lowest first.
package com.comphenix.protocol.events;

public enum ListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
