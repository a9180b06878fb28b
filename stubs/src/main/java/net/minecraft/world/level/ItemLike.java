package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Plain stand-in for Minecraft's ItemLike. */
public interface ItemLike {
    Item asItem();
}
