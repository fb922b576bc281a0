package com.peldevex.martial;

import com.peldevex.combat.CombatService;
import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.network.TechniquePayloads;
import com.peldevex.qi.QiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** A player's martial arts, techniques, slot bindings and cooldowns. A toggled
 *  technique (a spinning staff, a drum) hinders the others while it runs, and
 *  its own key stops it. */
public final class MartialService {

    /**
     * Attachment types are registered under the mod id "peldevex"; the register method below
     * hooks this onto the mod event bus.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "peldevex");

    /**
     * A new player starts with MartialData.EMPTY. The data is saved with the player, kept through
     * death, and synced only to the player it belongs to.
     */
    static final Supplier<AttachmentType<MartialData>> PLAYER_MARTIAL = ATTACHMENT_TYPES.register("player_martial",
            () -> AttachmentType.builder(() -> MartialData.EMPTY)
                    .serialize(MartialData.CODEC)
                    .copyOnDeath()
                    .sync((holder, recipient) -> holder == recipient, MartialData.STREAM_CODEC)
                    .build());

    /**
     * Cooldowns map player, then technique, to the game time at which the technique is ready
     * again. They live only in memory, so nothing here is saved, and forget or resetCooldowns
     * drops a player's entry.
     */
    private static final Map<UUID, Map<ResourceLocation, Long>> READY_AT = new HashMap<>();

    public enum CastResult { CAST, NO_TECHNIQUE, NOT_IN_COMBAT, HINDERED, COOLDOWN, NO_QI, NO_WEAPON, NO_ROOM, SWORD_OUT, NO_TARGET, FAILED }

    private MartialService() {}

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    public static MartialData data(Player player) {
        return player.getData(PLAYER_MARTIAL);
    }

    static void set(ServerPlayer player, MartialData data) {
        player.setData(PLAYER_MARTIAL, data);
    }

