// Stand-in for the Bukkit API, which a real server provides.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), YELLOW('e'), WHITE('f'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
