/*
 * Runs a scripted, tick-timed cutscene on the server in which a bandit warlord turns into a
 * colossus. begin() places a sky arena, records a Film for the warlord, starts its transform
 * animation, then freezes and notifies the players nearby. Each server tick, onServerTick advances
 * every Film by one tick and calls step(). step() fires sounds, particles and animations at fixed
 * ticks and swaps the warlord for the colossus at SWAP. It then carries the players to the arena,
 * slams the colossus down and releases the players at END. The static FILMS list is the only state
 * shared between calls; the public path helpers only compute positions and change nothing.
 */
package com.peldevex.world.structure.site;

import com.peldevex.combat.ShatteredGround;
import com.peldevex.integration.epicfight.BanditWarlordAnimations;
import com.peldevex.integration.epicfight.ColossusAnimations;
import com.peldevex.mob.BanditWarlordEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.SonOfTheDemonEntity;
import com.peldevex.network.TransformationPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "peldevex")
public final class WarlordTransformation {

    /**
     * Film ticks: onServerTick raises Film.ticks before each step, so the first step sees 1 and
     * PUNCH fires on the 37th server tick after begin. step() tests for exact equality, so each
     * event fires once.
     */
    public static final int PUNCH = 37;
    public static final int HEART = 100;
    public static final int HEART_STOP = 142;
    public static final int HEART_GOLD = 158; // the gold heart at last
    public static final int SCREAM = 186;
    public static final int BURST = 236;
    public static final int SWAP = 286;
    public static final int BEAT = 348;
    public static final int AURA = 426;
    public static final int APPROACH = 456;
    public static final int GRAB = 496;
    public static final int GRIP = 508;
    public static final int LEAP = 520;
    public static final int LIFT = 534;   // the ground bursts; the colossus takes off
    public static final int THROW = 600;
    public static final int CARRY = 614; // dives back into the arena; the players are carried to its rim
    public static final int IMPACT = 618;
    public static final int DROP = 620;
    public static final int SLAM = 636;      // lands hard in the middle of the arena
    public static final int TITLE = 656;
    public static final int END = 716;

