/*
 * Defines an edible pill that takes 24 ticks to eat and does its work only for a server player
 * when eating finishes. swallow reads the journal's toxicity for the current game time, and poison
 * at or above the threshold blocks any gain. Otherwise it stores the raised toxicity and scales
 * the pill's gain by the efficacy at the toxicity read before this pill. A qi-gathering pill
 * raises max qi and refills qi, while a realm-breaking pill stores a deadline in the journal.
 */
package com.peldevex.cultivation;

import com.peldevex.qi.QiFormat;
import com.peldevex.qi.QiService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The two cultivation pills. Swallowing one raises toxicity by 30 and pays
 * its gain scaled by the efficacy at the <em>current</em> toxicity.
 */
public class PillItem extends Item {

    /**
     * The kind picks the branch swallow takes and the tooltip key built in appendHoverText.
     */
    public enum Kind { QI_GATHERING, REALM_BREAKING }

    private final Kind kind;

    public PillItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 24;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
            InteractionHand hand) {
        // This starts the hold-to-eat use, and the effect arrives later through finishUsingItem
        // once getUseDuration has elapsed.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Clients and non-player entities get the stack back unchanged, and a creative-mode player
        // also keeps the pill.
        if (entity instanceof ServerPlayer player) {
            swallow(player);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return stack;
    }

    /** Does the work of a swallowed pill. */
    public void swallow(ServerPlayer player) {
        long now = player.level().getGameTime();
        CultivationJournal journal = CultivationService.journal(player);
        // Toxicity is read before any update, so both the poison check and the efficacy use the
        // value from before this pill.
        double toxicity = journal.toxicityAt(now);

        player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS,
                0.8F, 1.3F);

        // This branch writes no journal and raises no toxicity, but finishUsingItem still shrinks
        // the stack.
        if (toxicity >= CultivationRules.TOXICITY_POISON) {
            // at full toxicity the pill poisons instead of helping
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200));
            player.displayClientMessage(Component.translatable("cultivation.peldevex.pill.poisoned"), true);
            return;
        }

        double efficacy = CultivationRules.pillEfficacy(toxicity);
        // The raised toxicity is stored with the same timestamp, before either branch reads the
        // journal again.
        CultivationService.setJournal(player, journal.withToxicity(toxicity + CultivationRules.PILL_TOXICITY, now));

        if (kind == Kind.QI_GATHERING) {
            double gained = CultivationService.gainQiMax(player, CultivationRules.PILL_QI_MAX * efficacy,
                    CultivationService.Source.PILL);
            QiService.refillQi(player);
            player.displayClientMessage(Component.translatable("cultivation.peldevex.pill.gathering",
                    QiFormat.format(gained), Math.round(toxicity + CultivationRules.PILL_TOXICITY)), true);
        } else {
            // For example, an efficacy of 0.5 halves BREAKING_PILL_TICKS before rounding, and the
            // deadline becomes now plus that count.
            long ticks = Math.round(CultivationRules.BREAKING_PILL_TICKS * efficacy);
            // The journal is fetched again here because the local journal predates the toxicity
            // write, and building on it would throw that write away.
            CultivationService.setJournal(player, CultivationService.journal(player).withBreakingPill(now + ticks));
            player.displayClientMessage(Component.translatable("cultivation.peldevex.pill.breaking",
                    Math.round(toxicity + CultivationRules.PILL_TOXICITY)), true);
        }
        CultivationEffects.show(player, 0);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.translatable("item.peldevex." + (kind == Kind.QI_GATHERING
                ? "qi_gathering_pill" : "realm_breaking_pill") + ".tooltip").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.peldevex.pill.toxicity")
                .withStyle(ChatFormatting.DARK_RED));
    }
}
