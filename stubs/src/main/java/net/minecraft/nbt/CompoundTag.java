package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for Minecraft's CompoundTag: named boolean values. */
public class CompoundTag {
    private final Map<String, Boolean> values = new HashMap<String, Boolean>();

    /** The value under the key, or false when there is none. */
    public boolean getBoolean(String key) {
        return values.getOrDefault(key, false);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }
}
