/*
 * Tests the inner world from start to finish. A seated player who holds the meditation key leaves
 * a body in the overworld and is moved to a personal island in INNER_WORLD, where a remnant soul,
 * missions and a breakthrough trial wait. The helpers share the flow: toServer runs a payload
 * through its registered codec and handler the way a client packet would arrive, enter performs
 * the sit-and-hold sequence, body and soul find the left-behind body and the island's soul, and
 * answer picks dialogue options. The tests then cover ways back out (waking, a struck body, a
 * drop, a lethal blow, a login, a trial won or abandoned) and the qi, realm, journal and effects
 * each one leaves. Each test enters from its own x and z.
 */
package com.peldevex.cultivation.inner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.cultivation.CultivationData;
import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationRegistries;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.cultivation.CultivationStage;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.dialogue.DialogueService;
import com.peldevex.network.CultivationPayloads;
import com.peldevex.network.DialoguePayloads;
import com.peldevex.qi.QiService;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** The inner world: entering, the island, leaving, the soul, the trial and the missions. */
class InnerWorldTest {

    /**
     * Encodes the payload into a fresh buffer and decodes it before handing the copy to the
     * handler, so the codec is exercised together with the handler. The registration is looked up
     * by payload id, which is why the cast is unchecked. The context supplies only the player.
     */
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void toServer(ServerPlayer player, T payload) {
        PayloadRegistrar.Registration<T> reg =
                (PayloadRegistrar.Registration<T>) PayloadRegistrar.toServer(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        reg.codec().encode(buf, payload);
        reg.handler().handle(reg.codec().decode(buf), () -> player);
    }

    /**
     * Holds the last incoming damage per entity UUID, filled by the lowest-priority listener that
     * listen adds.
     */
    private static final java.util.Map<UUID, Float> LANDED = new java.util.HashMap<>();
    private static boolean listening;

    /**
     * Registers the listener at most once; synchronized so two callers cannot both pass the flag
     * check.
     */
    private static synchronized void listen() {
        if (listening) return;
        listening = true;
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST,
                (net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent e) ->
                        LANDED.put(e.getEntity().getUUID(), e.getAmount()));
    }

