package com.peldevex.mob;

import com.peldevex.integration.epicfight.MurimGuardSkill;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** A direct hit by the guardian that deals damage to a non-ally, without being guarded or
 *  parried, replenishes one dorsal crystal. */
@EventBusSubscriber(modid = "peldevex")
public final class ScarletGuardianEvents
{
    @SubscribeEvent
    public static void struck(LivingDamageEvent.Post e)
    {
        // Only hits where the guardian is also the direct entity count, so launched crystals never
        // refill the form. Zero damage is ignored.
        if (!(e.getSource().getEntity() instanceof ScarletGuardianEntity guardian)
        || e.getSource().getDirectEntity() != guardian || e.getNewDamage() <= 0) return;
        // Guarded or parried hits never refill a crystal.
        if (MurimGuardSkill.guardedThisTick(e.getEntity()) || MurimGuardSkill.parriedThisTick(e.getEntity())) return;
        if (guardian.isAlliedTo(e.getEntity())) return;

        // Has no effect outside the crystal form or at the 10-crystal cap.
        guardian.replenishCrystal();
    }
}
