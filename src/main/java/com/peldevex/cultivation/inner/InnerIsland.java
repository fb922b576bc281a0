/*
 * Builds a floating island into a ServerLevel around a centre, using BuildKit writes relative to
 * that centre's x and z at fixed heights around GROUND. A Look fixes the shape: realm picks the
 * radius and unlocks features in steps, and the main art picks a theme whose materials and extra
 * features come from InnerWorlds. The learned arts become steles, and failures become cracks.
 * build loads the chunks and optionally clears an old island's box. It then lays rock and the
 * remaining features in a fixed order, where later steps overwrite earlier blocks, and returns a
 * Layout of key positions. Every random-looking choice comes from the deterministic noise
 * function, so the same Look rebuilt at the same centre gives the same island.
 */
package com.peldevex.cultivation.inner;

import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.structure.kit.BuildKit;
import com.peldevex.world.structure.kit.RoofTiles;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 내단 섬의 지형 빌더. 경지·주 무공·익힌 무공·실패 횟수로 섬의 모양이 정해지고,
 * 같은 자리에 옛 섬을 비우고 다시 지을 수 있다.
 */
public final class InnerIsland {

    /** 경지별 섬 반경. */
    static final int[] RADIUS = {7, 9, 12, 15, 18, 22, 26, 30, 34};
    /** 섬 지면의 높이. */
    public static final int GROUND = 100;

    private InnerIsland() {
    }

    /** 섬의 모양을 정하는 내단 상태. */
    public record Look(int realm, Optional<ResourceLocation> mainArt, List<ResourceLocation> arts,
                       int failures) {

        /** 모양을 한 줄로 줄인 지문. */
        public String signature() {
            // Failures are capped at 3 to match the most cracks drawn, so 3 and 7 failures give
            // the same signature; for example realm 2, no main art, 5 failures ends in
            // "2|-|[...]|3".
            return realm + "|" + mainArt.map(ResourceLocation::toString).orElse("-")
                    + "|" + arts + "|" + Math.min(3, failures);
        }

        int radius() {
            // Realm is clamped into the table: realm -1 gives 7, and any realm above 8 gives 34.
            return RADIUS[Math.max(0, Math.min(RADIUS.length - 1, realm))];
        }
    }

    /** 지어진 섬의 주요 지점들. */
    public record Layout(BlockPos centre, BlockPos arrival, BlockPos demon, BlockPos soul, int radius) {
    }

    public static Layout layout(BlockPos centre, int radius) {
        // Arrival is one block above the centre, and the demon spot is five blocks toward negative
        // z from there. The soul sits at (0.3r, 0.65r); for radius 12 that is offset (4, 1, 8),
        // from 3.6 and 7.8 rounded.
        return new Layout(centre, centre.offset(0, 1, 0), centre.offset(0, 1, -5),
                centre.offset((int) Math.round(radius * 0.3), 1, (int) Math.round(radius * 0.65)), radius);
    }

    /** 좌표와 salt로 정해지는 0..1 격자 잡음 — 같은 입력이면 늘 같은 값이다. */
    static double noise(int x, int z, int salt) {
        // Mixes the three inputs with fixed multipliers and shifts; only the low 16 bits are kept,
        // so dividing by 65535 gives values from 0.0 to 1.0 inclusive.
        long h = x * 73856093L ^ z * 19349663L ^ salt * 83492791L;
        h = (h ^ (h >>> 13)) * 1540483477L;
        return ((h ^ (h >>> 15)) & 0xFFFFL) / 65535.0;
    }

