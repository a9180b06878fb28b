package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

/** Plain stand-in for Forge's Mod: marks the class constructed for the mod id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /** Marks a class whose static handlers are registered on a bus, on the sides it names. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        /**
         * Required here; Forge defaults it to an empty string.
         */
        String modid();

        Bus bus() default Bus.FORGE;

        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        enum Bus {
            FORGE,
            MOD
        }
    }
}
