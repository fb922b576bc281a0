/*
 * Runs a bare-handed combat stance on the server. Each player has a fury meter and a form, both
 * held in KaguneState. The post-tick handler moves players through NONE, HUNGER or CENTIPEDE,
 * TRANSFORM and DEMON, and it decays or drains fury. It then advances grab holds and fires queued
 * strikes whose hit tick has come. perform starts a technique by queuing a Pending strike or a
 * Hold and telling clients. The damage handlers scale damage in beast form and feed fury.
 * Per-player state lives in four static UUID-keyed maps that forget clears.
 */
package com.peldevex.martial;

import com.peldevex.combat.CombatService;
import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.DemonArtAnimations;
import com.peldevex.network.KaguneEruptPayload;
import com.peldevex.network.KaguneGrabPayload;
import com.peldevex.network.KaguneImpactPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@EventBusSubscriber(modid = "peldevex")
public final class DevouringDemon {

	/**
	 * A strike waiting to resolve at game tick at. points holds the eruption spots fixed when
	 * thorns or burrow is cast; lash and bite leave it empty and find their target only when they
	 * land.
	 */
	private record Pending(MartialArts.Technique technique, long at, List<Vec3> points) {
		/**
		 * Used for lash and bite, which need no eruption points.
		 */
		Pending(MartialArts.Technique technique, long at) {
			this(technique, at, List.of());
		}
	}

	/**
	 * Queued strikes per player. The list is dropped once tick empties it. transform, spent, shift
	 * and forget also drop it, so a strike queued in one form never lands in the next.
	 */
	private static final Map<UUID, List<Pending>> PENDING = new HashMap<>();
	/**
	 * Game tick of the last fury gain or reset. gain uses it to allow one gain per tick. tick uses
	 * it to measure how long the player has been calm.
	 */
	private static final Map<UUID, Long> LAST_GAIN = new HashMap<>();
	/**
	 * Players whose form has come out. gain ignores anyone not listed here. tick adds the player
	 * each tick, and the entry is removed by forget and by spent when the form falls back to NONE.
	 */
	private static final Map<UUID, ServerPlayer> USERS = new HashMap<>();

	private DevouringDemon() {
	}

	/**
	 * Fury added per damaging hit on an enemy, per hit taken, and per hit while in demon form.
	 * Reaching 100 fury triggers transform.
	 */
	public static final int HIT_FURY = 4;
	public static final int HURT_FURY = 3;
	public static final int DEMON_HIT_FURY = 2;
	/**
	 * At 20 ticks a second, fury starts to decay after 120 ticks with no gain, losing
	 * CALM_PER_SECOND every 20 ticks after that.
	 */
	public static final int CALM_TICKS = 20 * 6;
	public static final int CALM_PER_SECOND = 2;
	/**
	 * Demon form loses this much fury each second. SPENT_TICKS is how long slowness and weakness
	 * last after the fury runs dry.
	 */
	public static final int DEMON_DRAIN_PER_SECOND = 3;
	public static final int SPENT_TICKS = 20 * 4;

	/**
	 * Multipliers that incoming applies: outgoing damage from a beast attacker, and incoming
	 * damage to a beast victim.
	 */
	public static final float DEMON_DAMAGE = 1.25F;
	public static final float DEMON_GUARD = 0.75F;

	static MartialArts.Art art() {
		return MartialArts.art(MartialArts.DEVOURING_DEMON);
	}

	/**
	 * On the client the main art is read from the meditation aura; on the server it comes from the
	 * martial data. Both sides compare it with the same art.
	 */
	public static boolean stanceActive(Player player) {
		if (player.level().isClientSide) {
			return MeditationService.aura(player).mainArt()
					.filter(MartialArts.DEVOURING_DEMON::equals).isPresent();
		}
		return MartialService.data(player).mainArt()
					.filter(MartialArts.DEVOURING_DEMON::equals).isPresent();
	}

	public static boolean bareHanded(Player player) {
		return player.getMainHandItem().isEmpty();
	}

	/**
	 * Every condition for the tentacle or centipede form to stay out. A demon form ignores this
	 * check in perform and in tick, apart from its own tests.
	 */
	private static boolean out(ServerPlayer player) {
		return player.isAlive() && !player.isSpectator() && stanceActive(player) && bareHanded(player)
				&& CombatService.isInCombatMode(player) && !KnockdownService.isHindered(player)
				&& !KnockdownService.isCarried(player) && !MeditationService.isMeditating(player);
	}

	public static int fury(Player player) {
		return KaguneState.of(player).fury();
	}

	/**
	 * Also stamps LAST_GAIN, so calm decay starts counting again from this tick, and a gain later
	 * in the same tick is ignored.
	 */
	public static void setFury(ServerPlayer player, int value) {
		KaguneState.put(player, KaguneState.of(player).withFury(value));
		LAST_GAIN.put(player.getUUID(), player.level().getGameTime());
	}

