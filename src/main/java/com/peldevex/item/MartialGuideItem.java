package com.peldevex.item;

import com.peldevex.client.GuideBookClient;
import com.peldevex.world.structure.StarPeakPlacement;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jetbrains.annotations.Nullable;

/**
 * A martial guide: three pages of instruction pointing out a place worth walking to. Using one opens
 * the pages on the client; on the server the place is {@link LocatorPendantItem#locate located} and
 * the way to it told to the player.
 *
 * <p>Content lives in lang under {@code guide.peldevex.<art path>}, so translators edit the prose
 * like any other string.
 */
public class MartialGuideItem extends Item {

    /** Every martial guide book has three pages. */
    public static final int PAGES = 3;

    /** Identifies the guide; its path names the lang keys. */
    private final ResourceLocation art;

    /** Place value that sends the book to the Star Peak's summit. */
    public static final String STAR_PEAK = "star_peak";

    /** Place value for a book that leads nowhere. */
    public static final String NOWHERE = "nowhere";

    /** Structure ("peldevex:<place>") for the pendant route, or null for Star Peak and nowhere. */
    @Nullable
    private final ResourceKey<Structure> place;
    private final boolean nowhere;

    public MartialGuideItem(Item.Properties properties, ResourceLocation art, String place) {
        super(properties);
        this.art = art;
        // Only the exact string "nowhere" marks a book that leads nowhere.
        this.nowhere = NOWHERE.equals(place);
        // place is null for both "star_peak" and "nowhere". lead() tells them apart through the
        // nowhere flag.
        this.place = (nowhere || STAR_PEAK.equals(place)) ? null
                : ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("peldevex", place));
    }

    public ResourceLocation art() {
        return art;
    }

    private String key() {
        return "guide.peldevex." + art.getPath();
    }

    /** The guide's pages, in lang order. */
    public List<Component> pages() {
        // Keys are page.0 through page.2, one per page up to PAGES.
        return IntStream.range(0, PAGES)
                .<Component>mapToObj(index -> Component.translatable(key() + ".page." + index))
                .toList();
    }

    /** The guide's destination, named in prose. */
    public Component target() {
        return Component.translatable(key() + ".target");
    }

    /** Where this book sends you — a located structure, the Star Peak's summit, or nowhere at all. */
    @Nullable
    public BlockPos lead(ServerLevel level, BlockPos from) {
        // Null for a nowhere book in any dimension, and for every book outside the overworld.
        if (level.dimension() != Level.OVERWORLD || nowhere) return null;
        if (place != null) {
            return LocatorPendantItem.locate(level, place, from);
        }
        // Reached only for the Star Peak book in the overworld.
        return StarPeakPlacement.get(level).summit();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.peldevex.martial_guide.hint").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client opens the guide book's screen; locating and pointing the way is the server's.
        if (level.isClientSide) {
            // The client opens the pages and returns before any of the server-only steps below.
            GuideBookClient.open(pages());
            return InteractionResultHolder.success(stack);
        }
        // A nowhere book gives its .way text in any dimension, before the dimension check.
        if (nowhere) {
            player.sendSystemMessage(Component.translatable(key() + ".way"));
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 1.0f);
        } else if (level.dimension() != Level.OVERWORLD) {
            player.sendSystemMessage(Component.translatable("item.peldevex.martial_guide.other_world"));
        } else {
            BlockPos target = lead((ServerLevel) level, player.blockPosition());
            if (target == null) {
                // Reuses the pendant's lang keys, with this guide's .target name in place of a
                // structure name.
                player.sendSystemMessage(Component.translatable(
                        "item.peldevex.locator_pendant.none", target()));
            } else {
                double dx = (target.getX() + 0.5) - player.getX();
                double dz = (target.getZ() + 0.5) - player.getZ();
                int distance = (int) Math.round(Math.hypot(dx, dz));
                // Same rounding and 32-block "here" threshold as the pendant.
                player.sendSystemMessage(distance < 32
                        ? Component.translatable("item.peldevex.locator_pendant.here", target())
                        : Component.translatable("item.peldevex.locator_pendant.direction", target(), distance,
                                Component.translatable("direction.peldevex." + SectTokenItem.compass(dx, dz))));
            }
            // The page-turn sound plays whether or not a place was found. It does not play outside
            // the overworld.
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        // A 100-tick cooldown after every server-side use, including nowhere books and the
        // other-world message.
        player.getCooldowns().addCooldown(this, 100);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
