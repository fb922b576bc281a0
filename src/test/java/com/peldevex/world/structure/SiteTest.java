/*
 * Lays the mod's site plans into the overworld the way world generation does. SitePieces go into a
 * StructureStart, which is registered on its chunk, and every chunk its box covers is then
 * generated; the tests check the blocks and residents that result. lay, residents, kinds and count
 * are shared by the site tests, and most tests use their own x so sites and mobs stay apart. Other
 * tests cover the flat-ground rule, resident settling, the bandit camp's bar, loot, clearing and
 * warlord arrival, cash repricing of villager trades, the arena collapse and the warlord's
 * transformation film. Tests that move the host or spawn bosses clean up in finally blocks.
 */
package com.peldevex.world.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.client.WarlordCinematic;
import com.peldevex.mob.BanditChiefEntity;
import com.peldevex.mob.BanditWarlordEntity;
import com.peldevex.mob.MountainBanditEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.structure.site.BanditCampCount;
import com.peldevex.world.structure.site.Site;
import com.peldevex.world.structure.site.SiteLoot;
import com.peldevex.world.structure.site.SitePiece;
import com.peldevex.world.structure.site.SitePlan;
import com.peldevex.world.structure.site.SiteResidents;
import com.peldevex.world.structure.site.SiteStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import com.peldevex.item.MurimItems;
import com.peldevex.world.structure.site.MurimTrades;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** The Murim sites, laid into the overworld through their structure pieces as world generation does. */
class SiteTest {
    /**
     * The y of every pad and of the FLAT probe's ground; players are set down at GROUND + 1.
     */
    private static final int GROUND = 64;
    /** Long enough for one of SiteResidents' 40-tick checks. */
    private static final int SETTLE = 41;

    /** Flat dry ground at y 64 everywhere. */
    private static final Site.Probe FLAT = new Site.Probe() {
        @Override public int ground(int x, int z) { return GROUND; }
        @Override public boolean wet(int x, int z) { return false; }
        @Override public int seaLevel() { return 62; }
    };

    private static ServerLevel level() {
        return Boot.launcher().server.overworld();
    }

