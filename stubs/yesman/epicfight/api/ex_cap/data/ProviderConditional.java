// Stand-in for Epic Fight's provider conditionals: a rule that picks the style a weapon is wielded in (null: no opinion).
package yesman.epicfight.api.ex_cap.data;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.Style;

@FunctionalInterface
public interface ProviderConditional {
    Style style(LivingEntityPatch<?> entitypatch);
}
