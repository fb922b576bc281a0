package com.peldevex.cultivation;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Attribute modifiers per realm. Each bonus is owned by one modifier id, and
 * re-applying a freshly derived bonus replaces the previous one. The
 * fist-damage bonus only exists while the main hand is empty, so it is
 * toggled separately from the others.
 */
public final class RealmBonuses {

    /**
     * These ids must stay stable, because set finds and replaces each bonus by its id.
     */
    static final ResourceLocation HEALTH = id("realm_health");
    static final ResourceLocation DAMAGE = id("realm_damage");
    static final ResourceLocation SPEED = id("realm_speed");
    static final ResourceLocation FIST = id("realm_fist");
    static final ResourceLocation ARMOR = id("realm_armor");
    static final ResourceLocation TOUGHNESS = id("realm_toughness");
    // Qinggong jump and fall bonuses.
    static final ResourceLocation JUMP = id("realm_jump");
    static final ResourceLocation SAFE_FALL = id("realm_safe_fall");

    private RealmBonuses() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    /** Reapplies every attribute bonus the player's realm gives. */
    public static void apply(ServerPlayer player) {
        CultivationRules.Bonuses bonuses =
                CultivationRules.bonuses(CultivationService.getCultivation(player));
        // Read before any modifier moves, so it can be put back afterwards.
        float healthBefore = player.getHealth();

        set(player, Attributes.MAX_HEALTH, HEALTH, bonuses.health(), Operation.ADD_VALUE);
        set(player, Attributes.ATTACK_DAMAGE, DAMAGE, bonuses.damage(), Operation.ADD_MULTIPLIED_TOTAL);
        set(player, Attributes.MOVEMENT_SPEED, SPEED, bonuses.speed(), Operation.ADD_MULTIPLIED_BASE);
        set(player, Attributes.ARMOR, ARMOR, bonuses.armor(), Operation.ADD_VALUE);
        set(player, Attributes.ARMOR_TOUGHNESS, TOUGHNESS, bonuses.toughness(), Operation.ADD_VALUE);
        CultivationRealm realm = CultivationService.getRealm(player);
        set(player, Attributes.JUMP_STRENGTH, JUMP, Qinggong.jump(realm), Operation.ADD_VALUE);
        set(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL, Qinggong.safeFall(realm), Operation.ADD_VALUE);

        // Clamp health to the new maximum; otherwise keep the health the player
        // had before the modifiers changed.
        if (player.getHealth() > player.getMaxHealth()) {
            // A lowered maximum caps health.
            player.setHealth(player.getMaxHealth());
        } else if (healthBefore > 0.0F && player.getHealth() < healthBefore) {
            // If health fell while modifiers were swapped, it is restored. The check for more than
            // 0 keeps a dead player from being brought back.
            player.setHealth(healthBefore);
        }

        updateFist(player);
    }

    /**
     * Applies or removes the bare-handed damage bonus depending on whether the
     * main hand is empty.
     */
    public static void updateFist(ServerPlayer player) {
        // FIST is its own id on the same attribute as DAMAGE, so both bonuses stack.
        double fist = player.getMainHandItem().isEmpty()
                ? CultivationRules.bonuses(CultivationService.getCultivation(player)).fist()
                : 0.0;
        set(player, Attributes.ATTACK_DAMAGE, FIST, fist, Operation.ADD_VALUE);
    }

    /**
     * The realm's damage reduction applied to an incoming hit, read from
     * {@link CultivationRules#shield}. Only hits from another living being are
     * reduced; damage that bypasses invulnerability passes whole.
     */
    public static float shield(ServerPlayer player, DamageSource source,
                               float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return amount;
        }
        // Damage with no living source, or self-inflicted damage, passes whole.
        if (!(source.getEntity() instanceof LivingEntity attacker) || attacker == player) {
            return amount;
        }
        // An attacker with no cultivation is measured as a fresh one. A shield of 0.25 turns 8
        // damage into 6.
        CultivationData theirs = QiSense.cultivationOf(attacker).orElse(CultivationData.initial());
        return (float) (amount * (1.0 - CultivationRules.shield(CultivationService.getCultivation(player),
                theirs)));
    }

    /** Sets a modifier only when its value actually changed. */
    private static void set(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id,
                            double amount, Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier current = instance.getModifier(id);
        // A zero bonus removes the modifier rather than holding one at 0.
        if (amount == 0.0) {
            if (current != null) {
                instance.removeModifier(id);
            }
            return;
        }
        // Nothing is rewritten when the amount and operation are unchanged.
        if (current != null && current.amount() == amount && current.operation() == operation) {
            return;
        }
        // The old modifier is removed first, since the attribute refuses a second modifier with
        // the same id.
        if (current != null) {
            instance.removeModifier(id);
        }
        // Transient modifiers are not written to the player's save data.
        instance.addTransientModifier(new AttributeModifier(id, amount, operation));
    }
}