    /** A player seated at (x, z) long enough, then holding the key: on their island. */
    static ServerPlayer enter(double x, double z) {
        ServerPlayer player = Boot.player();
        // The reserve is refilled because entry is refused while it is under 80%, as the first
        // test shows.
        QiService.refillQi(player);
        player.teleportTo(x, 65, z);
        // Two ticks after the teleport, and then 131 seated ticks before HOLD, the same timing
        // every entry in this class uses.
        Boot.tick(2);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        assertTrue(MeditationService.isMeditating(player));
        Boot.tick(131);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD));
        assertTrue(InnerWorldService.isInside(player), "entered from " + x + "," + z);
        return player;
    }

    /**
     * Looks the body up in the overworld, where it stays while the owner is on the island.
     * orElseThrow fails at once if the session has no body.
     */
    static MeditatingBodyEntity body(ServerPlayer player) {
        UUID id = InnerWorldService.session(player).body().orElseThrow();
        return (MeditatingBodyEntity) player.server.overworld().getEntity(id);
    }

    /**
     * Searches 60 blocks around the island centre and fails unless exactly one soul is there.
     */
    static RemnantSoulEntity soul(ServerPlayer player) {
        List<RemnantSoulEntity> souls = player.serverLevel().getEntitiesOfClass(RemnantSoulEntity.class,
                new AABB(InnerWorldService.layoutOf(player).centre()).inflate(60),
                s -> true);
        assertEquals(1, souls.size(), "one soul per island");
        return souls.getFirst();
    }

    /** Walks up to the soul and picks an offered answer. */
    static void answer(ServerPlayer player, RemnantSoulEntity soul, String option) {
        DialoguePayloads.Page page = DialogueService.last(player);
        assertNotNull(page);
        assertTrue(page.options().stream().anyMatch(o -> o.id().equals(option)), option + " offered in " + page);
        toServer(player, new DialoguePayloads.Choose(soul.getId(), option));
    }

    // INNER-01 INNER-02 INNER-08 INNER-03
    @Test
    void holdingTheKeySeatedLeavesTheBodyAndLiftsToTheIslandAndWakingReturns() {
        ServerPlayer player = Boot.player();
        player.teleportTo(40.5, 65, 10.5);
        QiService.refillQi(player);
        // Taking 30 from a full reserve puts it under the 80% entry needs, so the full sitting and
        // HOLD still leave the player outside.
        QiService.removeQi(player, 30);
        Boot.tick(2);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        Boot.tick(131);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD));
        assertFalse(InnerWorldService.isInside(player), "a reserve under 80% stays out");
        // Ends this sitting so the next entry starts a fresh one.
        MeditationService.stop(player, false);

        player = enter(44.5, 10.5);
        InnerSession session = InnerWorldService.session(player);
        assertTrue(session.active());
        assertEquals(44.5, session.x(), 1e-9);
        assertFalse(session.breakthrough());
        assertEquals(InnerWorldService.INNER_WORLD, player.level().dimension());
        BlockPos centre = InnerWorldService.layoutOf(player).centre();
        // The island centre sits at y 100 on an x that is a multiple of 2048.
        assertEquals(100, centre.getY());
        assertEquals(0, centre.getX() % 2048);
        assertFalse(player.level().getBlockState(centre).isAir(), "the island is built");
        assertTrue(player.getY() > 90);
        MeditatingBodyEntity body = body(player);
        assertNotNull(body);
        assertEquals(player.getGameProfile().getName(), body.ownerName());
        // The body stays where the player sat, at x 44.5, and carries the owner's name.
        assertEquals(44.5, body.getX(), 1e-6);
        RemnantSoulEntity soul = soul(player);

        // HOLD while inside wakes the player. After one tick they are back at x 44.5 and still
        // sitting, the session is inactive and the body is gone.
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD));
        Boot.tick(1);
        assertFalse(InnerWorldService.isInside(player));
        assertEquals(44.5, player.getX(), 1e-6);
        assertTrue(MeditationService.isMeditating(player), "woken back into the sitting");
        assertFalse(InnerWorldService.session(player).active());
        assertTrue(body.isRemoved());
        // entering again finds the same island and soul: nothing rebuilt
        Boot.tick(131);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD));
        assertTrue(InnerWorldService.isInside(player));
        // The same soul UUID shows the island was found again, not rebuilt.
        assertEquals(soul.getUUID(), soul(player).getUUID());
        InnerWorldService.leave(player, InnerWorldService.Exit.WOKE);
        MeditationService.stop(player, false);
    }

    // INNER-03 INNER-08 CULT-05
    @Test
    void aStruckBodyTearsTheOwnerOutIntoDeviation() {
        ServerPlayer player = enter(48.5, 14.5);
        // The maximum is raised by 200 first, so the deviation loss is measured from a known
        // value.
        double max = QiService.getQiMax(player) + 200;
        QiService.setQiMax(player, max);
        MeditatingBodyEntity body = body(player);
        UUID soul = soul(player).getUUID();
        Zombie zombie = EntityType.ZOMBIE.create(body.level());
        zombie.moveTo(49.5, 65, 14.5);
        body.level().addFreshEntity(zombie);
        // Boot.printed returns the text sent while the block runs. The checks look for translation
        // keys in it.
        String said = Boot.printed(() -> {
            body.hurt(body.damageSources().mobAttack(zombie), 2);
            Boot.tick(1);
        });
        assertFalse(InnerWorldService.isInside(player));
        assertTrue(said.contains("inner.torn_out"), said);
        assertTrue(said.contains("cultivation.peldevex.deviation"), said);
        assertTrue(player.hasEffect(CultivationRegistries.QI_DEVIATION));
        // Deviation takes the fraction DEVIATION_LOSS off the maximum. For example, max 1200 with
        // a loss of 0.1 leaves 1080.
        assertEquals(max * (1 - CultivationRules.DEVIATION_LOSS), QiService.getQiMax(player), 1e-6);
        assertEquals(1, CultivationService.journal(player).failures());
        assertFalse(MeditationService.isMeditating(player));
        zombie.discard();
        // the failure marks the island: its look changed, so it is rebuilt with a fresh soul
        Boot.tick(61);
        // The reserve is refilled, because entry needs at least 80% of the maximum.
        QiService.refillQi(player);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        Boot.tick(131);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD));
        assertTrue(InnerWorldService.isInside(player));
        // A different soul UUID shows the marked island was rebuilt.
        assertFalse(soul.equals(soul(player).getUUID()));
        InnerWorldService.leave(player, InnerWorldService.Exit.WOKE);
        MeditationService.stop(player, false);
    }

    // INNER-03 INNER-04
    @Test
    void theIslandIsGuardedFallsAreHarmlessAndDropsAndDefeatsSendYouBack() {
        ServerPlayer player = enter(32.5, 18.5);
        ServerLevel inner = player.serverLevel();
        BlockPos centre = InnerWorldService.layoutOf(player).centre();
        // Breaking a block of the island must be cancelled, and so must the two events below:
        // starting a left-click mine and mining speed.
        BlockEvent.BreakEvent broken = new BlockEvent.BreakEvent(inner, centre, inner.getBlockState(centre), player);
        NeoForge.EVENT_BUS.post(broken);
        assertTrue(broken.isCanceled());
        var click = new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(player, centre,
                net.minecraft.core.Direction.UP,
                net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START);
        NeoForge.EVENT_BUS.post(click);
        assertTrue(click.isCanceled(), "no mining starts");
        var speed = new PlayerEvent.BreakSpeed(player, inner.getBlockState(centre), 1f, centre);
        NeoForge.EVENT_BUS.post(speed);
        assertTrue(speed.isCanceled(), "no mining progress");
        float health = player.getHealth();
        // Fall damage on the island is ignored, so health is unchanged.
        player.hurt(player.damageSources().fall(), 6);
        assertEquals(health, player.getHealth(), 1e-6);
        // dropping below the island
        player.teleportTo(player.getX(), 60, player.getZ());
        Boot.tick(2);
        assertFalse(InnerWorldService.isInside(player));
        assertEquals(32.5, player.getX(), 1e-6);
        assertFalse(player.hasEffect(CultivationRegistries.QI_DEVIATION), "a fall outside a trial is no failure");
        MeditationService.stop(player, false);

        // a lethal blow on the island is cancelled and ends the visit as a defeat
        player = enter(36.5, 18.5);
        // Invulnerability frames are cleared so the 1000-point blow is not absorbed. It is
        // cancelled instead, the player lives, and after a tick they are out with at least 4
        // health and a deviation.
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().generic(), 1000);
        assertTrue(player.isAlive());
        Boot.tick(1);
        assertFalse(InnerWorldService.isInside(player));
        assertTrue(player.getHealth() >= 4);
        assertTrue(player.hasEffect(CultivationRegistries.QI_DEVIATION));

        // logging in on the island brings you back
        player = enter(28.5, 18.5);
        // A login posted while on the island returns the player to the entry x and ends the
        // sitting.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertFalse(InnerWorldService.isInside(player));
        assertEquals(28.5, player.getX(), 1e-6);
        assertFalse(MeditationService.isMeditating(player));
    }

    // INNER-05 INNER-06 CULT-04
    @Test
    void atTheWallTheSoulSummonsTheDemonWhoseFallIsAGreatBreakthrough() {
        listen();
        ServerPlayer player = Boot.player();
        // A huge pill gain leaves the player only at Qi Sensing Peak, which is the wall this trial
        // breaks through.
        CultivationService.gainQiMax(player, 1_000_000, CultivationService.Source.PILL);
        assertEquals(new CultivationData(CultivationRealm.QI_SENSING, CultivationStage.PEAK),
                CultivationService.getCultivation(player));
        QiService.refillQi(player);
        // a Realm Breaking Pill taken beforehand weakens the demon
        CultivationService.setJournal(player, CultivationService.journal(player)
                .withBreakingPill(player.level().getGameTime() + 12_000));
        player.teleportTo(40.5, 65, 24.5);
        Boot.tick(2);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        Boot.tick(131);
        // HOLD at the wall sends the gate message and marks the session as a breakthrough.
        String gate = Boot.printed(() -> toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD)));
        assertTrue(gate.contains("inner.gate"), gate);
        assertTrue(InnerWorldService.session(player).breakthrough());
        RemnantSoulEntity soul = soul(player);
        // Standing one block from the soul keeps the interaction in reach. The dialogue path who,
        // back, ready, summon starts the trial.
        player.teleportTo(soul.getX() + 1, soul.getY(), soul.getZ());
        player.interactOn(soul, InteractionHand.MAIN_HAND);
        answer(player, soul, "who");
        answer(player, soul, "back");
        answer(player, soul, "ready");
        answer(player, soul, "summon");
        assertTrue(InnerWorldService.trialUnderway(player));
        // One tick past TRIAL_RISE_TICKS the demon must have appeared.
        Boot.tick(InnerWorldService.TRIAL_RISE_TICKS + 1);
        List<HeartDemonEntity> demons = player.serverLevel().getEntitiesOfClass(HeartDemonEntity.class,
                player.getBoundingBox().inflate(80, 60, 80), d -> player.getUUID().equals(d.owner()));
        assertEquals(1, demons.size());
        HeartDemonEntity demon = demons.getFirst();
        assertFalse(demon.shadow());
        assertEquals(player.getMaxHealth(), demon.getMaxHealth(), 1e-6);
        double strength = InnerWorldService.session(player).strength();
        // With the pill taken the session strength is at most 0.7.
        assertTrue(strength <= 0.7 + 1e-9, "weakened: " + strength);
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().mobAttack(demon), 10);
        // The demon's hit lands scaled by the strength. For example, 10 at strength 0.7 lands as
        // 7.
        assertEquals(10 * strength, LANDED.get(player.getUUID()), 1e-4, "the demon strikes at the session's strength");
        String news = Boot.printed(() -> {
            demon.invulnerableTime = 0;
            demon.hurt(player.damageSources().genericKill(), 10_000);
            // 41 ticks after the kill give the breakthrough time to take effect before the realm
            // is read.
            Boot.tick(41);
        });
        assertFalse(demon.isAlive());
        assertFalse(InnerWorldService.isInside(player));
        // Winning moves the player to Qi Guiding Early, and the larger maximum health shows the
        // new bonuses.
        assertEquals(new CultivationData(CultivationRealm.QI_GUIDING, CultivationStage.EARLY),
                CultivationService.getCultivation(player));
        assertTrue(news.contains("cultivation.peldevex.major"), news);
        assertTrue(player.getMaxHealth() > 20, "the new realm's bonuses");
        MeditationService.stop(player, false);
    }

    // INNER-07
    @Test
    void theStormMissionPaysQiMaxOnceAllMotesAreGathered() {
        ServerPlayer player = enter(44.5, 28.5);
        RemnantSoulEntity soul = soul(player);
        player.teleportTo(soul.getX() + 1, soul.getY(), soul.getZ());
        player.interactOn(soul, InteractionHand.MAIN_HAND);
        answer(player, soul, "who");
        answer(player, soul, "back");
        // advice reads the cultivator's state: heavy toxicity comes first
        CultivationService.setJournal(player, CultivationService.journal(player)
                .withToxicity(60, player.level().getGameTime()));
        answer(player, soul, "advice");
        assertTrue(DialogueService.last(player).line().getString().contains("advice.toxic"),
                DialogueService.last(player).line().getString());
        answer(player, soul, "back");
        // The path back, train, storm starts the storm mission.
        answer(player, soul, "train");
        answer(player, soul, "storm");
        assertEquals(InnerMissions.Mission.STORM, InnerMissions.running(player));
        double max = QiService.getQiMax(player);
        List<QiMoteEntity> motes = player.serverLevel().getEntitiesOfClass(QiMoteEntity.class,
                player.getBoundingBox().inflate(80, 60, 80), m -> player.getUUID().equals(m.owner()));
        // Only motes owned by this player are counted, and there must be exactly MOTES.
        assertEquals(InnerMissions.MOTES, motes.size());
        for (QiMoteEntity mote : motes) {
            // Each mote is gathered by standing half a block below it for one tick. After the last
            // one the mission ends and pays.
            player.teleportTo(mote.getX(), mote.getY() - 0.5, mote.getZ());
            Boot.tick(1);
        }
        assertEquals(null, InnerMissions.running(player));
        assertTrue(CultivationService.journal(player).missionDone("storm", player.level().getGameTime()));
        // The storm reward uses a fraction of 0.03 at Qi Sensing.
        assertEquals(max + CultivationRules.missionReward(CultivationRealm.QI_SENSING, 0.03),
                QiService.getQiMax(player), 1e-6);
        InnerWorldService.leave(player, InnerWorldService.Exit.WOKE);
        MeditationService.stop(player, false);
    }

    /**
     * Finds exactly one shadow demon owned by the player within 80 blocks sideways and 60 up or
     * down.
     */
    static HeartDemonEntity shadow(ServerPlayer player) {
        List<HeartDemonEntity> shadows = player.serverLevel().getEntitiesOfClass(HeartDemonEntity.class,
                player.getBoundingBox().inflate(80, 60, 80), d -> d.shadow() && player.getUUID().equals(d.owner()));
        assertEquals(1, shadows.size());
        return shadows.getFirst();
    }

    // INNER-07
    @Test
    void sparringAHalfStrengthShadowPaysOnItsFallAndALossKeepsYouOnTheIsland() {
        ServerPlayer player = enter(40.5, 32.5);
        // Starts the sparring mission directly, without the dialogue.
        InnerMissions.start(player, InnerMissions.Mission.SPARRING);
        HeartDemonEntity shadow = shadow(player);
        // The shadow's maximum health is the player's maximum times SHADOW_STRENGTH.
        assertEquals(player.getMaxHealth() * CultivationRules.SHADOW_STRENGTH, shadow.getMaxHealth(), 1e-6);
        player.invulnerableTime = 0;
        // A 1000-point hit loses the match. The player stays inside at full health, the mission
        // ends, the shadow is removed and no deviation follows.
        player.hurt(player.damageSources().mobAttack(shadow), 1000);
        Boot.tick(1);
        assertTrue(InnerWorldService.isInside(player), "a lost match does not end the visit");
        assertEquals(player.getMaxHealth(), player.getHealth(), 1e-6);
        assertEquals(null, InnerMissions.running(player));
        assertTrue(shadow.isRemoved());
        assertFalse(player.hasEffect(CultivationRegistries.QI_DEVIATION));

        InnerMissions.start(player, InnerMissions.Mission.SPARRING);
        double max = QiService.getQiMax(player);
        // Killing a new shadow pays the sparring reward with a fraction of 0.05, and the player
        // stays inside.
        shadow(player).hurt(player.damageSources().genericKill(), 10_000);
        assertEquals(null, InnerMissions.running(player));
        assertTrue(CultivationService.journal(player).missionDone("sparring", player.level().getGameTime()));
        assertEquals(max + CultivationRules.missionReward(CultivationRealm.QI_SENSING, 0.05),
                QiService.getQiMax(player), 1e-6);
        assertTrue(InnerWorldService.isInside(player), "a shadow's fall is no victory");
        InnerWorldService.leave(player, InnerWorldService.Exit.WOKE);
        MeditationService.stop(player, false);
    }

    // INNER-03 CULT-05
    @Test
    void wakingFromATrialWithTheDemonStandingIsADeviation() {
        ServerPlayer player = Boot.player();
        CultivationService.gainQiMax(player, 1_000_000, CultivationService.Source.PILL);
        double max = QiService.getQiMax(player);
        QiService.refillQi(player);
        player.teleportTo(36.5, 65, 36.5);
        Boot.tick(2);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.START));
        Boot.tick(131);
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD));
        // beginTrial is called directly, and a second call while the trial runs must return false.
        assertTrue(InnerWorldService.beginTrial(player));
        assertFalse(InnerWorldService.beginTrial(player), "one trial at a time");
        Boot.tick(InnerWorldService.TRIAL_RISE_TICKS + 1);
        // HOLD after the demon has risen wakes the player with the trial unfinished.
        toServer(player, new CultivationPayloads.Meditate(CultivationPayloads.Meditate.HOLD));
        Boot.tick(1);
        assertFalse(InnerWorldService.isInside(player));
        assertTrue(player.hasEffect(CultivationRegistries.QI_DEVIATION));
        assertEquals(CultivationRealm.QI_SENSING, CultivationService.getRealm(player));
        // The new maximum is the larger of the realm's floor and the reduced maximum, so the
        // deviation cannot push it below the floor.
        assertEquals(Math.max(CultivationRules.floorOf(CultivationService.getCultivation(player)),
                max * (1 - CultivationRules.DEVIATION_LOSS)), QiService.getQiMax(player), 1e-6);
    }

    // INNER-02: a failure crack never cuts into a stele or its sign
    @Test
    void cracksSpareTheSteleAndItsSign() {
        // Builds an island directly in the overworld at x -6144, z 4096, without any player. The
        // look lists three entries.
        ServerLevel level = Boot.launcher().server.overworld();
        BlockPos centre = new BlockPos(-6144, 100, 4096);
        InnerIsland.build(level, centre, new InnerIsland.Look(0, java.util.Optional.empty(), List.of(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "a"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "b"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "c")), 1), 0);
        // The first of three steles stands at (2, 4) with its sign at (2, 3), across the first crack.
        assertEquals(net.minecraft.world.level.block.Blocks.CHISELED_STONE_BRICKS,
                level.getBlockState(centre.offset(2, 1, 4)).getBlock());
        assertTrue(level.getBlockEntity(centre.offset(2, 1, 3))
                instanceof net.minecraft.world.level.block.entity.SignBlockEntity);
    }
}
