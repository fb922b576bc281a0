// Stand-in for TerraBlender's SurfaceRuleManager: keeps the surface rules mods add per category, in order.
package terrablender.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.levelgen.SurfaceRules;

public final class SurfaceRuleManager {
    public enum RuleCategory { OVERWORLD, NETHER }

    private static final Map<RuleCategory, Map<String, SurfaceRules.RuleSource>> RULES = new EnumMap<>(RuleCategory.class);

    private SurfaceRuleManager() {}

    /** Adds (or replaces) a mod's rules for a category. */
    public static synchronized void addSurfaceRules(RuleCategory category, String modId, SurfaceRules.RuleSource rules) {
        RULES.computeIfAbsent(category, c -> new LinkedHashMap<>()).put(modId, rules);
    }

    /** The rules added for a category, in the order the mods added them. */
    public static synchronized List<SurfaceRules.RuleSource> getRules(RuleCategory category) {
        Map<String, SurfaceRules.RuleSource> byMod = RULES.get(category);
        return byMod == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(byMod.values()));
    }

    /** The added rules of a category ahead of a default rule, as one sequence. */
    public static SurfaceRules.RuleSource getDefaultSurfaceRules(RuleCategory category, SurfaceRules.RuleSource fallback) {
        List<SurfaceRules.RuleSource> all = new ArrayList<>(getRules(category));
        if (fallback != null) all.add(fallback);
        return SurfaceRules.sequence(all.toArray(SurfaceRules.RuleSource[]::new));
    }
}
