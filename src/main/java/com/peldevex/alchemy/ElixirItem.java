/*
 * An item that applies one elixir definition when consumed. use starts consumption at once, and
 * after the 24-tick use duration finishUsingItem calls take on the server player and removes one
 * item unless the player is in creative building mode. take reads the player's current toxicity
 * from the cultivation journal and then either only poisons, or applies the effects scaled by
 * efficacy and purity and stores the raised toxicity. The tooltip shows the same purity scaling,
 * but in seconds and without the efficacy factor, because it has no taker's toxicity to use.
 */
package com.peldevex.alchemy;

import com.peldevex.cultivation.CultivationJournal;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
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
 * An elixir item, eaten or, for a flask, drunk. Taking it grants its effects,
 * scaled by purity and pill efficacy, and adds to the taker's toxicity.
 */
public class ElixirItem extends Item {
    /**
     * This is set once per item instance in the constructor and decides the animation, the sound,
     * the effects and the toxicity.
     */
    private final AlchemyElixirs.Elixir elixir;

    public ElixirItem(AlchemyElixirs.Elixir elixir, Properties properties) {
        super(properties);
        this.elixir = elixir;
    }

    public AlchemyElixirs.Elixir elixir() {
        return elixir;
    }

    /**
     * Optional.orElseThrow throws if the id names no registered effect, so an unknown id in an
     * elixir's effect list fails both when the elixir is taken and when the tooltip is drawn.
     */
    static Holder<MobEffect> effect(String id) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id)).orElseThrow();
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // Flasks are drunk and all other elixirs are eaten; take makes the same choice for the
        // sound it plays.
        return elixir.flask() ? UseAnim.DRINK : UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 24;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Use begins with no precondition, and finishUsingItem runs once the player has held it
        // for the full duration.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only a server player is affected; for any other entity the elixir does nothing and the
        // stack is returned unchanged.
        if (entity instanceof ServerPlayer player) {
            take(player, AlchemyPillItem.purity(stack));
            // A player who can build instantly keeps the item, but the elixir still takes effect.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return stack;
    }

    /**
     * Applies the elixir. Purity scales the effect durations and the toxicity
     * it leaves behind; at 100 toxicity an elixir that carries toxicity only
     * poisons.
     */
    public void take(ServerPlayer player, int purity) {
        long now = player.level().getGameTime();
        CultivationJournal journal = CultivationService.journal(player);
        double toxicity = journal.toxicityAt(now);

        // An elixir with zero toxicity still works at any toxicity level. Otherwise, at 100 or
        // more the player gets 200 ticks (10 seconds) of poison, and the method returns before any
        // effect or toxicity change, although finishUsingItem still uses up the item.
        if (toxicity >= 100.0 && elixir.toxicity() > 0) {
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
            player.displayClientMessage(Component.translatable("cultivation.peldevex.pill.poisoned"), true);
            return;
        }

        // Durations are converted from seconds to ticks and then scaled. For example, 30 seconds
        // at a strength of 0.5 gives round(30 × 20 × 0.5) = 300 ticks, and the amplifier stays as
        // listed.
        double strength = CultivationRules.pillEfficacy(toxicity) * AlchemyPillItem.puritySpread(purity);
        for (AlchemyElixirs.Effect e : elixir.effects()) {
            player.addEffect(new MobEffectInstance(
                    effect(e.id()),
                    (int) Math.round(e.seconds() * 20 * strength),
                    e.amplifier()));
        }

        // The new toxicity is the value read before the effects were applied plus the
        // purity-adjusted share of this elixir's toxicity, and it is stored with the same game
        // time it was read at.
        double next = toxicity + elixir.toxicity() * AlchemyPillItem.toxicityShare(purity);
        CultivationService.setJournal(player, CultivationService.journal(player).withToxicity(next, now));

        player.level().playSound(null, player.blockPosition(),
                elixir.flask() ? SoundEvents.GENERIC_DRINK : SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 0.8F, 1.2F);
        // The message shows the new toxicity total rounded to a whole number.
        player.displayClientMessage(Component.translatable("alchemy.peldevex.elixir_taken",
                getDescription(), Math.round(next)), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int purity = AlchemyPillItem.purity(stack);
        // Only the purity factor is applied here, so the durations shown can be longer than what a
        // player with toxicity actually receives.
        double spread = AlchemyPillItem.puritySpread(purity);
        for (AlchemyElixirs.Effect e : elixir.effects()) {
            // These are seconds, not ticks. For example, 90 seconds is shown as " (1:30)".
            int seconds = (int) Math.round(e.seconds() * spread);
            Component name = Component.translatable(effect(e.id()).value().getDescriptionId());
            // Amplifier 0 shows no level, and amplifier 1 shows the level-2 numeral key, matching
            // the game's numbering that starts at one.
            Component level = e.amplifier() > 0
                    ? Component.literal(" ").append(Component.translatable("enchantment.level." + (e.amplifier() + 1)))
                    : Component.empty();
            tooltip.add(Component.empty().append(name).append(level)
                    .append(String.format(Locale.ROOT, " (%d:%02d)", seconds / 60, seconds % 60))
                    .withStyle(ChatFormatting.BLUE));
        }
        tooltip.add(Component.translatable("alchemy.peldevex.passive." + elixir.id()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.peldevex.herb.purity", purity).withStyle(ChatFormatting.GOLD));
        // This shows the toxicity this stack's purity would add, rounded, rather than the player's
        // current total.
        tooltip.add(Component.translatable("alchemy.peldevex.toxicity",
                Math.round(elixir.toxicity() * AlchemyPillItem.toxicityShare(purity)))
                .withStyle(ChatFormatting.DARK_GREEN));
    }
}
