/*
 * Sets up Epic Fight's skill registry for the peldevex namespace and puts the Murim guard skill in
 * it. Pass the mod event bus to register so that the deferred entry gets filled.
 */
package com.peldevex.integration.epicfight;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;

public final class MurimSkills {
    private static final DeferredRegister<Skill> SKILLS =
            DeferredRegister.create(EpicFightRegistries.Keys.SKILL, "peldevex");

    /**
     * The cast is valid because the builder was created with MurimGuardSkill::new.
     */
    public static final DeferredHolder<Skill, MurimGuardSkill> MURIM_GUARD = SKILLS.register("murim_guard",
            regName -> (MurimGuardSkill) MurimGuardSkill.createMurimGuardBuilder().build(regName));

    private MurimSkills() {
    }

    public static void register(IEventBus modEventBus) {
        SKILLS.register(modEventBus);
    }
}
