/*
 * Runs the iron-fan raven art's techniques and passive reactions on the server and keeps the small
 * amount of per-player state they need. Entry points such as perform, onHit, rolled and
 * onPerfectParry first check the stance and fan, then either act at once or schedule the effect a
 * few ticks later with MartialCombat.later. Three static maps keyed by UUID hold the shared state:
 * open swallowing gates, rift stacks laid on targets, and each player's raven familiar. The
 * per-player tick keeps the familiar alive and expires gates, and forget drops entries for one
 * UUID or clears everything.
 */
package com.peldevex.martial;

import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.integration.epicfight.MurimWeaponCategories;
import com.peldevex.integration.epicfight.SectWeaponAnimations;
import com.peldevex.item.MurimItems;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.raven.RavenHalls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Between Worlds — the raven art of the iron fan. Its techniques open doors:
 * swallowing bodies into the Raven Halls, stepping through space, trading
 * positions, and turning projectiles back on their shooters.
 */
public final class RavenArt {

    /** Entity types that can never be swallowed. */
    public static final TagKey<EntityType<?>> UNSWALLOWABLE = TagKey.create(
            Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("peldevex", "raven_unswallowable"));

    /**
     * No instances are made; every member is static.
     */
    private RavenArt() {}

    // ----- stance gate -----

    /** Whether the raven art is the player's main art; clients read it from the synced aura. */
    public static boolean stanceActive(Player player) {
        // The client has no MartialService data, so it reads the synced aura instead. On either
        // side, an empty main-art Optional yields false.
        return player.level().isClientSide
                ? MeditationService.aura(player).mainArt().filter(MartialArts.RAVEN_ART::equals).isPresent()
                : MartialService.data(player).mainArt().filter(MartialArts.RAVEN_ART::equals).isPresent();
    }