    /** Teach an art and tell the player what it taught; false if already known. */
    public static boolean learn(ServerPlayer player, MartialArts.Art art) {
        MartialData before = data(player);
        if (before.knowsArt(art.id())) {
            return false;
        }
        MartialData after = before.learn(art);
        set(player, after);
        // Several castable techniques taught at once are listed comma-separated;
        // otherwise the message names the art's first technique.
        List<MartialArts.Technique> taught = art.techniques().stream()
                .filter(t -> after.hasTechnique(t.id()) && t.castable()).toList();
        if (taught.size() > 1) {
            net.minecraft.network.chat.MutableComponent names = net.minecraft.network.chat.Component.empty();
            for (int i = 0; i < taught.size(); i++) {
                if (i > 0) {
                    names.append(", ");
                }
                names.append(net.minecraft.network.chat.Component.translatable(taught.get(i).translationKey()));
            }
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("art.peldevex.learned_all",
                    net.minecraft.network.chat.Component.translatable(art.translationKey()), names));
        } else {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("art.peldevex.learned",
                    net.minecraft.network.chat.Component.translatable(art.translationKey()),
                    net.minecraft.network.chat.Component.translatable(art.first().translationKey())));
        }
        return true;
    }

    public static void assign(ServerPlayer player, int slot, ResourceLocation technique) {
        set(player, data(player).assign(slot, technique));
    }

    /**
     * Ticks still to wait, never below zero; no entry counts as ready. With a ready time of 1200
     * at game time 1150, this gives 50.
     */
    public static int cooldownLeft(ServerPlayer player, ResourceLocation technique) {
        Long ready = READY_AT.getOrDefault(player.getUUID(), Map.of()).get(technique);
        return ready == null ? 0 : (int) Math.min(Integer.MAX_VALUE, Math.max(0, ready - player.level().getGameTime()));
    }

    /**
     * The special cases run before check() because check() would refuse them. Throwing needs a
     * held sword, which check() reports as SWORD_OUT. Ending the spin or drum happens while it
     * runs, which check() reports as HINDERED. The slam and throw branches therefore skip the
     * combat, cooldown and qi checks.
     */
    public static CastResult castSlot(ServerPlayer player, int slot) {
        ResourceLocation id = data(player).slot(slot).orElse(null);
        MartialArts.Technique technique = id == null ? null : MartialArts.technique(id);
        if (technique == MartialArts.HEAVEN_SPLITTING_CRESCENT
                && MartialCombat.hovering(player) && data(player).hasTechnique(id)) {
            return AzureCloudSword.slam(player) ? CastResult.CAST : CastResult.FAILED;
        }
        if (technique == MartialArts.SCARLET_TEAR
                && SanguineArt.holdsSword(player) && data(player).hasTechnique(id)) {
            return SanguineArt.throwSword(player) ? CastResult.CAST : CastResult.FAILED;
        }
        // The drum's key ends it; the tap right after it ended does nothing more.
        if (technique == MartialArts.HEAVENS_DRUM && data(player).hasTechnique(id)) {
            if (ThunderSaberMoves.drumming(player)) {
                ThunderSaberMoves.endDrum(player, true);
                return CastResult.CAST;
            }
            if (ThunderSaberMoves.drumJustEnded(player)) {
                return CastResult.CAST;
            }
        }
        // Golden Bell Form's key leaves the form if it is up.
        if (technique == MartialArts.GOLDEN_BELL_FORM && data(player).hasTechnique(id)
                && GoldenBell.leaveIfIn(player)) {
            return CastResult.CAST;
        }
        // The Spinning Rampart's key ends it; the tap that ended it must not
        // also start it again.
        if (technique == MartialArts.SPINNING_RAMPART && data(player).hasTechnique(id)) {
            if (TravellerStaff.spinning(player)) {
                TravellerStaff.endRampart(player, true);
                return CastResult.CAST;
            }
            if (TravellerStaff.justEnded(player)) {
                return CastResult.CAST;
            }
        }
        CastResult check = check(player, technique);
        if (check != CastResult.CAST) {
            return check;
        }
        // These two pass check() but only start through aim(), so a plain cast of them reports
        // FAILED.
        if (technique == MartialArts.SPINNING_RAMPART || technique == MartialArts.HEAVENS_DRUM) {
            return CastResult.FAILED; // started through aim, not a cast
        }
        // An open riposte halves the cost and is handed to the technique.
        MartialCombat.Riposte riposte = MartialCombat.riposte(player);
        // Second Step: Cloud Step Slash recast on cooldown while the step is open costs no qi.
        boolean secondStep = technique == MartialArts.CLOUD_STEP_SLASH
                && cooldownLeft(player, id) > 0 && MartialCombat.secondStepOpen(player);
        // Recasts of Shooting Star or Thunder Descends on cooldown while their window is open cost no qi.
        boolean twinComet = (technique == MartialArts.SHOOTING_STAR && cooldownLeft(player, id) > 0
                && SevenStarsSword.recastOpen(player))
                || (technique == MartialArts.THUNDER_DESCENDS && cooldownLeft(player, id) > 0
                && ThunderSaberMoves.recastOpen(player));
        // This must match the cost in check(), or a cast could pass the qi check and then pay
        // something else. Qi cost 40 with a riposte gives 20, and a free recast gives 0.
        double cost = secondStep || twinComet ? 0 : (riposte != null
                ? technique.qiCost() / 2.0 : technique.qiCost());
        // The technique runs before anything is spent, so a failed perform costs no qi, keeps the
        // riposte and starts no cooldown.
        if (!Techniques.perform(player, technique, riposte)) {
            return CastResult.FAILED;
        }
        if (riposte != null) {
            MartialCombat.consumeRiposte(player);
        }
        if (cost > 0) {
            pay(player, cost);
        }
        // A free recast uses up its window instead of setting a new cooldown, so the first cast's
        // cooldown keeps running.
        if (secondStep) {
            MartialCombat.takeSecondStep(player);
        } else if (twinComet) {
            if (technique == MartialArts.SHOOTING_STAR) {
                SevenStarsSword.takeRecast(player);
            } else {
                ThunderSaberMoves.takeRecast(player);
            }
        } else {
            Map<ResourceLocation, Long> ready = READY_AT.computeIfAbsent(player.getUUID(), uuid -> new HashMap<>());
            // A cooldown the technique held open while it runs (holdCooldown) starts when it ends.
            if (ready.getOrDefault(id, 0L) != Long.MAX_VALUE / 2) {
                ready.put(id, player.level().getGameTime() + technique.cooldownTicks());
            }
            // Only a full cast opens these windows, so a recast cannot open another one.
            if (technique == MartialArts.CLOUD_STEP_SLASH && data(player).evolved(AzureCloudSword.art(), id)) {
                MartialCombat.openSecondStep(player);
            }
            // An evolved Shooting Star opens its recast window.
            if (technique == MartialArts.SHOOTING_STAR && data(player).evolved(SevenStarsSword.art(), id)) {
                SevenStarsSword.openRecast(player);
            }
        }
        return CastResult.CAST;
    }

    /**
     * The order of checks decides which result the player sees. The null check must come first,
     * because every later step uses the technique.
     */
    private static CastResult check(ServerPlayer player, @Nullable MartialArts.Technique technique) {
        if (technique == null || !data(player).hasTechnique(technique.id())) {
            return CastResult.NO_TECHNIQUE;
        }
        if (!CombatService.isInCombatMode(player)) {
            return CastResult.NOT_IN_COMBAT;
        }
        if (SanguineArt.holdsSword(player)) {
            return CastResult.SWORD_OUT;
        }
        // A spinning staff and a running drum hinder the other techniques outright.
        if (TravellerStaff.spinning(player)) {
            return CastResult.HINDERED;
        }
        if (ThunderSaberMoves.drumming(player)) {
            return CastResult.HINDERED;
        }
        MartialCombat.Riposte riposte = MartialCombat.riposte(player);
        // Knocked down, carried or meditating: nothing can be cast.
        if (KnockdownService.isHindered(player) || KnockdownService.isCarried(player)
                || com.peldevex.cultivation.MeditationService.isMeditating(player)) return CastResult.HINDERED;
        // EpicFight busyness is let through by:
        //   • a counter (a riposte or Long Fist's parry counter) during guard recoil,
        //   • Azure Cloud Sword's aiming,
        //   • Sanguine Art's charging,
        //   • Severing Flash while the thunder saber charges,
        //   • Tyrant's Thrust while the spear charges.
        boolean counter = riposte != null || LongFist.countersParry(player, technique);
        // While EpicFight reports the player busy, casting is refused unless one of the listed
        // exceptions applies.
        if (EpicFightBridge.isBusy(player)
                && !(counter && guardRecoil(player))
                && !AzureCloudSword.aiming(player)
                && !SanguineArt.charging(player)
                && !(technique == MartialArts.SEVERING_FLASH && ThunderSaberMoves.charging(player))
                && !(technique == MartialArts.TYRANTS_THRUST && OverlordSpear.charging(player))) {
            return CastResult.HINDERED;
        }
        // Open recast windows let a technique through its own cooldown.
        ResourceLocation id = technique.id();
        // These two flags and the cost below must stay in step with castSlot.
        boolean secondStep = technique == MartialArts.CLOUD_STEP_SLASH && cooldownLeft(player, id) > 0
                && MartialCombat.secondStepOpen(player);
        boolean twinComet = (technique == MartialArts.SHOOTING_STAR && cooldownLeft(player, id) > 0
                && SevenStarsSword.recastOpen(player))
                || (technique == MartialArts.THUNDER_DESCENDS && cooldownLeft(player, id) > 0
                && ThunderSaberMoves.recastOpen(player));
        if (cooldownLeft(player, id) > 0 && !secondStep && !twinComet) {
            return CastResult.COOLDOWN;
        }
        // A riposte spends half the technique's cost.
        double cost = secondStep || twinComet ? 0 : (riposte != null ? technique.qiCost() / 2.0 : technique.qiCost());
        if (QiService.getQi(player) < cost) {
            return CastResult.NO_QI;
        }
        if (!Techniques.canUse(player, technique)) {
            return CastResult.NO_WEAPON;
        }
        // Heaven-Splitting Crescent needs the player to be in the air or to have room above.
        if (technique == MartialArts.HEAVEN_SPLITTING_CRESCENT
                && !AzureCloudSword.airborne(player) && !AzureCloudSword.roomAbove(player)) {
            return CastResult.NO_ROOM;
        }
        // Seven Stars Sword techniques need a target.
        if (technique.art().equals(MartialArts.SEVEN_STARS_SWORD)
                && !SevenStarsMoves.hasTarget(player, technique)) {
            return CastResult.NO_TARGET;
        }
        return CastResult.CAST;
    }

    /** Start the aimed or channelled form of the technique in a slot. */
    public static boolean aim(ServerPlayer player, int slot) {
        ResourceLocation id = data(player).slot(slot).orElse(null);
        MartialArts.Technique technique = id == null ? null : MartialArts.technique(id);
        if (check(player, technique) != CastResult.CAST) {
            return false;
        }
        if (technique == MartialArts.BLOOD_CRYSTAL) {
            return SanguineArt.aim(player, slot);
        }
        if (technique == MartialArts.SEVERING_FLASH) {
            return ThunderSaberMoves.aimFlash(player);
        }
        if (technique == MartialArts.TYRANTS_THRUST) {
            return OverlordSpear.aimThrust(player);
        }
        // A channelled technique pays up front and holds its cooldown while it runs.
        if (technique == MartialArts.HEAVENS_DRUM) {
            if (!ThunderSaberMoves.startDrum(player)) {
                return false;
            }
            pay(player, technique.qiCost());
            // Half of Long.MAX_VALUE keeps the cooldown held while leaving headroom, so arithmetic
            // on the entry cannot overflow.
            READY_AT.computeIfAbsent(player.getUUID(), uuid -> new HashMap<>())
                    .put(id, Long.MAX_VALUE / 2); // held until the drum stands down
            return true;
        }
        if (technique == MartialArts.SPINNING_RAMPART) {
            if (!TravellerStaff.startRampart(player)) {
                return false;
            }
            pay(player, technique.qiCost());
            READY_AT.computeIfAbsent(player.getUUID(), uuid -> new HashMap<>())
                    .put(id, Long.MAX_VALUE / 2); // held until the spin stands down
            return true;
        }
        return technique == MartialArts.CLOUD_STEP_SLASH && AzureCloudSword.aim(player);
    }

    /** Pay a technique's qi; a slice of the spend grows the qi ceiling,
     *  scaled by realm growth. */
    static void pay(ServerPlayer player, double cost) {
        QiService.removeQi(player, cost);
        com.peldevex.cultivation.CultivationService.gainQiMax(player,
                cost * 0.05 * com.peldevex.cultivation.CultivationRules.growth(
                        com.peldevex.cultivation.CultivationService.getRealm(player)),
                com.peldevex.cultivation.CultivationService.Source.TECHNIQUE);
    }

    /** Put a technique on its own cooldown and tell the client. */
    static void startCooldown(ServerPlayer player, MartialArts.Technique technique) {
        READY_AT.computeIfAbsent(player.getUUID(), uuid -> new HashMap<>())
                .put(technique.id(), player.level().getGameTime() + technique.cooldownTicks());
        // A player without a connection still gets the cooldown; only the client update is
        // skipped.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new TechniquePayloads.Cooldown(
                    technique.id(), technique.cooldownTicks()));
        }
    }

    /** Whether the player is in a guard motion, or holding something while
     *  not in an inaction state. */
    private static boolean guardRecoil(ServerPlayer player) {
        yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<?> patch =
                EpicFightBridge.patch(player);
        // No EpicFight patch means no guard recoil.
        return patch != null
                && (AzureCloudSword.inGuardMotion(patch)
                || (patch.isHoldingAny() && !patch.getEntityState().inaction()));
    }

    /** Shave ticks off a running cooldown and retell the client the wait. */
    static void reduceCooldown(ServerPlayer player, MartialArts.Technique technique, int ticks) {
        Map<ResourceLocation, Long> ready = READY_AT.get(player.getUUID());
        Long at = ready == null ? null : ready.get(technique.id());
        if (at == null) return;
        ready.put(technique.id(), at - ticks);
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new TechniquePayloads.Cooldown(
                    technique.id(), cooldownLeft(player, technique.id())));
        }
    }

    /** Hold a technique on cooldown indefinitely, until something sets a real wait. */
    static void holdCooldown(ServerPlayer player, MartialArts.Technique technique) {
        READY_AT.computeIfAbsent(player.getUUID(), uuid -> new HashMap<>())
                .put(technique.id(), Long.MAX_VALUE / 2);
    }

    /** Pull a running cooldown in to at most this many ticks; never lengthens it. */
    static void reduceCooldownTo(ServerPlayer player, MartialArts.Technique technique, int ticks) {
        Map<ResourceLocation, Long> ready = READY_AT.get(player.getUUID());
        Long at = ready == null ? null : ready.get(technique.id());
        long target = player.level().getGameTime() + ticks;
        if (at == null || at <= target) return;
        ready.put(technique.id(), target);
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new TechniquePayloads.Cooldown(
                    technique.id(), ticks));
        }
    }

    public static void setStrike(ServerPlayer player, int slot, ResourceLocation strike) {
        set(player, data(player).withStrike(slot, strike));
    }

    public static void setMainArt(ServerPlayer player, ResourceLocation art) {
        set(player, data(player).withMainArt(art));
    }

    public static void unlock(ServerPlayer player, MartialArts.Technique technique) {
        set(player, data(player).unlockWithArt(technique));
    }

    public static void forgetTechnique(ServerPlayer player, ResourceLocation technique) {
        set(player, data(player).forget(technique));
    }

    public static void forgetArt(ServerPlayer player, MartialArts.Art art) {
        set(player, data(player).forgetArt(art));
    }

    public static void setMastery(ServerPlayer player, ResourceLocation technique, int value) {
        set(player, data(player).withMastery(technique, value));
    }

    /** Clear every cooldown and retell the client, so no slot stays dimmed. */
    public static void resetCooldowns(ServerPlayer player) {
        // The entry is removed whether or not a connection exists. Each cleared technique is then
        // sent a wait of zero.
        Map<ResourceLocation, Long> ready = READY_AT.remove(player.getUUID());
        if (ready != null && player.connection != null) {
            for (ResourceLocation id : ready.keySet()) {
                PacketDistributor.sendToPlayer(player, new TechniquePayloads.Cooldown(id, 0));
            }
        }
    }

    /** Drop a player's cooldowns and combat memory. */
    public static void forget(ServerPlayer player) {
        // This does the same as clearCooldownsForTests.
        READY_AT.remove(player.getUUID());
        MartialCombat.forget(player);
    }

    /** Wipe the cooldowns and combat memory, for tests. */
    public static void clearCooldownsForTests(ServerPlayer player) {
        READY_AT.remove(player.getUUID());
        MartialCombat.forget(player);
    }

    /** Direct data write for tests. */
    public static void setForTests(ServerPlayer player, MartialData data) {
        set(player, data);
    }
}
