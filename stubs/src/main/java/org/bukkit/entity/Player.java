// Stand-in for the Bukkit API, which a real server provides: an online player who records and prints what it sees.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    public final List<String> seen = new ArrayList<>();
    private final String name;
    private final GameMode gameMode;
    private final PlayerInventory inventory;

    public Player(String name, GameMode gameMode) {
        this.name = name;
        this.gameMode = gameMode;
        this.inventory = new PlayerInventory(name);
    }

    @Override
    public void sendMessage(String message) {
        see("message: " + message);
    }

    public void sendTitle(String title, String subtitle) {
        see("title: " + title + " | " + subtitle);
    }

    /**
     * The fade-in, stay and fade-out times are ignored here. On a real server they set, in ticks,
     * how long the title shows.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendTitle(title, subtitle);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    private void see(String line) {
        seen.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
