package com.peldevex.martial;

import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.network.ThunderSaberPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * 紫天刀 — the Zhanmadao (斬馬刀) style. Counted greatsword strikes stack <b>beats</b>;
 * three beats make a drum. With a drum standing, the second auto swing discharges
 * thunder around its target.
 *
 * <p>The state is server-side; the client learns the current beats by
 * {@link ThunderSaberPayloads.Drums}.
 */
public final class ThunderSaber {
    private ThunderSaber() {}

    static MartialArts.Art art() {
        return MartialArts.art(MartialArts.THUNDER_SABER);
    }

    /**
     * Caps the drum line; MAX_BEATS is derived from it, and the sovereign paths report it as spent
     * or standing.
     */
    public static final int MAX_DRUMS = 3;

    /** Beats in one full drum. */
    public static final int BEATS_PER_DRUM = 3;

    /** Beats in three drums. */
    public static final int MAX_BEATS = BEATS_PER_DRUM * MAX_DRUMS;

    /** A perfect parry gives two beats. */
    public static final int PARRY_BEATS = 2;
    /** How long after the last beat the beats start to fade ...*/
    public static final int FADE_AFTER = 160;
    /** ... and how often one fades: single beats fade one by one, never the drum at once. */
    public static final int FADE_EVERY = 40;

    /** Damage share a discharge deals to each enemy around the target. */
    public static final float DISCHARGE_SHARE = 0.30F;
    /** Reach of a discharge from the struck target. */
    public static final double DISCHARGE_REACH = 2.0;

    // ---- electrified enemies -------------------------------------------------

    /** How long a target stays electrified, in ticks. */
    public static final int ELECTRIFIED_TICKS = 60;
    /** Damage factor against an electrified target. */
    public static final float ELECTRIFIED_FACTOR = 1.30F;

    // ---- 不撼 (Unshaken) -----------------------------------------------------

    /** Unshaken ticks granted by each counted strike. */
    public static final int STRIKE_UNSHAKEN = 16;

    // ---- classification ------------------------------------------------------

