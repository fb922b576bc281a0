package com.peldevex.martial;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The Blood Crystal gauge and, once activated, the crystal count. {@link #gain} fills the
 * gauge or adds crystals while active; {@link #activate} turns a full gauge into the active
 * state; {@link #spend} drains the gauge; {@link #consume} uses up every crystal. While
 * active, only part of incoming damage is taken.
 */
public record BloodCrystalState(int gauge, boolean active, int crystals) {
    public static final int MAX_GAUGE = 20;
    public static final int MAX_CRYSTALS = 10;
    public static final BloodCrystalState EMPTY = new BloodCrystalState(0, false, 0);

    /**
     * Field order must match the record constructor.
     */
    public static final StreamCodec<ByteBuf, BloodCrystalState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BloodCrystalState::gauge,
            ByteBufCodecs.BOOL, BloodCrystalState::active,
            ByteBufCodecs.VAR_INT, BloodCrystalState::crystals,
            BloodCrystalState::new
    );

    public BloodCrystalState {
        // Every instance is normalised, decoded ones included: an active state never holds gauge,
        // and an inactive one never holds crystals.
        gauge = active ? 0 : Math.clamp(gauge, 0, MAX_GAUGE);
        crystals = active ? Math.clamp(crystals, 0, MAX_CRYSTALS) : 0;
    }

    /** Fills the gauge, or adds crystals while active. */
    public BloodCrystalState gain(int amount) {
        // Capping the amount first keeps a huge amount from overflowing int in the sum.
        if (amount <= 0) return this;
        return active
                ? new BloodCrystalState(0, true, Math.min(MAX_CRYSTALS, crystals + Math.min(amount, MAX_CRYSTALS)))
                : new BloodCrystalState(Math.min(MAX_GAUGE, gauge + Math.min(amount, MAX_GAUGE)), false, 0);
    }

    /** Activates on a full gauge; nothing happens otherwise. */
    public BloodCrystalState activate() {
        // The constructor caps the gauge, so == MAX_GAUGE means full. Activation starts with no
        // crystals.
        return !active && gauge == MAX_GAUGE ? new BloodCrystalState(0, true, 0) : this;
    }

    /** Drains the gauge by the given amount. Ignored while active. */
    public BloodCrystalState spend(int amount) {
        return !active && amount > 0 ? new BloodCrystalState(Math.max(0, gauge - amount), false, 0) : this;
    }

    /** Uses up every crystal while active; otherwise nothing. */
    public BloodCrystalState consume() {
        // The state stays active after its crystals are spent.
        return active ? new BloodCrystalState(0, true, 0) : this;
    }

    /** Fraction of incoming damage let through — reduced while active. */
    public float damageFactor() {
        return active ? 0.7f : 1f;
    }
}
