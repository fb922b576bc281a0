package com.peldevex.world.raven;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 혈영루(血影樓) — 플레이어별 전각과 결투용 방을 블록 단위로 짓는다. 완전 결정론적: 시설은
 * 맵이 아니라 코드다.
 *
 * 설계: 붉은 주칠 기둥과 난간, 한지 벽, 기와 지붕. 바닥 중앙엔 검은 원과 황금 테, 네 벽엔
 * 붉은 문이 하나씩 선다.
 */
public final class RavenHallBuilder {
    private RavenHallBuilder() {}

    /**
     * The interior spans -HALF..HALF, which is 21 blocks. The walls stand at ±(HALF+1), and the
     * doors are cut into them.
     */
    static final int HALF = 10; // 내부 반폭
    static final int HEIGHT = 8; // 벽 높이(그 위가 천장)
    static final int TERRACE = 22; // 바깥 평단의 반폭 — 붉은 난간이 이 테두리에 선다
    /**
     * Room walls sit at ±(ROOM_HALF+1), so a room is 15×15, well inside the 48-block room spacing.
     */
    static final int ROOM_HALF = 6; // 방 내부 반폭
    static final int ROOM_HEIGHT = 7;

    static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private static void set(ServerLevel l, BlockPos p, BlockState s) {
        l.setBlock(p, s, Block.UPDATE_CLIENTS); // 이웃 갱신 없이 클라이언트에만 알린다
    }