    /** 섬을 짓는다. oldRadius > 0이면 먼저 옛 섬 자리를 통째로 비운다. */
    public static Layout build(ServerLevel level, BlockPos centre, Look look, int oldRadius) {
        int cx = centre.getX();
        int cz = centre.getZ();
        // 짓기 전에 범위 안의 청크를 불러 둔다.
        int reach = Math.max(oldRadius, look.radius()) + 30;
        for (int x = cx - reach; x <= cx + reach; x += 16) {
            for (int z = cz - reach; z <= cz + reach; z += 16) {
                level.getChunk(x >> 4, z >> 4);
            }
        }
        BuildKit kit = new BuildKit(level, cx, cz);
        if (oldRadius > 0) {
            // Clears a box 28 blocks wider than the old radius, from 45 below to 30 above ground,
            // covering the old rock cone, clouds and stones.
            int r = oldRadius + 28;
            kit.fillRel(-r, GROUND - 45, -r, r, GROUND + 30, r, Blocks.AIR.defaultBlockState());
        }
        int radius = look.radius();
        InnerTheme theme = InnerTheme.of(look.mainArt());
        boolean azure = theme == InnerTheme.AZURE_CLOUD;
        boolean fist = theme == InnerTheme.LONG_FIST;

        // Rock comes first so that the platform, pond and other features overwrite its surface
        // blocks.
        rock(kit, radius, theme);
        if (azure) {
            clouds(kit, radius);
        }

        platform(kit);
        // Each realm threshold only adds features: pond at 1 for themes that allow one, trees at
        // 2, floating stones at 3, the core at 6.
        if (look.realm() >= 1 && InnerWorlds.pond(theme)) {
            pond(kit, radius, theme == InnerTheme.GOLDEN_BELL);
        }
        if (look.realm() >= 2) {
            // 기본 테마나 청운이 아니면 그 유파의 나무를, 아니면 황산 소나무를 심는다.
            if (theme != InnerTheme.PLAIN && !azure) {
                InnerWorlds.trees(kit, theme, radius);
            } else {
                pines(kit, radius);
            }
        }
        if (look.realm() >= 3) {
            floatingStones(kit, radius, InnerWorlds.floating(theme));
        }
        if (look.realm() >= 6) {
            core(kit);
        }

        if (azure) {
            pavilion(kit, radius);
        }
        if (fist) {
            dummies(kit, radius);
        }

        // 테마별 랜드마크.
        InnerWorlds.landmarks(kit, theme, radius);
        // Cracks and steles come after the landmarks, so their blocks win where they overlap.
        cracks(kit, radius, look.failures());
        steles(level, kit, centre, look.arts());
        // Lights go last because they test the level for air four blocks above ground, which must
        // already hold everything built above.
        lights(level, kit, centre, radius);
        return layout(centre, radius);
    }

    // ── 재료 어휘 ─────────────────────────────────────────────

    private static BlockState s(Block block) {
        return block.defaultBlockState();
    }

    private static void rock(BuildKit kit, int radius, InnerTheme theme) {
        for (int x = -radius - 3; x <= radius + 3; x++) {
            for (int z = -radius - 3; z <= radius + 3; z++) {
                double d = Math.hypot(x, z);
                // The jitter is ±1.2 blocks, which gives the rim an uneven outline.
                double edge = radius + (noise(x, z, 1) - 0.5) * 2.4;
                if (d > edge || InnerWorlds.eaten(theme, x, z, d, radius)) {
                    continue; // 가장자리 밖이거나 테마가 파낸 자리
                }
                // Depth grows toward the middle: with radius 12 a centre column is about 2 + 13.2
                // + 0–3 deep, while a rim column is about 2–5.
                int depth = (int) Math.round(2.0 + (edge - d) * 1.1 + noise(x, z, 2) * 3.0);
                BlockState top = InnerWorlds.top(theme, x, z, d, radius);
                kit.setRel(x, GROUND, z, top);
                for (int y = 1; y <= depth; y++) {
                    // The top two layers under the surface are soil, and deeper ones are rock,
                    // with a noise-chosen variant in about a quarter of cells.
                    BlockState under = y <= 2
                            ? InnerWorlds.soil(theme)
                            : InnerWorlds.rock(theme, noise(x, z + y, 4) < 0.25);
                    kit.setRel(x, GROUND - y, z, under);
                }
                // Short grass grows on about 18% of grass cells, never within 3.5 blocks of the
                // centre, leaving the platform area bare.
                if (top.is(Blocks.GRASS_BLOCK) && InnerWorlds.grassy(theme)
                        && d > 3.5 && noise(x, z, 5) < 0.18) {
                    kit.setRel(x, GROUND + 1, z, s(Blocks.SHORT_GRASS));
                }
            }
        }
    }