    /** Whether the main hand holds a greatsword. */
    public static boolean holdsSaber(Player player) {
        // An empty hand is settled here, before any capability lookup.
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }
        var cap = EpicFightCapabilities.getItemStackCapability(stack);
        // A stack without an Epic Fight capability counts as no saber, as does any category but
        // GREATSWORD.
        return cap != null && cap.getWeaponCategory() == CapabilityItem.WeaponCategories.GREATSWORD;
    }

    /** Whether the player's main art is the Thunder Saber. */
    public static boolean stanceActive(Player player) {
        // Clients read the main art from the synced aura, and the server reads it from its own
        // martial data. Both sides therefore agree only once the aura is synced.
        if (player.level().isClientSide) {
            return MeditationService.aura(player).mainArt().filter(MartialArts.THUNDER_SABER::equals).isPresent();
        }
        return MartialService.data(player).mainArt().filter(MartialArts.THUNDER_SABER::equals).isPresent();
    }

    /** Whether the strike model applies: the stance, armed with a greatsword. */
    public static boolean active(Player player) {
        return stanceActive(player) && holdsSaber(player);
    }

    /** Whether this animation is one of the swings the model counts. */
    static boolean isStrike(@Nullable AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // This compares by identity against the four accessors, so null and every other swing give
        // false.
        return animation == Animations.GREATSWORD_AUTO1
                || animation == Animations.GREATSWORD_AUTO2
                || animation == Animations.GREATSWORD_DASH
                || animation == Animations.GREATSWORD_AIR_SLASH;
    }

    /**
     * Strike credit for a counted swing — which also arms 不撼 for
     * {@link #STRIKE_UNSHAKEN} ticks ({@link #unshakenFor}) and records the swing.
     */
    @Nullable
    static ResourceLocation creditOf(Player player, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // A null result means no credit. Nothing is recorded or armed in that case.
        if (!isStrike(animation) || !active(player)) {
            return null;
        }
        // Unshaken is armed only on the server, but the swing below is recorded on either side.
        if (player instanceof ServerPlayer sp) {
            unshakenFor(sp, STRIKE_UNSHAKEN);
        }
        // Each counted swing overwrites the previous one. onHit reads whatever was stored last.
        LAST_STRIKE.put(player.getUUID(), animation);
        return MartialArts.ROLLING_DRUMS.id();
    }

    /** The last counted swing per player, read when its hit lands. */
    private static final Map<UUID, AnimationManager.AnimationAccessor<? extends StaticAnimation>> LAST_STRIKE = new HashMap<>();

    // ---- the drums -----------------------------------------------------------

    /** A player's drum line. */
    private static final class Drums {
        /** Loose beats, 0..MAX_BEATS. */
        int beats;
        /**
         * Game tick of the last beat landed or set; fading counts from here.
         */
        long last;
        /**
         * Game tick of the last fade. It is also reset by every beat, so fading restarts whole
         * after a new beat.
         */
        long faded;
    }

    /**
     * In-memory only and keyed by player UUID. The entries are dropped by forget.
     */
    private static final Map<UUID, Drums> DRUMS = new HashMap<>();
    /** Sovereign windows by player, as game-clock ticks. */
    private static final Map<UUID, Long> SOVEREIGN = new HashMap<>();

    public static int beats(Player player) {
        // A sovereign window reports a full line without touching the stored beats, which come
        // back when it ends.
        if (sovereign(player)) {
            return MAX_BEATS;
        }
        Drums d = DRUMS.get(player.getUUID());
        return d == null ? 0 : d.beats;
    }

    public static int drums(Player player) {
        // Integer division, so loose beats are not a drum: 7 beats give 2 drums.
        return beats(player) / BEATS_PER_DRUM;
    }

    /** Out under an open sky during a thunderstorm. */
    public static boolean underStorm(Player player) {
        // The sky check starts one block above the feet, so a player standing under a roof does
        // not count.
        return player.level().isThundering()
                && player.level().canSeeSky(player.blockPosition().above());
    }

    /**
     * Land beats. Under a thunderstorm they land twice over. Completing a drum sounds the
     * deep drum; filling all three adds thunder.
     */
    public static void beat(ServerPlayer player, int n) {
        // Zero or negative counts change nothing, not even the fade timers.
        if (n <= 0) {
            return;
        }
        if (underStorm(player)) {
            // Doubling comes before the clamp: a perfect parry's 2 beats become 4 under a storm.
            n *= 2;
        }
        long now = player.level().getGameTime();
        Drums d = DRUMS.computeIfAbsent(player.getUUID(), k -> new Drums());
        int before = d.beats;
        d.beats = Math.min(MAX_BEATS, d.beats + n);
        // Both timers are refreshed even when the line is already full, so a beat at full still
        // holds off fading.
        d.last = now;
        d.faded = now;
        // When nothing changed, there is no sound and no sync.
        if (d.beats == before) {
            return; // already full
        }
        // Drums completed by this landing. For example, going from 2 to 7 beats completes 2 − 0 =
        // 2 drums, yet the drum sounds only once.
        int full = (d.beats / BEATS_PER_DRUM) - (before / BEATS_PER_DRUM);
        ServerLevel level = player.serverLevel();
        if (full > 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                    SoundSource.PLAYERS, 1.2F, 0.6F);
            // This fires each time the line reaches MAX_BEATS from below, so the progress counter
            // can grow more than once.
            if (d.beats == MAX_BEATS) {
                level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                        SoundSource.PLAYERS, 0.25F, 1.8F);
                MartialProgress.count(player, "first_drum.full", 1);
            }
        }
        sync(player);
    }

    /** Set the beats outright, clamped to 0..MAX_BEATS. */
    public static void setBeats(ServerPlayer player, int beats) {
        // Clamp example: −5 gives 0 and 20 gives 9. The fade timers restart as though a beat had
        // landed.
        Drums d = DRUMS.computeIfAbsent(player.getUUID(), k -> new Drums());
        d.beats = Math.max(0, Math.min(MAX_BEATS, beats));
        d.last = d.faded = player.level().getGameTime();
        sync(player);
    }

    /** Spend one full drum, if one stands. */
    static boolean spendDrum(ServerPlayer player) {
        // Under sovereign nothing is taken from the stored beats.
        if (sovereign(player)) {
            return true; // sovereign beats are endless beats
        }
        Drums d = DRUMS.get(player.getUUID());
        if (d == null || d.beats < BEATS_PER_DRUM) {
            return false;
        }
        // Only one drum's worth is removed, and loose beats stay: 7 becomes 4. The fade timers are
        // left as they are.
        d.beats -= BEATS_PER_DRUM;
        sync(player);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                SoundSource.PLAYERS, 1.6F, 0.5F);
        return true;
    }

    /** Spend every full drum at once; returns how many were spent. */
    static int spendAllDrums(ServerPlayer player) {
        // Sovereign reports all three drums spent without touching the store.
        if (sovereign(player)) {
            return MAX_DRUMS;
        }
        Drums d = DRUMS.get(player.getUUID());
        if (d == null) {
            return 0;
        }
        // 8 beats give n = 2 and leave 2 loose beats. Unlike spendDrum, no sound is played here.
        int n = d.beats / BEATS_PER_DRUM;
        d.beats -= n * BEATS_PER_DRUM;
        if (n > 0) {
            sync(player);
        }
        return n;
    }

    static void sync(ServerPlayer player) {
        // Players without a network connection are skipped.
        if (player.connection == null) {
            return;
        }
        // The sent value goes through beats(), so a sovereign window shows as full.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ThunderSaberPayloads.Drums(player.getId(), beats(player)));
    }

    // ---- 不撼 · Unshaken -----------------------------------------------------

    /** Stance-armed unshaken windows by player, as game-clock ticks. */
    private static final Map<UUID, Long> UNSHAKEN = new HashMap<>();

    /** Grant an unshaken window, extended if it already stands. */
    static void unshakenFor(ServerPlayer player, int ticks) {
        // The merge keeps the later end, so a shorter grant never cuts a standing window. With an
        // end at 120, a grant at tick 100 for 16 ticks keeps 120.
        long until = player.level().getGameTime() + ticks;
        UNSHAKEN.merge(player.getUUID(), until, Math::max);
    }

    /** Whether an unshaken window still holds and the art is active. */
    public static boolean unshaken(Player player) {
        Long until = UNSHAKEN.get(player.getUUID());
        // The end tick is inclusive. Leaving the stance or the greatsword ends the effect at once,
        // even while the window stands.
        return until != null && player.level().getGameTime() <= until && active(player);
    }

    /** Counts each damaging hit from an enemy taken while unshaken. */
    public static void onDamage(LivingDamageEvent.Post event) {
        // Only positive damage from a living enemy counts while unshaken. Sourceless damage, such
        // as falls, is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getNewDamage() > 0.0F && unshaken(player))
                || !(event.getSource().getEntity() instanceof LivingEntity author)
                || !MartialCombat.isEnemy(author, player)) {
            return;
        }
        MartialProgress.count(player, "unmoved.hits", 1);
    }

    /** 不撼's other half: knockback is cancelled for the whole window. */
    public static void onKnockBack(LivingKnockBackEvent event) {
        // Every knockback is cancelled while unshaken, whatever its source.
        if (event.getEntity() instanceof ServerPlayer player && unshaken(player)) {
            event.setCanceled(true);
        }
    }

    // ---- electrified enemies -------------------------------------------------

    /** An electrified target, the player who shocked it, and when the shock ends. */
    private record Shock(LivingEntity target, UUID owner, long until) {}

    /**
     * Keyed by target UUID, so a new shock replaces the owner and restarts the timer.
     */
    private static final Map<UUID, Shock> SHOCKS = new HashMap<>();

    static void electrify(ServerPlayer player, LivingEntity target) {
        if (!target.isAlive() || target == player) {
            return;
        }
        long until = player.level().getGameTime() + ELECTRIFIED_TICKS;
        // Overwrites any standing shock, giving a full ELECTRIFIED_TICKS again.
        SHOCKS.put(target.getUUID(), new Shock(target, player.getUUID(), until));
        // Electrified targets are slowed.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ELECTRIFIED_TICKS, 0, false, false));
        // Sent to everyone tracking the target, and to the target itself when it is a player.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new ThunderSaberPayloads.Electrified(target.getId(), ELECTRIFIED_TICKS));
    }

    /** Whether the thunder is still on them. */
    public static boolean electrified(LivingEntity target) {
        Shock s = SHOCKS.get(target.getUUID());
        // The end tick is inclusive. A lapsed entry may linger until serverTick, but it no longer
        // counts here.
        return s != null && target.level().getGameTime() <= s.until;
    }

    /** Electrified enemies within reach of a point, nearest first. */
    static List<LivingEntity> electrifiedNear(ServerPlayer player, Vec3 at, double reach) {
        List<LivingEntity> out = new ArrayList<>();
        // The box is a cube; the distance test in the filter trims it to a sphere.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(reach),
                e -> MartialCombat.isEnemy(e, player) && electrified(e) && e.position().distanceTo(at) <= reach)) {
            out.add(e);
        }
        // Comparing squared distances gives the same order as real distances.
        out.sort((a, b) -> Double.compare(a.position().distanceToSqr(at), b.position().distanceToSqr(at)));
        return out;
    }

    // ---- the blow -------------------------------------------------------------

    /**
     * A blow of this art against an enemy that has not just parried: a share of the art's
     * damage, more against an electrified target.
     */
    static boolean blow(ServerPlayer player, LivingEntity e, float share) {
        if (!MartialCombat.isEnemy(e, player) || MurimGuardSkill.parriedWithin(e, 6)) {
            return false;
        }
        // 1.3× against electrified targets: a base of 10 becomes 13.
        float damage = TechniquePower.damage(player, MartialArts.THUNDER_SABER, share) * (electrified(e) ? ELECTRIFIED_FACTOR : 1.0F);
        e.invulnerableTime = 0; // may land during the iframes of the last hit
        // If the hurt is refused, this is no hit, and thunderBlow does not electrify.
        if (!e.hurt(player.damageSources().playerAttack(player), damage)) {
            return false;
        }
        // Flags the entity so its new motion is sent to clients.
        e.hurtMarked = true;
        return true;
    }

    /** A blow that electrifies what it hits. */
    static boolean thunderBlow(ServerPlayer player, LivingEntity e, float share) {
        boolean hit = blow(player, e, share);
        if (hit) {
            electrify(player, e);
        }
        return hit;
    }

    /** Push a target horizontally away from {@code from}, with some lift. */
    static void push(LivingEntity e, Vec3 from, double strength, double up) {
        // Horizontal only; the height difference is dropped.
        Vec3 d = e.position().subtract(from).multiply(1, 0, 1);
        // A target standing on the origin point gets +Z instead, which avoids normalizing a zero
        // vector.
        if (d.lengthSqr() < 1.0E-4) {
            d = new Vec3(0, 0, 1);
        }
        d = d.normalize().scale(strength);
        // Added to the current velocity, not replacing it.
        e.setDeltaMovement(e.getDeltaMovement().add(d.x, up, d.z));
        e.hurtMarked = true;
    }

    static float factorBefore(ServerPlayer player, LivingEntity target) {
        // The two factors multiply: an electrified target hit by a riposte takes 1.3 × 1.3 = 1.69.
        float factor = electrified(target) ? ELECTRIFIED_FACTOR : 1.0F;
        if (ThunderSaberMoves.riposte(player, target)) {
            factor *= ELECTRIFIED_FACTOR; // a riposte bites harder too
        }
        return factor;
    }

    static void onHit(ServerPlayer player, LivingEntity target) {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> last = LAST_STRIKE.get(player.getUUID());
        // Checked before this hit's own beat, so the beat that completes a drum cannot discharge
        // on the same hit. The discharge spends no drum. LAST_STRIKE is not cleared, so every hit
        // under the same recorded swing checks again.
        if (last == Animations.GREATSWORD_AUTO2 && drums(player) > 0) {
            // The second auto swing discharges while a full drum stands.
            discharge(player, target);
        }
        // Counts as two beats under a storm.
        beat(player, 1);

        // The riposte answer runs before struck.
        if (ThunderSaberMoves.riposte(player, target)) {
            ThunderSaberMoves.answered(player, target);
        }
        ThunderSaberMoves.struck(player, target);
    }

    /** Thunder around the struck target: blows and shocks for nearby enemies, a shock for the target. */
    private static void discharge(ServerPlayer player, LivingEntity target) {
        Vec3 c = target.position();
        // The struck target is excluded from the blows. It only receives the shock below.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(DISCHARGE_REACH),
                e -> e != target && MartialCombat.isEnemy(e, player) && e.distanceTo(target) <= DISCHARGE_REACH)) {
            // Only enemies actually damaged are electrified.
            if (blow(player, e, DISCHARGE_SHARE)) {
                electrify(player, e);
            }
        }
        // The target is shocked whether or not any neighbour was hit.
        electrify(player, target);
        // A bolt from above down onto the target, then a burst at its feet.
        Vec3 top = c.add(0, target.getBbHeight() + 2.5, 0);
        ThunderSaberMoves.fx(player, 0, target.getId(),
                java.util.List.of(top, c), java.util.List.of(), 6);
        ThunderSaberMoves.fx(player, 1, -1,
                java.util.List.of(c), java.util.List.of(1), 20);
        player.serverLevel().playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 0.5F, 1.8F);
    }

    /** A perfect parry strikes the drums too (two beats). */
    static void onPerfectParry(ServerPlayer player, Entity attacker) {
        if (!active(player)) {
            return;
        }
        beat(player, PARRY_BEATS);
        ThunderSaberMoves.parried(player, attacker);
    }

    // ---- 纯天塔 · Pure Heaven Tower --------------------------------------------

    /** Grant a sovereign window: full drums for the given ticks. */
    static void sovereignFor(ServerPlayer player, int ticks) {
        // Unlike unshakenFor, put replaces the end, so a shorter grant can cut a standing window.
        SOVEREIGN.put(player.getUUID(), player.level().getGameTime() + ticks);
        sync(player); // the drums fill at once on the client
    }

    /** Whether a sovereign window still holds. */
    public static boolean sovereign(Player player) {
        Long until = SOVEREIGN.get(player.getUUID());
        // The end tick is inclusive.
        return until != null && player.level().getGameTime() <= until;
    }

    // ---- lifecycle ----------------------------------------------------------

    static void tick(ServerPlayer player) {
        // Moves and calling tick first, while a just-lapsed sovereign entry is still stored.
        ThunderSaberMoves.tick(player);
        ThunderCalling.tick(player);
        long now = player.level().getGameTime();
        Long sov = SOVEREIGN.get(player.getUUID());
        // Expiry is handled here alone, so sovereignEnds runs once per window. The sync then sends
        // the stored beats.
        if (sov != null && now > sov) {
            SOVEREIGN.remove(player.getUUID());
            ThunderSaberMoves.sovereignEnds(player);
            sync(player); // the drums empty the moment the window ends
        }
        Drums d = DRUMS.get(player.getUUID());
        // Absent or empty lines have nothing to fade.
        if (d == null || d.beats <= 0) {
            return;
        }
        // The first fade comes 160 ticks after the last beat, then one beat every 40 ticks. A full
        // line of 9 is empty 480 ticks after its last beat. Spending drums does not move the
        // last-beat tick.
        if (now - d.last >= FADE_AFTER && now - d.faded >= FADE_EVERY) {
            d.faded = now;
            d.beats--;
            sync(player);
        }
    }

    /** Drops shocks whose target died, was removed, or whose time ran out. */
    public static void serverTick(MinecraftServer server) {
        // The iterator is removed from directly, so the map is not changed under the loop.
        Iterator<Shock> it = SHOCKS.values().iterator();
        while (it.hasNext()) {
            Shock s = it.next();
            // Any one of the three conditions drops the shock.
            if (!s.target.isAlive() || s.target.isRemoved() || s.target.level().getGameTime() > s.until) {
                it.remove();
            }
        }
    }

    /** Drop a player's drums, windows and shocks — {@code null} drops every player's. */
    static void forget(@Nullable UUID player) {
        // Forwarded even for null, so both helpers must accept null as "everyone".
        ThunderSaberMoves.forget(player);
        ThunderCalling.forget(player);
        if (player == null) {
            DRUMS.clear();
            UNSHAKEN.clear();
            SHOCKS.clear();
            SOVEREIGN.clear();
            LAST_STRIKE.clear();
            return;
        }
        DRUMS.remove(player);
        UNSHAKEN.remove(player);
        SOVEREIGN.remove(player);
        LAST_STRIKE.remove(player);
        // Drops the shocks this player owns, not a shock on the player as target.
        SHOCKS.values().removeIf(s -> s.owner.equals(player));
    }

    // ---- network handshake --------------------------------------------------

    /** A player came into someone's view — that client must learn the player's beats. */
    public static void startTracking(Entity target, ServerPlayer watcher) {
        // Watchers learn only non-zero lines, and sovereign counts as full.
        if (target instanceof Player p && beats(p) > 0) {
            PacketDistributor.sendToPlayer(watcher, new ThunderSaberPayloads.Drums(p.getId(), beats(p)));
        }
    }

    /**
     * Test back door: drive one counted strike directly. Deliberately bypasses
     * {@link #isStrike} and {@link #active}.
     */
    public static void strikeForTests(ServerPlayer player, LivingEntity target, boolean last) {
        // This also skips creditOf, so no unshaken window is armed.
        LAST_STRIKE.put(player.getUUID(), last ? Animations.GREATSWORD_AUTO2 : Animations.GREATSWORD_AUTO1);
        onHit(player, target);
    }

    // ---- engine seams (thin forwards; see EpicFightBridge) ---------------------

    static boolean busy(ServerPlayer player) { return EpicFightBridge.isBusy(player); }

    // ---- shared helpers -------------------------------------------------------

    static Vector3f vec(Vec3 v) { return new Vector3f((float) v.x, (float) v.y, (float) v.z); }
    @Nullable static PlayerPatch<?> patch(ServerPlayer player) { return EpicFightBridge.patch(player); }
}
