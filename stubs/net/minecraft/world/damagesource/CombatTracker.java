// Stand-in for Minecraft's CombatTracker: the damage an entity took, recorded in order.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private final List<Entry> entries = new ArrayList<>();
    private int lastDamageTime;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        entries.add(new Entry(source, damage, mob.tickCount));
        this.lastDamageTime = mob.tickCount;
    }

    public void recheckStatus() {
        // Always waits 300 ticks; Minecraft waits 100 unless the mob is in combat.
        if (mob.tickCount - lastDamageTime > 300 || !mob.isAlive()) {
            entries.clear();
        }
    }

    /** One recorded hit. */
    public record Entry(DamageSource source, float damage, int tick) {
    }
}
