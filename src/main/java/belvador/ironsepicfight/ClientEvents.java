/*
 * Registers, on the client only, an item-in-hand render layer with Epic Fight under this mod's
 * item_in_hand id, so patched entities get a PatchedItemInHandLayer.
 */
package belvador.ironsepicfight;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.RegisterResourceLayersEvent;
import yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer;

@Mod.EventBusSubscriber(
        modid = IronsEpicFightSummonFix.MODID,
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class ClientEvents {
    private ClientEvents() {
    }

    private static final ResourceLocation ITEM_IN_HAND_LAYER =
            new ResourceLocation(IronsEpicFightSummonFix.MODID, "item_in_hand");

    @SubscribeEvent
    public static void registerResourceLayers(RegisterResourceLayersEvent event) {
        // The factory ignores the patched entity it is passed and builds a new layer on each call.
        event.register(
                ITEM_IN_HAND_LAYER,
                patchedEntity -> new PatchedItemInHandLayer()
        );
    }
}
