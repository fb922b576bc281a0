package com.peldevex.world.structure.site;

import com.peldevex.combat.ShatteredGround;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Plays out the collapse of a sky arena.
 *
 * {@link #begin} queues a collapse for an arena center. After a quiet lead-in the arena
 * rumbles (explosion and stone-breaking sounds, basalt debris and smoke), and when the
 * collapse ends every player inside the arena's space is moved to the ground below with
 * slow falling, loose items follow, the shattered-ground scars in the space are forgotten
 * and the arena itself is removed.
 */
@EventBusSubscriber(modid = "peldevex")
public final class ArenaCollapse {
    public static final int RUMBLE = 100;   // ticks before the rumbling starts
    public static final int DOWN = 160;     // total ticks until the drop

    private static final class Collapse {
        final ServerLevel level;
        final BlockPos center;
        int age;

        Collapse(ServerLevel level, BlockPos center) {
            this.level = level;
            this.center = center;
        }
    }

    private static final List<Collapse> COLLAPSES = new ArrayList<>();

    private ArenaCollapse() {}

    /** Starts the collapse of the ring centered here. Idempotent per center. */
    public static void begin(ServerLevel level, BlockPos center) {
        // Only the center is compared, so an equal center in another level also counts as already
        // queued.
        for (Collapse existing : COLLAPSES) {
            if (existing.center.equals(center)) {
                return;
            }
        }
        COLLAPSES.add(new Collapse(level, center));
    }

    public static boolean collapsing() {
        return !COLLAPSES.isEmpty();
    }

    /** The arena's space: the ring's footprint, top to bottom of the pocket. */
    public static AABB space(BlockPos center) {
        // The box spans 110 blocks around the center block in x and z. In y it runs from
        // center-125 to center+71, so a center at y 200 covers y 75 to 271.
        return new AABB(center).inflate(110.0, 0.0, 110.0)
                .expandTowards(0.0, 70.0, 0.0)
                .expandTowards(0.0, -125.0, 0.0);
    }

    /** The actual ground below the pocket — the landing position. */
    public static BlockPos groundBelow(ServerLevel level, BlockPos center) {
        // Starts 125 below the center, clamped into the build range. For example, a center at y
        // 200 starts the search at y 75.
        int y = Math.max(level.getMinBuildHeight() + 1,
                Math.min(center.getY() - 125, level.getMaxBuildHeight() - 1));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(center.getX(), y, center.getZ());
        // The climb stops at 4 below the center, so if solid ground reaches that high, the
        // returned position is still inside it.
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            // Started inside solid ground — climb until free space, stand on top.
            while (pos.getY() < center.getY() - 4
                    && !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                pos.move(0, 1, 0);
            }
            return pos.immutable();
        }
        // Scans down to the first block with a collision shape and lands on top of it. If there is
        // none, it ends at the minimum build height.
        while (pos.getY() > level.getMinBuildHeight()
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            pos.move(0, -1, 0);
        }
        return pos.above().immutable();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (COLLAPSES.isEmpty()) {
            return;
        }
        // Iterates over a copy, because finished collapses are removed from COLLAPSES inside the
        // loop.
        for (Collapse collapse : new ArrayList<>(COLLAPSES)) {
            collapse.age++;
            step(collapse);
            // Removal comes after step, so the drop at age DOWN runs exactly once.
            if (collapse.age >= DOWN) {
                COLLAPSES.remove(collapse);
            }
        }
    }

    private static void step(Collapse collapse) {
        ServerLevel level = collapse.level;
        BlockPos center = collapse.center;

        // The age is raised before step, so the first call sees 1. Rumbling covers ages 100 to
        // 159, which is 60 ticks, and the drop follows at 160.
        if (collapse.age >= RUMBLE && collapse.age < DOWN) {
            // Explosions, breaking stone, debris and smoke rising.
            if (collapse.age % 8 == 0) {
                level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.BLOCKS, 6.0f, 0.4f + level.getRandom().nextFloat() * 0.2f);
            }
            if (collapse.age % 12 == 0) {
                level.playSound(null, center, SoundEvents.DEEPSLATE_BREAK,
                        SoundSource.BLOCKS, 6.0f, 0.5f);
            }
            for (int i = 0; i < 6; i++) {
                double angle = level.getRandom().nextDouble() * Math.PI * 2;
                double dist = level.getRandom().nextDouble() * 70.0;
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BASALT.defaultBlockState()),
                        center.getX() + Math.cos(angle) * dist, center.getY() + 1,
                        center.getZ() + Math.sin(angle) * dist, 6, 1.0, 0.2, 1.0, 0.1);
            }
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, center.getX() + 0.5,
                    center.getY() - 20, center.getZ() + 0.5, 10, 40.0, 20.0, 40.0, 0.02);
        }

        if (collapse.age == DOWN) {
            AABB space = space(center);
            BlockPos ground = groundBelow(level, center);
            // Everyone inside goes to the ground below, spread on a small circle, with slow falling.
            int index = 0;
            for (ServerPlayer player : level.players()) {
                if (space.contains(player.position())) {
                    // There are eight slots on a 4-block circle, so the ninth player reuses the
                    // first angle.
                    double angle = Math.PI * 2 * index++ / 8.0;
                    double ring = 4.0;
                    double dx = ground.getX() + 0.5 + Math.sin(angle) * ring;
                    double dz = ground.getZ() + 0.5 + Math.cos(angle) * ring;
                    // Players land 12 blocks above the ground. The reset fall distance and 200
                    // ticks of slow falling cover the drop.
                    player.teleportTo(level, dx, ground.getY() + 12, dz,
                            player.getYRot(), player.getXRot());
                    player.fallDistance = 0f;
                    player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false));
                }
            }
            // Loose items fall with the ring.
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, space)) {
                item.teleportTo(ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 0.5);
                // Clears leftover motion so items stay at the landing spot.
                item.setDeltaMovement(0, 0, 0);
            }
            // Scars in the space are forgotten and the arena is removed.
            ShatteredGround.forget(level, space);
            SkyArena.remove(level, center);
            level.playSound(null, ground, SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.BLOCKS, 4.0f, 0.5f);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The list is static, so clearing it keeps a stopped server's levels from ticking after
        // the next start.
        COLLAPSES.clear();
    }
}
