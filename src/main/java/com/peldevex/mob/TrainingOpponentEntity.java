/*
 * Defines a stationary practice target: a monster with zero movement speed, half knockback
 * resistance and no goals of its own. It is marked persistent in the constructor and refuses
 * distance despawning, so it stays where it was placed.
 */
package com.peldevex.mob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A training opponent: a plain humanoid body to practise techniques on, which never strays. */
public class TrainingOpponentEntity extends Monster {

    public TrainingOpponentEntity(EntityType<? extends TrainingOpponentEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createTrainingAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // False for every distance, so it remains even with no player nearby.
        return false;
    }
}
