package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Plain stand-in for a Forge registry: values by key. */
public class ForgeRegistry<V> {
    /** What is registered; in the game each loaded mod registers its own entries. */
    public final Map<ResourceLocation, V> entries = new ConcurrentHashMap<ResourceLocation, V>();

    public boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    public V getValue(ResourceLocation key) {
        // Missing keys give null here; Forge's item registry gives air.
        return entries.get(key);
    }
}
