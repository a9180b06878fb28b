package yesman.epicfight.api.client.forgeevent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Plain stand-in for Epic Fight's RegisterResourceLayersEvent: keeps each layer factory by key. */
public class RegisterResourceLayersEvent {
    private final Map<ResourceLocation, Function<Object, Object>> layers =
            new LinkedHashMap<ResourceLocation, Function<Object, Object>>();

    /** The factory takes the patched entity and makes its layer. */
    public void register(ResourceLocation key, Function<Object, Object> factory) {
        layers.put(key, factory);
    }

    public Map<ResourceLocation, Function<Object, Object>> getLayers() {
        return layers;
    }
}
