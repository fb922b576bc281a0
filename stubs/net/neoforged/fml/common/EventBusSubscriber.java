// Stand-in for FML's @EventBusSubscriber: marks a class whose static @SubscribeEvent methods the launcher registers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides on which the class is registered. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The mod that owns the class. */
    String modid() default "";

    /** Which bus; BOTH routes each method by its event type. */
    Bus bus() default Bus.BOTH;

    enum Bus {
        /** The game bus, NeoForge.EVENT_BUS. */
        GAME,
        /** The mod's own bus. */
        MOD,
        /** Each method goes to the mod bus if its event is an IModBusEvent, else to the game bus. */
        BOTH
    }
}
