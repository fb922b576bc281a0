package com.peldevex.cultivation;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.cultivation.inner.InnerWorldService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialData;
import com.peldevex.martial.MartialService;
import com.peldevex.qi.QiService;
import com.peldevex.world.structure.StarPeakPlacement;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * The meditation loop: while you sit with a full qi reserve, qi is <em>condensed</em> into
 * {@code qi_max} growth.
 *
 * <p>Everything here is <em>server-side</em> (events + attachments); the client only ever receives the
 * {@link AuraState} attachment used for the aura visuals.
 */
public final class MeditationService {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", path);
    }

    /**
     * These are fixed ids, so the modifiers added by lock(true) can be found and removed by
     * lock(false).
     */
    static final ResourceLocation LOCK = id("meditation_lock");
    static final ResourceLocation JUMP_LOCK = id("meditation_jump_lock");

    /** player → game-time at which meditation began. Server-side live session state. */
    private static final Map<UUID, Long> SEATED = new HashMap<>();

    /** The aura re-broadcast step: only refresh once the fill has advanced this much. */
    private static final float FILL_STEP = 0.02f;

    /** Hold length, in ticks, for entering meditation. */
    public static final int ENTER_HOLD_TICKS = 140;

    /** Hold length, in ticks, for leaving meditation. */
    public static final int LEAVE_HOLD_TICKS = 30;

    private MeditationService() {
    }

    public static AuraState aura(Player player) {
        return player.getData(CultivationAttachments.PLAYER_AURA);
    }

    public static boolean isMeditating(Player player) {
        // The client has no SEATED entries and reads the synced aura flag instead. The server map
        // is the authority.
        return player.level().isClientSide ? aura(player).meditating() : SEATED.containsKey(player.getUUID());
    }

    /** Ticks seated. 0 if not meditating. */
    public static long seatedFor(ServerPlayer player) {
        Long since = SEATED.get(player.getUUID());
        // The result is elapsed game time since seat() stored the start tick.
        return since == null ? 0L : player.level().getGameTime() - since;
    }

    /** Whether the conditions to meditate hold at all (alive, on the ground, not riding, swimming or hindered). */
    public static boolean canStart(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator() && player.onGround()
                && !player.isPassenger() && !player.isInWater()
                && !EpicFightBridge.isBusy(player)
                && !KnockdownService.isHindered(player)
                && !KnockdownService.isCarried(player);
    }

    /** Start meditating, including sitting down. Returns false if the conditions don't hold. */
    public static boolean start(ServerPlayer player) {
        if (isMeditating(player) || !canStart(player)) {
            return false;
        }
        return seat(player);
    }

    /**
     * Sit (or sit back down) <em>without</em> checking the from-scratch conditions of {@link #start}; only
     * requires being alive and not hindered.
     */
    public static boolean resume(ServerPlayer player) {
        // Unlike start(), this skips the ground, water, riding, busy and carried checks. Only
        // being alive and not hindered are needed.
        if (isMeditating(player) || !player.isAlive() || KnockdownService.isHindered(player)) {
            return false;
        }
        return seat(player);
    }

    private static boolean seat(ServerPlayer player) {
        // seat() runs only when not already meditating, so the start tick is fresh. seatedFor()
        // and the mote timing count from here.
        SEATED.put(player.getUUID(), player.level().getGameTime());
        lock(player, true);
        player.setSprinting(false);
        // Sit animation, synchronized so other clients see you sit down.
        var patch = EpicFightBridge.patch(player);
        if (patch != null) {
            patch.playAnimationSynchronized(MurimAnimations.MEDITATE_SIT, 0.0f);
        }
        // The meditating flag and current fill are sent at once instead of waiting for the 10-tick
        // refreshAura().
        setAura(player, aura(player).withMeditating(true).withFill(fill(player)));
        return true;
    }

    /** Stop meditating. Returns whether it was meditating. */
    public static boolean stop(ServerPlayer player, boolean playRise) {
        // Not seated means nothing to undo. Locks and aura are left alone and false is returned.
        if (SEATED.remove(player.getUUID()) == null) {
            return false;
        }
        lock(player, false);
        // Stand-up animation, only when asked for and the player is able to rise.
        if (playRise && player.isAlive() && !KnockdownService.isHindered(player)) {
            var patch = EpicFightBridge.patch(player);
            if (patch != null) {
                patch.playAnimationSynchronized(MurimAnimations.MEDITATE_RISE, 0.0f);
            }
        }
        // Only the flag is cleared. The other aura fields are left to refreshAura().
        setAura(player, aura(player).withMeditating(false));
        return true;
    }

    /**
     * The player held the meditate key: inside the inner world this wakes them; while seated long
     * enough it steps them into the inner world.
     */
    public static void held(ServerPlayer player) {
        if (InnerWorldService.isInside(player)) {
            // Held again inside a live inner world → wake early.
            InnerWorldService.leave(player, InnerWorldService.Exit.WOKE);
        } else if (isMeditating(player) && seatedFor(player) >= 130L) {
            InnerWorldService.enter(player);
        }
    }

    /** Per-tick server handler. */
    public static void tick(ServerPlayer player) {
        long now = player.level().getGameTime();
        // The aura refreshes every 10 ticks whether or not the player is meditating.
        if (now % 10 == 0) {
            refreshAura(player); // keep the aura visual current pre- and mid-meditation
        }
        if (!isMeditating(player)) {
            return;
        }
        // Enforce the persistent conditions; being hurt is handled by onHurt.
        if (!player.isAlive() || player.isSpectator() || KnockdownService.isHindered(player)
                || player.isPassenger()) {
            stop(player, false);
            return;
        }
        player.setSprinting(false);
        // This is cheap to repeat, because lock(true) adds a modifier only when it is absent.
        lock(player, true); // refresh in case of respawn / relog
        // condense() is given dt = 20 every 20 ticks, so condensed time matches elapsed time.
        if (now % 20 == 0) { // ~1 Hz condensation tick
            condense(player, 20);
        }
        // The gathering mind: loose drifts of qi appear around the meditator.
        MeditationOrbs.tick(player, seatedFor(player));
        // Let the Star-Peak placement react to the time spent seated.
        StarPeakPlacement.meditating(player, seatedFor(player));
    }

    /**
     * Condense qi for {@code dt} ticks of meditation into {@code qi_max} growth, only once the qi reserve
     * is full. Stops at a bottleneck (so condensation can't push you past a sealed realm). Scaled by the
     * practised method's factor.
     */
    public static void condense(ServerPlayer player, int dt) {
        double qiMax = QiService.getQiMax(player);
        // Only condense into qi_max once the displayed qi is full.
        if (QiService.getQi(player) < qiMax - 1e-6) {
            return; // still filling the reserve
        }
        CultivationData cd = CultivationService.getCultivation(player);
        // Capped by the *displayed* qi_max.
        if (CultivationRules.atBottleneck(cd, qiMax)) {
            return;
        }
        long now = player.level().getGameTime();
        var journal = CultivationService.journal(player);
        // journal.condensedOn(now) is read before this dt is recorded, so the gain sees only
        // earlier condensation.
        double gain = CultivationRules.condensed(qiMax, cd.realm(),
                        CultivationService.placeOf(player), journal.condensedOn(now), dt)
                * MethodService.factor(player);
        CultivationService.setJournal(player, journal.condensed(now, dt));
        CultivationService.gainQiMax(player, gain, CultivationService.Source.MEDITATION);
    }

    /** Breaking out of meditation also happens any time you're hurt. */
    public static void onHurt(ServerPlayer player) {
        stop(player, false); // being hurt never plays the gentle rise
    }

    /** Drop a player's meditation state. */
    public static void forget(ServerPlayer player) {
        // Unlike stop(), this clears the lock and the aura flag even if the player was not seated,
        // and plays no animation.
        SEATED.remove(player.getUUID());
        lock(player, false);
        setAura(player, aura(player).withMeditating(false));
    }

    public static void clearForTests() {
        SEATED.clear();
    }

    // ---------- helpers -----------------------------------------------------

    static float fill(ServerPlayer player) {
        double max = QiService.getQiMax(player);
        // A non-positive max gives 0 and avoids division by zero. Qi above max is clamped to 1.
        return max <= 0 ? 0f : (float) Math.min(1.0, QiService.getQi(player) / max);
    }

    /**
     * Sync the client-visible snapshot of this player's aura — meditating flag, qi fill, main art,
     * place, aura art, qi and pressure. Re-sends only when something meaningfully changed.
     */
    public static void refreshAura(ServerPlayer player) {
        AuraState current = aura(player);
        float fill = fill(player);
        var data = MartialService.data(player);
        var main = data.mainArt();
        var auraArt = auraArt(data);
        float qiSnapshot = (float) QiService.getQi(player);
        boolean meditating = SEATED.containsKey(player.getUUID());
        int place = CultivationService.placeOf(player).ordinal();
        // Pressure reach for the current realm, or 0 while the aura pressure is inactive.
        float pressureSnapshot = AuraPressure.active(player)
                ? (float) AuraPressure.reach(CultivationService.getRealm(player)) : 0f;
        // A resend happens if fill moved at least 0.02, or fill just reached 1 (such as 0.99 to
        // 1.0). Qi also triggers one when it drifts more than max(1, 5% of the last sent qi), for
        // example 10 when 200 was sent.
        if (current.pressure() != pressureSnapshot || current.meditating() != meditating
                || Math.abs(current.fill() - fill) >= FILL_STEP
                || fill >= 1f && current.fill() < 1f
                || !Objects.equals(current.mainArt(), main)
                || current.place() != place
                || !Objects.equals(current.auraArt(), auraArt)
                || Math.abs(qiSnapshot - current.qi()) > Math.max(1.0, current.qi() * 0.05)) {
            // Every field is replaced together from the fresh snapshot.
            setAura(player, new AuraState(meditating, fill, main, place, auraArt, qiSnapshot,
                    pressureSnapshot));
        }
    }

    /**
     * The art shown by the aura: the known art with the highest style mastery; ties go to the main art.
     */
    public static Optional<ResourceLocation> auraArt(MartialData data) {
        ResourceLocation best = null;
        // Starting at -1 lets an art with mastery 0 still be chosen.
        int bestScore = -1;
        for (ResourceLocation artId : data.arts()) {
            var art = MartialArts.art(artId);
            // Ids that MartialArts cannot resolve are skipped. If none resolve, the result is
            // empty.
            if (art == null) {
                continue;
            }
            int score = data.styleMastery(art);
            // Among equal scores the first art seen stays, unless a later one is the main art. A
            // later non-main art never displaces the main art on a tie.
            if (score > bestScore || (score == bestScore && data.mainArt().filter(artId::equals).isPresent())) {
                bestScore = score;
                best = artId;
            }
        }
        return Optional.ofNullable(best);
    }

    private static void setAura(ServerPlayer player, AuraState value) {
        player.setData(CultivationAttachments.PLAYER_AURA, value);
    }

    private static void lock(ServerPlayer player, boolean locked) {
        lock(player, Attributes.MOVEMENT_SPEED, LOCK, locked);
        lock(player, Attributes.JUMP_STRENGTH, JUMP_LOCK, locked);
    }

    private static void lock(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id,
                             boolean locked) {
        AttributeInstance instance = player.getAttribute(attribute);
        // A player without this attribute is neither locked nor unlocked.
        if (instance == null) {
            return;
        }
        if (!locked) {
            instance.removeModifier(id);
        } else if (instance.getModifier(id) == null) {
            // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by (1 - 1), so speed or
            // jump becomes 0.
            instance.addTransientModifier(new AttributeModifier(id, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
