package net.minecraft.resources;

/** Plain stand-in for Minecraft's ResourceLocation: a namespace:path key. */
public record ResourceLocation(String namespace, String path) {
    /** Parses "namespace:path"; without a colon the namespace is "minecraft". */
    public ResourceLocation(String id) {
        // Invalid characters pass here; Minecraft throws.
        this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
