/*
 * A manual item that teaches one martial art when used. Its use method looks up the art, compares
 * the reader's cultivation realm with the art's required realm, and either refuses with a chat
 * message, action-bar text and a low book sound, or passes learning to MartialService and consumes
 * one manual on success. The tooltip method and tooWeak build their text from the same art and
 * realm lookups.
 */
package com.peldevex.martial;

import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A martial manual: right-click to learn the art it holds. It guards a realm — a reader
 * below the art's required realm cannot learn from it.
 */
public class MartialManualItem extends Item {

    /**
     * The id of the taught art, resolved through MartialArts.art on every use and tooltip render,
     * so an unknown id makes use fail and drops the name line.
     */
    private final ResourceLocation art;

    public MartialManualItem(Properties properties, ResourceLocation art) {
        super(properties);
        this.art = art;
    }

    public ResourceLocation art() {
        return art;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success so the hand animates; every check and state change runs
        // on the server's call.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        MartialArts.Art definition = MartialArts.art(art);
        if (definition == null) {
            return InteractionResultHolder.fail(stack);
        }

        // Readers below the art's required realm are turned away with an explanation.
        CultivationRealm realm = MartialArts.requiredRealm(art);
        CultivationRealm current = CultivationService.getRealm(player);
        // Realms are compared by declaration order, e.g. a reader at ordinal 1 facing a required
        // ordinal 2 is refused; a null required realm means the manual has no gate.
        if (realm != null && current.ordinal() < realm.ordinal()) {
            player.sendSystemMessage(tooWeak(definition, realm, current));
            player.displayClientMessage(Component.translatable("art.peldevex.too_weak.short")
                    .withStyle(ChatFormatting.RED), true);
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PUT, SoundSource.PLAYERS, 1.0F, 0.6F);
            return InteractionResultHolder.fail(stack);
        }

        // A false result from MartialService.learn, or a player that is not a ServerPlayer, falls
        // to the already-known message and leaves the stack untouched.
        if (player instanceof ServerPlayer serverPlayer && MartialService.learn(serverPlayer, definition)) {
            level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 0.8F, 1.1F);
            stack.consume(1, player);
        } else {
            player.displayClientMessage(Component.translatable("art.peldevex.already_known",
                    Component.translatable(definition.translationKey())), true);
        }
        // Reached only on the server, so this yields the server-side consume result whether or not
        // the art was learned.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** The message for a manual too strong to read. */
    public static Component tooWeak(MartialArts.Art definition, CultivationRealm required,
                                    CultivationRealm current) {
        // The translation takes three arguments in this order: art name, required realm name,
        // current realm name.
        return Component.translatable("art.peldevex.too_weak",
                        Component.translatable(definition.translationKey()),
                        Component.literal(required.displayName()),
                        Component.literal(current.displayName()))
                .withStyle(ChatFormatting.RED);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        MartialArts.Art definition = MartialArts.art(art);
        if (definition != null) {
            tooltip.add(Component.translatable("item.peldevex.martial_manual.tooltip",
                    Component.translatable(definition.translationKey())));
        }
        // Added independently of the art lookup, so a manual whose art is unknown still shows its
        // realm requirement.
        CultivationRealm realm = MartialArts.requiredRealm(art);
        if (realm != null) {
            tooltip.add(Component.translatable("item.peldevex.martial_manual.realm", Component.literal(realm.displayName()))
                    .withStyle(ChatFormatting.DARK_RED));
        }
    }
}
