/*
 * Collects the mod's world-generation types in deferred registers under the peldevex namespace:
 * features, a tree decorator, structure and piece types, a placement modifier, a biome source and
 * density function types. Each register holds suppliers that run only when the registry events
 * fire. register must be called once with the mod event bus so those events reach them. It also
 * hooks common setup, whose queued work adds the overworld surface rules through TerraBlender and
 * then calls the block flammability setup. The holders are bound only once registration has run.
 */
package com.peldevex.world;

import com.mojang.serialization.MapCodec;
import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.feature.AwayFromSitesFilter;
import com.peldevex.world.feature.CamphorTreeFeature;
import com.peldevex.world.feature.CliffPineFeature;
import com.peldevex.world.feature.GroundBodyFeature;
import com.peldevex.world.feature.HangingStrandDecorator;
import com.peldevex.world.feature.MosoBambooFeature;
import com.peldevex.world.feature.PillarForestFeature;
import com.peldevex.world.feature.RockPillarFeature;
import com.peldevex.world.feature.ShallowPondFeature;
import com.peldevex.world.feature.TieredPineFeature;
import com.peldevex.world.feature.WaterlandsFeature;
import com.peldevex.world.feature.YardangFeature;
import com.peldevex.world.map.MurimBiomeSource;
import com.peldevex.world.map.MurimContinents;
import com.peldevex.world.map.MurimJaggedness;
import com.peldevex.world.map.MurimUplift;
import com.peldevex.world.structure.SanctuaryStructure;
import com.peldevex.world.structure.site.SitePiece;
import com.peldevex.world.structure.site.SiteStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import terrablender.api.SurfaceRuleManager;

/** Registers the mod's worldgen types on the mod event bus and adds the overworld surface
 *  rules through TerraBlender on common setup. */
public final class MurimWorldgen {
    private MurimWorldgen() {}

