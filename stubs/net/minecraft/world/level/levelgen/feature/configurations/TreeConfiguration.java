// Stand-in for Minecraft's TreeConfiguration: a tree's blocks, a straight trunk, a blob of foliage and its decorators (the placers data uses).
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;

public record TreeConfiguration(BlockStateProvider trunkProvider, StraightTrunk trunkPlacer,
                                BlockStateProvider foliageProvider, BlobFoliage foliagePlacer,
                                BlockStateProvider dirtProvider, TwoLayersSize minimumSize,
                                List<TreeDecorator> decorators, boolean ignoreVines, boolean forceDirt)
        implements FeatureConfiguration {
    /**
     * A root_placer entry is skipped when read and never written here; Minecraft's
     * TreeConfiguration reads it as an optional root placer.
     */
    public static final Codec<TreeConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockStateProvider.CODEC.fieldOf("trunk_provider").forGetter(TreeConfiguration::trunkProvider),
            typed("minecraft:straight_trunk_placer", StraightTrunk.CODEC).fieldOf("trunk_placer").forGetter(TreeConfiguration::trunkPlacer),
            BlockStateProvider.CODEC.fieldOf("foliage_provider").forGetter(TreeConfiguration::foliageProvider),
            typed("minecraft:blob_foliage_placer", BlobFoliage.CODEC).fieldOf("foliage_placer").forGetter(TreeConfiguration::foliagePlacer),
            BlockStateProvider.CODEC.fieldOf("dirt_provider").forGetter(TreeConfiguration::dirtProvider),
            typed("minecraft:two_layers_feature_size", TwoLayersSize.CODEC).fieldOf("minimum_size").forGetter(TreeConfiguration::minimumSize),
            TreeDecorator.CODEC.listOf().fieldOf("decorators").forGetter(TreeConfiguration::decorators),
            Codec.BOOL.optionalFieldOf("ignore_vines", false).forGetter(TreeConfiguration::ignoreVines),
            Codec.BOOL.optionalFieldOf("force_dirt", false).forGetter(TreeConfiguration::forceDirt)
    ).apply(i, TreeConfiguration::new));

    /** A trunk {@code base_height + rand(0..a) + rand(0..b)} blocks tall, straight up. */
    public record StraightTrunk(int baseHeight, int heightRandA, int heightRandB) {
        static final MapCodec<StraightTrunk> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.intRange(0, 32).fieldOf("base_height").forGetter(StraightTrunk::baseHeight),
                Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(StraightTrunk::heightRandA),
                Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(StraightTrunk::heightRandB)
        ).apply(i, StraightTrunk::new));
    }

    /** Layers of leaves around the trunk's top, {@code height} deep, widening by one every two layers down. */
    public record BlobFoliage(IntProvider radius, IntProvider offset, int height) {
        static final MapCodec<BlobFoliage> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                IntProvider.codec(0, 16).fieldOf("radius").forGetter(BlobFoliage::radius),
                IntProvider.codec(0, 16).fieldOf("offset").forGetter(BlobFoliage::offset),
                Codec.intRange(0, 16).fieldOf("height").forGetter(BlobFoliage::height)
        ).apply(i, BlobFoliage::new));
    }

    /** The room a tree needs around its trunk, below and above {@code limit}. */
    public record TwoLayersSize(int limit, int lowerSize, int upperSize) {
        /**
         * A min_clipped_height entry is dropped here, unlike Minecraft, where it lets a tree with
         * too little room grow shorter instead of failing.
         */
        static final MapCodec<TwoLayersSize> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.intRange(0, 81).optionalFieldOf("limit", 1).forGetter(TwoLayersSize::limit),
                Codec.intRange(0, 16).optionalFieldOf("lower_size", 0).forGetter(TwoLayersSize::lowerSize),
                Codec.intRange(0, 16).optionalFieldOf("upper_size", 1).forGetter(TwoLayersSize::upperSize)
        ).apply(i, TwoLayersSize::new));
    }

    /** A {"type": ...} map of the one kind the stand-in knows. */
    private static <A> Codec<A> typed(String type, MapCodec<A> codec) {
        return Codec.STRING.dispatch(a -> type, t -> t.equals(type) ? codec
                : codec.flatXmap(a -> DataResult.error(() -> "Unknown type " + t + " (only " + type + ")"), DataResult::success));
    }
}