    /** A site's structure start at (ox, 0..oz), recorded in its chunk and painted chunk by chunk as its chunks generate. */
    private static StructureStart lay(SitePlan plan, int ox, int oz, Rotation rotation) {
        ServerLevel level = level();
        Site site = plan.site();
        // The stone pad reaches two blocks beyond the site's reach in every direction, one layer
        // thick at GROUND.
        int r = site.reach() + 2;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) level.setBlock(new BlockPos(ox + x, GROUND, oz + z), Blocks.STONE.defaultBlockState(), 2);
        }
        // levels is null when the site refuses the ground; FLAT must be accepted.
        int[] levels = site.levels(FLAT);
        assertNotNull(levels, plan + " refused flat ground");
        List<StructurePiece> pieces = new ArrayList<>();
        // One piece per part index, all sharing the origin, rotation, seed 99 and the levels just
        // computed.
        for (int i = 0; i < site.parts().size(); i++) pieces.add(new SitePiece(plan, i, ox, oz, rotation, 99L, levels));
        SiteStructure structure = new SiteStructure(new Structure.StructureSettings(HolderSet.empty()), plan);
        // ox >> 4 is the chunk coordinate, for example 20 200 >> 4 = 1262; the start is stored on
        // that chunk so structure lookups there find it.
        StructureStart start = new StructureStart(structure, new ChunkPos(ox >> 4, oz >> 4), 0, pieces);
        level.getChunk(ox >> 4, oz >> 4).setStartForStructure(structure, start);
        // its chunks load: each, generated, places the pieces that reach it
        BoundingBox box = start.getBoundingBox();
        // Covers every chunk the start's box touches, by chunk coordinate, so parts reaching past
        // the origin chunk are painted too.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) level.generate(new ChunkPos(cx, cz));
        }
        return start;
    }

    private static List<Mob> residents(StructureStart start) {
        // Only living mobs, in the start's box grown 4 blocks sideways and 16 up and down, so
        // residents that step or fall a little outside still count.
        return level().getEntitiesOfClass(Mob.class, AABB.of(start.getBoundingBox()).inflate(4, 16, 4), Entity::isAlive);
    }

    /**
     * Tallies mobs by registry path in a TreeMap; equality with Map.of ignores order, and a kind
     * with no mobs is absent rather than 0.
     */
    private static Map<String, Integer> kinds(List<? extends Mob> mobs) {
        Map<String, Integer> n = new TreeMap<>();
        for (Mob m : mobs) n.merge(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(), 1, Integer::sum);
        return n;
    }

    private static int count(StructureStart start, net.minecraft.world.level.block.Block block) {
        ServerLevel level = level();
        BoundingBox b = start.getBoundingBox();
        int n = 0;
        // Scans from 6 below the box's floor, so blocks laid beneath the pieces are counted too.
        for (BlockPos p : BlockPos.betweenClosed(b.minX(), b.minY() - 6, b.minZ(), b.maxX(), b.maxY(), b.maxZ())) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    @Test // SITE-07: flat-ground rule (wet and steep refused, median level), per-chunk painting clipped, planned residents match
    void sitePiecesPaintTheirPlan() {
        Site den = SitePlan.BANDIT_DEN.site();
        // A single wet column, at 0, 0, is enough to refuse the den.
        assertNull(den.levels(new Site.Probe() {
            @Override public int ground(int x, int z) { return GROUND; }
            @Override public boolean wet(int x, int z) { return x == 0 && z == 0; }
            @Override public int seaLevel() { return 62; }
        }));
        // A 12-block step between x 0 and x 1 is refused as too steep.
        assertNull(den.levels(new Site.Probe() {
            @Override public int ground(int x, int z) { return GROUND + (x > 0 ? 12 : 0); }
            @Override public boolean wet(int x, int z) { return false; }
            @Override public int seaLevel() { return 62; }
        }));
        // Heights of 64 west of x 0, 65 on it and 66 east of it are accepted, and the first level
        // is the middle one, 65.
        assertEquals(GROUND + 1, den.levels(new Site.Probe() {
            @Override public int ground(int x, int z) { return GROUND + (x > 0 ? 2 : x == 0 ? 1 : 0); }
            @Override public boolean wet(int x, int z) { return false; }
            @Override public int seaLevel() { return 62; }
        })[0]);

        // one chunk painted alone leaves the rest of the site untouched
        ServerLevel level = level();
        int ox = 20_008;
        SitePiece piece = new SitePiece(SitePlan.BANDIT_DEN, 0, ox, 8, Rotation.CLOCKWISE_90, 5L, new int[] {GROUND});
        // ox & ~15 is the chunk's first x: 20 008 & ~15 = 20 000, so the box is that chunk, x 20
        // 000 to 20 015 and z 0 to 15, over the full build height.
        BoundingBox chunk = new BoundingBox(ox & ~15, -64, 0, (ox & ~15) + 15, 319, 15);
        // Paints the piece into this one chunk only; afterwards every non-air block in the piece's
        // box must lie inside the chunk.
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), RandomSource.create(1),
                chunk, new ChunkPos(ox >> 4, 0), piece.origin());
        BoundingBox b = piece.getBoundingBox();
        boolean inside = false, outside = false;
        for (BlockPos p : BlockPos.betweenClosed(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ())) {
            if (level.getBlockState(p).isAir()) continue;
            if (chunk.isInside(p)) inside = true; else outside = true;
        }
        assertTrue(inside);
        assertFalse(outside);
        // The piece still reports the plan's five residents though only one chunk was painted.
        assertEquals(5, piece.residents().size());
    }

    @Test // SITE-08
    void stiltVillage() {
        StructureStart s = lay(SitePlan.STILT_VILLAGE, 20_200, 0, Rotation.NONE);
        assertEquals(Map.of("villager", 3), kinds(residents(s)));
        assertTrue(count(s, com.peldevex.world.block.MurimBlocks.BANYAN_ROOTS.get()) > 0);
    }

    @Test // SITE-09
    void banditDen() {
        StructureStart s = lay(SitePlan.BANDIT_DEN, 20_400, 0, Rotation.NONE);
        assertEquals(Map.of("mountain_bandit", 4, "bandit_chief", 1), kinds(residents(s)));
    }

    @Test // SITE-10: the beacon post is held by dune raiders (outfit 3), who set on a player without cutting one another down
    void beaconPost() {
        StructureStart s = lay(SitePlan.BEACON_POST, 20_600, 0, Rotation.CLOCKWISE_180);
        List<Mob> mobs = residents(s);
        assertFalse(mobs.isEmpty());
        // Each resident is a MountainBanditEntity with outfit 3.
        for (Mob m : mobs) assertEquals(3, ((MountainBanditEntity) m).getVariant());
        assertTrue(count(s, Blocks.SANDSTONE) > 100);
        ServerPlayer p = Boot.player();
        // The player stands at the post's origin for 100 ticks; every resident still alive
        // afterwards shows none killed another. The player is discarded before that check.
        p.teleportTo(level(), 20_600.5, GROUND + 1, 0.5, 0, 0);
        Boot.tick(100);
        p.discard();
        assertTrue(mobs.stream().allMatch(Entity::isAlive));
    }

    @Test // SITE-11
    void bambooTemple() {
        StructureStart s = lay(SitePlan.BAMBOO_TEMPLE, 20_800, 0, Rotation.NONE);
        assertEquals(Map.of("azure_sensei", 1, "golden_bell_monk", 1), kinds(residents(s)));
    }

    @Test // SITE-12
    void lotusGarden() {
        StructureStart s = lay(SitePlan.LOTUS_GARDEN, 21_000, 0, Rotation.NONE);
        assertEquals(Map.of("villager", 3), kinds(residents(s)));
        assertTrue(count(s, Blocks.WATER) > 0);
    }

    @Test // SITE-13
    void peachHamlet() {
        StructureStart s = lay(SitePlan.PEACH_HAMLET, 21_200, 0, Rotation.NONE);
        assertEquals(3, kinds(residents(s)).getOrDefault("crab_man", 0));
    }

    @Test // SITE-14
    void allianceOutpost() {
        StructureStart s = lay(SitePlan.ALLIANCE_OUTPOST, 21_400, 0, Rotation.NONE);
        Map<String, Integer> k = kinds(residents(s));
        // Horses and villagers must both be present; every other kind counts toward the eight
        // alliance residents.
        assertTrue(k.containsKey("horse") && k.containsKey("villager"), k.toString());
        int alliance = k.entrySet().stream().filter(e -> !e.getKey().equals("horse") && !e.getKey().equals("villager"))
                .mapToInt(Map.Entry::getValue).sum();
        assertEquals(8, alliance, k.toString());
    }

    @Test // SITE-15
    void allianceArena() {
        StructureStart s = lay(SitePlan.ALLIANCE_ARENA, 21_600, 0, Rotation.NONE);
        Map<String, Integer> k = kinds(residents(s));
        assertEquals(1, k.getOrDefault("peak_captain", 0), k.toString());
        assertEquals(1, k.getOrDefault("alliance_merchant", 0), k.toString());
    }

    @Test // SITE-16
    void ravenTower() {
        StructureStart s = lay(SitePlan.RAVEN_TOWER, 21_800, 0, Rotation.NONE);
        List<Mob> mobs = residents(s);
        assertEquals(Map.of("crow_master", 1), kinds(mobs));
        // The crow master has a home restriction set.
        assertTrue(mobs.get(0).hasRestriction());
        assertTrue(count(s, com.peldevex.world.raven.RavenBlocks.RAVEN_PERCH.get()) > 0);
    }

    @Test // SITE-18: residents settle once the player stands in a site whose mobs are gone, and only once
    void residentsSettleOnce() {
        StructureStart s = lay(SitePlan.BANDIT_DEN, 22_000, 0, Rotation.NONE);
        // All residents removed, so the settling check finds the site empty.
        residents(s).forEach(Entity::discard);
        ServerPlayer p = Boot.player();
        p.teleportTo(level(), 22_000.5, GROUND + 1, 0.5, 0, 0);
        // SETTLE ticks cover one 40-tick check, after which the den is settled and its full plan
        // of five is back.
        Boot.tick(SETTLE);
        assertTrue(SiteResidents.settled(level(), s));
        assertEquals(Map.of("mountain_bandit", 4, "bandit_chief", 1), kinds(residents(s)));
        residents(s).forEach(Entity::discard);
        // After settling, a second emptying is not refilled.
        Boot.tick(SETTLE);
        assertTrue(residents(s).isEmpty());

        // one planned kind still standing: the rest is not refilled
        StructureStart t = lay(SitePlan.BANDIT_DEN, 22_300, 0, Rotation.NONE);
        List<Mob> left = residents(t);
        // Keeps only the first resident; the site still settles, and no one is added, so one mob
        // remains.
        left.subList(1, left.size()).forEach(Entity::discard);
        p.teleportTo(level(), 22_300.5, GROUND + 1, 0.5, 0, 0);
        Boot.tick(SETTLE);
        assertTrue(SiteResidents.settled(level(), t));
        assertEquals(1, residents(t).size());
        p.discard();
        residents(t).forEach(Entity::discard);
    }

    /**
     * A genericKill blow of Float.MAX_VALUE kills a mob in one call; on an already dead mob it is
     * a blow on the body.
     */
    private static void slay(Mob m) {
        m.hurt(m.damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Test // SITE-18, SITE-20 from play: the camp /locate answers is generated around the player who goes there, settled, all 35 standing
    void theLocatedCampIsGeneratedAroundThePlayer() {
        ServerPlayer host = Boot.launcher().player;
        ServerLevel level = level();
        double hx = host.getX(), hy = host.getY(), hz = host.getZ();
        // Boot.printed returns what was printed while the command ran; the regex takes x and z
        // from the coordinates argument, where y shows as ~.
        String said = Boot.printed(() -> Boot.launcher().command("/locate structure peldevex:bandit_camp"));
        Matcher at = Pattern.compile("chat\\.coordinates\\[(-?\\d+), ~, (-?\\d+)]").matcher(said);
        assertTrue(at.find(), said);
        int x = Integer.parseInt(at.group(1)), z = Integer.parseInt(at.group(2));
        try {
            Boot.launcher().command("/tp " + x + " " + (GROUND + 1) + " " + z);
            // Within 55 ticks at the camp it must be generated and settled, and its boss bar shown
            // with 0 of 35 killed.
            String shown = Boot.printed(() -> Boot.tick(55));
            assertTrue(shown.contains("[bossbar] show bossbar.peldevex.bandit_camp[0, 35] to Host"), shown);
        } finally {
            host.teleportTo(level, hx, hy, hz, 0, 0);
            // Puts the host back and discards every mob within 60 blocks of the camp, then ticks
            // 10 more.
            level.getEntitiesOfClass(Mob.class, new AABB(x - 60, 0, z - 60, x + 60, 320, z + 60)).forEach(Entity::discard);
            Boot.tick(10);
        }
    }

    @Test // SITE-17, SITE-20, SITE-21, SITE-22, CLI-21: camp enlisted, bar counts the dead, cleared at 35, drums, warlord falls, crater
    void banditCampFallsSilentAndTheWarlordComes() {
        int ox = 23_000;
        StructureStart s = lay(SitePlan.BANDIT_CAMP, ox, 0, Rotation.NONE);
        List<Mob> camp = residents(s);
        // 34 bandits and the chief make the 35 the bar counts.
        assertEquals(Map.of("mountain_bandit", 34, "bandit_chief", 1), kinds(camp));
        assertTrue(count(s, Blocks.CHEST) >= 4);
        assertTrue(count(s, Blocks.NOTE_BLOCK) == 1);

        ServerLevel level = level();
        ServerPlayer host = Boot.launcher().player;
        // a camp chest is filled from the camp's loot table when first opened
        BoundingBox b = s.getBoundingBox();
        BlockPos chest = null;
        // Takes the first chest the scan meets; immutable() because betweenClosed reuses one
        // mutable position.
        for (BlockPos p : BlockPos.betweenClosed(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ())) {
            if (chest == null && level.getBlockState(p).is(Blocks.CHEST)) chest = p.immutable();
        }
        ChestBlockEntity box = (ChestBlockEntity) level.getBlockEntity(chest);
        // Before opening, the chest holds only the camp loot table's reference and no items.
        assertEquals(SiteLoot.BANDIT_CAMP, box.getLootTable());
        assertTrue(box.isEmpty());
        // Opening it as the host rolls the table: the reference is cleared and the chest filled.
        level.getBlockState(chest).useWithoutItem(level, host, new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false));
        assertNull(box.getLootTable());
        assertFalse(box.isEmpty(), "the camp's spoils");
        host.closeContainer();
        double hx = host.getX(), hy = host.getY(), hz = host.getZ();
        // The camp's state is keyed by a long made from its origin's x and z.
        long key = BanditCampCount.camp(ox, 0);
        try {
            host.teleportTo(level, ox + 0.5, GROUND + 1, 5.5, 0, 0);
            // kept near their posts: the survey counts a bandit strolled off the test's pad as already killed
            camp.forEach(m -> m.restrictTo(m.blockPosition(), 2));
            // 55 ticks let the survey run, so the bar exists and shows to the host.
            Boot.tick(55);
            assertNotNull(BanditCampCount.barForTests(level, key));
            assertTrue(BanditCampCount.barForTests(level, key).getPlayers().contains(host));
            for (int i = 0; i < 7; i++) slay(camp.get(i));
            assertEquals(7, BanditCampCount.killed(level, key));
            // Seven of 35 killed gives progress 7 / 35 = 0.2.
            assertEquals(0.2F, BanditCampCount.barForTests(level, key).getProgress(), 1e-4);
            // a body counted once only
            slay(camp.get(0));
            assertEquals(7, BanditCampCount.killed(level, key));
            // Killing the remaining 28 clears the camp: the bar is removed, the cleared message
            // printed, and the host gets resistance.
            String said = Boot.printed(() -> {
                for (int i = 7; i < camp.size(); i++) slay(camp.get(i));
            });
            assertTrue(BanditCampCount.cleared(level, key));
            assertNull(BanditCampCount.barForTests(level, key));
            assertTrue(said.contains("message.peldevex.bandit_camp.cleared"), said);
            assertTrue(host.hasEffect(MobEffects.DAMAGE_RESISTANCE));
            // One tick later the client film runs but the warlord has not come; 50 more ticks
            // bring him.
            Boot.tick(1);
            assertTrue(WarlordCinematic.active());
            assertFalse(BanditCampCount.warlordCame(level, key));
            Boot.tick(50);
            assertTrue(BanditCampCount.warlordCame(level, key));
            // He appears within 5 blocks of the camp origin in x and z, more than 40 blocks above
            // ground.
            List<BanditWarlordEntity> warlords = level.getEntitiesOfClass(BanditWarlordEntity.class,
                    new AABB(ox - 5, 0, -5, ox + 5, 320, 5));
            assertEquals(1, warlords.size());
            BanditWarlordEntity warlord = warlords.get(0);
            assertTrue(warlord.getY() > GROUND + 40);
            // Ticks up to 200 while he falls as a meteor; he must then be below GROUND + 3.
            for (int i = 0; i < 200 && warlord.isMeteor(); i++) Boot.tick(1);
            assertTrue(warlord.getY() < GROUND + 3, "warlord still at " + warlord.getY());
            // the client's copy lands with him, and the film ends some 64 ticks after the impact
            assertFalse(((BanditWarlordEntity) Minecraft.getInstance().level.getEntity(warlord.getId())).isMeteor());
            Boot.tick(40);
            // After 40 more ticks the block under the plaza centre is air and the film still runs;
            // 30 ticks later it has stopped.
            assertTrue(level.getBlockState(new BlockPos(ox, GROUND, 0)).isAir(), "the crater opened under the plaza");
            assertTrue(WarlordCinematic.active());
            Boot.tick(30);
            assertFalse(WarlordCinematic.active());
        } finally {
            host.teleportTo(level, hx, hy, hz, 0, 0);
            // Discards every mob within 30 blocks sideways and 300 up or down of the camp, warlord
            // included.
            level.getEntitiesOfClass(Mob.class, AABB.of(s.getBoundingBox()).inflate(30, 300, 30)).forEach(Entity::discard);
        }
    }

    @Test // SITE-20: a player who dies in a camp leaves its bar with his old body; the bar does not stay with him
    void campBarLetsGoOfTheDeadBody() {
        int ox = 23_400;
        StructureStart s = lay(SitePlan.BANDIT_CAMP, ox, 0, Rotation.NONE);
        ServerLevel level = level();
        long key = BanditCampCount.camp(ox, 0);
        ServerPlayer p = Boot.player();
        try {
            // Residents held within 2 blocks of their posts, as in the camp test, so the survey
            // counts none as killed.
            residents(s).forEach(m -> m.restrictTo(m.blockPosition(), 2));
            p.teleportTo(level, ox + 0.5, GROUND + 1, 5.5, 0, 0);
            Boot.tick(55);
            assertTrue(BanditCampCount.barForTests(level, key).getPlayers().contains(p));
            // A new ServerPlayer with the same profile is the respawned copy; the Clone event with
            // true marks it as made after a death.
            ServerPlayer body = new ServerPlayer(p.server, level, p.getGameProfile());
            NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(body, p, true));
            p.discard();
            // 10 ticks later the old player object must be gone from the bar's players.
            Boot.tick(10);
            assertFalse(BanditCampCount.barForTests(level, key).getPlayers().contains(p), "the dead body still sees the bar");
        } finally {
            p.discard();
            // Clears the camp's stored state so this camp does not carry into later tests.
            BanditCampCount.forgetForTests(level, key);
            level.getEntitiesOfClass(Mob.class, AABB.of(s.getBoundingBox()).inflate(4, 16, 4)).forEach(Entity::discard);
        }
    }

    @Test // SITE-19: a villager named by the mod gets tagged and its emerald legs repriced in cash strings, counts kept
    void townsfolkTradeInCash() {
        ServerLevel level = level();
        // A villager named with the mod's rice_farmer key, and a second, unnamed one as a control,
        // both near 24 000.
        net.minecraft.world.entity.npc.Villager v = EntityType.VILLAGER.create(level);
        v.moveTo(24_000.5, GROUND + 1, 0.5, 0, 0);
        v.setCustomName(net.minecraft.network.chat.Component.translatable("villager.peldevex.rice_farmer"));
        // Three offers: emeralds as cost, an emerald as result, and one with neither.
        v.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 5), new ItemStack(Items.BREAD, 2), 12, 1, 0.05F));
        v.getOffers().add(new MerchantOffer(new ItemCost(Items.COD, 20), new ItemStack(Items.EMERALD, 1), 12, 1, 0.05F));
        v.getOffers().add(new MerchantOffer(new ItemCost(Items.COD, 3), new ItemStack(Items.BREAD), 12, 1, 0.05F));
        net.minecraft.world.entity.npc.Villager plain = EntityType.VILLAGER.create(level);
        plain.moveTo(24_002.5, GROUND + 1, 0.5, 0, 0);
        plain.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 5), new ItemStack(Items.BREAD, 2), 12, 1, 0.05F));
        level.addFreshEntity(v);
        level.addFreshEntity(plain);
        try {
            // Waits past one MurimTrades pass.
            Boot.tick(MurimTrades.EVERY_FOR_TESTS + 2);
            assertTrue(v.getTags().contains(MurimTrades.TAG));
            var offers = v.getOffers();
            // The emerald cost becomes a cash string with the same count, 5; the emerald result
            // becomes a cash string; the cod offer and the unnamed villager's emerald cost stay as
            // they were.
            assertEquals(MurimItems.CASH_STRING.get(), offers.get(0).getItemCostA().item().value());
            assertEquals(5, offers.get(0).getItemCostA().count());
            assertTrue(offers.get(1).getResult().is(MurimItems.CASH_STRING.get()));
            assertEquals(Items.COD, offers.get(2).getItemCostA().item().value());
            assertEquals(Items.EMERALD, plain.getOffers().get(0).getItemCostA().item().value());
        } finally {
            v.discard();
            plain.discard();
        }
    }

    @Test // SITE-25: the Son's death in his arena rumbles, then drops the players and items in it to the ground below
    void arenaCollapsesWhenTheSonDies() {
        ServerLevel level = level();
        int x = 27_000;
        BlockPos arena = new BlockPos(x, 200, 0);
        // Two 13 by 13 stone floors, one at y 199 under the arena and one at GROUND below it, so
        // dropped players and items land on stone.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                level.setBlock(new BlockPos(x + dx, 199, dz), Blocks.STONE.defaultBlockState(), 2);
                level.setBlock(new BlockPos(x + dx, GROUND, dz), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        ServerPlayer p = Boot.player();
        // One player inside the arena and one 300 blocks away at the same height; a bread item
        // lies in the arena too.
        ServerPlayer outside = Boot.player();
        p.teleportTo(level, x + 3.5, 200, 0.5, 0, 0);
        outside.teleportTo(level, x + 300.5, 200, 0.5, 0, 0);
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, x - 2.5, 200, 0.5,
                new ItemStack(Items.BREAD));
        level.addFreshEntity(item);
        com.peldevex.mob.SonOfTheDemonEntity son = MurimEntities.SON_OF_THE_DEMON.get().create(level);
        son.moveTo(x + 0.5, 200, 0.5, 0, 0);
        // The son's arena position decides who and what is dropped when he dies.
        son.setArena(arena);
        level.addFreshEntity(son);
        try {
            slay(son);
            assertTrue(com.peldevex.world.structure.site.ArenaCollapse.collapsing());
            // DOWN - 10 ticks into the collapse the player is still above 150; 12 more ticks, DOWN
            // + 2 in all, and he must lie between GROUND and GROUND + 20 with slow falling, the
            // item below GROUND + 3.
            Boot.tick(com.peldevex.world.structure.site.ArenaCollapse.DOWN - 10);
            assertTrue(p.getY() > 150, "still up during the rumble");
            Boot.tick(12);
            assertTrue(p.getY() < GROUND + 20 && p.getY() > GROUND, "dropped to the ground: " + p.getY());
            assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));
            assertTrue(item.getY() < GROUND + 3);
            assertTrue(outside.getX() > x + 250, "a player outside the arena is left where he is");
            assertFalse(com.peldevex.world.structure.site.ArenaCollapse.collapsing());
        } finally {
            p.discard();
            outside.discard();
            item.discard();
        }
    }

    @Test // SITE-23, CLI-22: a lethal ordinary blow starts the warlord's transformation instead of his death; watchers frozen, the film plays on the client
    void warlordTransformsInsteadOfDying() throws Exception {
        ServerLevel level = level();
        ServerPlayer host = Boot.launcher().player;
        double hx = host.getX(), hy = host.getY(), hz = host.getZ();
        int x = 28_000;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) level.setBlock(new BlockPos(x + dx, GROUND, dz), Blocks.STONE.defaultBlockState(), 2);
        }
        BanditWarlordEntity warlord = MurimEntities.BANDIT_WARLORD.get().create(level);
        warlord.moveTo(x + 0.5, GROUND + 1, 0.5, 0, 0);
        level.addFreshEntity(warlord);
        try {
            host.teleportTo(level, x + 6.5, GROUND + 1, 0.5, 0, 0);
            Boot.tick(2);
            // A 100 000-point generic hit would kill outright; instead the warlord stays alive at
            // exactly 1 health and starts transforming.
            warlord.hurt(level.damageSources().generic(), 100_000F);
            assertTrue(warlord.isAlive());
            assertTrue(warlord.transforming());
            assertEquals(1.0F, warlord.getHealth(), 1e-4);
            // The host, 6 blocks away, must have resistance and slowness as a frozen watcher.
            assertTrue(host.hasEffect(MobEffects.DAMAGE_RESISTANCE) && host.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            Boot.tick(1);
            assertTrue(com.peldevex.client.TransformationCinematic.active());
            warlord.hurt(level.damageSources().generic(), 100_000F);
            assertTrue(warlord.isAlive(), "a second blow does not end the film");
        } finally {
            // Clears the private FILMS list and calls the private stop method by reflection, so no
            // transformation film carries into later tests.
            java.lang.reflect.Field films = com.peldevex.world.structure.site.WarlordTransformation.class.getDeclaredField("FILMS");
            films.setAccessible(true);
            ((List<?>) films.get(null)).clear();
            java.lang.reflect.Method stop = com.peldevex.client.TransformationCinematic.class.getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(null);
            warlord.discard();
            host.removeAllEffects();
            host.teleportTo(level, hx, hy, hz, 0, 0);
        }
    }

    @Test // CLI-22: with no colossus found, the carry and throw shots face his way and the film plays to its end
    void transformationFilmWithoutColossusPlaysToItsEnd() {
        level();
        // The client's current game time, from which the payload's start time is set back.
        long now = Minecraft.getInstance().level.getGameTime();
        // The first argument, -1, is the case with no colossus found.
        com.peldevex.client.TransformationCinematic.start(new com.peldevex.network.TransformationPayload(-1,
                new BlockPos(29_000, GROUND, 0), new BlockPos(29_000, 200, 0), true, now - 530));
        assertTrue(com.peldevex.client.TransformationCinematic.active());
        // Within 200 ticks the film must have ended on its own.
        Boot.tick(200);
        assertFalse(com.peldevex.client.TransformationCinematic.active());
    }
}
