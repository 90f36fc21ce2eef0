// Stand-in for the Bukkit API, which a real server provides.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
