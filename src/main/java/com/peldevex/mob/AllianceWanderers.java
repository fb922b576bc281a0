/*
 * Every 600 ticks in the overworld, while the mob-spawning game rule is on, each non-spectator
 * player gets separate random rolls for a soldier patrol, a group of villager travellers with a
 * pack beast, and one or two warrior monks. Each roll that passes and finds no crowd nearby picks
 * a surface spot 24 to 48 blocks from the player, and the spawn goes ahead only if that spot's
 * biome has the matching tag. Travellers and their beasts carry a string tag, and a per-entity
 * tick handler uses it to discard them once no player is within 128 blocks. The spawn methods
 * return only the entities that actually spawned.
 */
package com.peldevex.mob;

import com.peldevex.world.structure.site.MurimTrades;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Periodically spawns Alliance patrols, wandering warrior monks and travelling
 * merchants near players in the overworld, and removes travellers once no
 * player is near them.
 */
@EventBusSubscriber(modid = "peldevex")
public final class AllianceWanderers {

    /**
     * Holds only static constants, helpers and event handlers, so it is never instantiated.
     */
    private AllianceWanderers() {
    }

    /** Biomes where patrols and travellers may appear. */
    public static final TagKey<Biome> PATROL_BIOMES = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("peldevex", "alliance_patrols"));

    /** Biomes where warrior monks may appear. */
    public static final TagKey<Biome> MONK_BIOMES = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("peldevex", "warrior_monks"));

    static final int INTERVAL = 600;   // ~30 s
    /**
     * Each odds value N gives a 1-in-N chance per player per interval; 8 here means a 12.5% patrol
     * roll, and 6 means about 16.7% for monks and travellers.
     */
    static final int PATROL_ODDS = 8;
    static final int MONK_ODDS = 6;
    static final int TRAVELLER_ODDS = 6;
    static final int TRAVELLER_SPACE = 96; // search radius for an existing merchant group
    static final int NEAR = 24;        // at least this far from a player…
    /**
     * spot draws a whole-block distance from NEAR to FAR inclusive.
     */
    static final int FAR = 48;         // …and at most this
    /**
     * Half-width of the box, in blocks, checked for soldiers already on patrol; any one of them
     * blocks a new patrol.
     */
    static final int PATROL_SPACE = 128;
    /**
     * Half-width of the box in which free-roaming monks are counted; two or more block new monks.
     */
    static final int MONK_SPACE = 96;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Returns early on the client, outside the overworld, on ticks where game time is not a
        // multiple of INTERVAL, and when doMobSpawning is off.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD
                || level.getGameTime() % INTERVAL != 0
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }

        RandomSource random = level.getRandom();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }

            // Not where there is already a patrol nearby.
            if (random.nextInt(PATROL_ODDS) == 0
                    && around(level, player, PATROL_SPACE, AllianceSoldierEntity::onPatrol) == 0) {
                // Each spawn kind draws its own spot, so the three kinds can land in different
                // directions from the player.
                BlockPos at = spot(level, player, random);
                // The biome is tested at the chosen spot, not at the player, so near a biome edge
                // only some directions qualify.
                if (at != null && level.getBiome(at).is(PATROL_BIOMES)) {
                    spawnPatrol(level, at);
                }
            }
            if (random.nextInt(TRAVELLER_ODDS) == 0) {
                // Only one group of travellers may be abroad near any player at a time.
                boolean busy = !level.getEntitiesOfClass(Villager.class,
                        new AABB(player.blockPosition()).inflate(TRAVELLER_SPACE),
                        v -> v.getTags().contains(TRAVELLER)).isEmpty();
                if (!busy) {
                    BlockPos at = spot(level, player, random);
                    if (at != null && level.getBiome(at).is(PATROL_BIOMES)) {
                        // Travellers use the patrol biome tag rather than a tag of their own.
                        spawnTravellers(level, at, random);
                    }
                }
            }
            if (random.nextInt(MONK_ODDS) == 0
                    && around(level, player, MONK_SPACE,
                            s -> s.kind() == AllianceSoldierEntity.Kind.WARRIOR_MONK && !s.isPersistenceRequired()) < 2) {
                BlockPos at = spot(level, player, random);
                if (at != null && level.getBiome(at).is(MONK_BIOMES)) {
                    // One monk normally, or two with a 1-in-3 chance.
                    spawnMonks(level, at, random.nextInt(3) == 0 ? 2 : 1);
                }
            }
        }
    }

    /**
     * Counts matching soldiers in a box that reaches range blocks out from the player's block on
     * every side, up and down included, so the area is a cube of side 2 × range + 1.
     */
    private static int around(ServerLevel level, ServerPlayer player, int range, Predicate<AllianceSoldierEntity> what) {
        return level.getEntitiesOfClass(AllianceSoldierEntity.class,
                new AABB(player.blockPosition()).inflate(range), what).size();
    }

    /** A standable spot on the surface a little way out from the player, or null. */
    static BlockPos spot(ServerLevel level, ServerPlayer player, RandomSource random) {
        // A uniform angle and a distance of 24 + nextInt(25), i.e. 24 to 48; for example angle 0
        // and distance 30 gives a spot 30 blocks toward +x.
        double angle = random.nextDouble() * Math.PI * 2.0;
        int distance = NEAR + random.nextInt(FAR - NEAR + 1);
        int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
        int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
        // Returns null when the column's chunk is not loaded, so no spawn is tried there.
        if (!level.hasChunkAt(new BlockPos(x, 0, z))) {
            return null;
        }
        // Gives the first position above the topmost motion-blocking block, ignoring leaves, so
        // under tree cover this can be the ground below the canopy.
        BlockPos at = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        return standable(level, at) ? at : null;
    }

    /**
     * Requires a sturdy upward face below with no fluid in that block, and air in both the spot
     * and the block above it.
     */
    static boolean standable(ServerLevel level, BlockPos at) {
        return level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)
                && level.getFluidState(at.below()).isEmpty()
                && level.getBlockState(at).isAir()
                && level.getBlockState(at.above()).isAir();
    }

    /**
     * Spawn one patrol with the leader at {@code at} and four soldiers
     * following him.
     */
    public static List<AllianceSoldierEntity> spawnPatrol(ServerLevel level, BlockPos at) {
        List<AllianceSoldierEntity> patrol = new java.util.ArrayList<>();
        AllianceSoldierEntity leader = spawn(level, MurimEntities.ALLIANCE_SERGEANT.get(), at);
        // Without a leader no followers are spawned, and the returned list is empty.
        if (leader == null) {
            return patrol;
        }
        leader.leadPatrol();
        patrol.add(leader);

        List<EntityType<AllianceSoldierEntity>> men = List.of(
                MurimEntities.ALLIANCE_SPEAR_GUARD.get(),
                MurimEntities.ALLIANCE_SPEAR_GUARD.get(),
                MurimEntities.ALLIANCE_SWORD_DISCIPLE.get(),
                MurimEntities.ALLIANCE_ARCHER.get());
        for (int i = 0; i < men.size(); i++) {
            // With i / 2 being 0, 0, 1, 1, the offsets are (-1, -1), (+1, -1), (-2, -2) and (+2,
            // -2) in x and z, so the followers fill alternating sides in two rows toward -z from
            // the leader.
            BlockPos beside = at.offset((i % 2 == 0 ? -1 - i / 2 : 1 + i / 2), 0, -1 - i / 2);
            // Each offset column is snapped back to the surface, so on uneven ground every
            // follower gets its own height.
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, beside);
            // If the offset spot is not standable the follower is put on the leader's spot
            // instead, so several members can share a position.
            AllianceSoldierEntity member = spawn(level, men.get(i), standable(level, ground) ? ground : at);
            // A follower whose spawn failed is left out and is not attached to the leader.
            if (member != null) {
                member.followPatrol(leader);
                patrol.add(member);
            }
        }
        return patrol;
    }

    /** Spawns {@code count} warrior monks; the first at {@code at}, the rest one block east. */
    public static List<AllianceSoldierEntity> spawnMonks(ServerLevel level, BlockPos at, int count) {
        List<AllianceSoldierEntity> monks = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            AllianceSoldierEntity monk = spawn(level, MurimEntities.ALLIANCE_WARRIOR_MONK.get(),
                    i == 0 ? at : at.east());
            if (monk != null) {
                monks.add(monk);
            }
        }
        return monks;
    }

    private static AllianceSoldierEntity spawn(ServerLevel level,
                                               EntityType<AllianceSoldierEntity> type, BlockPos at) {
        // Every soldier spawns with the PATROL spawn type; a failed spawn comes back as null,
        // which every caller here checks.
        return type.spawn(level, at, MobSpawnType.PATROL);
    }

    // --- The roads between towns ------------------------------------------------------------

    /** Tag marking travellers and their pack beasts. */
    public static final String TRAVELLER = "peldevex.traveller";

    /** Name key and vanilla profession of each kind of traveller. */
    private static final String[][] TRAVELLERS = {
            {"peddler", "toolsmith"},
            {"pilgrim", "cleric"},
            {"tea_merchant", "farmer"},
            {"cloth_merchant", "shepherd"},
            {"herbalist", "cleric"},
            {"scribe", "librarian"},
    };

    /**
     * Used with getNearestPlayer, and larger than FAR, so a group placed at most 48 blocks out
     * usually starts inside this range.
     */
    static final int TRAVELLER_GONE = 128;

    /**
     * Every 200 ticks, a traveller with no player within
     * {@link #TRAVELLER_GONE} blocks is removed.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        // The check runs only when the entity's own tick count is a multiple of 200, so entities
        // of different ages are checked on different ticks.
        if (e.level().isClientSide || e.tickCount % 200 != 0 || !e.getTags().contains(TRAVELLER)) {
            return;
        }
        if (e.level().getNearestPlayer(e, TRAVELLER_GONE) == null) {
            // discard removes the entity outright instead of killing it. The pack beast has the
            // tag too, so it is removed by its own check, which can come on a different tick from
            // its owner's.
            e.discard();
        }
    }

    /**
     * Put a travelling group down near {@code at}: one or two merchants and a
     * chested mule or donkey leashed to the first of them.
     */
    public static List<Villager> spawnTravellers(ServerLevel level,
            BlockPos at, RandomSource random) {
        List<Villager> out = new java.util.ArrayList<>();
        // One merchant, or two with a 1-in-3 chance; each draws a kind from the table on its own,
        // so both can be the same kind.
        int count = random.nextInt(3) == 0 ? 2 : 1;
        for (int i = 0; i < count; i++) {
            String[] who = TRAVELLERS[random.nextInt(TRAVELLERS.length)];

            Villager villager = EntityType.VILLAGER.create(level);
            if (villager == null) {
                continue;
            }
            // Merchant i stands at the centre of the block i steps toward +x from at, so a second
            // merchant is one block over from the first.
            villager.moveTo(at.getX() + 0.5 + i, at.getY(), at.getZ() + 0.5,
                    random.nextFloat() * 360.0F, 0.0F);
            VillagerProfession profession
                    = BuiltInRegistries.VILLAGER_PROFESSION.get(
                            ResourceLocation.withDefaultNamespace(who[1]));
            villager.setVillagerData(villager.getVillagerData().setProfession(profession).setLevel(2));
            villager.setCustomName(Component.translatable(
                    "villager.peldevex.traveller." + who[0]));
            villager.addTag(TRAVELLER);
            // Trades are set after the profession and level and before the villager enters the
            // level.
            MurimTrades.townsfolk(villager);
            level.addFreshEntity(villager);
            out.add(villager);
        }
        // The pack beast, only if at least one merchant was spawned.
        AbstractChestedHorse beast
                = (random.nextBoolean() ? EntityType.MULE
                        : EntityType.DONKEY).create(level);
        if (beast != null && !out.isEmpty()) {
            // The beast stands at the centre of the block just west of at, beside the first
            // merchant.
            beast.moveTo(at.getX() - 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            beast.setChest(true);
            // Tagged like the merchants so the far-away check also removes it.
            beast.addTag(TRAVELLER);
            level.addFreshEntity(beast);
            // The leash is tied after both are in the level; passing true sends the leash to
            // clients. The returned list holds the merchants only, not the beast.
            beast.setLeashedTo(out.get(0), true);
        }
        return out;
    }
}
