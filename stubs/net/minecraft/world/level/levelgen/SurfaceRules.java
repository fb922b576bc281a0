// Stand-in for Minecraft's SurfaceRules: surface rules and conditions kept as a plain tree of records.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.CaveSurface;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Each factory here only wraps its arguments in a record. Minecraft's rule and condition sources
 * also carry codecs and are applied to a surface context to build the test that picks a block,
 * which nothing here does.
 */
public final class SurfaceRules {
    private SurfaceRules() {}

    /** A rule: what block a surface position gets. */
    public sealed interface RuleSource permits BlockRule, SequenceRule, TestRule {}

    /** A condition a rule may be gated on. */
    public sealed interface ConditionSource permits StoneDepthCheck, NotCondition, BiomeCondition, NoiseThresholdCondition,
            YCondition, WaterCondition, Steep {}

    public record BlockRule(BlockState resultState) implements RuleSource {}

    public record SequenceRule(List<RuleSource> sequence) implements RuleSource {}

    public record TestRule(ConditionSource ifTrue, RuleSource thenRun) implements RuleSource {}

    public record StoneDepthCheck(int offset, boolean addSurfaceDepth, int secondaryDepthRange, CaveSurface surfaceType)
            implements ConditionSource {}

    public record NotCondition(ConditionSource target) implements ConditionSource {}

    public record BiomeCondition(List<ResourceKey<Biome>> biomes) implements ConditionSource {}

    public record NoiseThresholdCondition(ResourceKey<NormalNoise.NoiseParameters> noise, double minThreshold,
                                          double maxThreshold) implements ConditionSource {}

    public record YCondition(VerticalAnchor anchor, int surfaceDepthMultiplier, boolean addStoneDepth)
            implements ConditionSource {}

    public record WaterCondition(int offset, int surfaceDepthMultiplier, boolean addStoneDepth)
            implements ConditionSource {}

    public enum Steep implements ConditionSource { INSTANCE }

    public static final ConditionSource ON_FLOOR = stoneDepthCheck(0, false, CaveSurface.FLOOR);
    public static final ConditionSource UNDER_FLOOR = stoneDepthCheck(0, true, CaveSurface.FLOOR);

    public static ConditionSource stoneDepthCheck(int offset, boolean addSurfaceDepth, CaveSurface surface) {
        return new StoneDepthCheck(offset, addSurfaceDepth, 0, surface);
    }

    public static ConditionSource stoneDepthCheck(int offset, boolean addSurfaceDepth, int secondaryDepthRange,
                                                  CaveSurface surface) {
        return new StoneDepthCheck(offset, addSurfaceDepth, secondaryDepthRange, surface);
    }

    public static ConditionSource not(ConditionSource target) {
        return new NotCondition(target);
    }

    @SafeVarargs
    public static ConditionSource isBiome(ResourceKey<Biome>... biomes) {
        return new BiomeCondition(List.of(biomes));
    }

    public static ConditionSource noiseCondition(ResourceKey<NormalNoise.NoiseParameters> noise, double min, double max) {
        return new NoiseThresholdCondition(noise, min, max);
    }

    public static ConditionSource yBlockCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) {
        return new YCondition(anchor, surfaceDepthMultiplier, false);
    }

    public static ConditionSource waterBlockCheck(int offset, int surfaceDepthMultiplier) {
        return new WaterCondition(offset, surfaceDepthMultiplier, false);
    }

    public static ConditionSource steep() {
        return Steep.INSTANCE;
    }

    public static RuleSource ifTrue(ConditionSource condition, RuleSource rule) {
        return new TestRule(condition, rule);
    }

    public static RuleSource sequence(RuleSource... rules) {
        return new SequenceRule(List.of(rules));
    }

    public static RuleSource state(BlockState state) {
        return new BlockRule(state);
    }
}
