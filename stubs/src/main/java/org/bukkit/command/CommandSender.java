// Stand-in for Bukkit's CommandSender: whoever runs a command and receives its replies.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {

    void sendMessage(String message);

    String getName();
}
