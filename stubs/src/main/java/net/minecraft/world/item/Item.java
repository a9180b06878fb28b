package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** Plain stand-in for Minecraft's Item: it knows only the id it is registered under. */
public class Item implements ItemLike {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        // This gives the full id; Minecraft's Item gives only its path.
        return id;
    }
}
