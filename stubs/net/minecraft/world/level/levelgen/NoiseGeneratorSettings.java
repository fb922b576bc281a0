// Stand-in for Minecraft's NoiseGeneratorSettings: sea level, default blocks, router and surface rule; carries the rule category TerraBlender sets.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;
import terrablender.api.SurfaceRuleManager;
import terrablender.worldgen.IExtendedNoiseGeneratorSettings;

public final class NoiseGeneratorSettings implements IExtendedNoiseGeneratorSettings {
    /**
     * Minecraft keeps the minimum Y and height in nested noise settings and has further options,
     * such as aquifers and ore veins; this stub holds only these values.
     */
    private final int minY;
    private final int height;
    private final int seaLevel;
    private final BlockState defaultBlock;
    private final BlockState defaultFluid;
    private final NoiseRouter noiseRouter;
    private final SurfaceRules.RuleSource surfaceRule;
    private SurfaceRuleManager.RuleCategory ruleCategory;

    public NoiseGeneratorSettings(int minY, int height, int seaLevel, BlockState defaultBlock, BlockState defaultFluid,
                                  NoiseRouter noiseRouter, SurfaceRules.RuleSource surfaceRule) {
        this.minY = minY;
        this.height = height;
        this.seaLevel = seaLevel;
        this.defaultBlock = defaultBlock;
        this.defaultFluid = defaultFluid;
        this.noiseRouter = noiseRouter;
        this.surfaceRule = surfaceRule;
    }

    public int minY() { return minY; }
    public int height() { return height; }
    public int seaLevel() { return seaLevel; }
    public BlockState defaultBlock() { return defaultBlock; }
    public BlockState defaultFluid() { return defaultFluid; }
    public NoiseRouter noiseRouter() { return noiseRouter; }

    /** The surface rule: with a rule category set, the rules mods added for it come first. */
    public SurfaceRules.RuleSource surfaceRule() {
        if (ruleCategory == null) return surfaceRule;
        return SurfaceRuleManager.getDefaultSurfaceRules(ruleCategory, surfaceRule);
    }

    @Override
    public void setRuleCategory(SurfaceRuleManager.RuleCategory category) {
        this.ruleCategory = category;
    }
}
