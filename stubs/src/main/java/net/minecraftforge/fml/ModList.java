package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Plain stand-in for Forge's ModList: the ids of the mods the run loads. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    public final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