    /**
     * Feature constructors run inside these suppliers during the registry event, not when this
     * class loads.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "peldevex");
    /**
     * This register's only entry, HANGING_STRANDS, is declared further down.
     */
    public static final DeferredRegister<TreeDecoratorType<?>> DECORATORS =
            DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "peldevex");

    /**
     * Configured-feature data picks this feature by its type id peldevex:rock_pillar. The same
     * rule holds for each feature id below, so renaming one breaks the data that uses it.
     */
    public static final DeferredHolder<Feature<?>, RockPillarFeature> ROCK_PILLAR =
            FEATURES.register("rock_pillar", RockPillarFeature::new);

    public static final DeferredHolder<Feature<?>, YardangFeature> YARDANG =
            FEATURES.register("yardang", YardangFeature::new);

    public static final DeferredHolder<Feature<?>, MosoBambooFeature> MOSO_BAMBOO_GROVE =
            FEATURES.register("moso_bamboo_grove", MosoBambooFeature::new);

    public static final DeferredHolder<Feature<?>, CliffPineFeature> CLIFF_PINE =
            FEATURES.register("cliff_pine", CliffPineFeature::new);

    public static final DeferredHolder<Feature<?>, ShallowPondFeature> SHALLOW_POND =
            FEATURES.register("shallow_pond", ShallowPondFeature::new);

    public static final DeferredHolder<Feature<?>, GroundBodyFeature> GROUND_BODY =
            FEATURES.register("ground_body", GroundBodyFeature::new);

    public static final DeferredHolder<Feature<?>, TieredPineFeature> TIERED_PINE =
            FEATURES.register("tiered_pine", TieredPineFeature::new);

    public static final DeferredHolder<Feature<?>, CamphorTreeFeature> CAMPHOR_TREE =
            FEATURES.register("camphor_tree", CamphorTreeFeature::new);

    public static final DeferredHolder<Feature<?>, WaterlandsFeature> WATERLANDS =
            FEATURES.register("waterlands", WaterlandsFeature::new);

    public static final DeferredHolder<Feature<?>, PillarForestFeature> PILLAR_FOREST =
            FEATURES.register("pillar_forest", PillarForestFeature::new);

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "peldevex");

    /**
     * The outer lambda is the register's supplier. The inner lambda is the StructureType itself,
     * because that interface's single method returns the structure codec.
     */
    public static final DeferredHolder<
            StructureType<?>,
            StructureType<SanctuaryStructure>> SANCTUARY_STRUCTURE =
            STRUCTURE_TYPES.register("cloud_cliff_sanctuary", () -> () -> SanctuaryStructure.CODEC);

    public static final DeferredHolder<
            StructureType<?>,
            StructureType<SiteStructure>> SITE_STRUCTURE =
            STRUCTURE_TYPES.register("site", () -> () -> SiteStructure.CODEC);

    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "peldevex");

    /**
     * StructurePieceType is a functional interface that rebuilds a piece from saved data, so
     * SitePiece's constructor serves as the type. Saved chunks find it again by peldevex:site, so
     * that id must stay stable for existing worlds.
     */
    public static final DeferredHolder<
            StructurePieceType,
            StructurePieceType> SITE_PIECE =
            STRUCTURE_PIECES.register("site", () -> SitePiece::new);

    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENT_MODIFIERS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "peldevex");

    /**
     * Same two-level lambda as the structure types: PlacementModifierType's single method returns
     * the modifier's codec.
     */
    public static final DeferredHolder<
            PlacementModifierType<?>,
            PlacementModifierType<AwayFromSitesFilter>> AWAY_FROM_SITES =
            PLACEMENT_MODIFIERS.register("away_from_sites", () -> () -> AwayFromSitesFilter.CODEC);

    /**
     * TreeDecoratorType is built with its codec through a constructor, so it needs no inner
     * lambda.
     */
    public static final DeferredHolder<
            TreeDecoratorType<?>, TreeDecoratorType<HangingStrandDecorator>> HANGING_STRANDS =
            DECORATORS.register("hanging_strands", () -> new TreeDecoratorType<>(HangingStrandDecorator.CODEC));

    /**
     * Biome sources and density function types are registered as their codecs. Data files select
     * them by peldevex:<id>, so renaming an id breaks every file that uses it.
     */
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "peldevex");

    public static final DeferredHolder<
            MapCodec<? extends BiomeSource>,
            MapCodec<MurimBiomeSource>> MURIM_WORLD =
            BIOME_SOURCES.register("murim_world", () -> MurimBiomeSource.CODEC);

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES =
            DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "peldevex");

    /**
     * Each density function type registers the class's DATA_CODEC, which data files reach through
     * the id given here.
     */
    public static final DeferredHolder<
            MapCodec<? extends DensityFunction>,
            MapCodec<MurimContinents>> MURIM_CONTINENTS =
            DENSITY_FUNCTION_TYPES.register("murim_continents", () -> MurimContinents.DATA_CODEC);

    public static final DeferredHolder<
            MapCodec<? extends DensityFunction>,
            MapCodec<MurimUplift>> MURIM_UPLIFT =
            DENSITY_FUNCTION_TYPES.register("murim_uplift", () -> MurimUplift.DATA_CODEC);

    public static final DeferredHolder<
            MapCodec<? extends DensityFunction>,
            MapCodec<MurimJaggedness>> MURIM_JAGGEDNESS =
            DENSITY_FUNCTION_TYPES.register("murim_jaggedness", () -> MurimJaggedness.DATA_CODEC);

    /**
     * Has to run before the registry events fire, so it belongs in mod construction. Registers
     * left off this list would never have their entries created.
     */
    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
        DECORATORS.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        STRUCTURE_PIECES.register(modBus);
        PLACEMENT_MODIFIERS.register(modBus);
        BIOME_SOURCES.register(modBus);
        DENSITY_FUNCTION_TYPES.register(modBus);
        // Hooks common setup on the same mod bus. That event comes after registration, so by then
        // every holder above is bound.
        modBus.addListener(MurimWorldgen::setup);
    }

    private static void setup(FMLCommonSetupEvent event) {
        // enqueueWork holds the lambda back until the parallel setup dispatch ends, then runs it
        // on the main thread. MurimSurfaceRules.rules() calls get() on MurimBlocks holders, which
        // only works once blocks are registered, and common setup comes after that.
        event.enqueueWork(() -> {
            // Rules are filed under the peldevex namespace and the overworld category. They are
            // built once here, so later changes to MurimSurfaceRules need a restart to take
            // effect.
            SurfaceRuleManager.addSurfaceRules(SurfaceRuleManager.RuleCategory.OVERWORLD,
                    "peldevex", MurimSurfaceRules.rules());
            // Runs in the same queued task, right after the surface rules are added.
            MurimBlocks.registerFlammability();
        });
    }
}
