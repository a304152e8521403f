// Stand-in for Bukkit's PlayerInventory: a player's slots (36 storage slots here) and clear().
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {

    /**
     * There are only 36 slots here; Bukkit's player inventory also has armour and off-hand slots.
     */
    private final ItemStack[] slots = new ItemStack[36];

    public synchronized ItemStack getItem(int slot) {
        return slots[slot];
    }

    public synchronized void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public synchronized ItemStack[] getContents() {
        return slots.clone();
    }

    public synchronized boolean isEmpty() {
        return Arrays.stream(slots).allMatch(item -> item == null);
    }

    public synchronized void clear() {
        Arrays.fill(slots, null);
    }
}
