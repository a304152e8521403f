// Stand-in for Bukkit's ItemStack: a stack of some item type (the type is a plain name here).
package org.bukkit.inventory;

public record ItemStack(String type, int amount) {
}
