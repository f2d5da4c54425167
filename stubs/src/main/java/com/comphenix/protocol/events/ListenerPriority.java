// Stand-in for ProtocolLib: the order in which packet listeners run, lowest first.
package com.comphenix.protocol.events;

public enum ListenerPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
