/*
 * Registers the mod's entity types under the "peldevex" namespace, then gives the living ones
 * their attribute sets and gives four ground mobs spawn-placement rules. Each static field hands a
 * builder supplier to the shared DeferredRegister as the class initialises, and the EntityType is
 * only built once the game fires the entity registry event. register(IEventBus) must be called
 * once with the mod bus: it attaches that register and adds the two listeners. The listeners read
 * the filled holders through get(), so they rely on running after registration. Alliance soldiers
 * share one class and are matched to their types by enum ordinal through an index-aligned list.
 */
package com.peldevex.mob;

import com.peldevex.cultivation.inner.HeartDemonEntity;
import com.peldevex.cultivation.inner.MeditatingBodyEntity;
import com.peldevex.cultivation.inner.QiMoteEntity;
import com.peldevex.cultivation.inner.RemnantSoulEntity;
import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.martial.BloodCrystalEntity;
import com.peldevex.martial.MoonQiEntity;
import com.peldevex.martial.OverlordQiEntity;
import com.peldevex.martial.QiBladeEntity;
import com.peldevex.martial.RavenFamiliarEntity;
import com.peldevex.martial.RavenGateEntity;
import com.peldevex.martial.ReflectionEntity;
import com.peldevex.martial.ScarletPieceEntity;
import com.peldevex.mob.majin.CruelSunEntity;
import com.peldevex.world.SpawnPolicy;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import yesman.epicfight.registry.entries.EpicFightAttributes;

/**
 * Entity registration: entity types, attribute suppliers and spawn placements.
 */
public final class MurimEntities {

