package com.peldevex.cultivation;

import com.peldevex.network.CultivationPayloads;
import com.peldevex.qi.QiService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mounting a flying sword.
 *
 * <p>With a flying sword in the main hand the player charges, then mounts;
 * the sword carries them while Qi drains once a second. Moving fast costs
 * more than the base rate.
 *
 * <p>The flight is server-authoritative; its state is sent to the flyer and
 * to every player tracking them.
 */
@EventBusSubscriber(modid = "peldevex")
public final class SwordFlight {
    private SwordFlight() {}

    /** Requires {@code core_formation}. */
    public static final CultivationRealm REALM = CultivationRealm.CORE_FORMATION;

    /** Cost to fly, in qi per second. */
    public static final double QI_PER_SECOND = 15.0;

    /** Cost per second while moving fast. */
    public static final double FAST_QI_PER_SECOND = 60.0;
    /** Blocks per tick above which movement counts as fast. */
    public static final double FAST_FROM = 1.5;

    public static final int CHARGE_TICKS = 60;

    /** Ticks on the ground before the flight ends. */
    static final int LANDED_TICKS = 10;

    /** Who is charging to mount the blade: player → started at. */
    private static final Map<UUID, Long> CHARGING = new HashMap<>();

    private static final Set<UUID> FLYING = new HashSet<>();
    private static final Map<UUID, Integer> LANDED = new HashMap<>();
    private static final Map<UUID, Vec3> LAST = new HashMap<>();
    private static final Map<UUID, Integer> FAST = new HashMap<>();

    /** The items that can be flown, as a data-driven item tag. */
    public static final TagKey<Item> FLYING_SWORDS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("peldevex", "flying_swords"));

    public static boolean isSword(ItemStack stack) {
        return stack.is(FLYING_SWORDS);
    }

    /**
     * Requires a full second's base cost (15 Qi) up front, so the first drain can always be paid.
     */
    public static boolean able(Player player) {
        return CultivationService.getRealm(player).ordinal() >= REALM.ordinal()
                && isSword(player.getMainHandItem())
                && QiService.getQi(player) >= QI_PER_SECOND
                && !player.isSpectator();
    }

    public static boolean flying(Player player) {
        return FLYING.contains(player.getUUID());
    }

    /** Starts charging to mount the sword. */
    public static void charge(ServerPlayer player) {
        // A mount already underway or a player who could not take off ignores the charge. Charging
        // again restarts the timer because put overwrites the start time.
        if (flying(player) || !able(player)) return;
        CHARGING.put(player.getUUID(), player.level().getGameTime());
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    /** Interrupted before it finished: the sword is never mounted. */
    public static void cancel(ServerPlayer player) {
        CHARGING.remove(player.getUUID());
    }

    /** Mounts the sword if the charge lasted at least 30 ticks. */
    public static void mount(ServerPlayer player) {
        // Removing the entry means one charge allows at most one mount. A mount without a prior
        // charge does nothing.
        Long since = CHARGING.remove(player.getUUID());
        if (since == null || player.level().getGameTime() - since < 30L) return;
        // Checked again because sword, Qi or realm may have changed while charging.
        if (!able(player)) return;
        FLYING.add(player.getUUID());
        LANDED.remove(player.getUUID());

        // Survival players get mayfly only while mounted. land() takes it back.
        player.getAbilities().mayfly = true;
        player.setNoGravity(true);
        player.resetFallDistance();
        player.level().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_2.value(), SoundSource.PLAYERS, 0.8f, 1.3f);
        broadcast(player, true);
    }

    /** Ends the flight; {@code gently} when the player can no longer fly. */
    public static void land(ServerPlayer player, boolean gently) {
        CHARGING.remove(player.getUUID());
        LANDED.remove(player.getUUID());
        LAST.remove(player.getUUID());
        FAST.remove(player.getUUID());
        // The per-player maps are cleared even if the player was not flying. Abilities, effects
        // and the broadcast apply only when a flight actually ends.
        if (!FLYING.remove(player.getUUID())) return;

        // Only creative and spectator players keep mayfly after landing.
        player.getAbilities().mayfly = player.isCreative() || player.isSpectator();
        player.setNoGravity(false);
        player.resetFallDistance();
        // Slow falling when still airborne or when the flight gave out.
        if (gently || !player.onGround()) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false));
        }
        if (gently) {
            player.displayClientMessage(Component.translatable("cultivation.peldevex.sword_flight.spent"), true);
        }
        broadcast(player, false);
    }

    /** Once per tick while mounted — keeps the flight riding the qi pool. */
    public static void tick(ServerPlayer player) {
        if (!flying(player)) return;
        player.resetFallDistance();

        if (player.onGround()) {
            // Counts consecutive ticks on the ground. Any airborne tick resets the count, so
            // touching down briefly does not end the flight.
            int landed = LANDED.merge(player.getUUID(), 1, Integer::sum);
            if (landed >= LANDED_TICKS) {
                land(player, false);
                return;
            }
        } else {
            LANDED.remove(player.getUUID());
        }

        // Count the ticks in which they moved farther than FAST_FROM.
        Vec3 last = LAST.put(player.getUUID(), player.position());
        // The first tick after mounting has no previous position, so it never counts as fast. A
        // move of 1.5 blocks per tick is 30 blocks per second.
        if (last != null && last.distanceTo(player.position()) > FAST_FROM) {
            FAST.merge(player.getUUID(), 1, Integer::sum);
        }

        // Qi is drawn once a second.
        if (player.tickCount % 20 != 0) return;
        if (!able(player)) {
            land(player, true);
            return;
        }
        // Read and reset together so each fast tick is billed only once. At most one fast tick is
        // counted per tick.
        int fast = FAST.getOrDefault(player.getUUID(), 0);
        FAST.remove(player.getUUID());
        // The cost is 15 plus 45 per second, scaled by the share of fast ticks. For example, 10
        // fast ticks cost 15 + 45 * 10 / 20 = 37.5, and 20 fast ticks cost 60.
        QiService.removeQi(player, QI_PER_SECOND + (FAST_QI_PER_SECOND - QI_PER_SECOND) * fast / 20.0);
    }

    static void broadcast(ServerPlayer player, boolean flying) {
        CultivationPayloads.SwordFlightState payload = new CultivationPayloads.SwordFlightState(player.getId(), flying);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Players who begin tracking a flyer after the mount broadcast are told the flyer is
        // mounted.
        if (event.getTarget() instanceof ServerPlayer flyer && flying(flyer)
                && event.getEntity() instanceof ServerPlayer viewer) {
            PacketDistributor.sendToPlayer(viewer, new CultivationPayloads.SwordFlightState(flyer.getId(), true));
        }
    }

    /** Ends any flight and drops the player's state. */
    public static void forget(ServerPlayer player) {
        // A player who is not flying only has their charge and movement state dropped.
        land(player, false);
    }

    public static void clearForTests() {
        CHARGING.clear();
        FLYING.clear();
        LANDED.clear();
        LAST.clear();
        FAST.clear();
    }
}
