/*
 * Reads the built server's registries to check content that comes from data files. It checks the
 * biome modifiers that add wild spawns, and it checks that every site structure can be found near
 * the world spawn and generated there with its full piece count.
 */
package com.peldevex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.mob.AllianceWanderers;
import com.peldevex.mob.MurimEntities;
import com.peldevex.world.structure.site.SitePlan;
import com.peldevex.world.structure.site.SiteStructure;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.junit.jupiter.api.Test;

/** The world as its data makes it: natural spawns and the sites' structure sets. */
class WorldDataTest {

    @Test // MOB-01, MOB-07: the four wild mobs spawn in Murim biomes; the spawn lies where patrols walk
    void theWorldIsReadFromItsData() {
        var server = Boot.launcher().server;
        ServerLevel overworld = server.overworld();
        // The world spawn must lie in a patrol biome.
        assertTrue(overworld.getBiome(overworld.getSharedSpawnPos()).is(AllianceWanderers.PATROL_BIOMES));

        // For each spawned entity type, this records whether every biome of every modifier that
        // adds it belongs to the Murim tag. Merging duplicates with logical AND makes a type false
        // if any one of its modifiers reaches outside the tag.
        Map<EntityType<?>, Boolean> murim = server.registryAccess().registryOrThrow(RegistryDataLoader.BIOME_MODIFIERS).stream()
                .flatMap(m -> m.spawners().stream().map(s -> Map.entry(s.type(), m.biomes().stream().allMatch(b -> b.is(MurimBiomes.MURIM_TAG)))))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Boolean::logicalAnd));
        // Map equality requires exactly these four types, each true, so any extra spawn-adding
        // modifier fails the test.
        assertEquals(Map.of(MurimEntities.ARMORED_CRAB.get(), true, MurimEntities.CRAB_MAN.get(), true,
                MurimEntities.MOUNTAIN_BANDIT.get(), true, MurimEntities.TIGER.get(), true), murim);
    }

    @Test // SITE-07, ITEM-04, ITEM-05: every site structure is placed by its set near the spawn and finds its own generation point there
    void everySiteStandsWhereItsSetPlacesIt() {
        ServerLevel level = Boot.launcher().server.overworld();
        var generator = level.getChunkSource().getGenerator();
        Set<SitePlan> plans = java.util.EnumSet.noneOf(SitePlan.class);
        for (var structure : level.registryAccess().registryOrThrow(Registries.STRUCTURE).holders().toList()) {
            if (!(structure.value() instanceof SiteStructure site)) continue;
            // Searches with a radius of 40 from the shared spawn, using only this structure's set
            // placement.
            var found = generator.findNearestMapStructure(level, HolderSet.direct(structure), level.getSharedSpawnPos(), 40, false);
            assertNotNull(found, structure.key().location().toString());
            BlockPos at = found.getFirst();
            // Generates the site at the chunk where it was found, with a biome check limited to
            // the site's own biomes. The piece count must equal the number of parts in its plan.
            var start = site.generate(new Structure.GenerationContext(level.registryAccess(), generator, generator.getBiomeSource(),
                    level.getChunkSource().randomState(), level.getSeed(), new ChunkPos(at), level, site.biomes()::contains));
            assertEquals(site.plan().site().parts().size(), start.getPieces().size(), structure.key().location().toString());
            plans.add(site.plan());
        }
        // Every SitePlan value must have been reached by at least one structure.
        assertEquals(Set.of(SitePlan.values()), plans);
        var structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // Two fixed registry ids are checked against the plans they must carry.
        assertEquals(SitePlan.BAMBOO_TEMPLE, ((SiteStructure) structures.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "misty_bamboo_temple"))).plan());
        assertEquals(SitePlan.BANDIT_DEN, ((SiteStructure) structures.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "yellow_river_bandit_den"))).plan());
    }
}
