/*
 * Checks the mod's wiring: ForgeExample reads the mod id from META-INF/mods.toml, constructs the
 * @Mod class of that id and collects the static @SubscribeEvent methods of FORGE-bus subscribers
 * for one side. The first test compares the classes declaring those methods per side, and the
 * second calls ClientEvents directly and checks the layer factory stored under the mod's key.
 */
package belvador.ironsepicfight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Set;
import java.util.stream.Collectors;

import example.ForgeExample;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.client.forgeevent.RegisterResourceLayersEvent;
import yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer;

class IronsEpicFightSummonFixTest {
    /**
     * Reduces handler methods to their declaring classes, so a class with several handlers counts
     * once and order does not matter.
     */
    private static Set<Class<?>> subscribers(ForgeExample forge) {
        return forge.handlers.stream().map(method -> method.getDeclaringClass()).collect(Collectors.toSet());
    }

    @Test
    void forgeConstructsTheModOfTheTomlModIdAndRegistersItsSubscribersPerSide() throws Exception {
        ForgeExample client = new ForgeExample(Dist.CLIENT);

        assertInstanceOf(IronsEpicFightSummonFix.class, client.mod);
        assertEquals(Set.of(ClientEvents.class, WeaponPoolEvents.class), subscribers(client));
        // Only subscribers whose sides include DEDICATED_SERVER are kept, so ClientEvents must
        // name the client side alone.
        assertEquals(Set.of(WeaponPoolEvents.class), subscribers(new ForgeExample(Dist.DEDICATED_SERVER)));
    }

    @Test
    void registersEpicFightsHeldItemLayerUnderTheModsKey() {
        RegisterResourceLayersEvent event = new RegisterResourceLayersEvent();

        ClientEvents.registerResourceLayers(event);

        assertInstanceOf(PatchedItemInHandLayer.class, event.getLayers()
                .get(new ResourceLocation(IronsEpicFightSummonFix.MODID, "item_in_hand")).apply(null));
    }
}
