package com.peldevex.alchemy;

import com.peldevex.cultivation.CultivationJournal;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.qi.QiService;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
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
 * The pills: five kinds; everything that happens when one is taken lives here. Strength
 * follows {@link CultivationRules#pillEfficacy(double)} over the current toxicity, and
 * each pill adds to (or, for the purifying brew and the soul soothing pill, lowers) that
 * toxicity.
 *
 * <p><b>Every brewed pill carries a {@code "purity"} stamp (0–100).</b> Purity scales
 * both the effect ({@link #puritySpread(int)}) and the share of toxicity a pill adds
 * ({@link #toxicityShare(int)}); unstamped pills count as purity 60.
 */
public class AlchemyPillItem extends Item {

    public enum Kind { HEALING_DECOCTION, QI_DECOCTION, PURIFYING_BREW, MARTIAL_ELIXIR, SOUL_SOOTHING_PILL }

    private final Kind kind;

    public AlchemyPillItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    /** Stamp a brewed pill with its purity. */
    public static ItemStack withPurity(ItemStack stack, int purity) {
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("purity", purity);
        stack.set(DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.of(tag));
        return stack;
    }

    /** Any pill's purity — the stamped value, a neutral 60 for the unstamped. */
    public static int purity(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // The stamp is not clamped. Values outside 0–100 carry straight into both formulas, for
        // example purity 150 gives share 0.4.
        return data != null && data.contains("purity") ? data.copyTag().getInt("purity") : 60;
    }

    /** The fraction of a pill's toxicity the consumer pays: 1.3 at purity 0 down to
     *  0.7 at purity 100. */
    public static double toxicityShare(int purity) {
        // At the default purity 60 this is 1.3 − 0.36 = 0.94.
        return 1.3 - 0.6 * purity / 100.0;
    }

    /** The effect multiplier: 0.7 at purity 0 up to 1.0 at purity 100. */
    public static double puritySpread(int purity) {
        // At purity 60 this is 0.7 + 0.18 = 0.88.
        return 0.7 + 0.3 * purity / 100.0;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // The animation matches the eat or drink sound played in take().
        return kind == Kind.MARTIAL_ELIXIR || kind == Kind.SOUL_SOOTHING_PILL
                ? UseAnim.EAT : UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 28 ticks is 1.4 s.
        return 28;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            take(player, purity(stack));
            // In creative mode the stack is kept, but the brew cooldown still applies.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            // The purifying brew can't be taken again for a minute.
            if (kind == Kind.PURIFYING_BREW) {
                // 1200 ticks is 60 s at 20 ticks per second.
                player.getCooldowns().addCooldown(this, 20 * 60);
            }
        }
        return stack;
    }

    /** The effect itself — extracted from {@link #finishUsingItem} so the tests can take
     *  a pill directly. At toxicity 100 or more every pill but the purifying brew only
     *  poisons. */
    public void take(ServerPlayer player, int purity) {
        long now = player.level().getGameTime();
        CultivationJournal journal = CultivationService.journal(player);
        double toxicity = journal.toxicityAt(now);
        // The brew is exempt, so toxicity can still be lowered once it has passed 100.
        if (toxicity >= 100.0 && kind != Kind.PURIFYING_BREW) {
            // 200 ticks of poison is 10 s. Toxicity is left unchanged on this path.
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
            player.displayClientMessage(
                    Component.translatable("cultivation.peldevex.pill.poisoned"), true);
            return;
        }
        // At strength 1 the healing decoction grants 200 ticks of Regeneration II, since amplifier
        // 1 is level II.
        double strength = CultivationRules.pillEfficacy(toxicity) * puritySpread(purity);
        double share = toxicityShare(purity);
        double added = switch (kind) {
            case HEALING_DECOCTION -> {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                        (int) Math.round(200 * strength), 1));
                yield 8;
            }
            case QI_DECOCTION -> {
                // This restores 33% of max qi, scaled by strength.
                QiService
                        .addQi(player, com.peldevex.qi.QiService.getQiMax(player) * 0.33 * strength);
                yield 12;
            }
            // Purity scales the reduction but the share does not. At purity 60 the result is −25 ×
            // 0.88 = −22.
            case PURIFYING_BREW -> -25 * puritySpread(purity);
            case MARTIAL_ELIXIR -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, (int) Math.round(1200 * strength), 0));
                yield 20;
            }
            case SOUL_SOOTHING_PILL -> {
                CultivationService.setJournal(player, CultivationService.journal(player).withBreakingPill(
                        now + Math.round(18000.0 * strength)));
                yield -10;
            }
        };
        // Gains are scaled by the purity share; reductions apply in full.
        double next = Math.max(0, toxicity + (added > 0 ? added * share : added));
        // The journal is read again here; reusing journal would overwrite the breaking-pill time
        // set above.
        CultivationService.setJournal(player, CultivationService.journal(player)
                .withToxicity(next, now));
        player.level().playSound(null, player.blockPosition(),
                (kind == Kind.MARTIAL_ELIXIR || kind == Kind.SOUL_SOOTHING_PILL)
                        ? SoundEvents.GENERIC_EAT : SoundEvents.GENERIC_DRINK,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        // The message shows the new toxicity rounded to a whole number.
        player.displayClientMessage(Component.translatable(
                "alchemy.peldevex.taken." + kind.name().toLowerCase(Locale.ROOT),
                Math.round(next)), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("alchemy.peldevex.effect."
                + kind.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GRAY));
        int p = purity(stack);
        tooltip.add(Component.translatable("tooltip.peldevex.herb.purity", p)
                .withStyle(ChatFormatting.GOLD));
    }
}
