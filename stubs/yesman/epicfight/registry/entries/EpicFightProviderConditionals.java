// Stand-in for Epic Fight's built-in provider conditionals.
package yesman.epicfight.registry.entries;

import yesman.epicfight.api.ex_cap.data.ProviderConditional;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightProviderConditionals {
    /** A one-handed weapon is always wielded in the one-hand style. */
    public static final ProviderConditional DEFAULT_1H_WIELD_STYLE = entitypatch -> CapabilityItem.Styles.ONE_HAND;

    private EpicFightProviderConditionals() {
    }
}