    /** The art is fought with the iron fan, or any weapon in the iron fan category. */
    public static boolean holdsFan(Player player) {
        // An empty hand never counts, even if the stack would report a fan category.
        var stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }
        // The exact item is checked first, so the Epic Fight capability lookup only runs for other
        // items.
        if (stack.is(MurimItems.IRON_FAN.get())) {
            return true;
        }
        // A null capability (an item Epic Fight doesn't know) counts as not a fan.
        var cap = EpicFightCapabilities.getItemStackCapability(stack);
        return cap != null && cap.getWeaponCategory() == MurimWeaponCategories.IRON_FAN;
    }

    /**
     * A body can be folded into the Halls if it still lives, isn't tagged unswallowable and isn't
     * riding or being ridden; players only if their realm is not above the caster's.
     */
    public static boolean canSwallow(ServerPlayer player, LivingEntity body) {
        // A mounted body is refused whether it is the rider or the mount, so a swallow never has
        // to break up a passenger chain.
        if (!body.isAlive() || body.getType().is(UNSWALLOWABLE) || body.isPassenger() || body.isVehicle()) {
            return false;
        }
        // Realms are compared by ordinal, so an equal realm is allowed. Non-player bodies pass
        // once the general checks above succeed.
        return body instanceof ServerPlayer p
                ? CultivationService.getRealm(p).ordinal() <= CultivationService.getRealm(player).ordinal()
                : true;
    }

    // ----- timing -----

    public static final int GATE_TICKS = 80;     // the mouth holds four seconds
    /**
     * The raven gate passes this to RavenHalls.swallow next to GATE_TICKS, and the unfold passes
     * 0.0 in the same place.
     */
    public static final int GATE_DROP = 10;
    /**
     * The swallowing gate stays open for 60 game ticks, which is three seconds at 20 ticks per
     * second.
     */
    public static final int SWALLOW_TICKS = 60;
    /**
     * 400 ticks is twenty seconds.
     */
    public static final int DUEL_TICKS = 400;    // the borrowed room's clock
    public static final int UNFOLD_TICKS = 600;  // how long the folds hold the victims

    /**
     * GATE_REACH, EXCHANGE_REACH and ROOM_REACH are passed to targetAhead. STEP_REACH is the
     * length of the step's look ray, and UNFOLD_RADIUS is used both to inflate the search box and
     * as the exact distance limit.
     */
    static final double GATE_REACH = 12.0;
    static final double STEP_REACH = 16.0;
    static final double EXCHANGE_REACH = 16.0;
    static final double ROOM_REACH = 10.0;
    static final double UNFOLD_RADIUS = 30.0;

    // ----- animations -----

    public static final int FINISH_OPEN_TICK = ticks(0.45F);
    public static final int FINISH_HIT_TICK = ticks(1.72F);

    static int ticks(float seconds) {
        // Converts seconds to whole game ticks at 20 ticks per second, rounding to nearest. For
        // example, 0.26 s gives 5, 0.18 s gives 4, 0.22 s gives 4, 0.42 s gives 8 and 1.9 s gives
        // 38.
        return Math.round(seconds * 20.0F);
    }

    private static void play(ServerPlayer player, PlayerPatch<?> patch,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, MartialArts.Technique technique) {
        // The animation and technique id are registered with MartialCombat before the synchronized
        // animation is started.
        MartialCombat.expect(player, animation, technique.id(), false);
        patch.playAnimationSynchronized(animation, 0.0F);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    /**
     * Looks the art up on every call. The result is only used to credit mastery.
     */
    private static MartialArts.Art art() {
        return MartialArts.art(MartialArts.RAVEN_ART);
    }

    /** Runs one of the art's techniques; returns whether it fired. */
    static boolean perform(ServerPlayer player, PlayerPatch<?> patch, MartialArts.Technique technique) {
        // During a duel only the swallowing gate may be used.
        if (RavenHalls.dueling(player) && technique != MartialArts.SWALLOWING_GATE) {
            return false;
        }
        // Without the Halls, only the techniques that don't need them work.
        if (RavenHalls.halls(player.server) == null && technique != MartialArts.HALLS_STEP
                && technique != MartialArts.EXCHANGE && technique != MartialArts.SWALLOWING_GATE) {
            return false;
        }
        // Nothing is moved at cast time. The pit appears after 5 ticks and the swallow runs after
        // 9, and both re-check the target because it may die or mount something in between.
        if (technique == MartialArts.RAVEN_GATE) {
            if (RavenHalls.isHalls(player.level())) {
                return false; // folding from inside the fold is just a door to nowhere
            }
            LivingEntity target = AzureCloudSword.targetAhead(player, GATE_REACH);
            if (target == null || !canSwallow(player, target)) {
                return false;
            }
            play(player, patch, MurimAnimations.RAVEN_GATE, technique);
            // The pit opens under their feet as the gate opens in hand.
            int open = ticks(0.26F);
            // This is visual only. The pit is drawn with a 16-tick lifetime and a radius sized to
            // the target.
            MartialCombat.later(player, open, () -> {
                if (target.isAlive()) {
                    RavenFx.pit(player.serverLevel(), target.position(), pitRadius(target), 16);
                }
            });
            MartialCombat.later(player, open + 4, () -> {
                // Mastery is granted only when RavenHalls.swallow reports success, not merely when
                // the animation plays.
                if (target.isAlive() && canSwallow(player, target)
                        && RavenHalls.swallow(target, GATE_TICKS, GATE_DROP)) {
                    MartialProgress.addMastery(player, art(), MartialArts.RAVEN_GATE.id(), 1);
                }
            });
            return true;
        }
        if (technique == MartialArts.HALLS_STEP) {
            if (RavenHalls.isHalls(player.level())) {
                return false;
            }
            // The destination is fixed at cast time. step re-checks it for collisions when it
            // actually fires.
            Vec3 to = stepTarget(player);
            if (to == null) {
                return false;
            }
            play(player, patch, MurimAnimations.RAVEN_HALLS_STEP, technique);
            // The bird goes first — you go through the same door an instant behind.
            RavenFamiliarEntity raven = familiar(player);
            if (raven != null) {
                // The familiar gets the same 4-tick delay that the player's own step uses below.
                raven.sendTo(to, ticks(0.18F));
            }
            MartialCombat.later(player, ticks(0.18F), () -> step(player, to));
            return true;
        }
        if (technique == MartialArts.EXCHANGE) {
            LivingEntity target = AzureCloudSword.targetAhead(player, EXCHANGE_REACH);
            if (target == null || !canSwallow(player, target)) {
                return false;
            }
            // Sneaking swaps the target with the nearest ally player, and otherwise with the
            // caster. No ally within reach means no cast.
            LivingEntity other = player.isShiftKeyDown() ? nearestAlly(player) : player;
            if (other == null) {
                return false;
            }
            play(player, patch, MurimAnimations.RAVEN_EXCHANGE, technique);
            // The swap happens partway into the animation, not when it starts.
            MartialCombat.later(player, ticks(0.30F), () -> exchange(player, target, other));
            return true;
        }
        if (technique == MartialArts.SWALLOWING_GATE) {
            play(player, patch, MurimAnimations.RAVEN_SWALLOWING_GATE, technique);
            // The gate record is created 4 ticks in. gateTick only starts catching projectiles
            // from then on.
            MartialCombat.later(player, ticks(0.22F), () -> openSwallowingGate(player));
            return true;
        }
        if (technique == MartialArts.CLOSED_ROOM) {
            // Sneaking, the clap leaves the Halls or goes home to them.
            if (player.isShiftKeyDown()) {
                // The dimension is captured at cast time, so the delayed clap decides leave or
                // home from where the player stood when casting, not where they are 8 ticks later.
                boolean inHalls = RavenHalls.isHalls(player.level());
                play(player, patch, MurimAnimations.RAVEN_CLOSED_ROOM, technique);
                MartialCombat.later(player, ticks(0.42F),
                        () -> { if (inHalls) RavenHalls.leave(player); else RavenHalls.home(player); });
                return true;
            }
            // Otherwise it pulls the target ahead into a duel.
            if (RavenHalls.isHalls(player.level())) {
                return false;
            }
            LivingEntity target = AzureCloudSword.targetAhead(player, ROOM_REACH);
            if (target == null || !canSwallow(player, target)) {
                return false;
            }
            play(player, patch, MurimAnimations.RAVEN_CLOSED_ROOM, technique);
            MartialCombat.later(player, ticks(0.42F), () -> {
                // This is re-checked because the caster could have entered the Halls during the
                // 8-tick delay.
                if (target.isAlive() && !RavenHalls.isHalls(player.level())
                        && RavenHalls.duel(player, target, DUEL_TICKS)) {
                    MartialProgress.addMastery(player, art(), MartialArts.CLOSED_ROOM.id(), 1);
                }
            });
            return true;
        }
        if (technique == MartialArts.HALLS_UNFOLD) {
            // At least one swallowable enemy must be present at cast time. The list is gathered
            // again when unfold fires 38 ticks later, so it may have changed.
            if (!RavenHalls.isHalls(player.level()) && !unfoldable(player).isEmpty()) {
                play(player, patch, MurimAnimations.RAVEN_HALLS_UNFOLD, technique);
                ServerLevel level = player.serverLevel();
                // The caster is braced against hits while the halls unfold.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, ticks(1.9F), 2, false, false));
                // The level is captured now. The outward gate appears 6 ticks in and lasts 38 + 8
                // = 46 ticks, so it outlives the swallow itself.
                MartialCombat.later(player, 6, () -> RavenFx.gate(level, player.position().add(0, 0.05, 0),
                        (byte) 0, 7.0F, 0.0F, ticks(1.9F) + 8)); // the wing unfolds outward
                MartialCombat.later(player, ticks(1.9F), () -> unfold(player));
                level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.5F, 1.6F);
                player.displayClientMessage(Component.translatable("technique.peldevex.halls_unfold.called")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
                return true;
            }
            return false;
        }
        return false;
    }

    private static net.minecraft.world.phys.Vec3 look(ServerPlayer player) {
        // Pitch is forced to 0, so this is a horizontal unit vector from yaw alone. The gate
        // facing, setBehind and the roll fallback all rely on it having no vertical part.
        return net.minecraft.world.phys.Vec3.directionFromRotation(0.0F, player.getYRot());
    }

    /** Pit radius grows with the body's width. */
    static float pitRadius(LivingEntity body) {
        // A body 0.6 wide gives 0.6 * 0.9 + 0.5 = 1.04. The 0.9 floor only applies to bodies
        // narrower than about 0.44.
        return Math.max(0.9F, body.getBbWidth() * 0.9F + 0.5F);
    }

    // ----- the step: the door at your feet before you pass -----

    @Nullable
    private static Vec3 stepTarget(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        // The ray follows the look direction for 16 blocks, stops on block colliders and passes
        // through fluids.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(dir.scale(STEP_REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // When a block is hit, the point is pulled back 0.7 along the look direction so the player
        // doesn't land inside the wall.
        Vec3 at = hit.getType() == HitResult.Type.MISS ? hit.getLocation() : hit.getLocation().subtract(dir.scale(0.7));
        // Drops a second ray up to 6 blocks straight down from that point to find the ground to
        // stand on.
        BlockHitResult ground = player.level().clip(new ClipContext(at, at.add(0.0, -6.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // With no ground within 6 blocks, the feet are set one eye height below the point, so the
        // eyes end up where the ray ended.
        Vec3 feet = ground.getType() == HitResult.Type.MISS ? at.subtract(0.0, player.getEyeHeight(), 0.0) : ground.getLocation();
        if (feet.distanceTo(player.position()) < 2.0) {
            return null; // a wall right in your face is not a fold, it's a punch
        }
        // The player's current bounding box, shifted to the destination, must be free of
        // collisions or the step is refused.
        return player.level().noCollision(player, player.getBoundingBox().move(feet.subtract(player.position()))) ? feet : null;
    }

    private static void step(ServerPlayer player, Vec3 feet) {
        // Four ticks have passed since stepTarget, so the spot is tested again. A dead player or a
        // newly blocked spot cancels silently, with no doors drawn and no mastery.
        if (!player.isAlive() || !player.level().noCollision(player,
                player.getBoundingBox().move(feet.subtract(player.position())))) {
            return;
        }
        ServerLevel level = player.serverLevel();
        RavenFx.door(level, player.position(), player.getYRot(), 14); // a door where you stood
        player.teleportTo(feet.x, feet.y, feet.z);
        // Fall distance built up before the step is cleared so the landing isn't judged from the
        // old height.
        player.resetFallDistance();
        RavenFx.door(level, feet, player.getYRot() + 180.0F, 14);     // and one where you arrive
        MartialProgress.addMastery(player, art(), MartialArts.HALLS_STEP.id(), 1);
    }

    // ----- the exchange -----

    @Nullable
    private static LivingEntity nearestAlly(ServerPlayer player) {
        LivingEntity ally = null;
        // The search starts at EXCHANGE_REACH, so only players within 16 blocks count. Because the
        // test is <=, a tie goes to the later player in the list.
        double best = EXCHANGE_REACH;
        for (Player p : player.level().players()) {
            // Only other living, non-spectating players who are not enemies are considered.
            // Non-player mobs never count as allies.
            if (p != player && p.isAlive() && !p.isSpectator() && !MartialCombat.isEnemy(p, player)) {
                double d = p.distanceTo(player);
                if (d <= best) {
                    best = d;
                    ally = p;
                }
            }
        }
        return ally;
    }

    private static void exchange(ServerPlayer player, LivingEntity target, LivingEntity other) {
        // Any of the three having died or changed dimension during the 6-tick delay cancels the
        // swap.
        if (!target.isAlive() || !other.isAlive() || target.level() != player.level() || other.level() != player.level()) {
            return;
        }
        // Both positions are read before either body moves, so the second placement uses the first
        // body's original spot.
        Vec3 a = target.position();
        Vec3 b = other.position();
        ServerLevel level = player.serverLevel();
        RavenFx.door(level, a, target.getYRot(), 14);
        RavenFx.door(level, b, other.getYRot(), 14);
        place(target, b);
        place(other, a);
        MartialProgress.addMastery(player, art(), MartialArts.EXCHANGE.id(), 1);
    }

    private static void place(LivingEntity e, Vec3 at) {
        // Players use the level-aware teleport and keep their current yaw and pitch. Other
        // entities use the plain position teleport.
        if (e instanceof ServerPlayer p) {
            p.teleportTo(p.serverLevel(), at.x, at.y, at.z, p.getYRot(), p.getXRot());
        } else {
            e.teleportTo(at.x, at.y, at.z);
        }
        e.resetFallDistance();
    }

    // ----- the Halls Unfold -----

    private static List<LivingEntity> unfoldable(ServerPlayer player) {
        double range = UNFOLD_RADIUS;
        // The box is inflated by 30 on every side, then the exact distance test trims its corners
        // to a 30-block sphere. Only swallowable enemies of the caster remain.
        return player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range),
                e -> e != player && MartialCombat.isEnemy(e, player) && e.distanceTo(player) <= range
                        && canSwallow(player, e));
    }

    private static void unfold(ServerPlayer player) {
        // Catches a caster who died or entered the Halls during the 38-tick wind-up.
        if (!player.isAlive() || RavenHalls.isHalls(player.level())) {
            return;
        }
        ServerLevel level = player.serverLevel();
        int taken = 0;
        for (LivingEntity e : unfoldable(player)) {
            // Their feet give way before the door closes on them.
            RavenFx.pit(level, e.position(), pitRadius(e), 14);
            // The unfold holds victims for 600 ticks and passes 0.0 where the raven gate passes
            // GATE_DROP. Only successful swallows are counted.
            if (RavenHalls.swallow(e, UNFOLD_TICKS, 0.0)) {
                taken++;
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.8F, 1.4F);
        RavenFx.feathers(level, player.position().add(0, 1.0, 0), 60, 6.0);
        // Mastery needs at least one body actually taken.
        if (taken > 0) {
            MartialProgress.addMastery(player, art(), MartialArts.HALLS_UNFOLD.id(), 1);
        }
    }

    // ----- the swallowing gate -----

    private record Gate(long until, Vec3 centre, Vec3 facing, List<UUID> shooters, ServerLevel level) {}

    /**
     * Keyed by the caster's UUID, so each caster has at most one gate. Opening another replaces
     * the entry with an empty shooter list.
     */
    private static final Map<UUID, Gate> GATES = new HashMap<>();
    /**
     * Projectiles are swallowed within 2.2 blocks of the gate centre.
     */
    static final double GATE_REACH_SWALLOW = 2.2;

    /** Whether the player's swallowing gate is currently open. */
    public static boolean gateOpen(ServerPlayer player) {
        return GATES.containsKey(player.getUUID());
    }

    private static void openSwallowingGate(ServerPlayer player) {
        if (!player.isAlive()) {
            return;
        }
        Vec3 facing = look(player);
        // The door stands 1.4 blocks ahead of the player along the horizontal look.
        Vec3 feet = player.position().add(facing.scale(1.4));
        // A door just ahead of the player, shaped into the gate's mouth.
        RavenFx.door(player.serverLevel(), feet, player.getYRot(), 64)
                .shape((byte) 2, 1.5F, player.getYRot(), 64);
        // With SWALLOW_TICKS of 60, a gate opened at game time 1000 stays open until 1060.
        GATES.put(player.getUUID(), new Gate(player.level().getGameTime() + SWALLOW_TICKS,
                feet.add(0.0, 1.6, 0.0), facing, new ArrayList<>(), player.serverLevel()));
    }

    private static void gateTick(ServerPlayer player, Gate gate) {
        ServerLevel level = player.serverLevel();
        // Expiry, death or a dimension change all close the gate the same way. The entry is
        // removed first, then the captured projectiles are answered.
        if (level.getGameTime() >= gate.until || !player.isAlive() || player.level() != gate.level) {
            GATES.remove(player.getUUID());
            sendBack(player, gate);
            return;
        }
        // The box is a cube of half-size 3.2 around the centre. The caster's own projectiles are
        // excluded.
        for (var p : level.getEntitiesOfClass(Projectile.class,
                new AABB(gate.centre, gate.centre).inflate(GATE_REACH_SWALLOW + 1.0),
                p -> p.getOwner() != player && p.isAlive())) {
            Vec3 to = p.position().subtract(gate.centre);
            // facing is a unit vector, so the dot product is the signed distance along the facing.
            // Projectiles more than 0.3 behind the mouth's plane pass by, and those beyond 2.2
            // blocks are ignored.
            if (to.length() > GATE_REACH_SWALLOW || to.dot(gate.facing) < -0.3) {
                continue;
            }
            Entity owner = p.getOwner();
            // Ownerless projectiles still add an entry, stored as null, so each one is answered
            // with an arrow along the facing.
            gate.shooters.add(owner != null ? owner.getUUID() : null);
            RavenFx.feathers(level, p.position(), 4, 0.2);
            p.discard();
        }
    }

    /** Fires one arrow back per swallowed projectile, at its shooter if still alive, else straight ahead. */
    private static void sendBack(ServerPlayer player, Gate gate) {
        // If nothing was swallowed, there is no sound, no arrow and no mastery.
        if (gate.shooters.isEmpty()) {
            return;
        }
        ServerLevel level = gate.level;
        // Arrows leave 0.6 ahead of the gate centre.
        Vec3 from = gate.centre.add(gate.facing.scale(0.6)); // the mouth shows its throat one last time
        level.playSound(null, from.x, from.y, from.z, SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 0.8F, 1.4F);
        for (UUID id : gate.shooters) {
            // A null id, an entity no longer in this level, or a dead shooter falls back to firing
            // along the gate's facing.
            Entity shooter = id == null ? null : level.getEntity(id);
            var arrow = new net.minecraft.world.entity.projectile.Arrow(level, player,
                    new ItemStack(Items.ARROW), null);
            arrow.setPos(from.x, from.y, from.z);
            // The returned arrows can't be picked up.
            arrow.pickup = net.minecraft.world.entity.projectile.AbstractArrow.Pickup.DISALLOWED;
            // Aims at 60% of the shooter's height, roughly the torso.
            Vec3 aim = shooter != null && shooter.isAlive()
                    ? shooter.position().add(0.0, shooter.getBbHeight() * 0.6, 0.0).subtract(from)
                    : gate.facing;
            // The vertical aim is raised by 5% of the horizontal distance to allow for drop. A
            // shooter 20 blocks away horizontally gets +1.0. The arrows fly at speed 2.6 with
            // inaccuracy 1.0 and belong to the caster.
            arrow.shoot(aim.x, aim.y + aim.horizontalDistance() * 0.05, aim.z, 2.6F, 1.0F);
            level.addFreshEntity(arrow);
        }
        // Mastery is granted once per closing, however many arrows fly.
        MartialProgress.addMastery(player, art(), MartialArts.SWALLOWING_GATE.id(), 1);
    }

    // ----- the finisher: Lowered -----

    /** The executor finishes with this art when in the raven stance with the fan in hand. */
    public static boolean finishes(ServerPlayer executor) {
        // The same stance and fan test that gates the rest of the art.
        return stanceActive(executor) && holdsFan(executor);
    }

    /** Execution anchor has the victim; the fan closes the space around his feet, then around him. */
    public static void finishTick(ServerPlayer executor, ServerPlayer victim, int elapsed) {
        ServerLevel level = executor.serverLevel();
        // The pit opens on tick 9 and lasts 34 - 9 + 8 = 33 ticks, so it stays a little past the
        // hit.
        if (elapsed == FINISH_OPEN_TICK) {
            RavenFx.pit(level, victim.position(), 1.4F, FINISH_HIT_TICK - FINISH_OPEN_TICK + 8);
        }
        // Small feather bursts fall on every third tick strictly between 9 and 34: ticks 12, 15,
        // 18, 21, 24, 27, 30 and 33, eight in all.
        if (elapsed > FINISH_OPEN_TICK && elapsed < FINISH_HIT_TICK && elapsed % 3 == 0) {
            RavenFx.feathers(level, victim.position().add(0.0, 0.4, 0.0), 6, 1.2);
        }
        // The large burst and both sounds play once, on tick 34.
        if (elapsed == FINISH_HIT_TICK) {
            RavenFx.feathers(level, victim.position().add(0.0, 0.8, 0.0), 50, 1.6);
            level.playSound(null, victim.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.2F, 0.6F);
            level.playSound(null, victim.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.4F);
        }
    }

    // ----- Between Worlds: rift stacks -----

    private record Rift(UUID attacker, int count, long last) {}

    /**
     * Keyed by the struck body's UUID, so each body carries one attacker's stacks. A hit from
     * someone else starts over at zero and overwrites them.
     */
    private static final Map<UUID, Rift> RIFTS_ON = new HashMap<>();
    /**
     * Three stacks arm the fold. Each hit must land within 100 ticks (five seconds) of the
     * previous one to keep the count.
     */
    static final int RIFTS = 3;
    static final int RIFT_TICKS = 100;

    /** Fan strikes in the raven stance are credited to Between Worlds. */
    @Nullable
    static ResourceLocation creditOf(Player player, AnimationManager.AnimationAccessor<? extends StaticAnimation> a) {
        // Returns null for any other swing, any other stance, or any other weapon.
        return isStrike(a) && stanceActive(player) && holdsFan(player) ? MartialArts.BETWEEN_WORLDS.id() : null;
    }

    /** Which of the player's swings stick to the thing struck, for the rift count below. */
    static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> a) {
        // Accessors are compared by reference. A null accessor is never a strike.
        return a != null && (a == SectWeaponAnimations.FAN_AUTO1 || a == SectWeaponAnimations.FAN_AUTO2
                || a == SectWeaponAnimations.FAN_AUTO3 || a == SectWeaponAnimations.FAN_AUTO4
                || a == SectWeaponAnimations.FAN_DASH || a == SectWeaponAnimations.FAN_AIR);
    }

    /**
     * Each clean hit on an enemy lays a rift on it; once three are stacked, the next hit
     * folds the target behind the player and stuns it.
     */
    public static void onHit(ServerPlayer player, LivingEntity target, boolean enemy) {
        // Parried or guarded hits neither add a stack nor reset the existing one.
        if (!enemy || MurimGuardSkill.parriedThisTick(target) || MurimGuardSkill.guardedThisTick(target)) {
            return;
        }
        long now = player.level().getGameTime();
        Rift r = RIFTS_ON.get(target.getUUID());
        // With hits spaced under 100 ticks, the stored counts go 1, 2, 3, and the fourth hit reads
        // 3 and folds. A gap over 100 ticks, or stacks from another attacker, reads as 0.
        int count = r != null && r.attacker.equals(player.getUUID()) && now - r.last <= RIFT_TICKS
                ? r.count : 0;
        // If the target can't be swallowed, for example while mounted, the code falls through and
        // stores min(3, 4) = 3 again, refreshing the timer without folding.
        if (count >= RIFTS && canSwallow(player, target)) {
            RIFTS_ON.remove(target.getUUID());
            // The move runs one tick later and only if the target is still alive. Mastery is
            // granted right away regardless.
            MartialCombat.later(player, 1, () -> {
                if (target.isAlive()) {
                    setBehind(player, target, StunType.LONG);
                }
            });
            MartialProgress.addMastery(player, art(), MartialArts.BETWEEN_WORLDS.id(), 1);
            return;
        }
        // Expired entries for every body are pruned only here, on a hit that adds a stack.
        RIFTS_ON.values().removeIf(rift -> now - rift.last > RIFT_TICKS);
        RIFTS_ON.put(target.getUUID(), new Rift(player.getUUID(), Math.min(RIFTS, count + 1), now));
        // Feathers grow with the stack read before this hit: 3, 6, 9 or 12.
        RavenFx.feathers(player.serverLevel(), target.position().add(0.0, target.getBbHeight() / 2.0F, 0.0),
                3 + 3 * count, 0.4);
    }

    /** Moves the body behind the player, facing the same way, and stuns it. */
    static void setBehind(ServerPlayer player, LivingEntity body, StunType stun) {
        // The spot is 1.8 blocks behind the caster horizontally, at the caster's height.
        Vec3 back = look(player).scale(-1.8);
        Vec3 to = player.position().add(back.x, 0.0, back.z);
        // If the body's own box would collide there, it is placed on the caster's position
        // instead.
        if (!player.level().noCollision(body, body.getBoundingBox().move(to.subtract(body.position())))) {
            to = player.position();
        }
        RavenFx.door(player.serverLevel(), body.position(), body.getYRot(), 12);
        body.teleportTo(to.x, to.y, to.z);
        // Body and head take the caster's yaw, so the body ends up facing the same way as the
        // caster.
        body.setYRot(player.getYRot());
        body.setYHeadRot(player.getYRot());
        RavenFx.door(player.serverLevel(), to, player.getYRot() + 180.0F, 12);
        // The stun goes through the Epic Fight patch with a time of 1.5. A body with no patch is
        // moved but not stunned.
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(body, LivingEntityPatch.class);
        if (patch != null) {
            patch.applyStun(stun, 1.5F);
        }
    }

    /**
     * In the raven stance with the fan, a roll turns the player briefly invisible and
     * blinks them two blocks along the roll.
     */
    static void rolled(ServerPlayer player) {
        if (!stanceActive(player) || !holdsFan(player)) {
            return;
        }
        // Twelve ticks of invisibility are given even if the blink below is blocked.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 12, 0, false, false));
        // Only the horizontal velocity is used. Below a speed of about 0.01 (squared length under
        // 1e-4), the horizontal look is used instead so normalize has a direction.
        Vec3 push = player.getDeltaMovement().multiply(1.0, 0.0, 1.0);
        if (push.lengthSqr() < 1.0e-4) {
            push = look(player);
        }
        // The blink is always two blocks, whatever the roll speed, and it is skipped if the box
        // would collide there.
        Vec3 to = player.position().add(push.normalize().scale(2.0));
        if (player.level().noCollision(player, player.getBoundingBox().move(to.subtract(player.position())))) {
            RavenFx.feathers(player.serverLevel(), player.position().add(0, 1.0, 0), 14, 0.6);
            player.teleportTo(to.x, to.y, to.z);
        }
    }

    /** A perfect parry folds a nearby attacker behind the player and teaches Return to Sender. */
    static void onPerfectParry(ServerPlayer player, Entity attacker) {
        // The attacker must be living, within 6 blocks and swallowable.
        if (!stanceActive(player) || !holdsFan(player) || !(attacker instanceof LivingEntity foe)
                || foe.distanceTo(player) > 6.0F || !canSwallow(player, foe)) {
            return;
        }
        setBehind(player, foe, StunType.KNOCKDOWN);
        MartialData data = MartialService.data(player);
        // The technique is unlocked once. Later perfect parries still fold the attacker but skip
        // the message and sound.
        if (!data.hasTechnique(MartialArts.RETURN_TO_SENDER.id())) {
            MartialService.set(player, data.unlock(MartialArts.RETURN_TO_SENDER));
            player.sendSystemMessage(Component.translatable("technique.peldevex.return_to_sender.discovered"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 1.5F);
        }
    }

    // ----- the familiar -----

    private static final Map<UUID, RavenFamiliarEntity> FAMILIARS = new HashMap<>();

    @Nullable
    public static RavenFamiliarEntity familiar(ServerPlayer player) {
        // A removed raven, or one in another dimension, reads as null, but its map entry stays
        // until keepFamiliar replaces or removes it.
        RavenFamiliarEntity raven = FAMILIARS.get(player.getUUID());
        return raven == null || raven.isRemoved() || raven.level() != player.level() ? null : raven;
    }

    private static void keepFamiliar(ServerPlayer player) {
        // The bird is kept only while the raven stance is active.
        boolean wanted = player.isAlive() && !player.isSpectator() && stanceActive(player);
        RavenFamiliarEntity raven = familiar(player);
        if (!wanted) {
            if (raven != null) {
                RavenFx.feathers(player.serverLevel(), raven.position(), 10, 0.4);
                raven.discard();
            }
            FAMILIARS.remove(player.getUUID());
            return;
        }
        // Respawning is throttled to every tenth player tick. Any stale entry is discarded before
        // a new raven is made.
        if (raven == null && player.tickCount % 10 == 0) {
            RavenFamiliarEntity old = FAMILIARS.remove(player.getUUID());
            if (old != null) {
                old.discard();
            }
            // The factory may return null, in which case this tick gives up and a later tenth tick
            // tries again.
            raven = MurimEntities.RAVEN_FAMILIAR.get().create(player.serverLevel());
            if (raven == null) {
                return;
            }
            Vec3 at = player.position().add(0.0, player.getBbHeight() + 0.4, 0.0);
            // The raven spawns 0.4 above the player's head and is tied to the player's UUID.
            raven.owner(player.getUUID()).setPos(at.x, at.y, at.z);
            player.serverLevel().addFreshEntity(raven);
            RavenFx.feathers(player.serverLevel(), at, 8, 0.3);
            FAMILIARS.put(player.getUUID(), raven);
        }
    }

    static void tick(ServerPlayer player) {
        // The familiar is updated before the gate each tick. A gate whose entry is missing is
        // simply skipped.
        keepFamiliar(player);
        Gate gate = GATES.get(player.getUUID());
        if (gate != null) {
            gateTick(player, gate);
        }
    }

    static void forget(@Nullable UUID id) {
        if (id == null) {
            // A null id wipes every familiar, gate and rift stack for all players.
            FAMILIARS.values().forEach(Entity::discard);
            FAMILIARS.clear();
            GATES.clear();
            RIFTS_ON.clear();
        } else {
            // A given id is removed from all three maps. Because RIFTS_ON is keyed by the struck
            // body, this drops stacks laid on that entity, not stacks it laid on others.
            var raven = FAMILIARS.remove(id);
            if (raven != null) {
                raven.discard();
            }
            GATES.remove(id);
            RIFTS_ON.remove(id);
        }
    }

    /** Rift stacks currently laid on the body. */
    public static int rifts(LivingEntity body) {
        // Reads the stored count as is, with no check of which attacker laid it.
        Rift r = RIFTS_ON.get(body.getUUID());
        // Expiry is not checked here, so stacks older than RIFT_TICKS still count until a later
        // hit resets or prunes them.
        return r == null ? 0 : r.count;
    }
}