	/**
	 * Does nothing while the form is NONE or the player is missing from USERS. It allows at most
	 * one gain per game tick: with a hit and a wound both on tick 500, only the first call adds
	 * fury.
	 */
	static void gain(ServerPlayer player, int amount) {
		KaguneState state = KaguneState.of(player);
		if (state.form() == KaguneState.Form.NONE || !USERS.containsKey(player.getUUID())) {
			return;
		}
		long now = player.level().getGameTime();
		Long last = LAST_GAIN.get(player.getUUID());
		if (last != null && last == now) {
			return;
		}
		LAST_GAIN.put(player.getUUID(), now);
		KaguneState.put(player, state.withFury(state.fury() + amount));
	}

	@SubscribeEvent
	static void tick(PlayerTickEvent.Post event) {
		// Only the server player's state is driven here.
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		UUID id = player.getUUID();
		// Leaving the stance clears all state, but only once, while the player is still in USERS.
		if (!stanceActive(player)) {
			if (USERS.containsKey(id)) {
				forget(player);
			}
			return;
		}
		KaguneState state = KaguneState.of(player);
		long now = player.level().getGameTime();
		boolean out = out(player);

		// With no form out, the tentacles appear only when out() holds. LAST_GAIN is stamped so
		// the calm timer starts from the moment they appear.
		if (state.form() == KaguneState.Form.NONE) {
			if (!out) {
				return;
			}
			USERS.put(id, player);
			KaguneState.set(player, KaguneState.Form.HUNGER);
			LAST_GAIN.put(id, now);
			return;
		}
		USERS.put(id, player);

		switch (state.form()) {
			// Tentacle and centipede forms fold away as soon as out() fails. Calm decay is timed
			// from the last gain. With a last gain at tick 1000, fury drops by 2 at ticks 1120,
			// 1140, 1160 and so on, until a new gain restarts the count.
			case HUNGER, CENTIPEDE -> {
				if (!out) {
					forget(player);
					return;
				}
				if (state.fury() >= 100) {
					transform(player);
					return;
				}
				long calm = now - LAST_GAIN.getOrDefault(id, now);
				if (calm >= CALM_TICKS && calm % 20 == 0 && state.fury() > 0) {
					KaguneState.put(player, state.withFury(state.fury() - CALM_PER_SECOND));
				}
			}
			// Waits until KaguneState.beast reports true, then enters DEMON with since set to now.
			// Fury, strike and the previous form carry over.
			case TRANSFORM -> {
				if (KaguneState.beast(player)) {
					KaguneState.put(player, new KaguneState(KaguneState.Form.DEMON, now,
							state.fury(), state.strike(), state.strikeSince(), state.from()));
				}
			}
			// Death, being hindered or picking up an item ends the demon at once without the tired
			// penalty.
			case DEMON -> {
				if (!player.isAlive() || KnockdownService.isHindered(player) || !bareHanded(player)) {
					spent(player, false);
					return;
				}
				// The drain falls on ticks since+19, since+39 and so on. From 100 fury with no
				// hits, the 34th drain reaches -2, so the form ends tired after 679 ticks.
				if ((now - state.since()) % 20 == 19) {
					int fury = state.fury() - DEMON_DRAIN_PER_SECOND;
					if (fury <= 0) {
						spent(player, true);
						return;
					}
					KaguneState.put(player, state.withFury(fury));
				}
			}
			default -> {
			}
		}

		// Holds and queued strikes advance only after the form logic. The early returns above, for
		// stance loss, folding away, transforming or being spent, skip them for that tick.
		holdTick(player, now);

		List<Pending> pending = PENDING.get(id);
		if (pending != null) {
			// Walks over a copy because due entries are removed from the live list. Lash and bite
			// aim when they land; the other queued kinds hit the points recorded at cast.
			for (Pending p : List.copyOf(pending)) {
				if (now < p.at()) {
					continue;
				}
				pending.remove(p);
				if (p.technique() == MartialArts.LASH) {
					lashHits(player);
				} else if (p.technique() == MartialArts.CENTIPEDE_BITE) {
					biteHits(player);
				} else {
					eruptionHits(player, p.technique(), p.points());
				}
			}
			if (pending.isEmpty()) {
				PENDING.remove(id);
			}
		}
	}

