package com.peldevex.integration.epicfight;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.martial.GoldenBell;
import com.peldevex.martial.LongFist;
import com.peldevex.martial.MajinFistArt;
import com.peldevex.martial.MartialCombat;
import com.peldevex.martial.MountainShatteringFist;
import com.peldevex.martial.SanguineArt;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.entries.EpicFightSkillDataKeys;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.skill.guard.ParryingSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.EpicFightDamageTypeTags;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Murim Block's own guard stance.
 *
 * <ul>
 * <li><b>Perfect parry.</b> Guard raised within {@value PERFECT_WINDOW_TICKS} ticks of the hit:
 * the hit is parried, a melee attacker is neutralized, and the timing window is reset.</li>
 * <li><b>Normal parry.</b> Guard raised earlier: blockable hits are guarded, the attacker is
 * pushed back slightly, and {@link #damageShare} reports {@value NORMAL_PARRY_DAMAGE} for that tick.</li>
 * <li><b>Guard puncture.</b> Guard-puncture hits from the front are also run through the guard
 * while it is held.</li>
 * </ul>
 */
public class MurimGuardSkill extends ParryingSkill {

    /**
     * Guard held for at most this many ticks counts as perfect.
     */
    public static final int PERFECT_WINDOW_TICKS = 10;

    /**
     * Share of damage still taken through a <em>normal</em> parry.
     */
    public static final float NORMAL_PARRY_DAMAGE = 0.5f;

    /**
     * Tick of each player's last guarded (normal) hit and last perfect parry, keyed by UUID.
     */
    private static final Map<UUID, Integer> GUARDED_HIT = new ConcurrentHashMap<>();
    /**
     * Each put overwrites the latest tick for that UUID, and readers compare it with the entity's
     * own tickCount.
     */
    private static final Map<UUID, Integer> PARRIED_HIT = new ConcurrentHashMap<>();

    /**
     * Grey dust burst shown on a perfect parry.
     */
    private static final DustParticleOptions SPARK = new DustParticleOptions(
            new Vector3f(0.62f, 0.62f, 0.66f), 1.1f);
    private static final int SPARK_COUNT = 14;

    public MurimGuardSkill(GuardSkill.Builder builder) {
        super(builder);
    }

    /**
     * The plain FIST motion tests SanguineArt first, but the advanced one tests it last. A player
     * passing both checks therefore gets the sanguine hit on a normal guard and the long-fist hit
     * on a perfect one. A null motion means no animation. One-handed swords use HIT1 and HIT2;
     * other sword styles use HIT2 and HIT3.
     */
    public static GuardSkill.Builder createMurimGuardBuilder() {
        return GuardSkill.createGuardBuilder(MurimGuardSkill::new)
                .addGuardMotion(CapabilityItem.WeaponCategories.FIST,
                        (item, player) -> SanguineArt.guardsBareHanded(player.getOriginal()) ? MurimAnimations.SANGUINE_GUARD_HIT
                                : (LongFist.guardsBareHanded(player.getOriginal())
                                || MountainShatteringFist.guardsBareHanded(player.getOriginal())
                                || MajinFistArt.guardsBareHanded(player.getOriginal())
                                || GoldenBell.guardsBareHanded(player.getOriginal())
                                ? MurimAnimations.LONG_FIST_GUARD_HIT : null))
                .addAdvancedGuardMotion(CapabilityItem.WeaponCategories.FIST,
                        (item, player) -> (LongFist.guardsBareHanded(player.getOriginal())
                                || MountainShatteringFist.guardsBareHanded(player.getOriginal())
                                || MajinFistArt.guardsBareHanded(player.getOriginal())
                                || GoldenBell.guardsBareHanded(player.getOriginal()))
                                ? List.of(MurimAnimations.LONG_FIST_GUARD_HIT)
                                : (SanguineArt.guardsBareHanded(player.getOriginal())
                                ? List.of(MurimAnimations.SANGUINE_GUARD_HIT) : null))
                .addAdvancedGuardMotion(CapabilityItem.WeaponCategories.SWORD,
                        (item, player) -> item.getStyle(player) == CapabilityItem.Styles.ONE_HAND
                                ? List.of(Animations.SWORD_GUARD_ACTIVE_HIT1, Animations.SWORD_GUARD_ACTIVE_HIT2)
                                : List.of(Animations.SWORD_GUARD_ACTIVE_HIT2, Animations.SWORD_GUARD_ACTIVE_HIT3))
                .addAdvancedGuardMotion(CapabilityItem.WeaponCategories.LONGSWORD,
                        (item, player) -> List.of(Animations.LONGSWORD_GUARD_ACTIVE_HIT1, Animations.LONGSWORD_GUARD_ACTIVE_HIT2))
                .addAdvancedGuardMotion(CapabilityItem.WeaponCategories.UCHIGATANA,
                        (item, player) -> List.of(Animations.SWORD_GUARD_ACTIVE_HIT1, Animations.SWORD_GUARD_ACTIVE_HIT2))
                .addAdvancedGuardMotion(CapabilityItem.WeaponCategories.TACHI,
                        (item, player) -> List.of(Animations.LONGSWORD_GUARD_ACTIVE_HIT1, Animations.LONGSWORD_GUARD_ACTIVE_HIT2));
    }

    /**
     * Perfect parry if the guard was raised within {@link #PERFECT_WINDOW_TICKS}, otherwise a
     * normal parry for hits that are blockable at all.
     */
    public void guard(SkillContainer container, CapabilityItem itemCapability, ServerPlayerPatch playerPatch,
                      TakeDamageEvent.Income event, float knockback, float impact, boolean advanced) {
        DamageSource damageSource = event.getDamageSource();
        Entity attacker = getOffender(damageSource);

        // A hit with no offender, or one that not even a perfect parry can catch, leaves the event
        // untouched.
        if (attacker == null || !perfectParryable(damageSource)) {
            return;
        }

        ServerPlayer player = playerPatch.getOriginal();
        // A broken guard parries nothing, even inside the perfect window.
        if (MartialCombat.guardBroken(player)) {
            return;
        }

        int guardStart = container.getDataManager().getDataValue(EpicFightSkillDataKeys.LAST_ACTIVE);
        // LAST_ACTIVE holds the tick the guard went up. With the guard raised at tick 100, a hit
        // at 110 gives 10 and is perfect, and one at 111 gives 11 and is only normal.
        boolean perfect = player.tickCount - guardStart <= PERFECT_WINDOW_TICKS;

        if (!perfect && !normalParryable(damageSource)) {
            // too late for a perfect parry and not blockable by a normal one
            return;
        }

        // The clash plays for both outcomes, but only after every rejection above, so refused hits
        // stay silent.
        playerPatch.playSound(EpicFightSounds.CLASH.get(), -0.05f, 0.1f);

        if (perfect) {
            // Recorded first so that parriedThisTick is already true while dealEvent and
            // onPerfectParry run.
            PARRIED_HIT.put(player.getUUID(), player.tickCount);
            // Resetting the start to 0 makes later hits in the same hold compare against tick 0.
            // Once tickCount passes 10 those are never perfect, so one raise buys one perfect
            // parry.
            container.getDataManager().setData(EpicFightSkillDataKeys.LAST_ACTIVE, 0);
            event.setParried(true);
            perfectParrySpark(player, attacker);

            // Falls back to the plain guard motion when no advanced one exists. If both are null,
            // no animation plays.
            var motion = this.getGuardMotion(container, playerPatch, itemCapability, BlockType.ADVANCED_GUARD);

            if (motion == null) {
                motion = this.getGuardMotion(container, playerPatch, itemCapability, BlockType.GUARD);
            }
            if (motion != null) {
                playerPatch.playAnimationSynchronized(motion, 0);
            }

            // only a melee attacker gets neutralized, not one hitting with a projectile
            if (!(damageSource.getDirectEntity() instanceof Projectile)
                    && attacker instanceof LivingEntity livingAttacker) {
                // Entities without an Epic Fight patch are not stunned, but the parry still
                // stands.
                LivingEntityPatch<?> attackerPatch = EpicFightCapabilities.getEntityPatch(livingAttacker, LivingEntityPatch.class);
                if (attackerPatch != null) {
                    attackerPatch.applyStun(StunType.NEUTRALIZE, 0.6F);
                }
            }

            this.dealEvent(playerPatch, event, true);
            MartialCombat.onPerfectParry(player, attacker);
        } else {
            // A normal parry does not mark the event parried. The reduction comes only through
            // GUARDED_HIT, which damageShare reads on this same tick.
            var motion = this.getGuardMotion(container, playerPatch, itemCapability, BlockType.GUARD);
            if (motion != null) {
                playerPatch.playAnimationSynchronized(motion, 0);
            }
            if (attacker instanceof LivingEntity livingAttacker) {
                LivingEntityPatch<?> attackerPatch = EpicFightCapabilities.getEntityPatch(livingAttacker, LivingEntityPatch.class);
                if (attackerPatch != null) {
                    attackerPatch.knockBackEntity(player.position(), 0.15F);
                }
            }
            GUARDED_HIT.put(player.getUUID(), player.tickCount);
        }
    }

    /**
     * The perfect-parry spark: a burst at the defender's chest height, pushed 0.6 blocks
     * toward the attacker.
     */
    static void perfectParrySpark(ServerPlayer player, Entity attacker) {
        // Contact sits at 0.65 of the bounding-box height, so 1.17 above the feet for a 1.8-block
        // player. It is aimed at the attacker's mid-height.
        Vec3 contact = player.position().add(0.0, player.getBbHeight() * 0.65, 0.0);
        Vec3 towardAttacker = attacker.position()
                .add(0.0, attacker.getBbHeight() * 0.5, 0.0)
                .subtract(contact);
        // A squared length under 1.0e-4 means the centers are within 0.01 blocks and there is no
        // usable direction, so the burst stays at the chest.
        if (towardAttacker.lengthSqr() >= 1.0e-4) {
            contact = contact.add(towardAttacker.normalize().scale(0.6));
        }
        player.serverLevel().sendParticles(SPARK, contact.x, contact.y, contact.z,
                SPARK_COUNT, 0.15, 0.15, 0.15, 0.02);
    }

    /**
     * Hits that no guard can catch: damage that bypasses invulnerability, explosions and
     * executions.
     */
    static boolean perfectParryable(DamageSource source) {
        // This is also the first condition of normalParryable, so anything refused here is refused
        // by both parries.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(KnockdownService.EXECUTION);
    }

    /**
     * A normal parry additionally refuses unblockable, guard-puncture, magic and fire damage,
     * and armor-bypassing damage unless it is a projectile.
     */
    static boolean normalParryable(DamageSource source) {
        // Armor-bypassing damage stays blockable only when it is a projectile.
        return perfectParryable(source)
                && !source.is(EpicFightDamageTypeTags.UNBLOCKALBE)
                && !source.is(EpicFightDamageTypeTags.GUARD_PUNCTURE)
                && !source.is(DamageTypes.MAGIC)
                && !source.is(DamageTypeTags.IS_FIRE)
                && (!source.is(DamageTypeTags.BYPASSES_ARMOR) || source.is(DamageTypeTags.IS_PROJECTILE));
    }

    @Override
    public void onInitiate(SkillContainer container, EntityEventListener listener) {
        super.onInitiate(container, listener);

        // Guard-puncture hits fail normalParryable, so this route can only end in a perfect parry.
        // A late one returns from guard without touching the event.
        listener.registerEvent(EpicFightEventHooks.Entity.TAKE_DAMAGE_INCOME, event -> {
            DamageSource damageSource = event.getDamageSource();

            // guard-puncture hits only, while this guard is held
            if (!damageSource.is(EpicFightDamageTypeTags.GUARD_PUNCTURE) || event.isCanceled()) {
                return;
            }
            // The container must be active and this skill must be the one currently held.
            if (!container.isActivated() || container.getExecutor().getHoldingSkill() != this) {
                return;
            }
            // Only server player patches pass.
            if (!(container.getExecutor() instanceof ServerPlayerPatch playerPatch)) {
                return;
            }

            // only hits from in front
            if (!fromTheFront(playerPatch.getOriginal(), damageSource)) {
                return;
            }

            this.guard(container, playerPatch.getPrimaryItemCapability(), playerPatch, event, 0.25F, 0.5F, true);
        }, this, 1);
    }

    /**
     * Whether the damage came from in front of the player, judged on the horizontal plane.
     */
    static boolean fromTheFront(ServerPlayer player, DamageSource source) {
        Vec3 from = source.getSourcePosition();
        // Damage with no source position never counts as frontal.
        if (from == null) {
            return false;
        }
        Vec3 facing = player.getViewVector(1.0F);
        facing = facing.subtract(0.0, facing.y, 0.0).normalize();
        Vec3 toAttacker = from.subtract(player.position()).normalize();
        // The test is strictly positive, so a source exactly to the side counts as behind. Because
        // facing is flattened, the source's height cannot change the sign. Looking straight up or
        // down normalizes facing to zero, which makes the dot 0 and the hit not frontal.
        return toAttacker.dot(facing) > 0.0;
    }

    /** Whether this entity perfectly parried a hit this tick. */
    public static boolean parriedThisTick(LivingEntity entity) {
        Integer tick = PARRIED_HIT.get(entity.getUUID());
        return tick != null && tick == entity.tickCount;
    }

    /**
     * Whether this entity perfectly parried a hit within the last {@code ticks} ticks.
     */
    public static boolean parriedWithin(LivingEntity entity, int ticks) {
        Integer tick = PARRIED_HIT.get(entity.getUUID());
        // The check is inclusive: a parry at tick 200 with ticks = 5 counts through tick 205, and
        // ticks = 0 means this tick only.
        return tick != null && entity.tickCount >= tick && entity.tickCount - tick <= ticks;
    }

    /** Whether this entity guarded a hit this tick without a perfect parry. */
    public static boolean guardedThisTick(LivingEntity entity) {
        Integer tick = GUARDED_HIT.get(entity.getUUID());
        return tick != null && tick == entity.tickCount;
    }

    /**
     * Share of the incoming hit that survives: {@link #NORMAL_PARRY_DAMAGE} if the player
     * guarded a hit this tick, otherwise all of it.
     */
    static float damageShare(ServerPlayer player) {
        Integer tick = GUARDED_HIT.get(player.getUUID());
        // Only a guard on this exact tick counts; a guard one tick earlier gives the full 1.0.
        return tick != null && tick == player.tickCount ? NORMAL_PARRY_DAMAGE : 1.0F;
    }
}
