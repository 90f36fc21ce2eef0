// Stand-in for the Bukkit API, which a real server provides.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {

    public final List<ItemStack> items = new ArrayList<>();
    private final String holder;

    public PlayerInventory(String holder) {
        this.holder = holder;
    }

    /** Keeps a copy of each stack, as a real server does: later changes to the given one don't reach it. */
    public void addItem(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            ItemStack copy = new ItemStack(stack.getType());
            copy.setAmount(stack.getAmount());
            items.add(copy);
            System.out.println("[" + holder + "] got " + copy.getType() + " x" + copy.getAmount());
        }
    }
}
