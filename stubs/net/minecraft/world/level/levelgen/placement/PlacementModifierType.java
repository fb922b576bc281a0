// Stand-in for Minecraft's PlacementModifierType: a registered kind of placement modifier, naming its codec; the vanilla kinds data uses.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The five modifier kinds match the game's, except the biome filter: it reads the feature list
 * from the biome itself, while the game asks the chunk generator for that biome's generation
 * settings.
 */
@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    MapCodec<P> codec();

    PlacementModifierType<Count> COUNT = register("count", RecordCodecBuilder.mapCodec(i -> i.group(
            IntProvider.codec(0, 256).fieldOf("count").forGetter(Count::count)).apply(i, Count::new)));
    PlacementModifierType<InSquare> IN_SQUARE = register("in_square", MapCodec.unit(new InSquare()));
    PlacementModifierType<OnHeightmap> HEIGHTMAP = register("heightmap", RecordCodecBuilder.mapCodec(i -> i.group(
            StringRepresentable.fromEnum(Heightmap.Types::values).fieldOf("heightmap").forGetter(OnHeightmap::heightmap))
            .apply(i, OnHeightmap::new)));
    PlacementModifierType<Rarity> RARITY_FILTER = register("rarity_filter", RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("chance").forGetter(Rarity::chance)).apply(i, Rarity::new)));
    PlacementModifierType<InBiome> BIOME_FILTER = register("biome", MapCodec.unit(new InBiome()));

    private static <P extends PlacementModifier> PlacementModifierType<P> register(String name, MapCodec<P> codec) {
        PlacementModifierType<P> type = () -> codec;
        return Registry.register(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE, "minecraft:" + name, type);
    }

    /** Repeats the position a drawn number of times. */
    final class Count extends PlacementModifier {
        private final IntProvider count;

        Count(IntProvider count) { this.count = count; }

        IntProvider count() { return count; }

        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            return IntStream.range(0, count.sample(random)).mapToObj(n -> pos);
        }

        @Override
        public PlacementModifierType<?> type() { return COUNT; }
    }

    /** Moves the position to a random column of its chunk. */
    final class InSquare extends PlacementModifier {
        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            return Stream.of(new BlockPos(pos.getX() + random.nextInt(16), pos.getY(), pos.getZ() + random.nextInt(16)));
        }

        @Override
        public PlacementModifierType<?> type() { return IN_SQUARE; }
    }

    /** Sets the height to the column's top by a heightmap. */
    final class OnHeightmap extends PlacementModifier {
        private final Heightmap.Types heightmap;

        OnHeightmap(Heightmap.Types heightmap) { this.heightmap = heightmap; }

        Heightmap.Types heightmap() { return heightmap; }

        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            int y = context.getLevel().getHeight(heightmap, pos.getX(), pos.getZ());
            return y > context.getLevel().getMinBuildHeight() ? Stream.of(pos.atY(y)) : Stream.empty();
        }

        @Override
        public PlacementModifierType<?> type() { return HEIGHTMAP; }
    }

    /** Keeps the position one time in {@code chance}. */
    final class Rarity extends PlacementFilter {
        private final int chance;

        Rarity(int chance) { this.chance = chance; }

        int chance() { return chance; }

        @Override
        protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos) {
            return random.nextFloat() < 1.0F / chance;
        }

        @Override
        public PlacementModifierType<?> type() { return RARITY_FILTER; }
    }

    /** Keeps the position where the biome there lists the feature being placed. */
    final class InBiome extends PlacementFilter {
        @Override
        protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos) {
            PlacedFeature placed = context.topFeature().orElseThrow(() -> new IllegalStateException("Biome filter outside a placed feature"));
            return context.getLevel().getBiome(pos).value().hasFeature(placed);
        }

        @Override
        public PlacementModifierType<?> type() { return BIOME_FILTER; }
    }
}