    /**
     * Static initialisers run in source order, and every field below calls TYPES.register, so this
     * declaration must stay first or those calls would hit a null register.
     */
    public static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "peldevex");

    /**
     * Each build(...) id repeats the registered name with the peldevex namespace. Keep the two
     * strings in step when renaming a type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodCrystalEntity>> BLOOD_CRYSTAL = TYPES.register(
            "blood_crystal",
            () -> EntityType.Builder.of(BloodCrystalEntity::new, MobCategory.MISC)
                    .sized(0.75F, 0.75F).clientTrackingRange(8).updateInterval(1)
                    .build("peldevex:blood_crystal"));

    /**
     * noSave keeps this entity out of chunk saves, so it is gone after a chunk unload or reload.
     * The tracking range of 8 is counted in chunks (8 × 16 = 128 blocks), and updateInterval(1)
     * sends its position to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScarletPieceEntity>> SCARLET_PIECE = TYPES.register(
            "scarlet_piece",
            () -> EntityType.Builder.of(ScarletPieceEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F).noSave().fireImmune()
                    .clientTrackingRange(8).updateInterval(1)
                    .build("peldevex:scarlet_piece"));

    /**
     * Same short-lived setup as the entry above, but with a tracking range of 10 chunks (160
     * blocks), so clients see it from farther away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OverlordQiEntity>> OVERLORD_QI = TYPES.register(
            "overlord_qi",
            () -> EntityType.Builder.of(OverlordQiEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F).noSave().fireImmune()
                    .clientTrackingRange(10).updateInterval(1)
                    .build("peldevex:overlord_qi"));

    public static final DeferredHolder<EntityType<?>, EntityType<RavenFamiliarEntity>> RAVEN_FAMILIAR = TYPES.register(
            "raven_familiar",
            () -> EntityType.Builder.of(RavenFamiliarEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.6F).noSave().fireImmune()
                    .clientTrackingRange(8).updateInterval(1)
                    .build("peldevex:raven_familiar"));

    /**
     * updateInterval(2) syncs position every other tick, half as often as the other noSave effects
     * here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RavenGateEntity>> RAVEN_GATE = TYPES.register(
            "raven_gate",
            () -> EntityType.Builder.of(RavenGateEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F).noSave().fireImmune()
                    .clientTrackingRange(10).updateInterval(2)
                    .build("peldevex:raven_gate"));

    public static final DeferredHolder<EntityType<?>, EntityType<MoonQiEntity>> MOON_QI = TYPES.register(
            "moon_qi",
            () -> EntityType.Builder.of(MoonQiEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F).noSave().fireImmune()
                    .clientTrackingRange(10).updateInterval(1)
                    .build("peldevex:moon_qi"));

    /**
     * Uses a 0.6 × 1.8 hitbox, so it occupies the same space as a standing player.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ReflectionEntity>> REFLECTION = TYPES.register(
            "reflection",
            () -> EntityType.Builder.of(ReflectionEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).noSave().fireImmune()
                    .clientTrackingRange(10).updateInterval(1)
                    .build("peldevex:reflection"));

    /**
     * MONSTER puts this type under the hostile spawn category; it sets no eyeHeight, so the
     * builder's default of 0.85 × height applies, 0.85 × 1.95 ≈ 1.66.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrainingOpponentEntity>> TRAINING_OPPONENT = TYPES.register(
            "training_opponent",
            () -> EntityType.Builder.of(TrainingOpponentEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).clientTrackingRange(8)
                    .build("peldevex:training_opponent"));

    public static final DeferredHolder<EntityType<?>, EntityType<ArmoredCrabEntity>> ARMORED_CRAB = TYPES.register(
            "armored_crab",
            () -> EntityType.Builder.of(ArmoredCrabEntity::new, MobCategory.MONSTER)
                    .sized(1.1F, 0.6F).clientTrackingRange(8)
                    .build("peldevex:armored_crab"));

    public static final DeferredHolder<EntityType<?>, EntityType<CrabManEntity>> CRAB_MAN = TYPES.register(
            "crab_man",
            () -> EntityType.Builder.of(CrabManEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 1.95F).clientTrackingRange(8)
                    .build("peldevex:crab_man"));

    /**
     * An explicit eyeHeight of 1.62 overrides the 0.85 × height default, which for a height of
     * 1.95 would be about 1.66.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MountainBanditEntity>> MOUNTAIN_BANDIT = TYPES.register(
            "mountain_bandit",
            () -> EntityType.Builder.of(MountainBanditEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(8)
                    .build("peldevex:mountain_bandit"));

    public static final DeferredHolder<EntityType<?>, EntityType<BanditChiefEntity>> BANDIT_CHIEF = TYPES.register(
            "bandit_chief",
            () -> EntityType.Builder.of(BanditChiefEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.5F).eyeHeight(2.1F).clientTrackingRange(10)
                    .build("peldevex:bandit_chief"));

    /**
     * A large type: 3.9 blocks tall with eyes at 3.3, immune to fire, and tracked out to 12 chunks
     * (192 blocks) so clients keep it loaded at range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BanditWarlordEntity>> BANDIT_WARLORD = TYPES.register(
            "bandit_warlord",
            () -> EntityType.Builder.of(BanditWarlordEntity::new, MobCategory.MONSTER)
                    .sized(1.3F, 3.9F).eyeHeight(3.3F).fireImmune().clientTrackingRange(12)
                    .build("peldevex:bandit_warlord"));

    /**
     * The tallest type registered here; the 16-chunk tracking range (256 blocks) keeps a 7.6-block
     * body visible to clients from far off. Its eyeHeight of 6.4 sits a little below the default
     * 0.85 × 7.6 = 6.46.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SonOfTheDemonEntity>> SON_OF_THE_DEMON = TYPES.register(
            "son_of_the_demon",
            () -> EntityType.Builder.of(SonOfTheDemonEntity::new, MobCategory.MONSTER)
                    .sized(2.6F, 7.6F).eyeHeight(6.4F).fireImmune().clientTrackingRange(16)
                    .build("peldevex:son_of_the_demon"));

    /**
     * Unlike the other large types it is MISC, noSave and synced every tick, so it is never
     * written to disk and its position stays current on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CruelSunEntity>> CRUEL_SUN = TYPES.register(
            "cruel_sun",
            () -> EntityType.Builder.of(CruelSunEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).clientTrackingRange(16).updateInterval(1)
                    .noSave().fireImmune().build("peldevex:cruel_sun"));

    public static final DeferredHolder<EntityType<?>, EntityType<CrabKingEntity>> CRAB_KING = TYPES.register(
            "crab_king",
            () -> EntityType.Builder.of(CrabKingEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 3.9F).eyeHeight(3.3F).clientTrackingRange(10)
                    .build("peldevex:crab_king"));

    /**
     * CREATURE puts this type under the passive category rather than MONSTER; that is the category
     * the NPC-style types below share, while RAVEN_MASTER and PEAK_CAPTAIN use MONSTER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AzureSenseiEntity>> AZURE_SENSEI = TYPES.register(
            "azure_sensei",
            () -> EntityType.Builder.of(AzureSenseiEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("peldevex:azure_sensei"));

    public static final DeferredHolder<EntityType<?>, EntityType<AllianceMerchantEntity>> ALLIANCE_MERCHANT = TYPES.register(
            "alliance_merchant",
            () -> EntityType.Builder.of(AllianceMerchantEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("peldevex:alliance_merchant"));

    public static final DeferredHolder<EntityType<?>, EntityType<CrowMasterEntity>> CROW_MASTER = TYPES.register(
            "crow_master",
            () -> EntityType.Builder.of(CrowMasterEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("peldevex:crow_master"));

    public static final DeferredHolder<EntityType<?>, EntityType<RavenMasterEntity>> RAVEN_MASTER = TYPES.register(
            "raven_master",
            () -> EntityType.Builder.of(RavenMasterEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("peldevex:raven_master"));

    public static final DeferredHolder<EntityType<?>, EntityType<GoldenBellMonkEntity>> GOLDEN_BELL_MONK = TYPES.register(
            "golden_bell_monk",
            () -> EntityType.Builder.of(GoldenBellMonkEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("peldevex:golden_bell_monk"));

    public static final DeferredHolder<EntityType<?>, EntityType<GoldenDragonSageEntity>> GOLDEN_DRAGON_SAGE = TYPES.register(
            "golden_dragon_sage",
            () -> EntityType.Builder.of(GoldenDragonSageEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10).fireImmune()
                    .build("peldevex:golden_dragon_sage"));

    public static final DeferredHolder<EntityType<?>, EntityType<PeakCaptainEntity>> PEAK_CAPTAIN = TYPES.register(
            "peak_captain",
            () -> EntityType.Builder.of(PeakCaptainEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("peldevex:peak_captain"));

    // Alliance soldiers — one entity type per kind, all sharing one entity class.
    private static DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> soldier(AllianceSoldierEntity.Kind kind) {
        // The lambda captures kind and passes it to the constructor, because the two-argument
        // factory gets only the type and level. The explicit <AllianceSoldierEntity> witness keeps
        // the chained builder typed as EntityType<AllianceSoldierEntity>, which a lambda alone
        // could not infer. The registry name and the build id both come from kind.id, so they stay
        // in step.
        return TYPES.register(kind.id, () -> EntityType.Builder.<AllianceSoldierEntity>of(
                (type, level) -> new AllianceSoldierEntity(type, level, kind), MobCategory.CREATURE)
                .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                .build("peldevex:" + kind.id));
    }

    /**
     * Each soldier(...) call adds a new registry entry named by kind.id; calling it twice for one
     * kind would try to register the same name twice, which DeferredRegister rejects.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> ALLIANCE_SPEAR_GUARD = soldier(AllianceSoldierEntity.Kind.SPEAR_GUARD);

    public static final DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> ALLIANCE_SWORD_DISCIPLE = soldier(AllianceSoldierEntity.Kind.SWORD_DISCIPLE);

    /**
     * All soldier types use one 0.6 × 1.95 hitbox; the Kind only changes what the entity does and
     * which attribute set it gets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> ALLIANCE_ARCHER = soldier(AllianceSoldierEntity.Kind.ARCHER);

    public static final DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> ALLIANCE_WARRIOR_MONK = soldier(AllianceSoldierEntity.Kind.WARRIOR_MONK);

    public static final DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>> ALLIANCE_SERGEANT = soldier(AllianceSoldierEntity.Kind.SERGEANT);

    // Index-aligned with AllianceSoldierEntity.Kind ordinals.
    public static final List<DeferredHolder<EntityType<?>, EntityType<AllianceSoldierEntity>>> ALLIANCE_SOLDIERS = List.of(
            ALLIANCE_SPEAR_GUARD, ALLIANCE_SWORD_DISCIPLE, ALLIANCE_ARCHER,
            ALLIANCE_WARRIOR_MONK, ALLIANCE_SERGEANT);

    /**
     * Its hitbox is wider than it is tall relative to the humanoid types (1.5 × 2.0), and its eyes
     * are set at 1.75, which is just under the 0.85 × 2.0 = 1.7 default would give plus a little.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TigerEntity>> TIGER = TYPES.register(
            "tiger",
            () -> EntityType.Builder.of(TigerEntity::new, MobCategory.MONSTER)
                    .sized(1.5F, 2.0F).eyeHeight(1.75F).clientTrackingRange(10)
                    .build("peldevex:tiger"));

    public static final DeferredHolder<EntityType<?>, EntityType<WaterBallEntity>> WATER_BALL = TYPES.register(
            "water_ball",
            () -> EntityType.Builder.of(WaterBallEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F).clientTrackingRange(8).updateInterval(2)
                    .build("peldevex:water_ball"));

    public static final DeferredHolder<EntityType<?>, EntityType<QiBladeEntity>> QI_BLADE = TYPES.register(
            "qi_blade",
            () -> EntityType.Builder.of(QiBladeEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(6).updateInterval(1)
                    .build("peldevex:qi_blade"));

    /**
     * updateInterval(20) sends position once per second (20 ticks), far less often than the other
     * effects here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrabMistEntity>> CRAB_MIST = TYPES.register(
            "crab_mist",
            () -> EntityType.Builder.of(CrabMistEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(10).updateInterval(20)
                    .build("peldevex:crab_mist"));

    /**
     * The hitbox is 2.4 wide and 7.2 tall, much larger than the crab types that share its prefix.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrabPincerEntity>> CRAB_PINCER = TYPES.register(
            "crab_pincer",
            () -> EntityType.Builder.of(CrabPincerEntity::new, MobCategory.MISC)
                    .sized(2.4F, 7.2F).clientTrackingRange(8).updateInterval(2)
                    .build("peldevex:crab_pincer"));

    public static final DeferredHolder<EntityType<?>, EntityType<FlyingNeedleEntity>> FLYING_NEEDLE = TYPES.register(
            "flying_needle",
            () -> EntityType.Builder.of(FlyingNeedleEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(1)
                    .build("peldevex:flying_needle"));

    public static final DeferredHolder<EntityType<?>, EntityType<HeartDemonEntity>> HEART_DEMON = TYPES.register(
            "heart_demon",
            () -> EntityType.Builder.of(HeartDemonEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("peldevex:heart_demon"));

    /**
     * MISC with no eyeHeight, so the eyes sit at the 0.85 × 1.0 = 0.85 default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MeditatingBodyEntity>> MEDITATING_BODY = TYPES.register(
            "meditating_body",
            () -> EntityType.Builder.of(MeditatingBodyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.0F).clientTrackingRange(10)
                    .build("peldevex:meditating_body"));

    public static final DeferredHolder<EntityType<?>, EntityType<RemnantSoulEntity>> REMNANT_SOUL = TYPES.register(
            "remnant_soul",
            () -> EntityType.Builder.of(RemnantSoulEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F).clientTrackingRange(10)
                    .build("peldevex:remnant_soul"));

    public static final DeferredHolder<EntityType<?>, EntityType<QiMoteEntity>> QI_MOTE = TYPES.register(
            "qi_mote",
            () -> EntityType.Builder.of(QiMoteEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(10)
                    .build("peldevex:qi_mote"));

    /**
     * Tracked out to 12 chunks (192 blocks), the same range as BANDIT_WARLORD.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScarletGuardianEntity>> SCARLET_GUARDIAN = TYPES.register(
            "scarlet_guardian",
            () -> EntityType.Builder.of(ScarletGuardianEntity::new, MobCategory.MONSTER)
                    .sized(1.35F, 4.1F).eyeHeight(3.65F).clientTrackingRange(12)
                    .build("peldevex:scarlet_guardian"));

    /**
     * Holds only static registry entries and listeners, so instances are never made.
     */
    private MurimEntities() {}

    /**
     * Must run during mod construction, before the registry events fire; otherwise the suppliers
     * above are never called and every get() on a holder fails.
     */
    public static void register(IEventBus bus) {
        // Attaching the register to the bus is what makes the game call the builder suppliers when
        // the entity registry fills. A second call with any bus is refused by DeferredRegister.
        TYPES.register(bus);
        bus.addListener(MurimEntities::attributes);
        bus.addListener(MurimEntities::spawnPlacements);
    }

    /**
     * Each put pairs a built type with the attribute set from that type's own static factory. The
     * MISC projectiles and effects get nothing from here.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(TRAINING_OPPONENT.get(), TrainingOpponentEntity.createTrainingAttributes().build());
        event.put(REFLECTION.get(), ReflectionEntity.createAttributes().build());
        // The crab's builder goes through EpicFightMobSupport.creatureAttributes before build(),
        // as the tiger's does below; the types using only their own factory skip that step.
        event.put(ARMORED_CRAB.get(), EpicFightMobSupport.creatureAttributes(ArmoredCrabEntity.createCrabAttributes()).build());
        // IMPACT of 1.5 is added after the Epic Fight wrapper, so crab man alone carries this
        // extra value among the wrapped types.
        event.put(CRAB_MAN.get(), EpicFightMobSupport.creatureAttributes(CrabManEntity.createCrabManAttributes()).add(EpicFightAttributes.IMPACT, 1.5D).build());
        event.put(MOUNTAIN_BANDIT.get(), MountainBanditEntity.createBanditAttributes().build());
        event.put(TIGER.get(), EpicFightMobSupport.creatureAttributes(TigerEntity.createTigerAttributes()).build());
        event.put(BANDIT_CHIEF.get(), BanditChiefEntity.createChiefAttributes().build());
        event.put(BANDIT_WARLORD.get(), BanditWarlordEntity.createWarlordAttributes().build());
        event.put(SON_OF_THE_DEMON.get(), SonOfTheDemonEntity.createAttributes().build());
        event.put(CRAB_KING.get(), CrabKingEntity.createCrabKingAttributes().build());
        event.put(HEART_DEMON.get(), HeartDemonEntity.createAttributes().build());
        event.put(REMNANT_SOUL.get(), RemnantSoulEntity.createAttributes().build());
        event.put(AZURE_SENSEI.get(), AzureSenseiEntity.createSenseiAttributes().build());
        event.put(ALLIANCE_MERCHANT.get(), AllianceMerchantEntity.createMerchantAttributes().build());
        event.put(SCARLET_GUARDIAN.get(), ScarletGuardianEntity.attributes().build());
        event.put(GOLDEN_BELL_MONK.get(), GoldenBellMonkEntity.createMonkAttributes().build());
        event.put(CROW_MASTER.get(), CrowMasterEntity.createAttributes().build());
        event.put(RAVEN_MASTER.get(), RavenMasterEntity.createRavenMasterAttributes().build());
        event.put(GOLDEN_DRAGON_SAGE.get(), GoldenDragonSageEntity.createSageAttributes().build());
        event.put(PEAK_CAPTAIN.get(), PeakCaptainEntity.createCaptainAttributes().build());
        // The loop walks every Kind, so adding a Kind without a matching holder in
        // ALLIANCE_SOLDIERS makes get(ordinal) throw IndexOutOfBoundsException. Reordering either
        // the enum or the list would give a type the wrong attribute set.
        for (AllianceSoldierEntity.Kind kind : AllianceSoldierEntity.Kind.values()) {
            // With the kinds declared in the same order as the list, ARCHER has ordinal 2 and
            // picks the third entry, ALLIANCE_ARCHER, then receives the attributes from
            // ARCHER.attributes().
            event.put(ALLIANCE_SOLDIERS.get(kind.ordinal()).get(), kind.attributes().build());
        }
    }

    /**
     * Only these four types get placement rules here. Each one puts the entity on the ground at
     * the top of the MOTION_BLOCKING_NO_LEAVES heightmap, which ignores leaves, and passes every
     * candidate spot through the given predicate.
     */
    private static void spawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE discards any placement already registered for this type, so the crab's own check
        // is the one in force.
        event.register(ARMORED_CRAB.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ArmoredCrabEntity::checkCrabSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(CRAB_MAN.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CrabManEntity::checkCrabManSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Unlike the other three, the bandit's predicate comes from SpawnPolicy rather than from
        // its entity class.
        event.register(MOUNTAIN_BANDIT.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                SpawnPolicy::checkBanditSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The tiger uses the same ground placement and REPLACE operation, with its own class's
        // check as the predicate.
        event.register(TIGER.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                TigerEntity::checkTigerSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
