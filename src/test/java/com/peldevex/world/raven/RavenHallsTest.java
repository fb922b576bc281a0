/*
 * Tests the Raven Halls dimension against a live server from Boot: each player gets one hall built
 * there once, home takes the player in after saving a return point and leave brings them back, and
 * perches placed in the overworld are reached through numbered doors. Swallowed foes and duels
 * move entities into rooms on a row at ROOM_ROW_Z and back after a tick count, with a chunk ticket
 * keeping a held room loaded. Boot.tick advances the server so timed returns, door cooldowns and
 * tickets can be seen. RavenHallsData, kept on the overworld, holds slots, built flags, perches
 * and their owners, and must survive a save and load. RavenCastleFeature fills the halls terrain
 * one chunk piece at a time from the position.
 */
package com.peldevex.world.raven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Raven Halls: home and leave, doors, perches, swallowing, duels and the castle terrain. */
class RavenHallsTest {

    /**
     * The halls level from the launcher's server by the HALLS key; the first test asserts it is
     * not null.
     */
    static ServerLevel halls() {
        return Boot.launcher().server.getLevel(RavenHalls.HALLS);
    }

    static Zombie zombie(ServerLevel level, double x, double z) {
        // A zombie added to the given level at y 65, standing on the test ground.
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(x, 65, z, 0f, 0f);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /** A perch set down from the item on the grass at (x, 65, z), the way the item places it. */
    static void placePerch(ServerPlayer player, int x, int z) {
        // Placed through the item's useOn on the top face of the block at y 64, so the perch lands
        // at y 65 and the item's placement rules, such as the Raven Art check, apply.
        ItemStack stack = new ItemStack(RavenBlocks.RAVEN_PERCH_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos ground = new BlockPos(x, 64, z);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
    }

    // RAVEN-01, RAVEN-02
    @Test
    void homeBuildsTheOwnHallOnceAndLeaveReturnsToTheSavedPoint() {
        ServerPlayer player = Boot.player();
        // This spot becomes the return point saved by home.
        player.teleportTo(player.serverLevel(), 20.5, 65, 40.5, 90f, 0f);
        assertNotNull(halls(), "the halls dimension exists");

        assertTrue(RavenHalls.home(player));
        assertSame(halls(), player.level());
        BlockPos hall = RavenHalls.hallOf(player);
        // The hall sits at FLOOR height and its x is a multiple of SPACING.
        assertEquals(RavenHalls.FLOOR, hall.getY());
        assertEquals(0, hall.getX() % RavenHalls.SPACING);
        assertTrue(RavenHallsData.get(player.server.overworld()).built(player.getUUID()));
        assertFalse(halls().getBlockState(hall.below()).isAir(), "the hall has a floor");
        // Door 0 is eleven blocks south of the hall position.
        assertTrue(halls().getBlockState(hall.offset(0, 0, 11)).is(RavenBlocks.RAVEN_DOOR.get()), "door 0 on the south wall");
        // home is refused while already in the halls.
        assertFalse(RavenHalls.home(player), "not from inside the halls");

        // a block changed inside stays: the hall is not rebuilt
        halls().setBlock(hall.offset(2, 0, 2), Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // leave returns to the saved x 20.5 and z 40.5; going home again finds the gold block
        // still there, so a built hall is not rebuilt.
        RavenHalls.leave(player);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(20.5, player.getX(), 1e-6);
        assertEquals(40.5, player.getZ(), 1e-6);
        assertTrue(RavenHalls.home(player));
        assertTrue(halls().getBlockState(hall.offset(2, 0, 2)).is(Blocks.GOLD_BLOCK));

        RavenHalls.leave(player);
        player.teleportTo(player.serverLevel(), 10.5, 65, 10.5, 0f, 0f);
        // The first leave used up the saved point, so a leave with none left sends the player to
        // the world spawn at its block centre.
        RavenHalls.leave(player);
        BlockPos spawn = player.serverLevel().getSharedSpawnPos();
        assertEquals(spawn.getX() + 0.5, player.getX(), 1e-6, "without a saved point: the world spawn");
        assertEquals(spawn.getZ() + 0.5, player.getZ(), 1e-6);
    }

    // RAVEN-03, RAVEN-04
    @Test
    void perchesAreKeptForRavenUsersAndTheDoorsLeadToThem() {
        // Called first so the perch counts below start from reset halls state.
        RavenHalls.clearForTests();
        ServerPlayer outsider = Boot.player();
        placePerch(outsider, 24, 44);
        assertTrue(RavenHallsData.get(outsider.server.overworld()).perches(outsider.getUUID()).isEmpty(),
                "no Raven Art, no perch");

        ServerPlayer player = Boot.player();
        MartialService.learn(player, MartialArts.art(MartialArts.RAVEN_ART));
        ServerLevel overworld = player.serverLevel();
        // Four perches at x 26, 28, 30 and 32: only three are kept, the oldest at x 26 is dropped
        // and its block broken, and the list runs oldest first.
        for (int i = 0; i < 4; i++) placePerch(player, 26 + 2 * i, 44);
        RavenHallsData data = RavenHallsData.get(overworld);
        List<GlobalPos> perches = data.perches(player.getUUID());
        assertEquals(3, perches.size(), "at most three");
        assertEquals(new BlockPos(28, 65, 44), perches.get(0).pos(), "the oldest was dropped");
        assertTrue(overworld.getBlockState(new BlockPos(26, 65, 44)).isAir(), "and its block broken");

        // Breaking the perch at x 32 removes it from the data, leaving x 28 and x 30.
        overworld.destroyBlock(new BlockPos(32, 65, 44), false);
        assertEquals(2, data.perches(player.getUUID()).size(), "a broken perch is forgotten");

        // door 2 leads to the second perch; door 3 has none
        assertTrue(RavenHalls.home(player));
        BlockPos hall = RavenHalls.hallOf(player);
        // The door eleven blocks east has INDEX 2 and leads to the second perch, at x 30.
        BlockState door2 = halls().getBlockState(hall.offset(11, 0, 0));
        assertEquals(2, door2.getValue(RavenDoorBlock.INDEX));
        // Standing in the door block for one tick is enough to go through; the player comes out at
        // (30.5, 45.5), beside the perch at (30, 65, 44).
        player.teleportTo(halls(), hall.getX() + 11.5, hall.getY(), hall.getZ() + 0.5, 0f, 0f);
        Boot.tick(1);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(30.5, player.getX(), 1e-6);
        assertEquals(45.5, player.getZ(), 1e-6);

        // straight back in, door 0 is refused within the 40-tick cooldown, then lets out
        assertTrue(RavenHalls.home(player));
        // Door 0 right after the door 2 trip is refused on the first tick because of the cooldown,
        // and works once 40 more ticks have passed.
        player.teleportTo(halls(), hall.getX() + 0.5, hall.getY(), hall.getZ() + 11.5, 0f, 0f);
        Boot.tick(1);
        assertSame(halls(), player.level(), "cooling down");
        Boot.tick(40);
        assertEquals(Level.OVERWORLD, player.level().dimension());
    }

    // RAVEN-05
    @Test
    void aSwallowedFoeIsHeldInARoomAndReturned() {
        ServerPlayer player = Boot.player();
        ServerLevel overworld = player.serverLevel();
        Zombie zombie = zombie(overworld, 20.5, 36.5);
        // Holds the zombie for 40 ticks with no drop; it is held in a room on the ROOM_ROW_Z row,
        // within one block.
        assertTrue(RavenHalls.swallow(zombie, 40, 0));
        Entity held = halls().getEntity(zombie.getUUID());
        assertNotNull(held, "in the halls");
        assertEquals(RavenHalls.ROOM_ROW_Z, held.blockPosition().getZ(), 1);
        net.minecraft.world.level.ChunkPos room = new net.minecraft.world.level.ChunkPos(held.blockPosition());
        // A ROOM_TICKET on the room's chunk keeps it loaded while held; after 41 ticks the ticket
        // is gone and the zombie is back at its own x and z.
        assertTrue(halls().getChunkSource().getTickets().stream()
                .anyMatch(t -> t.type() == RavenHalls.ROOM_TICKET && t.pos().equals(room)), "the room is kept loaded");
        Boot.tick(41);
        assertFalse(halls().getChunkSource().getTickets().stream()
                .anyMatch(t -> t.type() == RavenHalls.ROOM_TICKET && t.pos().equals(room)), "and let go");
        Entity back = overworld.getEntity(zombie.getUUID());
        assertNotNull(back, "returned");
        assertEquals(20.5, back.getX(), 1e-6);
        assertEquals(36.5, back.getZ(), 1e-6);

        // a body that cannot be taken leaves no room held
        Zombie gone = zombie(overworld, 22.5, 36.5);
        // A discarded zombie cannot be swallowed: swallow returns false and the count of room
        // tickets does not change.
        gone.discard();
        long held0 = halls().getChunkSource().getTickets().stream().filter(t -> t.type() == RavenHalls.ROOM_TICKET).count();
        assertFalse(RavenHalls.swallow(gone, 40, 0));
        assertEquals(held0, halls().getChunkSource().getTickets().stream().filter(t -> t.type() == RavenHalls.ROOM_TICKET).count());

        // with a drop it comes back that much higher
        assertTrue(RavenHalls.swallow((Zombie) back, 20, 3));
        Boot.tick(21);
        Entity dropped = overworld.getEntity(zombie.getUUID());
        assertNotNull(dropped);
        assertTrue(dropped.getY() > 66, "returned from above: " + dropped.getY());
        dropped.discard();
    }

    // RAVEN-06
    @Test
    void aDuelHoldsBothInOneRoomUntilTimeOrDeath() {
        ServerPlayer player = Boot.player();
        ServerLevel overworld = player.serverLevel();
        player.teleportTo(overworld, 16.5, 65, 32.5, 0f, 0f);
        Zombie zombie = zombie(overworld, 18.5, 32.5);
        // A 60-tick duel moves both into the halls, seven blocks apart; after 61 ticks the duel is
        // over and each is back at its own x.
        assertTrue(RavenHalls.duel(player, zombie, 60));
        assertTrue(RavenHalls.dueling(player));
        Entity foe = RavenHalls.duelFoe(player);
        assertNotNull(foe);
        assertSame(halls(), player.level());
        assertSame(halls(), foe.level());
        assertEquals(7, player.position().distanceTo(foe.position()), 0.01, "face to face, 7 apart");

        Boot.tick(61);
        assertFalse(RavenHalls.dueling(player));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(16.5, player.getX(), 1e-6);
        Entity back = overworld.getEntity(zombie.getUUID());
        assertNotNull(back);
        assertEquals(18.5, back.getX(), 1e-6);

        // the foe's death ends it at once
        assertTrue(RavenHalls.duel(player, (Zombie) back, 400));
        // Killing the foe ends a 400-tick duel within two ticks.
        RavenHalls.duelFoe(player).kill();
        Boot.tick(2);
        assertFalse(RavenHalls.dueling(player));
        assertEquals(Level.OVERWORLD, player.level().dimension());

        // a foe that cannot be taken: no duel, and the player is not left in the halls
        Zombie gone = zombie(overworld, 18.5, 34.5);
        gone.discard();
        // With a discarded foe the duel is refused and the player stays in the overworld.
        assertFalse(RavenHalls.duel(player, gone, 400));
        assertEquals(Level.OVERWORLD, player.level().dimension());
    }

    // RAVEN-07
    @Test
    void mobsInTheHallsNeverDespawnAndTheHallsDataIsSaved() {
        ServerPlayer player = Boot.player();
        assertTrue(RavenHalls.home(player));
        BlockPos hall = RavenHalls.hallOf(player);
        Zombie far = EntityType.ZOMBIE.create(halls());
        // Both zombies stand 200 blocks out: one from the hall in the halls, one from the
        // overworld origin; only the halls one must stay after ticks and a despawn check.
        far.moveTo(hall.getX() + 200.5, hall.getY(), hall.getZ() + 0.5, 0f, 0f);
        halls().addFreshEntity(far);
        Zombie control = zombie(player.server.overworld(), 0.5 + 200, 0.5);
        Boot.tick(2);
        assertFalse(far.isRemoved(), "no despawn in the halls");
        RavenHalls.leave(player);
        control.checkDespawn();
        assertTrue(control.isRemoved(), "a far zombie elsewhere despawns");
        far.discard();

        RavenHallsData data = RavenHallsData.get(player.server.overworld());
        GlobalPos perch = GlobalPos.of(Level.OVERWORLD, new BlockPos(1, 2, 3));
        data.addPerch(player.getUUID(), perch);
        // A save and load through FACTORY's deserializer must keep the slot, the built flag, the
        // perch list and the perch's owner.
        CompoundTag saved = data.save(new CompoundTag(), player.server.registryAccess());
        RavenHallsData loaded = RavenHallsData.FACTORY.deserializer().apply(saved, player.server.registryAccess());
        assertEquals(data.slot(player.getUUID()), loaded.slot(player.getUUID()));
        assertTrue(loaded.built(player.getUUID()));
        assertEquals(List.of(perch), loaded.perches(player.getUUID()));
        assertEquals(player.getUUID(), loaded.ownerOf(perch));
    }

    // RAVEN-08
    @Test
    void theCastleFillsItsPieceTheSameWayEveryTime() {
        ServerLevel halls = halls();
        RavenCastleFeature castle = RavenBlocks.CASTLE.get();
        // The piece at this origin lies in a chunk starting at x -1 000 000.
        BlockPos origin = new BlockPos(-1_000_000 + 5, 0, 7);
        // the halls' biome lists the castle, which its placed feature keeps to
        var placed = halls.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.PLACED_FEATURE)
                .getOrThrow(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.PLACED_FEATURE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("peldevex", "raven_castle")));
        net.minecraft.server.level.ServerLevel overworld = halls.getServer().overworld();
        // The raven_castle placed feature places nothing in the overworld and places in the halls,
        // whose biome lists it.
        assertFalse(placed.place(overworld, overworld.getChunkSource().getGenerator(), halls.random, origin.atY(64)));
        assertTrue(placed.place(halls, halls.getChunkSource().getGenerator(), halls.random, origin));
        // Clearing the low four bits gives the chunk's west edge: -999 995 & ~15 is -1 000 000.
        int x0 = origin.getX() & ~15;
        // The piece has deepslate at y 0 and water at the WATER height.
        assertTrue(halls.getBlockState(new BlockPos(x0 + 8, 0, 8)).is(Blocks.DEEPSLATE));
        assertTrue(halls.getBlockState(new BlockPos(x0 + 8, RavenCastleFeature.WATER, 8)).is(Blocks.WATER));
        int solid = 0;
        StringBuilder first = new StringBuilder();
        // Records the block ids along row z 3 from BASE to TOP over all 16 x and counts the ones
        // that are not air.
        for (int y = RavenCastleFeature.BASE; y <= RavenCastleFeature.TOP; y++) {
            for (int x = 0; x < 16; x++) {
                BlockState s = halls.getBlockState(new BlockPos(x0 + x, y, 3));
                if (!s.isAir()) solid++;
                first.append(s.getBlock().getDescriptionId()).append(',');
            }
        }
        assertTrue(solid > 100, "levels stacked up the piece: " + solid);

        // Clears the whole chunk column from y 0 to 384 to air; flag 2 sends the change to clients
        // without neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, 0, 0), new BlockPos(x0 + 15, 384, 15))) {
            halls.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        }
        // Placed again straight on the feature with the origin moved by (3, 0, 4) in the same
        // chunk and no generator; the row must match the first build block for block.
        castle.place(NoneFeatureConfiguration.INSTANCE, halls, null, halls.random, origin.offset(3, 0, 4));
        StringBuilder again = new StringBuilder();
        for (int y = RavenCastleFeature.BASE; y <= RavenCastleFeature.TOP; y++) {
            for (int x = 0; x < 16; x++) {
                again.append(halls.getBlockState(new BlockPos(x0 + x, y, 3)).getBlock().getDescriptionId()).append(',');
            }
        }
        assertEquals(first.toString(), again.toString(), "hash-chosen, not random");

        // nothing is built along the room row
        BlockPos row = new BlockPos(-2_000_000, 0, RavenHalls.ROOM_ROW_Z);
        // A place on the room row, at x -2 000 000, leaves the block at the WATER height as it
        // was.
        BlockState before = halls.getBlockState(row.atY(RavenCastleFeature.WATER));
        castle.place(NoneFeatureConfiguration.INSTANCE, halls, null, halls.random, row);
        assertEquals(before, halls.getBlockState(row.atY(RavenCastleFeature.WATER)));
    }

