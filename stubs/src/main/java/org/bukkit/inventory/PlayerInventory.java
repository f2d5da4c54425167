// Stand-in for the Paper API: 41 slots (0-35 storage with the hotbar in 0-8, 36-39 armor, 40 off hand) and the held slot.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[41];
    private int heldItemSlot;

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        clear();
        for (int i = 0; i < items.length; i++) setItem(i, items[i]);
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    /** The held stack; an empty hand is a stack of AIR, as on Paper. */
    public ItemStack getItemInMainHand() {
        ItemStack item = slots[heldItemSlot];
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