    /** 섬 한가운데의 둥근 도착 단. */
    private static void platform(BuildKit kit) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                double d = Math.hypot(x, z);
                // Smooth stone fills the inner disc and andesite the ring to 3.2; the air above
                // removes anything rock placed there.
                if (d <= 2.2) {
                    kit.setRel(x, GROUND, z, s(Blocks.SMOOTH_STONE));
                } else if (d <= 3.2) {
                    kit.setRel(x, GROUND, z, s(Blocks.POLISHED_ANDESITE));
                }
                if (d <= 3.2) {
                    kit.setRel(x, GROUND + 1, z, s(Blocks.AIR));
                }
            }
        }
    }

    private static void pond(BuildKit kit, int radius, boolean lotus) {
        // Pond centre at (0.5r, 0.35r), for radius 12 at (6, 4). Only offsets within 1.8 pass,
        // which is the 3×3 square around it, since (2, 0) is already 2.0 away.
        int px = (int) Math.round(radius * 0.5);
        int pz = (int) Math.round(radius * 0.35);
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                if (Math.hypot(x, z) > 1.8) {
                    continue;
                }
                kit.setRel(px + x, GROUND + 1, pz + z, s(Blocks.AIR));
                kit.setRel(px + x, GROUND, pz + z, s(Blocks.WATER));
                kit.setRel(px + x, GROUND - 1, pz + z, s(Blocks.CLAY));
            }
        }
        // Both plants sit on water cells inside that 3×3 square.
        kit.setRel(px, GROUND + 1, pz + 1, lotus ? s(MurimBlocks.LOTUS_BLOSSOM.get()) : s(Blocks.LILY_PAD));
        kit.setRel(px - 1, GROUND + 1, pz - 1, lotus ? s(MurimBlocks.LOTUS_PAD.get()) : s(Blocks.LILY_PAD));
    }

    private static void pines(BuildKit kit, int radius) {
        BlockState log = s(MurimBlocks.HUANGSHAN_PINE.log().get());
        BlockState leaves = MurimBlocks.HUANGSHAN_PINE.leaves().get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        // Angles are in radians; each trunk stands 2.5 blocks inside the rim and is 4 to 6 logs
        // tall.
        for (double angle : new double[]{0.0, 4.25, 5.6}) {
            int x = (int) Math.round(Math.cos(angle) * (radius - 2.5));
            int z = (int) Math.round(Math.sin(angle) * (radius - 2.5));
            int height = 4 + (int) (noise(x, z, 6) * 3.0);
            for (int y = 1; y <= height; y++) {
                kit.setRel(x, GROUND + y, z, log);
            }
            // The lower tier sits one below the trunk top with a diamond reach of 3 and skips the
            // trunk's own cell. The upper tier is two higher with reach 2. Leaves are persistent
            // so they do not decay.
            for (int tier = 0; tier < 2; tier++) {
                int ty = GROUND + height - 1 + tier * 2;
                int r = 2 - tier;
                for (int dx = -r - 1; dx <= r + 1; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (Math.abs(dx) + Math.abs(dz) <= r + 1 && !(dx == 0 && dz == 0 && tier == 0)) {
                            kit.setRel(x + dx, ty, z + dz, leaves);
                        }
                    }
                }
            }
            kit.setRel(x, GROUND + height + 1, z, leaves);
        }
    }

    /** 섬 둘레에 떠 있는 돌 여섯 개. */
    private static void floatingStones(BuildKit kit, int radius, BlockState[] look) {
        for (int i = 0; i < 6; i++) {
            // Six stones 60 degrees apart, rotated by 0.3 radians, six blocks beyond the rim at 2
            // to 6 above ground. The look array needs at least two entries: the body and the top
            // block.
            double angle = i * Math.PI / 3.0 + 0.3;
            int x = (int) Math.round(Math.cos(angle) * (radius + 6));
            int z = (int) Math.round(Math.sin(angle) * (radius + 6));
            int y = GROUND + 2 + (int) (noise(i, 0, 7) * 5.0);
            kit.fillRel(x - 1, y, z - 1, x + 1, y, z + 1, look[0]);
            kit.setRel(x, y - 1, z, look[0]);
            kit.setRel(x, y + 1, z, look[1]);
        }
    }

    private static void core(BuildKit kit) {
        // Glowstone fills cells within 1.0 of the centre, and gold fills the shell out to 2.3
        // inside a 5×5×5 box.
        int cy = GROUND + 10; // 섬 위 허공에 뜬 핵
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    double d = Math.sqrt(x * x + y * y + z * z);
                    if (d <= 1.0) {
                        kit.setRel(x, cy + y, z, s(Blocks.GLOWSTONE));
                    } else if (d <= 2.3) {
                        kit.setRel(x, cy + y, z, s(Blocks.GOLD_BLOCK));
                    }
                }
            }
        }
    }

    private static void clouds(BuildKit kit, int radius) {
        for (int x = -radius - 10; x <= radius + 10; x++) {
            for (int z = -radius - 10; z <= radius + 10; z++) {
                double d = Math.hypot(x, z);
                // Wool appears only in the ring from radius-1 to radius+10, and there only where
                // noise is at least 0.45, so roughly half of that ring is filled.
                if (d < radius - 1 || d > radius + 10 || noise(x, z, 8) < 0.45) {
                    continue;
                }
                // Cloud cells sit four or five below ground, and a second layer is added on about
                // 30% of them.
                int y = GROUND - 4 - (int) (noise(x, z, 9) * 2.0);
                kit.setRel(x, y, z, s(Blocks.WHITE_WOOL));
                if (noise(x, z, 10) < 0.3) {
                    kit.setRel(x, y + 1, z, s(Blocks.WHITE_WOOL));
                }
            }
        }
    }

    private static void pavilion(BuildKit kit, int radius) {
        // The pavilion stands at the negative-z edge: a 5×5 floor from z0 to z0+4, corner posts
        // three logs tall and a roof at GROUND+4.
        int z0 = -radius + 2;
        int z1 = z0 + 4;
        kit.fillRel(-2, GROUND, z0, 2, GROUND, z1, s(Blocks.POLISHED_ANDESITE));
        for (int[] post : new int[][]{{-2, z0}, {2, z0}, {-2, z1}, {2, z1}}) {
            for (int y = 1; y <= 3; y++) {
                kit.setRel(post[0], GROUND + y, post[1], s(Blocks.STRIPPED_DARK_OAK_LOG));
            }
        }
        kit.roofRel(-2, z0, 2, z1, GROUND + 4, RoofTiles.GREEN_GLAZED, true);
    }

    /** 권법 유파의 나무 수련 인형 세 개. */
    private static void dummies(BuildKit kit, int radius) {
        for (double angle : new double[]{2.6, 3.2, 3.8}) {
            // Angles of 2.6 to 3.8 radians put all three dummies on the negative-x side at 0.55 of
            // the radius, each with fence arms at chest height.
            int x = (int) Math.round(Math.cos(angle) * radius * 0.55);
            int z = (int) Math.round(Math.sin(angle) * radius * 0.55);
            kit.setRel(x, GROUND + 1, z, s(Blocks.STRIPPED_OAK_LOG));
            kit.setRel(x, GROUND + 2, z, s(Blocks.STRIPPED_OAK_LOG));
            kit.setRel(x, GROUND + 3, z, s(Blocks.OAK_LOG));
            kit.setRel(x + 1, GROUND + 2, z, s(Blocks.OAK_FENCE));
            kit.setRel(x - 1, GROUND + 2, z, s(Blocks.OAK_FENCE));
        }
    }

    /** 익힌 무공마다(최대 8개) 비석과 이름이 적힌 표지판. */
    private static void steles(ServerLevel level, BuildKit kit, BlockPos centre, List<ResourceLocation> arts) {
        for (int i = 0; i < arts.size() && i < 8; i++) {
            // Steles stand 4.5 blocks out, 0.55 radians apart and centred on the positive-z
            // direction; with three arts the offsets are -0.55, 0 and +0.55, and arts past the
            // eighth are ignored.
            double angle = Math.PI / 2.0 + (i - (Math.min(arts.size(), 8) - 1) / 2.0) * 0.55;
            int x = (int) Math.round(Math.cos(angle) * 4.5);
            int z = (int) Math.round(Math.sin(angle) * 4.5);
            kit.setRel(x, GROUND + 1, z, s(Blocks.CHISELED_STONE_BRICKS));
            kit.setRel(x, GROUND + 2, z, s(Blocks.STONE_BRICKS));
            kit.setRel(x, GROUND + 3, z, s(Blocks.STONE_BRICK_SLAB));
            // 표지판은 비석의 중심 쪽에 놓고, 회전은 16방위로 양자화한다.
            double toward = Math.atan2(-z, -x);
            int sx = x + (int) Math.round(Math.cos(toward));
            int sz = z + (int) Math.round(Math.sin(toward));
            // For the stele at (0, 5), atan2(0, -5) is 180 degrees, which is 8 steps of 22.5;
            // adding 8 gives 16, and floorMod makes it 0.
            int rotation = Math.floorMod(Math.round((float) (Math.toDegrees(Math.atan2(x, -z)) / 22.5)) + 8, 16);
            BlockPos at = centre.offset(sx, 1, sz);
            // Flag 3 updates neighbours and sends the change to clients; the block entity exists
            // only after this call.
            level.setBlock(at, Blocks.DARK_OAK_SIGN.defaultBlockState()
                    .setValue(StandingSignBlock.ROTATION, rotation), 3);
            if (level.getBlockEntity(at) instanceof SignBlockEntity sign) {
                Component name = Component.translatable("art."
                        + arts.get(i).getNamespace() + "." + arts.get(i).getPath());
                SignText text = new SignText().setMessage(1, name).setHasGlowingText(true);
                // Both faces get the same glowing name, and waxing stops players from editing it.
                sign.setText(text, true);
                sign.setText(text, false);
                sign.setWaxed(true);
                sign.setChanged();
            }
        }
    }

    /** 실패 횟수(최대 3)만큼 중심에서 뻗는 금을 긋는다. */
    private static void cracks(BuildKit kit, int radius, int failures) {
        for (int i = 0; i < Math.min(3, failures); i++) {
            // Angles 0.9, 3.0 and 5.1 radians spread the cracks about 120 degrees apart.
            double angle = i * 2.1 + 0.9;
            // Starting at 3.5 keeps cracks off the platform, which ends at 3.2. They run to 85% of
            // the radius in half-block steps, and the sine wobble shifts them up to 0.6 sideways.
            for (double r = 3.5; r < radius * 0.85; r += 0.5) {
                double wobble = Math.sin(r * 1.7 + i) * 0.6;
                int x = (int) Math.round(Math.cos(angle) * r - Math.sin(angle) * wobble);
                int z = (int) Math.round(Math.sin(angle) * r + Math.cos(angle) * wobble);
                kit.setRel(x, GROUND, z, s(Blocks.CRACKED_DEEPSLATE_TILES));
                kit.setRel(x, GROUND + 1, z, s(Blocks.AIR));
            }
        }
    }

    /** 섬 위 빈 자리에 5칸 격자로 광원 블록(레벨 13)을 둔다. */
    private static void lights(ServerLevel level, BuildKit kit, BlockPos centre, int radius) {
        // Light blocks are invisible; they are placed on a 5-block grid inside radius-1 and only
        // where the level has air four above ground.
        BlockState light = s(Blocks.LIGHT).setValue(LightBlock.LEVEL, 13);
        for (int x = -radius; x <= radius; x += 5) {
            for (int z = -radius; z <= radius; z += 5) {
                if (Math.hypot(x, z) > radius - 1
                        || !level.getBlockState(new BlockPos(centre.getX() + x, GROUND + 4, centre.getZ() + z)).isAir()) {
                    continue;
                }
                kit.setRel(x, GROUND + 4, z, light);
            }
        }
    }

    /** 도착한 플레이어가 바라볼 방향(북쪽). */
    public static float arrivalYaw() {
        // North is a yaw of 180, the negative-z direction where layout puts the demon spot.
        return Direction.NORTH.toYRot();
    }
}
