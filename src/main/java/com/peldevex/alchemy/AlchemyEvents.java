package com.peldevex.alchemy;

import com.peldevex.cultivation.CultivationJournal;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.PillItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Server event glue for the alchemy layer. */
@EventBusSubscriber(modid = "peldevex")
public final class AlchemyEvents {

    private AlchemyEvents() {}

    /** A pill finished being consumed. Only pills stamped with {@code "purity"} are
     *  corrected here: their toxicity is shifted by {@code 30 · (share − 1)}, where the
     *  share is {@link AlchemyPillItem#toxicityShare(int)} ({@code 1.3 − 0.6·purity/100}),
     *  so a pure pill lowers toxicity and a crude one raises it. Unstamped pills are left
     *  alone. */
    @SubscribeEvent
    public static void onPillTaken(LivingEntityUseItemEvent.Finish event) {
        // Only server players are handled, so the journal is written once, on the server side.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only PillItem stacks are corrected; any other item with a purity stamp is ignored here.
        if (!(event.getItem().getItem() instanceof PillItem)) return;
        if (!event.getItem().has(DataComponents.CUSTOM_DATA)
                || !event.getItem().get(DataComponents.CUSTOM_DATA).contains("purity")) return;
        // The stamp is known to be present here, so this is never the default 60.
        int purity = AlchemyPillItem.purity(event.getItem());
        long now = player.level().getGameTime();
        CultivationJournal j = CultivationService.journal(player);
        // For example, purity 100 gives share 0.7 and 30 × (0.7 − 1) = −9; purity 0 gives +9;
        // purity 50 gives share 1.0 and no change.
        double own = 30.0
                * (AlchemyPillItem.toxicityShare(purity) - 1.0);
        // Floored at zero: toxicity never goes negative.
        CultivationService.setJournal(player,
                j.withToxicity(Math.max(0, j.toxicityAt(now) + own), now));
    }

    /** Death and dimension changes both hand over a fresh entity: carry permanent state
     *  (today: learned recipes) across. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        var old = event.getOriginal().getPersistentData();
        // The copy keeps the new entity from sharing the old entity's list.
        if (old.contains(AlchemyKnowledge.KEY, Tag.TAG_LIST)) {
            event.getEntity().getPersistentData()
                    .put(AlchemyKnowledge.KEY, old.getList(AlchemyKnowledge.KEY, Tag.TAG_STRING).copy());
        }
    }
}
