/*
 * Declares the mod entry point and the mod id that the event classes register under.
 */
package belvador.ironsepicfight;

import net.minecraftforge.fml.common.Mod;

@Mod(IronsEpicFightSummonFix.MODID)
public final class IronsEpicFightSummonFix {
    public static final String MODID = "irons_epicfight_summon_fix";

    public IronsEpicFightSummonFix() {
    }
}
