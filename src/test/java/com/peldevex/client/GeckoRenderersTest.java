/*
 * Renders one of each GeckoLib-drawn entity form, every crop species at its modelled growth
 * stages, and the alchemy furnace near the client's player, then runs one tick so the client draws
 * them all in a frame. The entities go into one list and are set in a row by list index. The
 * placed block positions go into a second list, which spaces the crops and later tells the cleanup
 * what to clear. The finally block removes every block and non-player entity it placed, discards
 * the second player and returns the host, so later tests see the world as before.
 */
package com.peldevex.client;

import com.peldevex.Boot;
import com.peldevex.alchemy.AlchemyItems;
import com.peldevex.cultivation.inner.RemnantSoulEntity;
import com.peldevex.martial.BloodCrystalAttachments;
import com.peldevex.martial.BloodCrystalEntity;
import com.peldevex.martial.BloodCrystalState;
import com.peldevex.martial.MoonQiEntity;
import com.peldevex.martial.OverlordQiEntity;
import com.peldevex.martial.RavenFamiliarEntity;
import com.peldevex.martial.RavenGateEntity;
import com.peldevex.martial.ScarletPieceEntity;
import com.peldevex.mob.CrabPincerEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.WaterBallEntity;
import com.peldevex.world.plant.MurimFlora;
import com.peldevex.world.plant.PlantCatalog;
import com.peldevex.world.plant.PlantCropBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/** The GeckoLib renderers draw from the model and animation files the mod ships. */
class GeckoRenderersTest {
    /**
     * The test spot lies far from the positive coordinates the other test classes build at.
     */
    private static final int X = -2000;
    private static final int Z = 2000;

    @Test // CLI-26, CLI-28, CLI-32: every GeckoLib entity form, crop species and stage, and the furnace draw in a frame
    void everyGeckoRendererFindsItsModel() {
        // The host is the player the client sees through, so moving him brings everything placed
        // here into the rendered view; his position is kept for the return in the finally block.
        ServerPlayer host = Boot.launcher().player;
        Vec3 kept = host.position();
        ServerLevel level = host.serverLevel();
        // A second player owns the crystals, the water ball and the familiar, standing eight
        // blocks south of the host.
        ServerPlayer owner = Boot.player();
        List<Entity> spawned = new ArrayList<>();
        List<BlockPos> blocks = new ArrayList<>();
        try {
            host.teleportTo(X + 0.5, 65, Z + 0.5);
            owner.teleportTo(X + 0.5, 65, Z + 8.5);
            // The owner gets his blood crystal state before any of the calls that attach crystals
            // to him.
            owner.setData(BloodCrystalAttachments.STATE, new BloodCrystalState(0, true, 1));
            BloodCrystalEntity.attached(owner, BloodCrystalEntity.ORBIT, 0);
            // Between them these calls produce an orbiting crystal, a charging crystal that is
            // then launched, and a launched sword, so each crystal form is drawn.
            BloodCrystalEntity.attached(owner, BloodCrystalEntity.CHARGING, 1).launch(1F, false);
            BloodCrystalEntity.sword(owner).launch(1F, false);
            level.addFreshEntity(WaterBallEntity.charging(owner, 1F, 0));
            // Each byte listed yields its own moon qi entity of that shape kind.
            for (byte kind : new byte[] {MoonQiEntity.MOON, 4}) {
                spawned.add(new MoonQiEntity(MurimEntities.MOON_QI.get(), level).shape(kind, 1F, 2F, 0, new Quaternionf(), 40));
            }
            for (byte kind : new byte[] {0, 1}) {
                spawned.add(new OverlordQiEntity(MurimEntities.OVERLORD_QI.get(), level).shape(kind, 1F, 2F, 2F, 0, new Quaternionf(), 40));
            }
            // Only the kinds listed get an entity; each one is drawn as a separate scarlet piece.
            for (byte kind : new byte[] {0, 1, 2, 3, 6, 7}) {
                spawned.add(new ScarletPieceEntity(MurimEntities.SCARLET_PIECE.get(), level).shape(kind, 0.3F, 1F, new Quaternionf()));
            }
            spawned.add(new RavenGateEntity(MurimEntities.RAVEN_GATE.get(), level).shape((byte) 0, 1F, 0F, 40));
            spawned.add(new RavenFamiliarEntity(MurimEntities.RAVEN_FAMILIAR.get(), level).owner(owner.getUUID()));
            spawned.add(new CrabPincerEntity(MurimEntities.CRAB_PINCER.get(), level));
            spawned.add(new RemnantSoulEntity(MurimEntities.REMNANT_SOUL.get(), level));
            // The fourteen entities stand one block apart along Z + 4, from X - 8 up to X + 5, and
            // are added only once they are in place.
            for (int i = 0; i < spawned.size(); i++) {
                spawned.get(i).moveTo(X - 8 + i, 65, Z + 4);
                level.addFreshEntity(spawned.get(i));
            }
            for (PlantCatalog.Species species : PlantCatalog.ALL) {
                // A species with four or more modelled stages is placed at ages 0 to 3; any other
                // species only at age 0.
                for (int age = 0; age < (species.stagesModelled() >= 4 ? 4 : 1); age++) {
                    // Each crop sits two blocks past the previous one, so the third block placed
                    // lands at X - 42; flag 3 updates neighbours and sends the change to clients.
                    BlockPos at = new BlockPos(X - 46 + 2 * blocks.size(), 65, Z - 4);
                    level.setBlock(at, MurimFlora.CROP.get().planted(species).setValue(PlantCropBlock.AGE, age), 3);
                    blocks.add(at);
                }
            }
            // The furnace is added to the list last, so the same cleanup loop clears it and
            // getLast names it here.
            blocks.add(new BlockPos(X, 65, Z - 8));
            level.setBlock(blocks.getLast(), AlchemyItems.FURNACE.get().defaultBlockState(), 3);
            Boot.tick(1); // a missing model fails the frame, as GeckoLib does
        } finally {
            // The 60-block box covers every entity placed here; players are filtered out, so the
            // owner is discarded separately below and the host survives.
            blocks.forEach(at -> level.setBlock(at, Blocks.AIR.defaultBlockState(), 3));
            level.getEntities((Entity) null, new AABB(X - 60, 40, Z - 60, X + 60, 100, Z + 60),
                    e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
            owner.discard();
            host.teleportTo(kept.x, kept.y, kept.z);
            Boot.tick(1);
        }
    }
}
