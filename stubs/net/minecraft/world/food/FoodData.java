// Stand-in for Minecraft's FoodData: food level, saturation and exhaustion; a fed player heals slowly.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public void eat(int nutrition, float saturation) {
        if (nutrition > 0) {
            this.foodLevel = Mth.clamp(nutrition + foodLevel, 0, 20);
            this.saturationLevel = Mth.clamp(saturation + saturationLevel, 0.0F, foodLevel);
        }
    }

    /** Spends exhaustion, heals when well fed and starves when empty. */
    public void tick(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        // Only the slow 80-tick heal exists here; the real FoodData also heals faster while
        // saturated at full food and obeys the natural-regeneration game rule.
        if (foodLevel >= 18 && player.getHealth() > 0.0F && player.getHealth() < player.getMaxHealth()) {
            if (++tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                // Starvation hurts only above 10 health here, whatever the difficulty; in the real
                // class, Normal goes down to 1 health and Hard has no floor.
                if (player.getHealth() > 10.0F) {
                    player.hurt(player.damageSources().starve(), 1.0F);
                }
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            this.foodLevel = tag.getInt("foodLevel");
            this.tickTimer = tag.getInt("foodTickTimer");
            this.saturationLevel = tag.getFloat("foodSaturationLevel");
            this.exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