	/**
	 * Fury is pinned at 100 and the strike cleared. The current form is stored as from, so spent
	 * can return to it later. Strikes still queued from the old form are dropped.
	 */
	static void transform(ServerPlayer player) {
		KaguneState state = KaguneState.of(player);
		long now = player.level().getGameTime();
		KaguneState.put(player, new KaguneState(KaguneState.Form.TRANSFORM, now,
				100, 0, now, state.form()));
		PENDING.remove(player.getUUID());
		ServerLevel level = player.serverLevel();
		level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.6F, 0.7F);
		level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.3F, 0.55F);
	}

	/**
	 * The form is traced back through from: HUNGER goes to TRANSFORM with from=HUNGER, DEMON keeps
	 * that value, and here the player returns to HUNGER. If out() fails the player returns to NONE
	 * instead and leaves USERS. Fury resets to 0.
	 */
	static void spent(ServerPlayer player, boolean tired) {
		long now = player.level().getGameTime();
		KaguneState.Form before = KaguneState.of(player).from();
		KaguneState.Form back = !out(player) ? KaguneState.Form.NONE
				: before == KaguneState.Form.CENTIPEDE ? KaguneState.Form.CENTIPEDE
						: KaguneState.Form.HUNGER;
		KaguneState.put(player, new KaguneState(back, now, 0, 0, now, KaguneState.Form.DEMON));
		LAST_GAIN.put(player.getUUID(), now);
		PENDING.remove(player.getUUID());
		if (back == KaguneState.Form.NONE) {
			USERS.remove(player.getUUID());
		}
		if (tired && player.isAlive()) {
			player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SPENT_TICKS, 1, false, false, true));
			player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, SPENT_TICKS, 0, false, false, true));
			player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_BREATH,
					SoundSource.PLAYERS, 1.0F, 0.7F);
		}
	}

	/**
	 * Routes a Devouring Demon technique into the current form. Tentacle forms
	 * start the technique itself, centipede forms its demon version, and the body
	 * plays the matching animation. Returns whether a strike started.
	 */
	static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
		KaguneState state = KaguneState.of(player);
		// A demon may still strike when out() fails, for example outside combat mode; the other
		// forms may not.
		if (state.form() == KaguneState.Form.NONE
				|| (!out(player) && state.form() != KaguneState.Form.DEMON)) {
			return false;
		}
		// No technique can be used while the transformation plays.
		if (state.form() == KaguneState.Form.TRANSFORM) {
			return false;
		}
		long now = player.level().getGameTime();
		if (technique == MartialArts.KAGUNE_SHIFT) {
			return shift(player, state, now);
		}
		// A technique with no demon version starts nothing on the centipede side.
		MartialArts.Technique demon = MartialArts.DEMON_VERSIONS.get(technique);
		boolean beast = state.form() == KaguneState.Form.DEMON;
		// A form may count as both tentacles and centipedes and start both versions. Each start
		// returns 0 when it finds no target, and the whole cast fails only if both return 0.
		int tentacles = KaguneState.tentacles(state.form()) ? start(player, technique, now) : 0;
		int centipedes = KaguneState.centipedes(state.form()) && demon != null ? start(player, demon, now) : 0;
		if (tentacles == 0 && centipedes == 0) {
			return false;
		}
		// The centipede body animation wins whenever a demon version started.
		patch.playAnimationSynchronized(centipedes != 0 ? body(demon, beast) : body(technique, false), 0.0F);
		KaguneState.put(player, KaguneState.of(player).withStrike(
				KaguneState.strikes(tentacles, centipedes), now));
		return true;
	}

	/** The body animation for a technique; beast picks the demon form's move. */
	private static AnimationManager.AnimationAccessor<? extends StaticAnimation>
			body(MartialArts.Technique t, boolean beast) {
		if (t == MartialArts.CENTIPEDE_BITE) {
			return beast ? DemonArtAnimations.BITE : DemonArtAnimations.LASH;
		}
		if (t == MartialArts.BURROW) {
			return beast ? DemonArtAnimations.BURROW : DemonArtAnimations.THORNS;
		}
		if (t == MartialArts.CONSTRICT) {
			return beast ? DemonArtAnimations.CONSTRICT : DemonArtAnimations.GRAPPLE;
		}
		if (t == MartialArts.IMPALING_THORNS) {
			return DemonArtAnimations.THORNS;
		}
		if (t == MartialArts.GRAPPLE) {
			return DemonArtAnimations.GRAPPLE;
		}
		return DemonArtAnimations.LASH;
	}

	/**
	 * Shifts between the tentacles and the centipede body; other forms cannot shift.
	 */
	private static boolean shift(ServerPlayer player, KaguneState state, long now) {
		KaguneState.Form next = state.form() == KaguneState.Form.HUNGER ? KaguneState.Form.CENTIPEDE
				: state.form() == KaguneState.Form.CENTIPEDE ? KaguneState.Form.HUNGER : null;
		if (next == null) {
			return false;
		}
		// The strike is cleared and queued strikes and holds are dropped, so nothing cast in the
		// old body plays out in the new one.
		KaguneState.put(player, state.into(next, now).withStrike(0, now));
		PENDING.remove(player.getUUID());
		HOLDS.remove(player.getUUID());
		player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.SLIME_SQUISH,
				SoundSource.PLAYERS, 1.4F, 0.5F);
		player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(),
				SoundSource.PLAYERS, 1.0F, 0.6F);
		return true;
	}

	/** Queues a strike to land on a later tick. */
	private static void pending(ServerPlayer player, Pending p) {
		// A list is created on the first queued strike and removed by tick once it empties.
		PENDING.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).add(p);
	}

	/**
	 * Holds per player, in the same way as pending. holdTick drops the list once it is empty.
	 */
	private static void hold(ServerPlayer player, Hold h) {
		HOLDS.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).add(h);
	}

	/**
	 * Starts one technique. Returns the strike id sent to clients, or 0 when
	 * nothing was started.
	 */
	private static int start(ServerPlayer player, MartialArts.Technique cast, long now) {
		ServerLevel level = player.serverLevel();
		if (cast == MartialArts.LASH) {
			// Lash and bite only queue a strike. They choose targets LASH_HIT_TICK or
			// BITE_HIT_TICK ticks later, so enemies can step out of range in between.
			pending(player, new Pending(cast, now + LASH_HIT_TICK));
			level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
					1.2F, 0.55F);
			return KaguneState.STRIKE_LASH;
		}
		if (cast == MartialArts.CENTIPEDE_BITE) {
			pending(player, new Pending(cast, now + BITE_HIT_TICK));
			level.playSound(null, player.blockPosition(), SoundEvents.SILVERFISH_AMBIENT, SoundSource.PLAYERS,
					1.4F, 0.5F);
			return KaguneState.STRIKE_BITE;
		}
		if (cast == MartialArts.GRAPPLE) {
			// An enemy in the cone takes priority. Otherwise a block within reach becomes an
			// anchor the caster is pulled toward. With neither, the cast fails and returns 0.
			LivingEntity target = lookedAt(player, GRAPPLE_REACH, GRAPPLE_CONE);
			Vec3 anchor = null;
			if (target == null) {
				HitResult hit = player.pick(GRAPPLE_REACH, 1.0F, false);
				if (hit.getType() != HitResult.Type.BLOCK) {
					return 0;
				}
				anchor = hit.getLocation();
			}
			hold(player, new Hold(cast, target, anchor, now + GRAPPLE_HIT_TICK,
					now + GRAPPLE_HIT_TICK + GRAPPLE_PULL_TICKS));
			grab(player, KaguneState.STRIKE_GRAPPLE, target,
					anchor != null ? anchor : target.position());
			level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS,
					1.4F, 0.5F);
			return KaguneState.STRIKE_GRAPPLE;
		}
		if (cast == MartialArts.CONSTRICT) {
			LivingEntity target = lookedAt(player, CONSTRICT_REACH, CONSTRICT_CONE);
			if (target == null) {
				return 0;
			}
			// Constrict needs a living target. The hold lasts from its hit tick through
			// CONSTRICT_HOLD_TICKS more ticks.
			hold(player, new Hold(cast, target, null, now + CONSTRICT_HIT_TICK,
					now + CONSTRICT_HIT_TICK + CONSTRICT_HOLD_TICKS));
			grab(player, KaguneState.STRIKE_CONSTRICT, target, target.position());
			level.playSound(null, player.blockPosition(), SoundEvents.SILVERFISH_AMBIENT, SoundSource.PLAYERS,
					1.4F, 0.4F);
			return KaguneState.STRIKE_CONSTRICT;
		}
		if (cast == MartialArts.IMPALING_THORNS) {
			LivingEntity target = thornsTarget(player);
			if (target == null) {
				return 0;
			}
			// The spike point is the target's position at cast time. A target that moves away
			// during the next 10 ticks escapes.
			List<Vec3> at = List.of(target.position());
			pending(player, new Pending(cast, now + THORNS_HIT_TICK, at));
			erupt(player, KaguneState.STRIKE_THORNS, at);
			level.playSound(null, player.blockPosition(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS,
					1.4F, 0.6F);
			return KaguneState.STRIKE_THORNS;
		}
		if (cast == MartialArts.BURROW) {
			// The positions of up to BURROW_TARGETS nearest foes in the arc are taken now; the hit
			// comes BURROW_HIT_TICK ticks later.
			List<Vec3> at = burrowTargets(player).stream().map(Entity::position).toList();
			if (at.isEmpty()) {
				return 0;
			}
			pending(player, new Pending(cast, now + BURROW_HIT_TICK, at));
			erupt(player, KaguneState.STRIKE_BURROW, at);
			level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS,
					1.4F, 0.6F);
			return KaguneState.STRIKE_BURROW;
		}
		return 0;
	}

	/** Tells the caster and tracking players where the spikes break out. */
	private static void erupt(ServerPlayer player, int strike, List<Vec3> at) {
		// A player without a connection has no client to send to.
		if (player.connection == null) {
			return;
		}
		// Points are flattened into x, y, z triples, so two points become six doubles in order.
		List<Double> xyz = new ArrayList<>();
		for (Vec3 v : at) {
			xyz.add(v.x);
			xyz.add(v.y);
			xyz.add(v.z);
		}
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(
				player, new KaguneEruptPayload(player.getId(), strike, xyz));
	}

	/**
	 * REACH is in blocks. ARC and CONE are in degrees, and an ARC is the total width, split in
	 * half to each side. SHARE is passed to TechniquePower.damage. HIT_TICK is the delay from cast
	 * to effect. HOLD and SLOW ticks set effect lengths.
	 */
	public static final double LASH_REACH = 4.5;
	public static final double LASH_ARC = 150.0;
	public static final double LASH_SHARE = 1.3;
	public static final double LASH_PUSH = 0.7;
	public static final int LASH_HIT_TICK = 6;

	public static final double BITE_REACH = 7.0;
	public static final double BITE_CONE = 22.0;
	public static final double BITE_SHARE = 2.2;
	public static final double BITE_PULL = 0.7;
	public static final float BITE_DEVOUR = 0.20F;
	public static final int BITE_HIT_TICK = 8;
	public static final int BITE_SLOW_TICKS = 50;

	public static final double THORNS_REACH = 12.0;
	public static final double THORNS_CONE = 12.0;
	public static final double THORNS_SHARE = 1.6;
	public static final double THORNS_RADIUS = 1.3;
	public static final double THORNS_LIFT = 0.65;
	public static final int THORNS_HIT_TICK = 10;
	public static final int THORNS_HOLD_TICKS = 25;

	public static final double BURROW_REACH = 9.0;
	public static final double BURROW_ARC = 150.0;
	public static final double BURROW_SHARE = 2.0;
	public static final double BURROW_RADIUS = 1.5;
	public static final double BURROW_LIFT = 0.95;
	public static final int BURROW_HIT_TICK = 11;
	public static final int BURROW_HOLD_TICKS = 20;
	public static final int BURROW_TARGETS = 2;

	public static final double GRAPPLE_REACH = 14.0;
	public static final double GRAPPLE_CONE = 8.0;
	public static final double GRAPPLE_SHARE = 0.8;
	public static final double GRAPPLE_PULL_TO = 2.2;
	public static final double GRAPPLE_PULL_RATE = 0.4;
	public static final double GRAPPLE_SPEED = 1.6;
	public static final int GRAPPLE_HIT_TICK = 5;
	public static final int GRAPPLE_PULL_TICKS = 14;

	public static final double CONSTRICT_REACH = 8.0;
	public static final double CONSTRICT_CONE = 15.0;
	public static final double CONSTRICT_SHARE = 0.6;
	public static final double CONSTRICT_TOSS = 0.9;
	public static final int CONSTRICT_HIT_TICK = 6;
	public static final int CONSTRICT_HOLD_TICKS = 40;
	public static final int CONSTRICT_CRUSH_EVERY = 10;

	/**
	 * A timed grab, active from tick from through tick until. A grapple onto a block has a null
	 * target and an anchor; every other hold has a target and a null anchor.
	 */
	private record Hold(MartialArts.Technique technique, @Nullable LivingEntity target,
			@Nullable Vec3 anchor, long from, long until) {
	}

	private static final Map<UUID, List<Hold>> HOLDS = new HashMap<>();

	private static void grab(ServerPlayer player, int strike, @Nullable LivingEntity target, Vec3 at) {
		if (player.connection == null) {
			return;
		}
		// The target id is -1 when the tentacle latches onto a block.
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new KaguneGrabPayload(
				player.getId(), strike, target == null ? -1 : target.getId(), at.x, at.y, at.z));
	}

	/** The nearest enemy ahead inside a cone, or null. */
	@Nullable
	static LivingEntity lookedAt(ServerPlayer player, double reach, double cone) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		// The cone test is widened by the angle the target's width covers. A 0.6-wide enemy 6
		// blocks away adds about 5.7 degrees, so the 8-degree grapple cone accepts it up to about
		// 13.7 degrees off the look line. Among the enemies in view, the nearest wins.
		for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(reach), e -> MartialCombat.isEnemy(e, player))) {
			Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
			double d = to.length();
			// Entities almost at eye level are skipped, so a near-zero vector is never normalized.
			if (d > reach || d < 0.001) {
				continue;
			}
			if (Math.toDegrees(Math.acos(Math.clamp(to.normalize().dot(look), -1.0, 1.0)))
					> cone + Math.toDegrees(Math.atan2(e.getBbWidth(), d))) {
				continue;
			}
			if (!player.hasLineOfSight(e) || d >= bestDistance) {
				continue;
			}
			bestDistance = d;
			best = e;
		}
		return best;
	}

	/** Whether a target is caught in a constrict hold. */
	public static boolean constricted(LivingEntity e) {
		// Scans every player's holds and compares targets by identity. A target counts as held
		// from the moment of the cast, even before the hold's from tick.
		for (List<Hold> holds : HOLDS.values()) {
			for (Hold h : holds) {
				if (h.technique() == MartialArts.CONSTRICT && h.target() == e) {
					return true;
				}
			}
		}
		return false;
	}

	private static void holdTick(ServerPlayer player, long now) {
		List<Hold> holds = HOLDS.get(player.getUUID());
		if (holds == null) {
			return;
		}
		// Runs backward so removing by index does not skip the next hold.
		for (int i = holds.size() - 1; i >= 0; i--) {
			if (!holdStep(player, holds.get(i), now)) {
				holds.remove(i);
			}
		}
		if (holds.isEmpty()) {
			HOLDS.remove(player.getUUID());
		}
	}

	/**
	 * Returns false to drop the hold. Before from it only waits.
	 */
	private static boolean holdStep(ServerPlayer player, Hold h, long now) {
		if (now < h.from()) {
			return true;
		}
		LivingEntity target = h.target();
		boolean gone = target != null && (!target.isAlive() || target.level() != player.level());
		// A hold ends after until, or early when its target dies or leaves the caster's level. A
		// living constrict target is thrown 0.9 horizontally away from the caster with 0.45 lift.
		// If it stands right on the caster, it is thrown along the caster's facing.
		if (now > h.until() || gone) {
			if (h.technique() == MartialArts.CONSTRICT && target != null && target.isAlive()) {
				Vec3 away = target.position().subtract(player.position()).multiply(1, 0, 1);
				away = away.lengthSqr() < 1.0e-4
						? Vec3.directionFromRotation(0.0F, player.getYRot()) : away.normalize();
				target.setDeltaMovement(away.x * CONSTRICT_TOSS, 0.45, away.z * CONSTRICT_TOSS);
				target.hurtMarked = true;
			}
			return false;
		}
		long t = now - h.from();
		if (h.technique() == MartialArts.GRAPPLE) {
			if (target != null) {
				// On the first active tick the grapple deals its damage and adds slowness IV for
				// 24 ticks. invulnerableTime is cleared so the hit is not absorbed by an earlier
				// one.
				if (t == 0) {
					target.invulnerableTime = 0;
					target.hurt(player.damageSources().playerAttack(player),
							TechniquePower.damage(player, MartialArts.DEVOURING_DEMON, GRAPPLE_SHARE));
					target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
							GRAPPLE_PULL_TICKS + 10, 3, false, false));
					impact(player, target, KaguneState.STRIKE_GRAPPLE);
					MartialProgress.addMastery(player, art(), MartialArts.GRAPPLE.id(), 1);
				}
				// The target is pulled toward a spot 2.2 blocks in front of the caster at 0.4 of
				// the gap per tick. A 5-block gap gives a speed of 2.0. The hold ends early once
				// the target is within 0.6 blocks.
				Vec3 to = player.position()
						.add(Vec3.directionFromRotation(0.0F, player.getYRot()).scale(GRAPPLE_PULL_TO))
						.subtract(target.position());
				if (to.length() < 0.6) {
					return false;
				}
				target.setDeltaMovement(to.scale(GRAPPLE_PULL_RATE).add(0.0, 0.08, 0.0));
				// hurtMarked makes the server send the new velocity to clients.
				target.hurtMarked = true;
				return true;
			}
			if (h.anchor() != null) {
				// Distance is measured from 0.6 above the caster's feet. Speed is 0.35 of the
				// distance, capped at 1.6: 10 blocks out gives 1.6 and 3 blocks out gives 1.05.
				// The pull stops within 1.2 blocks of the anchor.
				Vec3 to = h.anchor().subtract(player.position().add(0.0, 0.6, 0.0));
				if (to.length() < 1.2) {
					// Fall distance is cleared while pulled and on arrival, so the swing does not
					// count as a fall.
					player.fallDistance = 0.0F;
					return false;
				}
				if (t == 0) {
					player.serverLevel().playSound(null, BlockPos.containing(h.anchor()),
							SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.2F, 0.6F);
				}
				player.setDeltaMovement(to.normalize().scale(Math.min(GRAPPLE_SPEED, to.length() * 0.35))
						.add(0.0, 0.06, 0.0));
				player.hurtMarked = true;
				player.fallDistance = 0.0F;
			}
			return true;
		}
		// Any other technique, or a constrict without a target, stays until it expires.
		if (h.technique() != MartialArts.CONSTRICT || target == null) {
			return true;
		}
		// Each tick the target's horizontal motion and any upward motion are cancelled, pinning it
		// in place.
		target.setDeltaMovement(0.0, Math.min(0.0, target.getDeltaMovement().y), 0.0);
		target.hurtMarked = true;
		if (t == 0) {
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CONSTRICT_HOLD_TICKS + 2, 6, false, false));
		}
		// Crushes land at t = 5, 15, 25 and 35. Since t runs 0 to 40, that makes four crushes per
		// hold.
		if (t % CONSTRICT_CRUSH_EVERY == CONSTRICT_CRUSH_EVERY / 2) {
			target.invulnerableTime = 0;
			if (target.hurt(player.damageSources().playerAttack(player),
					TechniquePower.damage(player, MartialArts.DEVOURING_DEMON, CONSTRICT_SHARE))) {
				impact(player, target, KaguneState.STRIKE_CONSTRICT);
			}
			player.serverLevel().playSound(null, target.blockPosition(), SoundEvents.TURTLE_EGG_CRACK,
					SoundSource.PLAYERS, 1.2F, 0.5F);
		}
		return true;
	}

	/** The nearest enemy inside the thorns' cone, or null. */
	@Nullable
	static LivingEntity thornsTarget(ServerPlayer player) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		// Behaves the same as lookedAt with THORNS_REACH and THORNS_CONE.
		for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(THORNS_REACH), e -> MartialCombat.isEnemy(e, player))) {
			Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
			double d = to.length();
			if (d > THORNS_REACH || d < 0.001) {
				continue;
			}
			if (Math.toDegrees(Math.acos(Math.clamp(to.normalize().dot(look), -1.0, 1.0)))
					> THORNS_CONE + Math.toDegrees(Math.atan2(e.getBbWidth(), d))) {
				continue;
			}
			if (!player.hasLineOfSight(e) || d >= bestDistance) {
				continue;
			}
			bestDistance = d;
			best = e;
		}
		return best;
	}

	/** The foes in the arc ahead of the caster, nearest first. */
	static List<LivingEntity> burrowTargets(ServerPlayer player) {
		// Only yaw counts, so looking up or down does not narrow the arc. The search box reaches 3
		// blocks vertically.
		Vec3 facing = Vec3.directionFromRotation(0.0F, player.getYRot());
		return player.serverLevel().getEntitiesOfClass(LivingEntity.class,
						player.getBoundingBox().inflate(BURROW_REACH, 3.0, BURROW_REACH),
						e -> MartialCombat.isEnemy(e, player)).stream()
				.filter(e -> {
					Vec3 flat = e.position().subtract(player.position()).multiply(1, 0, 1);
					// Foes within 0.5 blocks horizontally are excluded, as they have no usable
					// direction. The 150-degree arc allows 75 degrees to each side.
					return flat.length() <= BURROW_REACH && flat.length() > 0.5
							&& Math.toDegrees(Math.acos(Math.clamp(flat.normalize().dot(facing),
							-1.0, 1.0))) <= BURROW_ARC / 2.0;
				})
				.sorted(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
				.limit(BURROW_TARGETS)
				.toList();
	}

	/** Hurts and lifts the enemies standing over each eruption point. */
	static void eruptionHits(ServerPlayer player, MartialArts.Technique technique, List<Vec3> at) {
		ServerLevel level = player.serverLevel();
		boolean burrow = technique == MartialArts.BURROW;
		double radius = burrow ? BURROW_RADIUS : THORNS_RADIUS;
		boolean hit = false;
		// Each point is handled on its own with invulnerability cleared. An enemy within range of
		// both burrow points is hit at both.
		for (Vec3 p : at) {
			for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
					new net.minecraft.world.phys.AABB(p, p).inflate(radius, 2.5, radius),
					e -> MartialCombat.isEnemy(e, player))) {
				// An enemy is inside if its horizontal distance is at most radius plus half its
				// width, and its feet are no more than 1 block below the point.
				if (e.position().multiply(1, 0, 1).distanceTo(p.multiply(1, 0, 1))
						> radius + e.getBbWidth() / 2 || e.getY() < p.y - 1.0) {
					continue;
				}
				e.invulnerableTime = 0;
				if (!e.hurt(player.damageSources().playerAttack(player),
						TechniquePower.damage(player, MartialArts.DEVOURING_DEMON, burrow ? BURROW_SHARE : THORNS_SHARE))) {
					continue;
				}
				// Only enemies the hit actually hurt are lifted. Their horizontal speed keeps 20%,
				// and their vertical speed is replaced by the lift.
				e.setDeltaMovement(e.getDeltaMovement().multiply(0.2, 0.0, 0.2)
						.add(0.0, burrow ? BURROW_LIFT : THORNS_LIFT, 0.0));
				e.hurtMarked = true;
				e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, burrow ? BURROW_HOLD_TICKS : THORNS_HOLD_TICKS, 5, false, false));
				impact(player, e, burrow ? KaguneState.STRIKE_BURROW : KaguneState.STRIKE_THORNS);
				hit = true;
			}
			level.playSound(null, BlockPos.containing(p),
					burrow ? SoundEvents.RAVAGER_ROAR : SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS,
					burrow ? 0.9F : 1.3F, burrow ? 1.3F : 0.5F);
		}
		if (hit) {
			MartialProgress.addMastery(player, art(), MartialArts.IMPALING_THORNS.id(), 1);
		}
	}

	/** Strikes everything in a wide arc ahead, thrown back from the caster. */
	static void lashHits(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 facing = Vec3.directionFromRotation(0.0F, player.getYRot());
		boolean hit = false;
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(LASH_REACH, 2.5, LASH_REACH),
				e -> MartialCombat.isEnemy(e, player))) {
			Vec3 to = e.position().subtract(player.position());
			Vec3 flat = new Vec3(to.x, 0, to.z);
			// Horizontal reach grows by half the target's width. Height difference is capped at
			// 2.5 blocks. No line-of-sight check is made.
			if (flat.length() > LASH_REACH + e.getBbWidth() / 2.0F || Math.abs(to.y) > 2.5) {
				continue;
			}
			// An enemy almost inside the caster skips the arc test and is pushed along the
			// caster's facing.
			if (flat.lengthSqr() > 0.01 && Math.toDegrees(Math.acos(
					Math.clamp(flat.normalize().dot(facing), -1.0, 1.0))) > LASH_ARC / 2.0) {
				continue;
			}
			e.invulnerableTime = 0;
			if (!e.hurt(player.damageSources().playerAttack(player),
					TechniquePower.damage(player, MartialArts.DEVOURING_DEMON, LASH_SHARE))) {
				continue;
			}
			Vec3 away = flat.lengthSqr() < 1.0e-4 ? facing : flat.normalize();
			e.push(away.x * LASH_PUSH, 0.25, away.z * LASH_PUSH);
			e.hurtMarked = true;
			hit = true;
			impact(player, e, KaguneState.STRIKE_LASH);
		}
		if (hit) {
			MartialProgress.addMastery(player, art(), MartialArts.LASH.id(), 1);
			level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
					1.0F, 0.6F);
		}
	}

	/** The nearest enemy inside the bite's cone, or null. */
	@Nullable
	static LivingEntity biteTarget(ServerPlayer player) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		// Unlike lookedAt, reach here is stretched by half the target's width.
		for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(BITE_REACH), e -> MartialCombat.isEnemy(e, player))) {
			Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
			double d = to.length();
			if (d > BITE_REACH + e.getBbWidth() / 2.0F || d < 0.001) {
				continue;
			}
			if (Math.toDegrees(Math.acos(Math.clamp(to.normalize().dot(look), -1.0, 1.0)))
					> BITE_CONE + Math.toDegrees(Math.atan2(e.getBbWidth(), d))) {
				continue;
			}
			if (!player.hasLineOfSight(e) || d >= bestDistance) {
				continue;
			}
			bestDistance = d;
			best = e;
		}
		return best;
	}

	/** Tears into the bite target, healing from the damage and pulling it in. */
	static void biteHits(ServerPlayer player) {
		LivingEntity e = biteTarget(player);
		if (e == null) {
			return;
		}
		float damage = TechniquePower.damage(player, MartialArts.DEVOURING_DEMON, BITE_SHARE);
		float before = e.getHealth();
		e.invulnerableTime = 0;
		if (!e.hurt(player.damageSources().playerAttack(player), damage)) {
			return;
		}
		// Healing uses the health actually lost, not the damage asked for. A foe falling from 10
		// to 4 heals the caster 1.2. The floor at zero ignores any health rise.
		player.heal(Math.max(0.0F, before - e.getHealth()) * BITE_DEVOUR);
		e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, BITE_SLOW_TICKS, 1, false, false));
		// The target is pulled toward the caster on the horizontal plane only, and only when they
		// are not overlapping.
		Vec3 in = player.position().subtract(e.position()).multiply(1, 0, 1);
		if (in.lengthSqr() > 1.0e-4) {
			in = in.normalize();
			e.push(in.x * BITE_PULL, 0.15, in.z * BITE_PULL);
			e.hurtMarked = true;
		}
		impact(player, e, KaguneState.STRIKE_BITE);
		MartialProgress.addMastery(player, art(), MartialArts.LASH.id(), 1);
		ServerLevel level = player.serverLevel();
		level.playSound(null, e.blockPosition(), SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.PLAYERS, 1.2F, 0.6F);
		level.playSound(null, e.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.0F, 0.5F);
	}

	static void impact(ServerPlayer player, LivingEntity e, int strike) {
		if (player.connection == null) {
			return;
		}
		// The effect point is raised 10% of the target's height, then moved 45% of its width
		// toward the caster, onto the side facing the attack.
		Vec3 at = e.getBoundingBox().getCenter().add(0, e.getBbHeight() * 0.1, 0);
		Vec3 toward = player.position().subtract(e.position()).multiply(1, 0, 1);
		if (toward.lengthSqr() > 1.0e-4) {
			at = at.add(toward.normalize().scale(e.getBbWidth() * 0.45));
		}
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
				new KaguneImpactPayload(player.getId(), e.getId(), at.x, at.y, at.z, strike));
	}

	@SubscribeEvent
	static void incoming(LivingIncomingDamageEvent event) {
		if (event.getEntity().level().isClientSide) {
			return;
		}
		// Self-damage is excluded. When a beast hits a beast, both factors apply: 10 becomes 12.5,
		// then 9.375.
		if (event.getSource().getEntity() instanceof ServerPlayer attacker && attacker != event.getEntity()
				&& KaguneState.beast(attacker)) {
			event.setAmount(event.getAmount() * DEMON_DAMAGE);
		}
		if (event.getEntity() instanceof ServerPlayer victim
				&& KaguneState.beast(victim)
				&& !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			event.setAmount(event.getAmount() * DEMON_GUARD);
		}
	}

	@SubscribeEvent
	static void dealt(LivingDamageEvent.Post event) {
		// Runs after damage is applied and only when some damage got through.
		if (event.getNewDamage() <= 0.0F || event.getEntity().level().isClientSide) {
			return;
		}
		if (event.getSource().getEntity() instanceof ServerPlayer attacker
				&& MartialCombat.isEnemy(event.getEntity(), attacker)) {
			// Fury is gained only for hits on enemies, and less in demon form. gain's one-per-tick
			// rule means a player who hits and is hurt on the same tick gains only once.
			gain(attacker, KaguneState.demon(attacker) ? DEMON_HIT_FURY : HIT_FURY);
		}
		// A demon gains no fury from wounds.
		if (event.getEntity() instanceof ServerPlayer victim && !KaguneState.demon(victim)) {
			gain(victim, HURT_FURY);
		}
	}

	@SubscribeEvent
	static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			forget(player);
		}
	}

	@SubscribeEvent
	static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			forget(player);
		}
	}

	/**
	 * Clears all four maps and sets the form to NONE. This is the full reset used on stance loss,
	 * logout, respawn and the tests.
	 */
	static void forget(ServerPlayer player) {
		UUID id = player.getUUID();
		USERS.remove(id);
		PENDING.remove(id);
		HOLDS.remove(id);
		LAST_GAIN.remove(id);
		KaguneState.put(player, KaguneState.NONE);
	}

	/**
	 * Gives tests the same reset as forget.
	 */
	public static void stopForTests(ServerPlayer player) {
		forget(player);
	}
}