    public static void hall(ServerLevel l, BlockPos c) {
        // 전각이 설 공간을 먼저 비운다
        for (int x = -TERRACE - 2; x <= TERRACE + 2; x++) {
            for (int z = -TERRACE - 2; z <= TERRACE + 2; z++) {
                // This clears y -3..HEIGHT+7 (up to 15) over ±(TERRACE+2). That covers the roof
                // peak at y 13 and the rail ring at ±22.
                for (int y = -3; y <= HEIGHT + 7; y++) {
                    set(l, c.offset(x, y, z), AIR);
                }
            }
        }

        // 평단 바닥 + 그것을 에우는 붉은 난간
        for (int x = -TERRACE; x <= TERRACE; x++) {
            for (int z = -TERRACE; z <= TERRACE; z++) {
                boolean ringX = Math.abs(x) == TERRACE;
                // On the four corners ringX is tested first, so the corners take EDGE_Z.
                boolean ringZ = Math.abs(z) == TERRACE;
                set(l, c.offset(x, -1, z), ringX ? RavenCastleFeature.EDGE_Z
                        : ringZ ? RavenCastleFeature.EDGE_X : RavenCastleFeature.FLOOR);
                // Rail pillars fall where floorMod(coord, 6) == 4: -20, -14, -8, -2, 4, 10, 16,
                // 22. The corner test adds -22, which the mod test misses.
                if (ringX || ringZ) {
                    // 붉은 난간 — 6칸마다 기둥(네 귀퉁이 포함), 사이엔 가로대
                    boolean pillar = Math.floorMod(x, 6) == 4 && ringZ
                            || Math.floorMod(z, 6) == 4 && ringX || ringX && ringZ;
                    set(l, c.offset(x, 0, z), pillar ? RavenCastleFeature.RED : RavenCastleFeature.RAIL);
                    if (pillar) { // 기둥 위엔 등롱, 아래로는 받침 기둥
                        set(l, c.offset(x, 1, z), RavenCastleFeature.LANTERN);
                        // The support post runs from y -2 down to -12, eleven blocks under the
                        // terrace floor.
                        for (int y = -2; y >= -12; y--) {
                            set(l, c.offset(x, y, z), RavenCastleFeature.RED);
                        }
                    }
                }
                // !ringZ keeps the beam layer off the z-edge rows, where the rail pillar posts
                // start at y -2.
                if (Math.floorMod(x, 6) == 4 && !ringZ) { // 바닥 아래 한 단 낮춘 들보
                    set(l, c.offset(x, -2, z), RavenCastleFeature.RED_BEAM);
                }
            }
        }

        // 시연장 — 타타미 바닥, 중앙은 검은 원과 황금 테
        for (int x = -HALF; x <= HALF; x++) {
            for (int z = -HALF; z <= HALF; z++) {
                // Examples: (2,1) gives r≈2.24 and is black; (3,0) gives r=3 and is gold; (3,2)
                // gives r≈3.61 and is tatami. This loop runs after the terrace loop, so it
                // overwrites the terrace floor within ±HALF.
                double r = Math.sqrt(x * x + z * z);
                set(l, c.offset(x, -1, z), r < 2.6 ? Blocks.BLACK_CONCRETE.defaultBlockState()
                        : r < 3.4 ? RavenCastleFeature.GOLD
                        : Math.floorMod(x, 3) == 0 ? RavenCastleFeature.FLOOR : RavenCastleFeature.TATAMI);
            }
        }

        // 벽 — 5칸마다(와 귀퉁이) 붉은 기둥, 사이는 틀과 한지, 꼭대기엔 들보
        for (int x = -HALF - 1; x <= HALF + 1; x++) {
            for (int z = -HALF - 1; z <= HALF + 1; z++) {
                boolean ringX = Math.abs(x) == HALF + 1;
                boolean ringZ = Math.abs(z) == HALF + 1;
                if (!ringX && !ringZ) {
                    continue;
                }
                // Pillars stand where the coordinate is a multiple of 5 (-10, -5, 0, 5, 10) and on
                // the corners. The one at 0 on each wall is later replaced by a door opening.
                boolean pillar = ringX && Math.floorMod(z, 5) == 0
                        || ringZ && Math.floorMod(x, 5) == 0 || ringX && ringZ;
                for (int y = 0; y < HEIGHT; y++) {
                    // Frame rows are y 0, 4 and HEIGHT-1 (7); y 1-3 and 5-6 are paper.
                    BlockState s = pillar ? RavenCastleFeature.RED
                            : y != 0 && y != 4 && y != HEIGHT - 1 ? RavenCastleFeature.PAPER
                            : RavenCastleFeature.FRAME;
                    set(l, c.offset(x, y, z), s);
                }
                set(l, c.offset(x, HEIGHT, z), RavenCastleFeature.RED_BEAM);
            }
        }

        // 천장
        for (int x = -HALF; x <= HALF; x++) {
            // The ceiling shares the y HEIGHT layer with the wall-top beams and closes the
            // interior.
            for (int z = -HALF; z <= HALF; z++) {
                set(l, c.offset(x, HEIGHT, z), RavenCastleFeature.FLOOR);
            }
        }

        // 지붕 — 3칸씩 안으로 물러나는 계단 테두리, 마지막 단은 기와로 채운다
        for (int step = 0; step < 4; step++) {
            // r runs 12, 9, 6, 3 at y 9..12. The y is a literal one above the ceiling at HEIGHT 8,
            // so it does not follow HEIGHT.
            int r = HALF + 2 - step * 3;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    boolean rim = Math.abs(x) == r || Math.abs(z) == r;
                    // Only the last step (r=3) is filled solid; the other steps are hollow rims.
                    if (!(rim || step == 3)) {
                        continue;
                    }
                    // Stairs face inward. A corner takes its x-side facing because x is tested
                    // first.
                    Direction f = x == -r ? Direction.EAST : x == r ? Direction.WEST
                            : z == -r ? Direction.SOUTH : Direction.NORTH;
                    BlockState s = rim ? Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, f) : RavenCastleFeature.TILE;
                    set(l, c.offset(x, 9 + step, z), s);
                }
            }
        }
        set(l, c.offset(0, 13, 0), RavenCastleFeature.GOLD); // 지붕 꼭대기 장식

        // 천장에 매단 장식 — 4칸 격자
        for (int i = -HALF + 2; i <= HALF - 2; i += 4) {
            // i and j run -8, -4, 0, 4, 8, giving a 5×5 grid of 25 hangings one block below the
            // ceiling.
            for (int j = -HALF + 2; j <= HALF - 2; j += 4) {
                set(l, c.offset(i, HEIGHT - 1, j), RavenCastleFeature.HANGING);
            }
        }
        // 바닥에 흩어진 검은 까마귀 깃
        int[][] feathers = {{-7, 5}, {-3, 8}, {4, 6}, {7, -2}, {-6, -6}, {2, -8}, {8, 8}, {-8, 1}};
        for (int[] f : feathers) {
            set(l, c.offset(f[0], 0, f[1]), Blocks.BLACK_CARPET.defaultBlockState());
        }

        // 한쪽 구석의 3×3 상판, 가운데는 검은 양털
        for (int x = HALF - 4; x <= HALF - 2; x++) {
            // The table covers x 6..8 and z -8..-6, with black wool at (7, -7).
            for (int z = -HALF + 2; z <= -HALF + 4; z++) {
                set(l, c.offset(x, 0, z), x == HALF - 3 && z == -HALF + 3 ? Blocks.BLACK_WOOL.defaultBlockState()
                        : Blocks.DARK_OAK_SLAB.defaultBlockState());
            }
        }

        // 네 벽의 붉은 문 — index 0은 귀환, 1부터는 횃대
        door(l, c.offset(0, 0, HALF + 1), Direction.Axis.X, 0);
        // The door above is index 0 on the +z wall; these three are west (1), east (2) and north
        // (3). Doors are placed after the walls so their blocks replace wall blocks.
        door(l, c.offset(-HALF - 1, 0, 0), Direction.Axis.Z, 1);
        door(l, c.offset(HALF + 1, 0, 0), Direction.Axis.Z, 2);
        door(l, c.offset(0, 0, -HALF - 1), Direction.Axis.X, 3);
    }

    /** 붉은 문 — 3×3 문 블록, 양옆은 붉은 기둥, 위는 금박 흑암 틀 */
    static void door(ServerLevel l, BlockPos foot, Direction.Axis along, int index) {
        // The door is five wide and five tall around foot. The 3×3 opening is |k|≤1, y≤2; red
        // jambs fill k=±2 at full height, and the gilded lintel fills y 3-4 above the opening.
        BlockState frame = Blocks.GILDED_BLACKSTONE.defaultBlockState();
        BlockState shadow = RavenBlocks.RAVEN_DOOR.get().defaultBlockState()
                .setValue(RavenDoorBlock.INDEX, index);
        for (int k = -2; k <= 2; k++) {
            for (int y = 0; y <= 4; y++) {
                BlockPos p = along == Direction.Axis.X ? foot.offset(k, y, 0) : foot.offset(0, y, k);
                boolean opening = Math.abs(k) <= 1 && y <= 2;
                set(l, p, opening ? shadow : Math.abs(k) == 2 ? RavenCastleFeature.RED : frame);
            }
        }
    }

    /**
     * 포획/결투용 방 — 타타미 바닥, 4칸마다 붉은 기둥을 둔 한지 벽, 평판 천장, 등롱 한 쌍.
     */
    public static void room(ServerLevel l, BlockPos c) {
        // Floor (y -1) and ceiling (y HEIGHT-1 = 7) cover the full 15×15, including under the
        // walls. Everything inside from y 0 to 6 becomes air, so each rebuild wipes whatever a
        // previous occupant left.
        for (int x = -ROOM_HALF - 1; x <= ROOM_HALF + 1; x++) {
            for (int z = -ROOM_HALF - 1; z <= ROOM_HALF + 1; z++) {
                for (int y = -1; y <= HEIGHT - 1; y++) {
                    boolean wallX = Math.abs(x) == ROOM_HALF + 1;
                    boolean wallZ = Math.abs(z) == ROOM_HALF + 1;
                    BlockState s;
                    if (y == -1) {
                        s = Math.floorMod(x, 3) == 0 ? RavenCastleFeature.FLOOR : RavenCastleFeature.TATAMI;
                    } else if (y == HEIGHT - 1) {
                        s = RavenCastleFeature.FLOOR; // 천장 — 한 겹 평판
                    } else if (!wallX && !wallZ) {
                        s = AIR;
                    } else {
                        // Pillars stand at multiples of 4 (-4, 0, 4) and on the corners; frame
                        // rows are y 0, 3 and 6.
                        boolean pillar = wallX && Math.floorMod(z, 4) == 0
                                || wallZ && Math.floorMod(x, 4) == 0 || wallX && wallZ;
                        s = pillar ? RavenCastleFeature.RED
                                : y != 0 && y != 3 && y != 6 ? RavenCastleFeature.PAPER
                                : RavenCastleFeature.FRAME;
                    }
                    set(l, c.offset(x, y, z), s);
                }
            }
        }
        // 등롱 한 쌍
        for (int x : new int[] {-ROOM_HALF + 3, ROOM_HALF - 3}) {
            set(l, c.offset(x, HEIGHT - 2, 0), RavenCastleFeature.HANGING);
        }
    }

}
