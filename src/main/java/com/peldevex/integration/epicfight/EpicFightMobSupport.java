package com.peldevex.integration.epicfight;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import yesman.epicfight.registry.entries.EpicFightAttributes;

/**
 * Epic Fight's mob attributes at their plain values, added to a mob's attribute builder. Callers
 * that want other values {@code add} them afterwards, which overrides these.
 */
public final class EpicFightMobSupport {

    private EpicFightMobSupport() {
    }

    /** A beast's attributes: its hits' impact, armour negation and strike count, and its stun armour. */
    public static AttributeSupplier.Builder creatureAttributes(AttributeSupplier.Builder builder) {
        return builder
                .add(EpicFightAttributes.IMPACT, 0.5)
                .add(EpicFightAttributes.ARMOR_NEGATION, 0.0)
                .add(EpicFightAttributes.MAX_STRIKES, 1.0)
                .add(EpicFightAttributes.STUN_ARMOR, 0.0);
    }

    /** A humanoid's attributes: a beast's, and the same three for the off hand. */
    public static AttributeSupplier.Builder humanoidAttributes(AttributeSupplier.Builder builder) {
        return creatureAttributes(builder)
                .add(EpicFightAttributes.OFFHAND_IMPACT, 0.5)
                .add(EpicFightAttributes.OFFHAND_ARMOR_NEGATION, 0.0)
                .add(EpicFightAttributes.OFFHAND_MAX_STRIKES, 1.0);
    }
}
