package com.peldevex.mob;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Who bandits may fight and prey on, and which mobs hunt bandits.
 *
 * <p>The predicates are public so several mobs can share the same rules
 * instead of each keeping their own list.
 */
@EventBusSubscriber(modid = "peldevex")
public final class BanditRelations {

    private BanditRelations() {
    }

    /** Bandit entity types; bandits never fight one another. */
    public static final TagKey<EntityType<?>> BANDITS = tag("bandits");

    /** Entity types bandits prey on besides players and tigers. */
    public static final TagKey<EntityType<?>> PEOPLE = tag("bandit_human_targets");

    /** Entity types that hunt bandits on sight. */
    public static final TagKey<EntityType<?>> FACTION_FIGHTERS = tag("bandit_enemies");

    private static TagKey<EntityType<?>> tag(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("peldevex", name));
    }

    public static boolean bandit(LivingEntity entity) {
        return entity.getType().is(BANDITS);
    }

    /** True if a bandit may fight this creature: no bandits, animals or invulnerable targets. */
    public static boolean mayFight(LivingEntity target) {
        return !bandit(target)
                && !(target instanceof Animal)
                && !(target instanceof WaterAnimal)
                && !(target instanceof AmbientCreature)
                && !target.isInvulnerable();
    }

    /** True for players, tigers and {@link #PEOPLE} that a bandit may fight. */
    public static boolean prey(LivingEntity target) {
        // Because prey requires mayFight, a type tagged both BANDITS and PEOPLE is never prey.
        return mayFight(target)
                && (target instanceof Player
                || target instanceof TigerEntity
                || target.getType().is(PEOPLE));
    }

    /**
     * Gives mobs tagged {@link #FACTION_FIGHTERS} a goal to hunt bandits when
     * they join a server level.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only mobs on the server whose type is tagged FACTION_FIGHTERS get the goal.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof Mob mob)
                || !mob.getType().is(FACTION_FIGHTERS)) {
            return;
        }
        // Don't add the goal twice to a mob that already has it.
        if (mob.targetSelector.getAvailableGoals().stream().anyMatch(g -> g.getGoal() instanceof HuntBandits)) {
            return;
        }
        // Priority 2 in the target selector, ahead of any target goals with higher numbers.
        mob.targetSelector.addGoal(2, new HuntBandits(mob));
    }

    private static final class HuntBandits
            extends NearestAttackableTargetGoal<LivingEntity> {
        HuntBandits(Mob mob) {
            // Looks for a target about one check in five, must see it and need not reach it. Any
            // bandit qualifies; mayFight is not applied here.
            super(mob, LivingEntity.class, 5, true, false,
                    BanditRelations::bandit);
        }
    }
}