    /**
     * Blocks the colossus walks from APPROACH to GRAB, which is 40 ticks. leapFrom() uses the same
     * distance, so it returns the spot the walk ends on.
     */
    public static final double WALK = 5.5;
    /**
     * On each of these ticks an anvil sound and a heartbeat play at the ground spot.
     */
    public static final int[] HEAD_HITS = {69, 77, 85};
    /**
     * Heartbeat pitch drops 0.12 per beat: 0.85, 0.73 and 0.61.
     */
    public static final int[] HEART_BEATS = {104, 116, 130};
    /**
     * Pitches rise 0.95, 1.07, 1.19, and the explosion volume rises 1.5, 2.5, 3.5.
     */
    public static final int[] GOLD_BEATS = {168, 174, 180};  // the gold heart beating
    /**
     * The last tear falls on the same tick as BURST (236), so both effects play together on that
     * tick.
     */
    public static final int[] TEARS = {196, 216, 236};
    /**
     * Radius in blocks, measured only at begin; players who arrive later are never frozen, carried
     * or released.
     */
    public static final double REACH = 64;
    /**
     * Gold dust colour as RGB fractions, with particle scale 2.5.
     */
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1f, 0.82f, 0.25f), 2.5f);

    /**
     * State of one running cutscene. The warlord and players are kept as UUIDs and looked up again
     * each tick, so a missing entity is skipped rather than kept alive.
     */
    private static final class Film {
        final ServerLevel level;
        final UUID warlord;
        final List<UUID> players = new ArrayList<>();
        /**
         * The warlord's block position at begin; most effects stay centred here even if the arena
         * was anchored on the camp.
         */
        final BlockPos ground;
        /**
         * Camp key, taken from the warlord or computed from the anchor; step() hands it to the
         * colossus.
         */
        final long camp;
        /**
         * Result of SkyArena.place. It decides whether the players are carried and cratered, and
         * whether the slam lands in the arena middle or back on the ground.
         */
        final boolean arena;
        final BlockPos arenaMiddle;
        /**
         * Counts from 0; onServerTick raises it before each step.
         */
        int ticks;
        /**
         * Yaw copied from the warlord at begin. It orients the colossus, sets the walk direction
         * and sets the start angle of the carry fan.
         */
        float facing;
        // Set once the colossus replaces the warlord.
        SonOfTheDemonEntity colossus;

        Film(ServerLevel level, BanditWarlordEntity w, long camp, boolean arena, BlockPos arenaMiddle) {
            this.level = level;
            this.warlord = w.getUUID();
            this.ground = w.blockPosition();
            this.camp = camp;
            this.arena = arena;
            this.arenaMiddle = arenaMiddle;
            this.facing = w.getYRot();
        }
    }

    /**
     * Running films. playing() scans it, onServerTick walks a copy so entries can be removed
     * mid-loop, and server stop clears it.
     */
    private static final List<Film> FILMS = new ArrayList<>();

    private WarlordTransformation() {
    }

    /**
     * Linear scan by UUID. It is true from begin until the film is removed at END or after an
     * exception.
     */
    public static boolean playing(BanditWarlordEntity w) {
        return FILMS.stream().anyMatch(f -> f.warlord.equals(w.getUUID()));
    }

    /**
     * The playing() guard keeps a second call from stacking a second film on the same warlord.
     */
    public static void begin(ServerLevel level, BanditWarlordEntity w) {
        if (playing(w)) {
            return;
        }
        var campKey = w.camp();
        // Without a camp, the warlord's own position anchors the arena and the camp key.
        BlockPos at = campKey != null ? BlockPos.of(campKey) : w.blockPosition();
        var arena = SkyArena.place(level, at.getX(), at.getZ());
        // campKey is a packed block position (see BlockPos.of above). Without it, the key comes
        // from BanditCampCount for the anchor's x and z.
        var film = new Film(level, w, campKey != null ? campKey
                : BanditCampCount.camp(at.getX(), at.getZ()), arena, SkyArena.floorMiddle(level, at.getX(), at.getZ()));
        FILMS.add(film);
        w.beginTransformation();
        play(w, BanditWarlordAnimations.TRANSFORM);
        // The film's start time is stamped one tick before now.
        var payload = new TransformationPayload(
                w.getId(), film.ground, film.arenaMiddle, arena, level.getGameTime() - 1);
        // level.players() holds only this level's players, so watchers in other dimensions are
        // never added.
        for (var p : level.players()) {
            if (p.distanceTo(w) <= REACH) {
                film.players.add(p.getUUID());
                freeze(p);
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
        sound(level, film.ground, SoundEvents.WARDEN_HEARTBEAT, 3, 0.6f);
        sound(level, film.ground, SoundEvents.BEACON_DEACTIVATE, 3, 0.5f);
    }

    // Holds the watchers still and safe for the length of the film.
    private static void freeze(ServerPlayer p) {
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, END + 20, 10, false, false));
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, END + 60, 4, false, false));
        p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, END + 20, 10, false, false));
        p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, END + 100, 0, false, false));
        p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, END + 400, 0, false, false));
    }

    /**
     * Entities with no Epic Fight patch are skipped without error; the animation is sent to
     * clients with no blend time.
     */
    private static void play(LivingEntity e,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> a) {
        var patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch != null) {
            patch.playAnimationSynchronized(a, 0f);
        }
    }

    /**
     * Two overloads are needed because some SoundEvents fields are plain SoundEvents and others
     * are Holders. A null player means every nearby client hears the sound.
     */
    private static void sound(ServerLevel level, BlockPos at, SoundEvent sound, float volume,
            float pitch) {
        level.playSound(null, at, sound, SoundSource.HOSTILE, volume, pitch);
    }

    private static void sound(ServerLevel level, BlockPos at, Holder<SoundEvent> sound,
            float volume, float pitch) {
        level.playSound(null, at, sound.value(), SoundSource.HOSTILE, volume, pitch);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (FILMS.isEmpty()) {
            return;
        }
        // Iterates a copy because the body removes films from FILMS.
        for (var f : new ArrayList<>(FILMS)) {
            f.ticks++;
            try {
                step(f);
            } catch (RuntimeException ex) {
                // A film that fails is dropped so it is not stepped again.
                FILMS.remove(f);
                throw ex;
            }
            // Removal comes after the step, so the END step runs exactly once before the film is
            // dropped.
            if (f.ticks >= END) {
                FILMS.remove(f);
            }
        }
    }

    /**
     * Every block is independent and keyed to one tick or tick range, so their order in the source
     * does not change what happens on a tick.
     */
    private static void step(Film f) {
        ServerLevel level = f.level;
        int t = f.ticks;
        BlockPos g = f.ground;
        Vec3 c = Vec3.atBottomCenterOf(g);
        // Null once the warlord is unloaded or after it is discarded at SWAP; from then on the
        // warlord-only steps are skipped.
        var w = level.getEntity(f.warlord) instanceof BanditWarlordEntity e ? e : null;
        if (w != null) {
            w.setTransformTicks(t);
        }

        if (t == PUNCH) {
            sound(level, g, SoundEvents.GENERIC_EXPLODE, 4, 0.45f);
            sound(level, g, SoundEvents.ANVIL_LAND, 3, 0.4f);
            // The floor under it, kicked up by the blow.
            var under = level.getBlockState(g.below());
            if (!under.isAir()) {
                // 200 particles spread 3 blocks across and 0.2 high, with speed 0.3.
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under), c.x, c.y + 0.2, c.z, 200, 3, 0.2, 3, 0.3);
            }
            // 40 points at 9 degree steps on a circle of radius 4 around the centre.
            for (int i = 0; i < 40; i++) {
                double a = Math.PI * 2 * i / 40;
                level.sendParticles(GOLD, c.x + Math.cos(a) * 4, c.y + 0.1, c.z + Math.sin(a) * 4, 2, 0.2, 0, 0.2, 0);
            }
        }

        for (int hit : HEAD_HITS) {
            if (t == hit) {
                sound(level, g, SoundEvents.ANVIL_PLACE, 2.5f, 0.5f);
                sound(level, g, SoundEvents.WARDEN_HEARTBEAT, 3, 0.8f);
            }
        }

        // Three heartbeats, each lower.
        for (int i = 0; i < HEART_BEATS.length; i++) {
            if (t == HEART_BEATS[i]) {
                sound(level, g, SoundEvents.WARDEN_HEARTBEAT, 5, 0.85f - i * 0.12f);
            }
        }
        if (t == HEART_STOP) {
            sound(level, g, SoundEvents.BEACON_DEACTIVATE, 2, 0.5f);
        }
        if (t == HEART_GOLD) {
            sound(level, g, SoundEvents.TOTEM_USE, 4, 0.6f);
            sound(level, g, SoundEvents.BEACON_ACTIVATE, 4, 0.7f);
            sound(level, g, SoundEvents.AMETHYST_BLOCK_RESONATE, 4, 0.5f);
        }

        // Three beats, each louder.
        for (int i = 0; i < GOLD_BEATS.length; i++) {
            if (t == GOLD_BEATS[i]) {
                sound(level, g, SoundEvents.WARDEN_HEARTBEAT, 7, 0.95f + i * 0.12f);
                sound(level, g, SoundEvents.GENERIC_EXPLODE, 1.5f + i, 0.5f);
            }
        }

        // The body tears: bursts of flesh and gold.
        for (int tear : TEARS) {
            if (t != tear) {
                continue;
            }
            sound(level, g, SoundEvents.SLIME_SQUISH, 4, 0.5f);
            sound(level, g, SoundEvents.HONEY_BLOCK_BREAK, 4, 0.5f);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.TERRACOTTA.defaultBlockState()), c.x, c.y + 3, c.z, 50, 1, 1.4, 1, 0.25);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.RED_TERRACOTTA.defaultBlockState()), c.x, c.y + 3, c.z, 30, 1, 1.4, 1, 0.25);
            level.sendParticles(GOLD, c.x, c.y + 3, c.z, 40, 1.2, 1.6, 1.2, 0.08);
        }

        if (t == SCREAM) {
            sound(level, g, SoundEvents.RAVAGER_ROAR, 5, 0.45f);
            sound(level, g, SoundEvents.WARDEN_ROAR, 5, 0.6f);
        }
        if (t == SCREAM + 20) {
            sound(level, g, SoundEvents.ENDER_DRAGON_GROWL, 6, 0.55f);
        }
        if (t == SCREAM + 40) {
            sound(level, g, SoundEvents.WARDEN_ROAR, 6, 0.5f);
            sound(level, g, SoundEvents.WITHER_AMBIENT, 4, 0.5f);
        }
        if (t == SCREAM + 70) {
            sound(level, g, SoundEvents.ENDER_DRAGON_GROWL, 7, 0.45f);
        }
        // A heartbeat every 10 ticks between SCREAM and SWAP, with pitch rising 0.005 per tick:
        // t=190 gives 0.92 and t=280 gives 1.37.
        if (t > SCREAM && t < SWAP && t % 10 == 0) {
            sound(level, g, SoundEvents.WARDEN_HEARTBEAT, 4, 0.9f + (t - SCREAM) / 200f);
        }
        if (t > SCREAM && t < SWAP && t % 3 == 0) {
            level.sendParticles(GOLD, c.x, c.y + 3, c.z, 8, 1.2, 1.5, 1.2, 0.05);
        }

        // The armour comes apart.
        if (t == BURST) {
            sound(level, g, SoundEvents.ITEM_BREAK, 4, 0.5f);
            sound(level, g, SoundEvents.GENERIC_EXPLODE, 3, 0.8f);
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                    new ItemStack(Items.IRON_CHESTPLATE)),
                    c.x, c.y + 3, c.z, 60, 1, 1, 1, 0.4);
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                    new ItemStack(Items.RED_WOOL)),
                    c.x, c.y + 3, c.z, 40, 1, 1, 1, 0.35);
        }

        // The warlord is swapped for the colossus, which stands where he stood.
        if (t == SWAP) {
            sound(level, g, SoundEvents.LIGHTNING_BOLT_THUNDER, 6, 0.6f);
            sound(level, g, SoundEvents.LIGHTNING_BOLT_IMPACT, 5, 0.5f);
            sound(level, g, SoundEvents.BEACON_ACTIVATE, 4, 0.5f);
            level.sendParticles(ParticleTypes.FLASH, c.x, c.y + 3, c.z, 3, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 1, c.z, 1, 0, 0, 0, 0);
            // If create returns null, no colossus exists and f.colossus stays null, so every later
            // colossus step is skipped; the warlord is still discarded.
            var s = MurimEntities.SON_OF_THE_DEMON.get().create(level);
            if (s != null) {
                float yaw = f.facing;
                s.moveTo(c.x, c.y, c.z, yaw, 0);
                s.setYBodyRot(yaw);
                s.setYHeadRot(yaw);
                // Spawn setup runs before addFreshEntity so the entity enters the world already
                // set up.
                s.finalizeSpawn(level, level.getCurrentDifficultyAt(g), MobSpawnType.EVENT, null);
                // Stays true until the END step clears it.
                s.setAwakening(true);
                s.setCamp(f.camp);
                level.addFreshEntity(s);
                f.colossus = s;
                play(s, ColossusAnimations.AWAKEN);
                sound(level, g, SoundEvents.RAVAGER_ROAR, 6, 0.4f);
            }
            if (w != null) {
                // The warlord is discarded on the same tick the colossus appears, so both never
                // stand together.
                w.discard();
            }
        }

        if (t == SWAP + 25) {
            sound(level, g, SoundEvents.WARDEN_ROAR, 6, 0.45f);
            sound(level, g, SoundEvents.ENDER_DRAGON_GROWL, 5, 0.7f);
        }

        // The chest-thumps.
        if (t == BEAT && f.colossus != null) {
            play(f.colossus, ColossusAnimations.CHEST_BEAT);
        }
        // BEATS are in seconds and are turned into ticks after BEAT: a beat at 1.5 s gives 30
        // ticks, so it fires at t=378.
        for (float beat : ColossusAnimations.BEATS) {
            if (t == BEAT + Math.round(beat * 20)) {
                sound(level, g, SoundEvents.WARDEN_ATTACK_IMPACT, 4, 0.55f);
                sound(level, g, SoundEvents.ANVIL_LAND, 1.5f, 0.35f);
                for (int i = 0; i < 24; i++) {
                    double a = Math.PI * 2 * i / 24;
                    // A ring of 24 cloud puffs, radius 3, at chest height.
                    level.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * 3,
                            c.y + 4.5, c.z + Math.sin(a) * 3, 1, 0, 0, 0, 0.05);
                }
            }
        }

        // Then the roar.
        if (t == AURA - 18) {
            sound(level, g, SoundEvents.RAVAGER_ROAR, 6, 0.4f);
        }
        if (t == AURA) {
            sound(level, g, SoundEvents.BEACON_POWER_SELECT, 5, 0.5f);
            sound(level, g, SoundEvents.BLAZE_SHOOT, 4, 0.4f);
            if (f.colossus != null) {
                play(f.colossus, ColossusAnimations.ROAR);
            }
        }
        // From AURA up to GRAB-1 (426 to 494), every second tick; a footstep plays every 8 ticks,
        // at 432, 440 and so on.
        if (t >= AURA && t < GRAB && t % 2 == 0) {
            level.sendParticles(GOLD, c.x, c.y + 4, c.z, 30, 3, 4, 3, 0.1);
            level.sendParticles(ParticleTypes.END_ROD, c.x, c.y + 2, c.z, 10, 3, 2, 3, 0.15);
            if (t % 8 == 0) {
                sound(level, g, SoundEvents.RAVAGER_STEP, 4, 0.4f);
            }
        }

        if (t == APPROACH && f.colossus != null) {
            play(f.colossus, ColossusAnimations.WALK);
        }

        // Runs on ticks 457 to 496. The target is c plus ahead times WALK*(t-456)/40, so t=476
        // puts it 2.75 blocks out and t=496 the full 5.5. The height is kept as it is.
        if (t > APPROACH && t <= GRAB && f.colossus != null && f.colossus.isAlive()) {
            // Walks WALK blocks forward over the 40 ticks of the approach.
            Vec3 from = c.add(ahead(f).scale(WALK * (t - APPROACH - 1) / 40));
            Vec3 to = c.add(ahead(f).scale(WALK * (t - APPROACH) / 40));
            f.colossus.setPos(to.x, f.colossus.getY(), to.z);
            // `from` is the last tick's spot, used only to place the footstep, which sounds when
            // the step count hits 7 modulo 14: t=463, 477 and 491.
            if ((t - APPROACH) % 14 == 7) {
                sound(level, BlockPos.containing(from), SoundEvents.RAVAGER_STEP, 3, 0.4f);
            }
        }

        if (t == GRAB && f.colossus != null) {
            play(f.colossus, ColossusAnimations.SMASH);
        }

        if (t == GRIP && f.colossus != null) {
            play(f.colossus, ColossusAnimations.GRAB);
        }

        if (t == LEAP && f.colossus != null) {
            play(f.colossus, ColossusAnimations.LEAP);
        }

        if (t == LIFT) {
            sound(level, g, SoundEvents.GENERIC_EXPLODE, 6, 0.5f);
            // The block is read at the ground spot, so the dust matches the floor the warlord
            // stood on.
            var under = level.getBlockState(g.below());
            if (!under.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                        c.x, c.y + 0.3, c.z, 300, 4, 0.3, 4, 0.5);
            }
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 0.5, c.z,
                    2, 2, 0.2, 2, 0);
            // Rocks thrown up around it as it takes off.
            for (int i = 0; i < 24; i++) {
                throwRock(level, c);
            }
        }

        if (t == 538 && f.colossus != null) {
            play(f.colossus, ColossusAnimations.FLY);
        }

        if (t == 592 && f.colossus != null) {
            play(f.colossus, ColossusAnimations.THROW);
        }

        if (t == CARRY && f.colossus != null) {
            play(f.colossus, ColossusAnimations.DIVE);
        }

        // Without an arena the players are not moved and stay where they watched.
        if (t == CARRY && f.arena) {
            carry(f);
        }

        // Each player lands on the arena with a crater under them.
        if (t == IMPACT && f.arena) {
            for (var id : f.players) {
                // Offline players and players in another level are skipped.
                var p = level.getServer().getPlayerList().getPlayer(id);
                if (p != null && p.level() == level) {
                    var under = p.blockPosition().below();
                    // The floor is read before the crater is made, so the dust shows the block
                    // that was struck.
                    var floor = level.getBlockState(under);
                    ShatteredGround.crater(level, under, 3.6, 1);
                    level.sendParticles(ParticleTypes.EXPLOSION, p.getX(), p.getY() + 0.5, p.getZ(), 3, 1, 0.2, 1, 0);
                    if (!floor.isAir()) {
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                                p.getX(), p.getY() + 0.3, p.getZ(), 160, 1.6, 0.3, 1.6, 0.4);
                    }
                    level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.getX(), p.getY() + 0.5, p.getZ(), 20, 1.5, 0.3, 1.5, 0.03);
                }
            }
        }

        // It lands hard in the arena middle, or back on the ground if there is no arena.
        if (t == SLAM && f.colossus != null && f.colossus.isAlive()) {
            BlockPos at = f.arena ? f.arenaMiddle : g;
            Vec3 m = Vec3.atBottomCenterOf(at);
            // An empty relative set makes the coordinates absolute; the pitch is levelled to 0.
            f.colossus.teleportTo(level, m.x, m.y, m.z, Set.of(), f.facing, 0);
            if (f.arena) {
                // Only an arena landing gets an arena bound to the colossus.
                f.colossus.setArena(at);
            }
            f.colossus.setYBodyRot(f.facing);
            f.colossus.setYHeadRot(f.facing);
            play(f.colossus, ColossusAnimations.LAND);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, m.x, m.y + 0.5, m.z, 3, 2, 0.2, 2, 0);
            var under = level.getBlockState(at.below());
            if (!under.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                        m.x, m.y + 0.3, m.z, 400, 6, 0.3, 6, 0.6);
            }
            // With count 0, vanilla sendParticles treats the offsets as a direction scaled by the
            // speed, so these 48 clouds shoot outward from a ring of radius 4.
            for (int i = 0; i < 48; i++) {
                double a = Math.PI * 2 * i / 48;
                level.sendParticles(ParticleTypes.CLOUD, m.x + Math.cos(a) * 4, m.y + 0.4, m.z + Math.sin(a) * 4,
                        0, Math.cos(a), 0.02, Math.sin(a), 1.2);
            }
        }

        if (t == TITLE + 6 && f.colossus != null) {
            play(f.colossus, ColossusAnimations.ROAR);
        }

        if (t == TITLE) {
            if (f.colossus != null) {
                f.colossus.revealBar();
            }
            BlockPos at = f.arena ? f.arenaMiddle : g;
            sound(level, at, SoundEvents.ENDER_DRAGON_GROWL, 8, 0.4f);
            sound(level, at, SoundEvents.WITHER_SPAWN, 6, 0.6f);
        }

        // The colossus is released from awakening only if it is still alive.
        if (t == END) {
            if (f.colossus != null && f.colossus.isAlive()) {
                f.colossus.setAwakening(false);
            }
            for (var id : f.players) {
                // Players who logged out are skipped, so their remaining effects run out by
                // duration.
                var p = level.getServer().getPlayerList().getPlayer(id);
                if (p == null) {
                    continue;
                }
                // set free; resistance runs out on its own
                p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                p.removeEffect(MobEffects.WEAKNESS);
                p.removeEffect(MobEffects.NIGHT_VISION);
                // Turn the player to look up at it.
                if (f.colossus != null && f.colossus.isAlive() && p.level() == level) {
                    var d = f.colossus.position().add(0, 4, 0).subtract(p.getEyePosition());
                    p.teleportTo(level, p.getX(), p.getY(), p.getZ(),
                            (float) Math.toDegrees(Math.atan2(-d.x, d.z)),
                            (float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
                }
            }
        }
    }

    // Flings a falling block up from the ground around the burst; it never drops as an item.
    private static void throwRock(ServerLevel level, Vec3 c) {
        // Random angle, distance from 10 to 32 blocks, kept at ground height.
        double a = level.random.nextDouble() * Math.PI * 2;
        double d = 10 + level.random.nextDouble() * 22;
        var from = BlockPos.containing(c.x + Math.cos(a) * d, c.y, c.z + Math.sin(a) * d);
        // Stone half the time, dirt and basalt a quarter each.
        var state = level.random.nextBoolean() ? Blocks.STONE.defaultBlockState()
                : level.random.nextBoolean() ? Blocks.DIRT.defaultBlockState()
                        : Blocks.BASALT.defaultBlockState();
        var rock = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        rock.moveTo(from.getX() + 0.5, from.getY() + 0.5, from.getZ() + 0.5);
        // Sideways push up to 0.2 each way; upward speed from 1.2 to 2.3.
        rock.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.4,
                1.2 + level.random.nextDouble() * 1.1,
                (level.random.nextDouble() - 0.5) * 0.4);
        // The block state and drop flags are written through a save and load round trip on the
        // entity's own tag.
        var tag = rock.saveWithoutId(new CompoundTag());
        tag.put("BlockState", NbtUtils.writeBlockState(state));
        tag.putInt("Time", 1);
        tag.putBoolean("DropItem", false);
        tag.putBoolean("CancelDrop", true);
        rock.load(tag);
        level.addFreshEntity(rock);
    }

    /**
     * Runs 4 ticks before IMPACT, so each player is already in place when their crater forms.
     */
    private static void carry(Film f) {
        ServerLevel level = f.level;
        BlockPos m = f.arenaMiddle;
        // Negated yaw fed to sin for x and cos for z points along the warlord's facing, so the
        // first player lands ahead of the middle.
        double ahead = Math.toRadians(-f.facing);
        // n counts every recorded player, but i only rises for players who are present. With 3
        // recorded and 1 offline, the two present get 0 and 120 degrees. Math.max avoids dividing
        // by zero.
        int n = Math.max(1, f.players.size());
        int i = 0;
        for (var id : f.players) {
            var p = level.getServer().getPlayerList().getPlayer(id);
            if (p == null || p.level() != level) {
                continue;
            }
            // Fanned out on firm ground around the arena middle, facing it.
            double a = ahead + Math.PI * 2 * i++ / n;
            // Searches radius 20 to 30 for a single firm column (half 0).
            var at = firm(level, m, 20, 30, a, 0);
            double x = at.getX() + 0.5;
            double z = at.getZ() + 0.5;
            // Yaw that faces the player toward the block centre of the arena middle.
            float yaw = (float) Math.toDegrees(Math.atan2(-(m.getX() + 0.5 - x), m.getZ() + 0.5 - z));
            p.clearFire();
            p.teleportTo(level, x, at.getY(), z, yaw, 0);
            // 120 ticks of slow falling in case the spot found is above the floor.
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 120, 0, false, false));
        }
    }

    static Vec3 ahead(Film f) {
        // Pitch 0, flattened to the horizontal plane and normalized, giving a unit vector along
        // the facing.
        return Vec3.directionFromRotation(0, f.facing).multiply(1, 0, 1).normalize();
    }

    public static Vec3 leapFrom(Vec3 ground, Vec3 ahead) {
        return ground.add(ahead.scale(WALK));
    }

    // A cubic Bezier from the start through hand-placed control points, ending high above
    // the arena middle.
    public static Vec3 flight(Vec3 start, Vec3 middle, Vec3 ahead, double u) {
        // u=0 gives start and u=1 gives p3, which is 45 blocks ahead of the middle and 62 above
        // it. p1 climbs at least 30: a middle 100 above start gives 40.
        Vec3 p1 = start.add(ahead.scale(150)).add(0, Math.max(30, 0.4 * (middle.y - start.y)), 0);
        Vec3 p2 = middle.add(ahead.scale(140)).add(0, 160, 0);
        Vec3 p3 = middle.add(ahead.scale(45)).add(0, 62, 0);
        double v = 1 - u;
        return start.scale(v * v * v)
                .add(p1.scale(3 * u * v * v))
                .add(p2.scale(3 * u * u * v))
                .add(p3.scale(u * u * u));
    }

    // Position of the colossus in the air at film tick t: along the flight curve from LIFT to
    // THROW, then a short arc and an accelerating drop onto the middle by SLAM.
    public static Vec3 airborne(Vec3 start, Vec3 middle, Vec3 ahead, double t) {
        // Before LIFT, k clamps to 0, so the result is start. The easing u = 1 - 0.7(1-k)^2 -
        // 0.3(1-k) runs from 0 to 1 and starts fast: k=0.5 gives u=0.675.
        if (t <= THROW) {
            double k = Math.max(0, (t - LIFT) / (double) (THROW - LIFT));
            return flight(start, middle, ahead, 1 - (1 - k) * (1 - k) * 0.7 - (1 - k) * 0.3);
        }
        Vec3 top = flight(start, middle, ahead, 1);
        // Over the 36 ticks from THROW to SLAM, x and z move linearly. The height adds a hump of
        // 14k(1-k), 3.5 at k=0.5, to a drop that speeds up as k squared. After SLAM, k clamps and
        // the position stays at the middle.
        double k = Math.min(1, (t - THROW) / (double) (SLAM - THROW));
        return new Vec3(top.x + (middle.x - top.x) * k,
                top.y + 14 * k * (1 - k) + (middle.y - top.y) * k * k,
                top.z + (middle.z - top.z) * k);
    }

    // Searches rings of radius r0..r1 around from, starting at angle a and alternating to
    // either side, for the first firm open spot; falls back to from.
    public static BlockPos firm(ServerLevel level, BlockPos from, int r0, int r1, double a, int half) {
        for (int r = r0; r <= r1; r++) {
            // Ring r is split into max(8, 6r) steps, so r=20 tries 120 points; radius 0 has one
            // point.
            int steps = r == 0 ? 1 : Math.max(8, r * 6);
            for (int k = 0; k < steps; k++) {
                // Integer division gives offsets 0, -1, +1, -2, +2 steps for k=0..4, so the search
                // fans out evenly from angle a.
                double off = (k + 1) / 2 * (2 * Math.PI / steps) * (k % 2 == 0 ? 1 : -1);
                // Every point keeps from's height, so only spots on that level are tested.
                BlockPos at = BlockPos.containing(from.getX() + 0.5 + Math.sin(a + off) * r, from.getY(),
                        from.getZ() + 0.5 + Math.cos(a + off) * r);
                if (firmAt(level, at, half)) {
                    return at;
                }
            }
        }
        return from;
    }

    /**
     * Tests a square of (2*half+1) by (2*half+1) columns. Each needs a solid-render block below
     * with no magma and no fluid, and nine air blocks from the spot upward. Any failure rejects
     * the whole square.
     */
    private static boolean firmAt(ServerLevel level, BlockPos at, int half) {
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                var p = at.offset(dx, 0, dz);
                var under = level.getBlockState(p.below());
                if (!under.isSolidRender(level, p.below()) || under.is(Blocks.MAGMA_BLOCK)
                        || !under.getFluidState().isEmpty()) {
                    return false;
                }
                // Nine blocks of clear air above.
                for (int y = 0; y < 9; y++) {
                    var above = level.getBlockState(p.above(y));
                    if (!above.isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears films so none carries over into the next server start in the same process.
        FILMS.clear();
    }
}