    // RAVEN-08: a pavilion, upright or hung upside down, has its doorway open and its lantern held
    @Test
    void aPavilionOpensItsDoorwayAndHoldsItsLantern() {
        ServerLevel halls = halls();
        // A piece at chunk offsets x -999 840, z 160 on which pavilions are built directly.
        int x0 = -1_000_000 + 160, z0 = 160;
        RavenCastleFeature.Piece piece = new RavenCastleFeature.Piece(halls, x0, z0);
        for (boolean inverted : new boolean[] {false, true}) {
            // Upright, the pavilion rises from y 40 with its doorway at z offset 12; inverted, it
            // hangs down from y 80 with its doorway at z offset 3, so heights step by s.
            int y = inverted ? 80 : 40, s = inverted ? -1 : 1, doorZ = inverted ? 3 : 12;
            piece.pavilion(y, inverted);
            for (int h = 1; h <= 3; h++) {
                // The doorway is two blocks wide, at x offsets 7 and 8, and open for heights 1 to
                // 3.
                assertTrue(halls.getBlockState(new BlockPos(x0 + 7, y + s * h, z0 + doorZ)).isAir(), "doorway, h " + h);
                assertTrue(halls.getBlockState(new BlockPos(x0 + 8, y + s * h, z0 + doorZ)).isAir(), "doorway, h " + h);
            }
            int lanterns = 0;
            // Exactly one lantern is in the column at offsets (7, 7) over heights 1 to 4, and the
            // block it rests on, above if hanging and below if standing, is not air.
            for (int h = 1; h <= 4; h++) {
                BlockPos at = new BlockPos(x0 + 7, y + s * h, z0 + 7);
                BlockState lantern = halls.getBlockState(at);
                if (!lantern.is(Blocks.LANTERN)) continue;
                lanterns++;
                BlockPos holder = lantern.getValue(net.minecraft.world.level.block.LanternBlock.HANGING) ? at.above() : at.below();
                assertFalse(halls.getBlockState(holder).isAir(), "a lantern held by nothing at " + at);
            }
            assertEquals(1, lanterns);
        }
    }
}
