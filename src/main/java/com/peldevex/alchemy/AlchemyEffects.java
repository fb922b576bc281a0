/*
 * Registers seven beneficial marker effects that do nothing on their own, and applies their power
 * from game-bus handlers that read each effect's level through level(). A once-a-second player
 * tick gives qi for Qi Flow, makes nearby enemies glow for Keen Senses and, every ten seconds,
 * lowers toxicity for Clear Mind. Incoming damage is raised by the attacker's Tiger Might and
 * lowered by the victim's Iron Skin, then Thorn Body reflects a share. Blood Vigor heals the
 * attacker from the final damage. All damage rules apply only to blows dealt directly by a living
 * attacker.
 */
package com.peldevex.alchemy;

import com.peldevex.Peldevex;
import com.peldevex.qi.QiService;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The elixirs' own effects.
 *
 * <p>Each is a passive marker effect; the event handlers below apply its rules.
 */
@EventBusSubscriber(modid = Peldevex.MOD_ID)
public final class AlchemyEffects {

    private AlchemyEffects() {}

    /**
     * Must be attached to the mod bus through register, as the entry point does, before the
     * holders below can resolve.
     */
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, Peldevex.MOD_ID);

    public static final DeferredHolder<MobEffect, MobEffect> QI_FLOW = EFFECTS.register("qi_flow", () -> new Passive(0x4FA8E8));
    public static final DeferredHolder<MobEffect, MobEffect> IRON_SKIN = EFFECTS.register("iron_skin", () -> new Passive(0x9A9A9A));
    public static final DeferredHolder<MobEffect, MobEffect> TIGER_MIGHT = EFFECTS.register("tiger_might", () -> new Passive(0xE08A28));
    public static final DeferredHolder<MobEffect, MobEffect> THORN_BODY = EFFECTS.register("thorn_body", () -> new Passive(0x4E8A3A));
    public static final DeferredHolder<MobEffect, MobEffect> BLOOD_VIGOR = EFFECTS.register("blood_vigor", () -> new Passive(0xB0202A));
    public static final DeferredHolder<MobEffect, MobEffect> KEEN_SENSES = EFFECTS.register("keen_senses", () -> new Passive(0xE8D060));
    public static final DeferredHolder<MobEffect, MobEffect> CLEAR_MIND = EFFECTS.register("clear_mind", () -> new Passive(0xB8F0E0));

    public static void register(IEventBus bus) { EFFECTS.register(bus); }

    /** Beneficial marker effect; its power lives in the handlers below. */
    private static final class Passive extends MobEffect {
        Passive(int color) { super(MobEffectCategory.BENEFICIAL, color); }
    }

    /** Amplifier + 1 if the effect is present, else 0. */
    static int level(LivingEntity e, Holder<MobEffect> effect) {
        // An amplifier of 2, such as the Diamond Body Pill's iron skin, gives level 3. A missing
        // effect gives 0, which every handler treats as off.
        MobEffectInstance i = e.getEffect(effect);
        return i == null ? 0 : i.getAmplifier() + 1;
    }

    /**
     * True only when a living entity caused the damage and struck it directly. An arrow's direct
     * entity is the arrow, so shots fail, and so does damage with no causing entity.
     */
    private static boolean ownBlow(DamageSource source) {
        return source.getEntity() instanceof LivingEntity && source.getDirectEntity() == source.getEntity();
    }

    /** Once a second: qi regeneration, enemy highlighting and toxicity flushing. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Every step below runs at most once per 20 ticks, and only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        int qi = level(player, QI_FLOW);
        // Each level restores half a percent of maximum qi per second: level 2 with a maximum of
        // 200 gives 200 * 0.005 * 2 = 2.
        if (qi > 0) QiService.addQi(player, QiService.getQiMax(player) * 0.005 * qi);
        int keen = level(player, KEEN_SENSES);
        if (keen > 0) {
            // Level 1 reaches 16 blocks and each further level adds 8, so level 3 reaches 32. The
            // box grows by that distance on every side of the player.
            double range = 16 + 8 * (keen - 1);
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(range), en -> en instanceof Enemy && en.isAlive())) {
                // Glowing lasts 30 ticks, longer than the 20-tick interval, so it stays on between
                // pulses and fades soon after an enemy leaves range. The two false flags turn off
                // the ambient flag and particles.
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 30, 0, false, false));
            }
        }
        // Clear Mind flushes toxicity every ten seconds.
        int clear = level(player, CLEAR_MIND);
        // This check sits inside the once-a-second gate, so it passes every 200 ticks. Toxicity
        // drops by the Clear Mind level and never below zero: 5 at level 2 becomes 3.
        if (clear > 0 && player.tickCount % 200 == 0) {
            long now = player.level().getGameTime();
            com.peldevex.cultivation.CultivationJournal j = com.peldevex.cultivation.CultivationService.journal(player);
            com.peldevex.cultivation.CultivationService.setJournal(player,
                    j.withToxicity(Math.max(0, j.toxicityAt(now) - clear), now));
        }
    }

    /** Tiger Might and Iron Skin shape every blow; Thorn Body answers with a reflection. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource src = event.getSource();
        float dealt = event.getAmount();

        if (ownBlow(src) && src.getEntity() instanceof LivingEntity attacker) {
            int might = level(attacker, TIGER_MIGHT);
            // Each Tiger Might level adds 15 percent, so 10 damage at level 1 becomes 11.5.
            if (might > 0) dealt *= 1f + 0.15f * might;
        }
        int skin = level(victim, IRON_SKIN);
        // Iron Skin removes 15 percent per level, capped at 60 percent from level 4 on. Continuing
        // the example, level 3 cuts 11.5 to 11.5 * 0.55 = 6.325.
        if (skin > 0) dealt *= 1f - Math.min(0.6f, 0.15f * skin);
        // The amount is set before the reflection so that Thorn Body works from the shaped damage.
        event.setAmount(dealt);

        int thorn = level(victim, THORN_BODY);
        // A reflection is not reflected again, or two thorn bodies would bounce it forever.
        if (thorn > 0 && ownBlow(src) && !src.is(net.minecraft.world.damagesource.DamageTypes.THORNS)
                && src.getEntity() instanceof LivingEntity a && a != victim) {
            // Sends back 20 percent per level of the shaped amount as thorns damage from the
            // victim. The attacker's hurt call runs this handler again for the attacker.
            a.hurt(victim.damageSources().thorns(victim), dealt * 0.2f * thorn);
        }
    }

    /** Blood Vigor: a tenth of the damage dealt per level returns as health. */
    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        DamageSource src = event.getSource();
        if (!ownBlow(src) || !(src.getEntity() instanceof LivingEntity a)) return;
        int vigor = level(a, BLOOD_VIGOR);
        // getNewDamage is the final damage of the blow. With 8 taken at level 1 the attacker heals
        // 0.8, and a blow that deals nothing heals nothing.
        if (vigor > 0 && event.getNewDamage() > 0) a.heal(event.getNewDamage() * 0.1f * vigor);
    }

}
