// Stand-in for the Bukkit API, which a real server provides: a few of its materials.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR(false), WATER(false), STONE, DIRT, TORCH, APPLE, BREAD, DIAMOND, IRON_INGOT,
    LEGACY_AIR, LEGACY_WATER(false), LEGACY_STONE, LEGACY_APPLE, LEGACY_DIAMOND;

    private final boolean item;

    Material() {
        this(true);
    }

    Material(boolean item) {
        this.item = item;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isLegacy() {
        return name().startsWith("LEGACY_");
    }

    public boolean isAir() {
        return name().endsWith("AIR");
    }
}
