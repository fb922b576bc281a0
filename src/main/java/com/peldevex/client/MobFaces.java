package com.peldevex.client;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Picks an expression from a mob's observable state. Everything here is derived
 * from the entity itself, so nothing needs to be stored.
 */
public final class MobFaces {
    /** Blink window in ticks; ids are hashed so mobs rarely blink in unison. */
    static final int BLINK_WINDOW = 70;
    /** Calm glances shift every couple of seconds. */
    static final int CALM_GLANCE = 36;
    /** Angry glances shift every 40 ticks. */
    static final int ANGRY_GLANCE = 40;
    /** Mutter window: 120-tick cycle with the mouth moving mid-window. */
    static final int MUTTER_WINDOW = 120;

    private MobFaces() {}

    public enum Face {
        CALM(""), BLINK("blink"), LEFT("left"), RIGHT("right"), MUTTER("mutter"),
        ANGRY("angry"), ANGRY_BLINK("angry_blink"), ANGRY_LEFT("angry_left"),
        ANGRY_RIGHT("angry_right"), SHOUT("shout");

        public final String suffix;

        Face(String suffix) {
            this.suffix = suffix;
        }
    }

    public static Face of(LivingEntity entity, @Nullable LivingEntityPatch<?> patch) {
        boolean angry = entity instanceof Mob mob && mob.isAggressive();
        boolean striking = patch != null && patch.getEntityState().attacking();
        return face(entity.getId(), entity.tickCount, angry, striking,
                entity.hurtTime > 0, entity.isDeadOrDying());
    }

    /** Pure decision from plain values, without entity types. */
    public static Face face(int id, int tick, boolean angry, boolean striking, boolean hurt, boolean dead) {
        // Checks run in order of precedence: dead, hurt, striking, blink, angry glance, then calm.
        if (dead) {
            return Face.BLINK;
        }
        if (hurt) {
            return Face.ANGRY_BLINK;
        }
        if (striking) {
            return Face.SHOUT;
        }
        if (blinking(id, tick)) {
            return angry ? Face.ANGRY_BLINK : Face.BLINK;
        }
        if (angry) {
            // Each window of 40 ticks has a 1 in 10 chance of a left glance and a 1 in 10 chance
            // of a right glance.
            int look = mix(id, tick / ANGRY_GLANCE, 1) % 10;
            return look == 0 ? Face.ANGRY_LEFT : look == 1 ? Face.ANGRY_RIGHT : Face.ANGRY;
        }
        // Calm mobs glance sideways often; occasionally one mutters.
        int at = tick % MUTTER_WINDOW;
        // One in three 120-tick windows mutters. The mouth moves on ticks 20, 24 to 26, 30 to 32,
        // and 36 to 37 of that window.
        if (mix(id, tick / MUTTER_WINDOW, 2) % 3 == 0 && at >= 20 && at < 38 && (at / 3) % 2 == 0) {
            return Face.MUTTER;
        }
        int look = mix(id, tick / CALM_GLANCE, 3) % 10;
        // Each 36-tick window gives LEFT 20%, RIGHT 20%, and CALM 60% of the time.
        return look < 2 ? Face.LEFT : look < 4 ? Face.RIGHT : Face.CALM;
    }

    /** Once per blink window per id, closed for three ticks (two more if a double-blink rolls). */
    static boolean blinking(int id, int tick) {
        int window = tick / BLINK_WINDOW;
        int at = tick % BLINK_WINDOW;
        // The start falls in 0 to 59, so even a double blink (last closed tick at start + 7, at
        // most 66) ends inside the 70-tick window.
        int start = mix(id, window, 0) % (BLINK_WINDOW - 10);
        if (at >= start && at < start + 3) {
            return true;
        }
        // In one window of four, the eyes close again at start + 6 and start + 7.
        return mix(id, window, 4) % 4 == 0 && at >= start + 6 && at < start + 8;
    }

    /** Cheap integer avalanche so adjacent ids/windows give unrelated picks. */
    static int mix(int id, int window, int salt) {
        // Products overflow and wrap in int arithmetic, and the mixing relies on that.
        int h = id * 0x9E3779B1 + window * 0x85EBCA6B + salt * 0xC2B2AE35;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        h *= 0x297A2D39;
        h ^= h >>> 15;
        // Clearing the sign bit keeps the later % results non-negative.
        return h & 0x7FFFFFFF;
    }
}
