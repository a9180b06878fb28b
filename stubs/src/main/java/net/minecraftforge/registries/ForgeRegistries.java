package net.minecraftforge.registries;

import net.minecraft.world.item.Item;

/** Plain stand-in for Forge's ForgeRegistries. */
public final class ForgeRegistries {
    /**
     * Starts empty, unlike Forge's filled item registry.
     */
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<Item>();

    private ForgeRegistries() {
    }
}
