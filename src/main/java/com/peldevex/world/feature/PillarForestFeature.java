package com.peldevex.world.feature;

import com.peldevex.world.MurimBiomes;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.QuartPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * 돌기둥 숲: 격자 셀마다 월드 시드로 결정되는 돌기둥을 하나씩 두고,
 * 현재 청크에 걸치는 부분만 지형에 직접 채운 뒤 덩굴을 늘어뜨린다.
 * 기둥은 {@link MurimBiomes#WULINGYUAN_PILLARS} 바이옴 안에서만 선다.
 */
public class PillarForestFeature extends Feature<NoneFeatureConfiguration> {

    /** 기둥 격자 셀 (블록). */
    static final int CELL = 21;
    /** 기둥 꼭대기의 기준 고도. */
    static final int PLATEAU = 168;
    /** 기준 고도의 노이즈 진폭. */
    static final int PLATEAU_SWELL = 14;
    /** 지면이 꼭대기보다 최소한 이만큼 낮아야 기둥이 선다. */
    static final int MIN_RISE = 30;

    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();

    public PillarForestFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /**
     * 한 기둥의 형상.
     *
     * @param top 꼭대기 Y
     * @param squash 단면 타원의 축비
     * @param turn 단면 회전
     * @param bedding 수평 결 주기
     * @param seed 내부 무늬용
     * @param waisted 허리 죔 적용
     */
    record Pillar(double x, double z, double radius, int top, double squash, double turn, int bedding, long seed, boolean waisted) {}

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        long worldSeed = level.getSeed();
        // Seeded only from the world seed, so every chunk builds the same noise and agrees on the
        // shape of a pillar that spans chunks.
        SimplexNoise noise = new SimplexNoise(new WorldgenRandom(
                new LegacyRandomSource(worldSeed ^ 0x57a1b2c3L)));
        ChunkPos chunk = new ChunkPos(context.origin());
        int x0 = chunk.getMinBlockX();
        int z0 = chunk.getMinBlockZ();

        // 청크에 닿을 수 있는 모든 셀의 기둥을 먼저 모은다
        List<Pillar> pillars = new ArrayList<>();
        // One extra cell on each side is enough. Reach is at most ceil(10 * 1.5) + 2 = 17, below
        // CELL (21), and centres sit 2 blocks inside their cell.
        int ci0 = Math.floorDiv(x0, CELL) - 1;
        int ci1 = Math.floorDiv(x0 + 15, CELL) + 1;
        int cj0 = Math.floorDiv(z0, CELL) - 1;
        int cj1 = Math.floorDiv(z0 + 15, CELL) + 1;
        for (int i = ci0; i <= ci1; i++) {
            for (int j = cj0; j <= cj1; j++) {
                Pillar p = pillar(level, context.chunkGenerator(), noise, worldSeed, i, j);
                if (p != null) pillars.add(p);
            }
        }
        if (pillars.isEmpty()) return false;

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        boolean any = false;
        for (Pillar p : pillars) {
            // 외접 창(반경 여유 + 노이즈 변형 여유)
            int reach = (int) Math.ceil(p.radius * 1.5) + 2;
            int minX = Math.max(x0, Mth.floor(p.x) - reach);
            int maxX = Math.min(x0 + 15, Mth.floor(p.x) + reach);
            int minZ = Math.max(z0, Mth.floor(p.z) - reach);
            int maxZ = Math.min(z0 + 15, Mth.floor(p.z) + reach);
            if (minX > maxX || minZ > maxZ) continue;
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Filling runs to 3 blocks below the surface so the pillar base is buried
                    // rather than resting on the ground.
                    int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                    // above tracks whether the block just above was pillar. The first pillar block
                    // after a gap (the top or a ledge) becomes grass.
                    boolean above = false;
                    for (int y = p.top; y >= ground - 3; y--) {
                        if (inside(noise, p, x, y, z)) {
                            m.set(x, y, z);
                            // 드러난 윗면은 잔디, 그 바로 아래나 꼭대기 부근은 흙, 더 안쪽은 암석
                            BlockState state;
                            // Below the grass, a cell whose y + 2 lies outside is the block right
                            // under the grass and gets dirt. The top two layers also get dirt.
                            if (!above) state = GRASS;
                            else if (y >= p.top - 1 || !inside(noise, p, x, y + 2, z)) state = DIRT;
                            else state = rock(noise, p, x, y, z);
                            level.setBlock(m, state, Block.UPDATE_CLIENTS);
                            above = true;
                            any = true;
                        } else {
                            above = false;
                        }
                    }
                }
            }
            vines(level, noise, p, x0, z0, m);
        }
        return any;
    }

    /** (i, j) 셀의 기둥 — 결정적이다. 세울 수 없으면 null. */
    static Pillar pillar(WorldGenLevel level, ChunkGenerator generator, SimplexNoise noise,
                         long worldSeed, int i, int j) {
        // All draws come from this per-cell Random in a fixed order. Reordering or adding draws
        // changes every pillar for a given world seed.
        long seed = mix(worldSeed, i, j);
        Random r = new Random(seed);
        if (r.nextFloat() < 0.15F) return null;
        // The centre stays 2 blocks inside the cell, at offsets 2 to 19 of 21.
        double x = i * CELL + 2 + r.nextDouble() * (CELL - 4);
        double z = j * CELL + 2 + r.nextDouble() * (CELL - 4);
        double radius = 3.5 + Math.pow(r.nextDouble(), 1.4) * 6.5;  // 3.5~10, 좁다란 쪽에 치우침
        // 기준 고도에서 25%는 6~32칸, 나머지는 0~7칸 낮춘다
        double plateau = PLATEAU + noise.getValue(x * 0.004, z * 0.004) * PLATEAU_SWELL;
        // For example, plateau 170 gives top 138..164 on the low branch and 163..170 otherwise.
        int top = (int) Math.round(plateau - (r.nextFloat() < 0.25F ? 6.0 + r.nextDouble() * 26.0 : r.nextDouble() * 7.0));
        double squash = 0.7 + r.nextDouble() * 0.3;
        double turn = r.nextDouble() * Math.PI;
        int bedding = 5 + r.nextInt(5);
        boolean waisted = r.nextFloat() < 0.18F;

        // 중심과 네 방향 가장자리 바깥, 5점이 모두 기둥 숲 바이옴이어야 한다
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // Biomes are sampled at a fixed Y of 100. QuartPos converts block coordinates to the
        // 4-block biome grid.
        for (int k = 0; k < 5; k++) {
            int px = bx + (k == 1 ? (int) radius + 1 : k == 2 ? -(int) radius - 1 : 0);
            int pz = bz + (k == 3 ? (int) radius + 1 : k == 4 ? -(int) radius - 1 : 0);
            Climate.Sampler sampler = level.getLevel().getChunkSource().randomState().sampler();
            if (!generator.getBiomeSource().getNoiseBiome(QuartPos.fromBlock(px), QuartPos.fromBlock(100),
                    QuartPos.fromBlock(pz), sampler).is(MurimBiomes.WULINGYUAN_PILLARS)) return null;
        }
        // 구조물 자리 근처는 피한다
        if (AwayFromSitesFilter.nearSite(level, bx, bz, (int) radius + 6)) return null;
        // Uses the generator's base height rather than placed blocks, so every chunk computes the
        // same ground and reaches the same yes/no for this cell.
        int ground = generator.getBaseHeight(bx, bz, Heightmap.Types.OCEAN_FLOOR_WG,
                level, level.getLevel().getChunkSource().randomState());
        // For example, top 160 needs ground at 130 or lower.
        if (ground > top - MIN_RISE) return null;
        return new Pillar(x, z, radius, top, squash, turn, bedding, seed, waisted);
    }

    /** 블록이 기둥 안에 드는지 판정한다. */
    static boolean inside(SimplexNoise noise, Pillar p, int x, int y, int z) {
        if (y > p.top) return false;
        // The +0.5 measures from the block centre. Dividing v by squash (0.7..1) narrows the
        // section along the rotated v axis.
        double dx = x + 0.5 - p.x;
        double dz = z + 0.5 - p.z;
        double c = Math.cos(p.turn), s = Math.sin(p.turn);
        double u = dx * c + dz * s;
        double v = (-dx * s + dz * c) / p.squash;
        double dist = Math.hypot(u, v);
        double angle = Math.atan2(v, u);
        // 사각(squarish) 블렌딩: 사각형과 원의 거리를 섞는다
        double section = Math.max(Math.abs(u), Math.abs(v)) * 0.55 + dist * 0.45;
        double r = p.radius;
        // 수평 결 — 기둥 씨앗의 비트로 층마다 반경이 조금씩 달라진다
        int layer = Math.floorDiv(y, p.bedding);
        r += ((p.seed >>> Math.floorMod(layer, 16) * 2 & 3L) - 1.5) * 0.35;
        // 노이즈로 윤곽을 비튼다
        r *= 1.0 + noise.getValue(Math.cos(angle) * 1.8 + p.x * 0.05, y * 0.018,
                Math.sin(angle) * 1.8 + p.z * 0.05) * 0.16;
        if (p.waisted) {  // 허리 죔: 꼭대기에서 약 33칸 아래가 가장 가늘다
            // Gaussian dip: the radius drops by up to 28% at t = 0.55 and eases off over about 11
            // blocks each way (0.18 * 60).
            double t = (p.top - y) / 60.0;
            r *= 1.0 - 0.28 * Math.exp(-Math.pow((t - 0.55) / 0.18, 2.0));
        }
        if (y >= p.top - 1) r -= 0.6;  // 꼭대기 두 층은 조금 좁힌다
        // The floor of 1.2 keeps a thin core even where waist, bedding and noise shrink r.
        return section <= Math.max(1.2, r);
    }

    /** 암석 재질 — 띠 구간과 꼭대기 부근은 테라코타·화강암·거친 흙, 나머지는 방해석·응회암·안산암·이끼·돌·섬록암. */
    static BlockState rock(SimplexNoise noise, Pillar p, int x, int y, int z) {
        double streak = noise.getValue(x * 0.45, y * 0.03, z * 0.45);
        // band depends only on y and seed bits, not on x or z, so it forms level stripes across
        // the whole pillar.
        double band = noise.getValue(y * 0.11 + (p.seed & 0x3ffL), 0.0, (p.seed >> 10 & 0x3ffL) * 0.1);
        double fine = noise.getValue(x * 0.9 + 31.0, y * 0.4, z * 0.9);
        // Checks run in priority order: bands and, where fine allows, the top seven layers
        // override the streak rocks.
        if (band > 0.55 || (y > p.top - 7 && fine > 0.1)) {
            if (fine > 0.35) return Blocks.TERRACOTTA.defaultBlockState();
            return fine > -0.2 ? Blocks.GRANITE.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (streak > 0.5) return Blocks.CALCITE.defaultBlockState();
        if (streak < -0.55) return fine > 0.3 ? Blocks.TUFF.defaultBlockState() : Blocks.ANDESITE.defaultBlockState();
        if (fine > 0.62) return Blocks.MOSS_BLOCK.defaultBlockState();
        return fine > 0.0 ? Blocks.STONE.defaultBlockState() : Blocks.DIORITE.defaultBlockState();
    }

    /** 기둥 벽에 덩굴을 늘어뜨린다 (현재 청크 안에서만 놓는다). */
    private static void vines(WorldGenLevel level, SimplexNoise noise, Pillar p, int x0, int z0, BlockPos.MutableBlockPos m) {
        // Seeded from the pillar alone, so each chunk replays the same vine list and places only
        // its own part. All draws for a vine happen before any break, which keeps chunks in step.
        Random r = new Random(p.seed ^ 0x9e3779b9L);
        int count = 10 + (int) (p.radius * 4.0);
        for (int k = 0; k < count; k++) {
            double a = r.nextDouble() * Math.PI * 2.0;
            // Math.max keeps the nextInt bound positive when top is 90 or lower. For example, top
            // 160 gives startY 89..158.
            int startY = p.top - 2 - r.nextInt(Math.max(1, p.top - 90));
            int length = 4 + r.nextInt(14);
            // 중심에서 바깥으로 나아가며 기둥 밖 첫 칸을 찾는다
            for (double d = 1.0; d < p.radius * 1.6 + 3.0; d += 0.5) {
                int x = Mth.floor(p.x + Math.cos(a) * d);
                int z = Mth.floor(p.z + Math.sin(a) * d);
                if (inside(noise, p, x, startY, z)) continue;
                // The first outside cell lies in another chunk, which places that vine on its own
                // replay.
                if (x < x0 || x > x0 + 15 || z < z0 || z > z0 + 15) break;
                // 벽면 기준: 기둥 안쪽을 향한 면을 덩굴이 입는다
                Direction toRock = null;
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    if (inside(noise, p, x + dir.getStepX(), startY, z + dir.getStepZ())) {
                        toRock = dir;
                        break;
                    }
                }
                // No side touches rock at startY, so this vine is dropped.
                if (toRock == null) break;
                BlockState vine = Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(toRock), true);
                for (int y = startY; y > startY - length; y--) {
                    m.set(x, y, z);
                    // Stops at any occupied cell or where the wall beside the vine ends.
                    if (!level.isEmptyBlock(m) || !inside(noise, p, x + toRock.getStepX(), y, z + toRock.getStepZ())) {
                        break;
                    }
                    level.setBlock(m, vine, Block.UPDATE_CLIENTS);
                }
                // Only the first outside cell along the ray is tried.
                break;
            }
        }
    }

    private static long mix(long seed, int i, int j) {
        // Multiply-and-shift rounds spread (i, j) so that neighbouring cells get unrelated seeds.
        long h = seed ^ i * 0x9e3779b97f4a7c15L ^ j * 0xc2b2ae3d27d4eb4fL;
        h ^= h >>> 33; h *= 0xff51afd7ed558ccdL; h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L; h ^= h >>> 33;
        return h;
    }
}
