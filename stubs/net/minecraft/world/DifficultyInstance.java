// Stand-in for Minecraft's DifficultyInstance: the regional difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }

    /** Grows with the world's age, the time players spent in the chunk and the moon's brightness. */
    private static float calculate(Difficulty difficulty, long levelTime, long inhabitedTime, float moonBrightness) {
        if (difficulty == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = difficulty == Difficulty.HARD;
        float scale = 0.75F;
        float timeFactor = clamp((levelTime - 72000.0F) / 1440000.0F) * 0.25F;
        scale += timeFactor;
        float local = clamp(inhabitedTime / 3600000.0F) * (hard ? 1.0F : 0.75F);
        local += Math.min(Math.max(moonBrightness * 0.25F, 0.0F), timeFactor);
        if (difficulty == Difficulty.EASY) local *= 0.5F;
        scale += local;
        return difficulty.getId() * scale;
    }

    private static float clamp(float v) {
        return Math.max(0.0F, Math.min(1.0F, v));
    }
}
