package com.peldevex.martial;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.network.GoldenBellPayload;
import com.peldevex.qi.QiService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The Golden Bell stance: a bare-handed defensive art.
 *
 * <ul>
 *   <li>{@link MartialArts#GOLDEN_BELL_FORM Bell Form} — damage taken ×0.6
 *       while Qi drains every tick; ending it rings the bell, pushing nearby
 *       enemies away and hitting harder the more blows were absorbed;</li>
 *   <li>{@link MartialArts#IRON_REBOUND Iron Rebound} — for a short window the
 *       next melee blow is cancelled and returned with a stun; golden or
 *       evolved, projectiles are turned back too;</li>
 *   <li>{@link MartialArts#ROOTED_MOUNTAIN Rooted Mountain} — movement and
 *       attacks are locked, knockback ignored and health restored; a golden
 *       root strikes back at attackers.</li>
 * </ul>
 */
public final class GoldenBell {
    /**
     * Holds only static state and helpers; it is never instantiated.
     */
    private GoldenBell() {}

    public static final double FORM_COST = 15;
    /**
     * Qi drained per second while the form is held; the evolved form pays
     * {@link #FORM_QI_EVOLVED} instead.
     */
    public static final double FORM_QI_PER_SECOND = 4;
    /**
     * Per-second drain for the evolved form. Per tick that is 3 / 20 = 0.15 Qi, against 4 / 20 =
     * 0.2 for the plain form.
     */
    public static final double FORM_QI_EVOLVED = 3;
    /**
     * Fraction of incoming damage removed in the form, so a 10-point blow lands as 10 × (1 − 0.4)
     * = 6.
     */
    public static final float FORM_REDUCTION = 0.4f;
    /** Reach of the bell's ring. */
    public static final double RING_REACH = 3.5;
    /**
     * Horizontal push per enemy; the ring also adds a fixed 0.3 upward.
     */
    public static final double RING_PUSH = 1.0;
    /** Extra ring damage per blow absorbed into the bell. */
    public static final float RING_SHARE_PER_BLOW = 0.2f;
    /**
     * Caps the ring share. At 0.2 per blow the cap is reached at ten blows, so later blows add
     * nothing.
     */
    public static final float RING_SHARE_MAX = 2.0f;

    /**
     * Rebound window in ticks. A rebound cast while in the form gets 40 ticks instead.
     */
    public static final int REBOUND_TICKS = 20;
    /** A rebound that catches nothing has its cooldown cut to this. */
    public static final int REBOUND_MISSED_COOLDOWN = 80;
    /**
     * Damage multiplier on a blow returned by a golden rebound; a plain rebound returns the blow
     * unscaled.
     */
    public static final float GOLDEN_REBOUND = 1.5f;
    /**
     * Root duration in ticks. Heals fall on every twentieth tick up to the last, so at most five
     * heals per root.
     */
    public static final int ROOT_TICKS = 80;
    /**
     * Health restored per heal. Golden or evolved roots use GOLDEN_ROOT_HEAL instead.
     */
    public static final float ROOT_HEAL = 1.0f;
    public static final float GOLDEN_ROOT_HEAL = 2.0f;
    public static final float MOUNTAIN_RING_SHARE = 0.3f;

    /** Enemy blows taken in the form needed to learn Bell Toll. */
    public static final int TOLL_HITS = 20;
    /** Finisher ticks at which the bell strikes. */
    public static final int[] FINISH_RINGS = {12, 22, 32};
    /**
     * Must match the last entry of FINISH_RINGS, because that strike plays at a lower pitch.
     */
    public static final int FINISH_HIT_TICK = 32;

    /** Skin states reported to clients. */
    public static final int SKIN_NONE = 0, SKIN_GOLD = 1, SKIN_IRON = 2, SKIN_STONE = 3;

    /**
     * Fixed modifier id for the root's movement lock, so expiry and stopForTests can find and
     * remove it.
     */
    private static final ResourceLocation ROOTED =
            ResourceLocation.fromNamespaceAndPath("peldevex", "rooted_mountain");
    /**
     * Knockback-resistance modifier id shared by the form and the root. Whichever of the two ends
     * last removes it.
     */
    private static final ResourceLocation STEADY =
            ResourceLocation.fromNamespaceAndPath("peldevex", "golden_bell_steady");

    /** Blows absorbed during the current form. */
    private static final class Form {
        int blows;
    }

    /**
     * An entry here is what "in form" means. Entries have no expiry and leave only through
     * endForm, forget or stopForTests.
     */
    private static final Map<UUID, Form> FORMS = new HashMap<>();
    /**
     * until is an inclusive game time. An expired entry stays until tick() or a caught blow
     * removes it.
     */
    private record Rebound(long until, boolean golden) {}
    private static final Map<UUID, Rebound> REBOUNDS = new HashMap<>();
    /**
     * Same inclusive-until rule as Rebound. tick() removes expired roots and undoes their
     * modifiers.
     */
    private record Root(long until, boolean golden) {}
    private static final Map<UUID, Root> ROOTS = new HashMap<>();
    /** Last reported skin — only transitions are broadcast. */
    private static final Map<UUID, Integer> SKINS = new HashMap<>();

    static MartialArts.Art art() {
        return MartialArts.art(MartialArts.GOLDEN_BELL);
    }

    /** Clients read the stance from the synced aura, the server from martial data. */
    public static boolean stanceActive(Player player) {
        return player.level().isClientSide
                ? MeditationService.aura(player).mainArt()
                        .filter(MartialArts.GOLDEN_BELL::equals).isPresent()
                : MartialService.data(player).mainArt()
                        .filter(MartialArts.GOLDEN_BELL::equals).isPresent();
    }

    public static boolean bareHanded(Player player) {
        return player.getMainHandItem().isEmpty();
    }

    /** The stance is active and the main hand is empty. */
    public static boolean guardsBareHanded(Player player) {
        return stanceActive(player) && bareHanded(player);
    }

    /** Whether the executor may perform the Golden Bell finisher. */
    public static boolean finishes(ServerPlayer executor) {
        return guardsBareHanded(executor);
    }

    /** Long Fist strikes thrown bare-handed in the stance credit Bell Palms. */
    @Nullable static ResourceLocation creditOf(Player player,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // Null means no credit. Animations other than strikes, and strikes thrown with an item or
        // outside the stance, credit nothing.
        if (LongFist.isStrike(animation)) {
            return guardsBareHanded(player) ? MartialArts.BELL_PALMS.id() : null;
        }
        return null;
    }

    public static boolean inForm(Player player) {
        return FORMS.containsKey(player.getUUID());
    }

    public static boolean rooted(Player player) {
        Root r = ROOTS.get(player.getUUID());
        // Inclusive, so the root still holds on the tick equal to until.
        return r != null && player.level().getGameTime() <= r.until;
    }

    static boolean rebounding(Player player) {
        Rebound r = REBOUNDS.get(player.getUUID());
        return r != null && player.level().getGameTime() <= r.until;
    }

    /** The skin state this player currently shows. */
    static int skin(Player player) {
        // The order sets priority when states overlap: a rebound shows over a root, and a root
        // over the form.
        if (rebounding(player)) return SKIN_IRON;
        if (rooted(player)) return SKIN_STONE;
        return inForm(player) ? SKIN_GOLD : SKIN_NONE;
    }

    /** Sends the skin state to the player and its trackers, only when it changes. */
    private static void syncSkin(ServerPlayer player) {
        int now = skin(player);
        Integer was = SKINS.get(player.getUUID());
        // Unchanged states are not resent, and a player with no stored entry sends nothing for
        // SKIN_NONE.
        if ((was != null && was == now) || (was == null && now == SKIN_NONE)) {
            return;
        }
        // SKIN_NONE drops the entry, so startTracking stays silent for players with no skin.
        if (now == SKIN_NONE) {
            SKINS.remove(player.getUUID());
        } else {
            SKINS.put(player.getUUID(), now);
        }
        // Sending is skipped while the player has no connection; the stored state still changes.
        if (player.connection != null) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new GoldenBellPayload(player.getId(), now, inForm(player)));
        }
    }

    public static void startTracking(net.minecraft.world.entity.Entity target,
            ServerPlayer watcher) {
        // A late watcher gets the last reported skin, which never missed the transition broadcast.
        if (target instanceof ServerPlayer p && SKINS.containsKey(p.getUUID())) {
            PacketDistributor.sendToPlayer(watcher, new GoldenBellPayload(
                    p.getId(), SKINS.get(p.getUUID()), inForm(p)));
        }
    }

    /** Ends the form with a ring if the player is in it. */
    static boolean leaveIfIn(ServerPlayer player) {
        if (!inForm(player)) {
            return false;
        }
        endForm(player, true);
        return true;
    }

    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        ServerLevel level = player.serverLevel();
        if (technique == MartialArts.GOLDEN_BELL_FORM) {
            patch.playAnimationSynchronized(MurimAnimations.GB_FORM, 0f);
            FORMS.put(player.getUUID(), new Form());
            steady(player, true);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.4f, 0.8f);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 0.8f, 1.0f);
            syncSkin(player);
            // The form's cooldown is held open here and only starts when endForm runs.
            MartialService.holdCooldown(player, technique);
            return true;
        }
        if (technique == MartialArts.IRON_REBOUND) {
            boolean golden = inForm(player);
            patch.playAnimationSynchronized(MurimAnimations.GB_REBOUND, 0f);
            // Casting inside the form makes the rebound golden: a 40-tick window, a 1.5× return
            // and projectile turning.
            REBOUNDS.put(player.getUUID(),
                    new Rebound(level.getGameTime() + (golden ? 40 : REBOUND_TICKS), golden));
            level.playSound(null, player.blockPosition(),
                    SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.4f, 1.8f);
            syncSkin(player);
            return true;
        }
        if (technique == MartialArts.ROOTED_MOUNTAIN) {
            boolean golden = inForm(player);
            patch.playAnimationSynchronized(MurimAnimations.GB_ROOTED, 0f);
            // A new root replaces any current one and restarts its 80 ticks.
            ROOTS.put(player.getUUID(),
                    new Root(level.getGameTime() + ROOT_TICKS, golden));
            AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
            // The guard keeps a second root cast while rooted from adding the same modifier id
            // again.
            if (speed != null && !speed.hasModifier(ROOTED)) {
                // ADD_MULTIPLIED_TOTAL by −1 scales final speed by 1 + (−1) = 0, which pins the
                // player in place.
                speed.addTransientModifier(new AttributeModifier(ROOTED,
                        -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            steady(player, true);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.2f, 0.6f);
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK,
                            level.getBlockState(player.blockPosition().below())),
                    player.getX(), player.getY() + 0.1, player.getZ(),
                    30, 0.8, 0.05, 0.8, 0.1);
            syncSkin(player);
            return true;
        }
        // False tells the caller this technique is not a Golden Bell one.
        return false;
    }

    private static void steady(ServerPlayer player, boolean on) {
        AttributeInstance kb = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb == null) {
            return;
        }
        // Both the form and the root call this, so the guard prevents a double add. A flat 1.0
        // gives full knockback resistance.
        if (on && !kb.hasModifier(STEADY)) {
            kb.addTransientModifier(new AttributeModifier(STEADY,
                    1.0, AttributeModifier.Operation.ADD_VALUE));
        }
        if (!on) {
            kb.removeModifier(STEADY);
        }
    }

    static void endForm(ServerPlayer player, boolean ring) {
        // Removing first makes any repeat call a no-op, so the ring and cooldown happen once per
        // form.
        Form f = FORMS.remove(player.getUUID());
        if (f == null) {
            return;
        }
        // An active root keeps its knockback resistance.
        if (!rooted(player)) {
            steady(player, false);
        }
        if (ring && player.isAlive()) {
            // share = min(2.0, 0.2 × blows), so 7 blows give 1.4. A form that absorbed nothing
            // rings with share 0, which pushes but does not hurt.
            ring(player, Math.min(RING_SHARE_MAX, RING_SHARE_PER_BLOW * f.blows), false);
        }
        MartialService.startCooldown(player, MartialArts.GOLDEN_BELL_FORM);
        syncSkin(player);
    }

    /** Rings the bell: enemies within reach take the share as damage, are pushed away and optionally knocked down. */
    static void ring(ServerPlayer player, float share, boolean down) {
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(),
                SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 2.0f, 0.6f);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RING_REACH),
                enemy -> MartialCombat.isEnemy(enemy, player))) {
            // The box search covers a cube; this check trims it to a sphere of RING_REACH.
            if (e.distanceTo(player) > RING_REACH) {
                continue;
            }
            if (share > 0) {
                e.hurt(player.damageSources().playerAttack(player),
                        TechniquePower.damage(player, MartialArts.GOLDEN_BELL, share));
            }
            Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
            // An enemy standing on the player's position has no direction away, so it is pushed
            // along the player's facing instead.
            Vec3 push = away.lengthSqr() < 1.0E-4
                    ? Vec3.directionFromRotation(0, player.getYRot()) : away.normalize();
            e.push(push.x * RING_PUSH, 0.3, push.z * RING_PUSH);
            // Flags the new velocity so it reaches clients.
            e.hurtMarked = true;
            if (down) {
                stun(e, StunType.KNOCKDOWN);
            }
        }
        if (player.connection != null) {
            // -1 is sent on every bell strike and -2 on returned blows. Neither is a skin state,
            // and neither is stored in SKINS.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new GoldenBellPayload(player.getId(), -1, inForm(player)));
        }
    }

    private static void stun(LivingEntity e, StunType type) {
        LivingEntityPatch<?> patch =
                (LivingEntityPatch<?>) EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch != null) {
            // A knockdown lasts 2.0; any other stun lasts 0.8.
            patch.applyStun(type, type == StunType.KNOCKDOWN ? 2.0f : 0.8f);
        }
    }

    /**
     * A live rebound cancels and returns a melee blow; otherwise the form
     * reduces damage and counts the blow, and a golden root strikes back.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        DamageSource source = event.getSource();
        Entity author = source.getEntity();
        Entity direct = source.getDirectEntity();
        // Rebound first: a returned blow is not counted by the form.
        Rebound r = REBOUNDS.get(player.getUUID());
        // Melee means the living attacker struck directly, so projectiles, sourceless damage and
        // self-damage all fail this check.
        boolean melee = direct instanceof LivingEntity && direct == author && author != player;
        if (r != null && player.level().getGameTime() <= r.until && melee) {
            event.setCanceled(true);
            // Only one blow is returned per rebound window.
            REBOUNDS.remove(player.getUUID());
            LivingEntity attacker = (LivingEntity) author;
            // Clears the attacker's invulnerability frames so the returned hit is not swallowed by
            // a recent hurt.
            attacker.invulnerableTime = 0;
            attacker.hurt(player.damageSources().playerAttack(player),
                    event.getAmount() * (r.golden ? GOLDEN_REBOUND : 1.0f));
            Vec3 away = attacker.position().subtract(player.position()).multiply(1, 0, 1);
            if (away.lengthSqr() > 1.0E-4) {
                // A zero horizontal offset has no direction, so the attacker gets no push then.
                attacker.push(away.normalize().x * 0.9, 0.25, away.normalize().z * 0.9);
            }
            attacker.hurtMarked = true;
            stun(attacker, StunType.NEUTRALIZE);
            player.serverLevel().playSound(null, player.blockPosition(),
                    SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.7f, 1.6f);
            if (player.connection != null) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new GoldenBellPayload(player.getId(), -2,
                                inForm(player)));
            }
            MartialProgress.count(player, "return_it.blows", 1);
            MartialProgress.addMastery(player, art(), MartialArts.IRON_REBOUND.id(), 1);
            // Removing the rebound drops the iron skin, so the skin must be resynced.
            syncSkin(player);
            return;
        }
        Form f = FORMS.get(player.getUUID());
        Root root = ROOTS.get(player.getUUID());
        // Outside the form and any live root, nothing below applies.
        if (f == null && (root == null || player.level().getGameTime() > root.until)) {
            return;
        }
        if (author == null && direct == null) {
            return; // damage without a source entity is not reduced
        }
        if (f != null) {
            // Every sourced blow is reduced and counted toward the ring, friendly or not; only
            // enemy blows feed progress.
            event.setAmount(event.getAmount() * (1 - FORM_REDUCTION));
            f.blows++;
            // The hardening study counts blows taken *by the skin* — enemy blows only.
            if (MartialCombat.isEnemy(author, player)) {
                MartialProgress.count(player, "take_the_blow.blows", 1);
                MartialProgress.addMastery(player, art(), MartialArts.GOLDEN_BELL_FORM.id(), 1);
                tolled(player);
            }
        }
        // A golden root strikes back at the attacker.
        if (root != null && root.golden && author instanceof LivingEntity attacker
                && attacker != player && player.level().getGameTime() <= root.until) {
            // Reset so the counter-strike lands even if the attacker was just hurt.
            attacker.invulnerableTime = 0;
            attacker.hurt(player.damageSources().playerAttack(player),
                    TechniquePower.damage(player, MartialArts.GOLDEN_BELL, 0.3f));
            Vec3 away = attacker.position().subtract(player.position()).multiply(1, 0, 1);
            if (away.lengthSqr() > 1.0E-4) {
                attacker.push(away.normalize().x * 0.8, 0.2, away.normalize().z * 0.8);
            }
            attacker.hurtMarked = true;
            player.serverLevel().playSound(null, player.blockPosition(),
                    SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0f, 1.2f);
            if (player.connection != null) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new GoldenBellPayload(player.getId(), -1, true));
            }
        }
    }

    /** Enemy blows taken in the form count towards unlocking Bell Toll. */
    private static void tolled(ServerPlayer player) {
        MartialData data = MartialService.data(player);
        if (data.hasTechnique(MartialArts.BELL_TOLL.id())) {
            return;
        }
        // Counting stops once Bell Toll is known. The twentieth enemy blow unlocks it and stores a
        // count of 20.
        int n = data.progress("bell_toll.blows") + 1;
        if (n < TOLL_HITS) {
            MartialService.set(player, data.withProgress("bell_toll.blows", n));
            return;
        }
        MartialService.set(player, data.withProgress("bell_toll.blows", n)
                .unlock(MartialArts.BELL_TOLL));
        player.sendSystemMessage(Component.translatable("technique.peldevex.bell_toll.discovered"));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.4f);
    }

    /** Forms and roots hold their ground. */
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && (inForm(player) || rooted(player))) {
            event.setCanceled(true);
        }
    }

    /** Iron Rebound turns back the first projectile that hits during its window. */
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Rebound r = REBOUNDS.get(player.getUUID());
        if (r == null || player.level().getGameTime() > r.until) {
            return;
        }
        // Only a golden or evolved rebound returns projectiles.
        boolean evolved = MartialService.data(player)
                .evolved(art(), MartialArts.IRON_REBOUND.id());
        if (!r.golden && !evolved) {
            return;
        }
        Projectile p = event.getProjectile();
        if (p.getOwner() == player) {
            return; // the player's own projectile
        }
        event.setCanceled(true);
        REBOUNDS.remove(player.getUUID()); // one shot, one return
        Entity shooter = p.getOwner();
        // Aims back at the shooter's eyes. With no owner, the projectile simply reverses its
        // flight.
        Vec3 back = shooter != null
                ? shooter.getEyePosition().subtract(p.position()).normalize()
                : p.getDeltaMovement().scale(-1).normalize();
        // Keeps the incoming speed, but never less than 1.2 blocks per tick.
        p.setDeltaMovement(back.scale(Math.max(1.2, p.getDeltaMovement().length())));
        // The player now owns the projectile, so its hits are credited to them and a later impact
        // on them passes the owner check above.
        p.setOwner(player);
        p.hurtMarked = true;
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.6f, 1.8f);
        if (player.connection != null) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new GoldenBellPayload(player.getId(), -2,
                            inForm(player)));
        }
        MartialProgress.count(player, "return_it.blows", 1);
        syncSkin(player);
    }

    /** A rooted player cannot attack. */
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && rooted(player)) {
            event.setCanceled(true);
        }
    }

    /** With Bell Toll learned, a perfect parry in the form rings the bell and knocks the attacker down. */
    static void onPerfectParry(ServerPlayer player, Entity attacker) {
        if (!inForm(player)
                || !MartialService.data(player).hasTechnique(MartialArts.BELL_TOLL.id())) {
            return;
        }
        // Uses a fixed 0.6 share regardless of blows absorbed, and leaves the form running.
        ring(player, 0.6f, false);
        if (attacker instanceof LivingEntity l) {
            stun(l, StunType.KNOCKDOWN);
        }
    }

    /** Per-tick upkeep: drains Qi for the form, heals and expires roots, expires rebounds. */
    static void tick(ServerPlayer player) {
        long now = player.level().getGameTime();
        if (FORMS.containsKey(player.getUUID())) {
            boolean evolved = MartialService.data(player)
                    .evolved(art(), MartialArts.GOLDEN_BELL_FORM.id());
            // With 4 Qi/s spread over 20 ticks, the form drains 0.2 per tick; the evolved form
            // drains 0.15.
            double perTick = (evolved ? FORM_QI_EVOLVED : FORM_QI_PER_SECOND) / 20;
            // The form ends on the first tick Qi cannot cover a full drain, or when the player
            // dies, is hindered or holds an item.
            if (QiService.getQi(player) < perTick || !player.isAlive()
                    || KnockdownService.isHindered(player) || !bareHanded(player)) {
                endForm(player, player.isAlive()); // rings only if still alive
            } else {
                QiService.removeQi(player, perTick);
            }
        }
        Root root = ROOTS.get(player.getUUID());
        if (root != null) {
            if (now <= root.until && player.isAlive()) {
                // Heals once a second; golden or evolved roots heal more.
                if ((now - root.until) % 20 == 0) {
                    boolean mastered = root.golden || MartialService.data(player)
                            .evolved(art(), MartialArts.ROOTED_MOUNTAIN.id());
                    player.heal(mastered ? GOLDEN_ROOT_HEAL : ROOT_HEAL);
                }
            } else {
                // On expiry or death, the speed lock is undone, steadiness stays if the form still
                // needs it, and the cooldown starts.
                ROOTS.remove(player.getUUID());
                AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null) {
                    speed.removeModifier(ROOTED);
                }
                if (!inForm(player)) {
                    steady(player, false);
                }
                MartialService.startCooldown(player, MartialArts.ROOTED_MOUNTAIN);
            }
        }
        Rebound r = REBOUNDS.get(player.getUUID());
        if (r != null && now > r.until) {
            REBOUNDS.remove(player.getUUID()); // a missed rebound gets a shorter cooldown
            // Reached only when nothing consumed the rebound, since any caught blow or projectile
            // removes the entry.
            MartialService.reduceCooldownTo(player, MartialArts.IRON_REBOUND, REBOUND_MISSED_COOLDOWN);
        }
        // Expiries change the skin without any event, so check every tick.
        syncSkin(player);
    }

    /**
     * Finisher visuals: the golden skin at tick 2, the bell striking at each of
     * {@link #FINISH_RINGS}, and the real skin restored at tick 42.
     */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        if (elapsed == 2) {
            // Stored directly so a later syncSkin compares against gold and resends the real skin
            // if it differs.
            SKINS.put(executor.getUUID(), SKIN_GOLD);
            if (executor.connection != null) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(executor,
                        new GoldenBellPayload(executor.getId(), SKIN_GOLD, true));
            }
        }
        // The last strike sounds deeper.
        for (int t : FINISH_RINGS) {
            if (elapsed == t) {
                executor.serverLevel().playSound(null, victim.blockPosition(),
                        SoundEvents.BELL_BLOCK, SoundSource.PLAYERS,
                        1.6f, t == FINISH_HIT_TICK ? 0.5f : 0.8f);
                if (executor.connection != null) {
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(executor,
                            new GoldenBellPayload(executor.getId(), -1, true));
                }
            }
        }
        if (elapsed == 42) {
            syncSkin(executor);
        }
    }

    /** Drops one player's state, or everyone's when {@code player} is null. */
    static void forget(@Nullable UUID player) {
        if (player == null) {
            FORMS.clear();
            REBOUNDS.clear();
            ROOTS.clear();
            SKINS.clear();
            return;
        }
        FORMS.remove(player);
        REBOUNDS.remove(player);
        ROOTS.remove(player);
        SKINS.remove(player);
    }

    /** Clears the stance state and modifiers and returns the player to idle. */
    public static void stopForTests(ServerPlayer player) {
        // Unlike endForm, this gives no ring, no cooldown and no skin sync.
        FORMS.remove(player.getUUID());
        REBOUNDS.remove(player.getUUID());
        ROOTS.remove(player.getUUID());
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(ROOTED);
        }
        steady(player, false);
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        if (patch != null) {
            patch.playAnimationSynchronized(Animations.BIPED_IDLE, 0f);
        }
    }

    /** How many blows the player has absorbed in the current form (-1 when outside). */
    public static int blowsInForm(Player player) {
        Form f = FORMS.get(player.getUUID());
        return f == null ? -1 : f.blows;
    }
}
