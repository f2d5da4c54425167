// Stand-in for the Paper API: who typed a command (the console or a player).
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);

    void sendMessage(Component message);
}
