// Stand-in for TerraBlender's IExtendedNoiseGeneratorSettings: noise settings that know which rule category they use.
package terrablender.worldgen;

import terrablender.api.SurfaceRuleManager;

public interface IExtendedNoiseGeneratorSettings {
    void setRuleCategory(SurfaceRuleManager.RuleCategory category);
}
