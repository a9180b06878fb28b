package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** Plain stand-in for Minecraft's ItemStack: one item, no count. */
public class ItemStack {
    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item.asItem();
    }

    public Item getItem() {
        return item;
    }
}
