/*
 * Holds a plant's purity beside its PlantCropBlock, which changes it through grew after each stage
 * and through harvested after a regrowing harvest. Purity is saved with the world and sent to
 * clients in the update tag. Two GeckoLib controllers animate the plant: a sway that loops without
 * end, and a spirit loop that plays only at the spirit stage for species modelled with four or
 * more stages.
 */
package com.peldevex.world.plant;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One growing plant: its purity, and its GeckoLib animations, with the spirit bloom
 * playing when it is a spirit plant. Synced to the client so the bloom shows.
 */
public class PlantCropBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * The names given to thenLoop must match animations in the species' GeckoLib animation file.
     */
    private static final RawAnimation SWAY = RawAnimation.begin().thenLoop("sway");
    private static final RawAnimation SPIRIT = RawAnimation.begin().thenLoop("spirit");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * -1 means unset; purity() then substitutes a stage-based default.
     */
    private int purity = -1;

    public PlantCropBlockEntity(BlockPos pos, BlockState state) {
        super(MurimFlora.CROP_ENTITY.get(), pos, state);
    }

    /**
     * The plant's purity; while unset, a spirit plant reads 95 and any other
     * {@link PlantGrowth#START_PURITY}.
     */
    public int purity() {
        if (purity < 0) {
            // A plant that is already a spirit plant with no stored value reads 95.
            return getBlockState().getValue(PlantCropBlock.AGE) == PlantGrowth.SPIRIT
                    ? 95 : PlantGrowth.START_PURITY;
        }
        return purity;
    }

    /** Called when the plant grows a stage. */
    void grew(PlantGrowth.Condition condition, int toStage) {
        // For example, an unset plant growing under GOOD conditions goes 50 + 12 = 62, and
        // stepping into spirit from 62 lifts it to max(74, 90) = 90.
        purity = PlantGrowth.purityAfter(purity(), condition, toStage);
        setChanged();
    }

    /** A harvest costs a little purity, down to the minimum. */
    void harvested() {
        // For example, 22 drops to max(20, 17) = 20.
        purity = Math.max(PlantGrowth.MIN_PURITY, purity() - 5);
        setChanged();
    }

    public void setPurityForTests(int purity) {
        // Stored as given, with no clamping; a negative value makes purity unset again.
        this.purity = purity;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Saving purity() rather than the field writes the default for an unset plant, so the
        // value is fixed once it has been saved and reloaded.
        tag.putInt("purity", purity());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without the key, the field stays unset.
        if (tag.contains("purity")) purity = tag.getInt("purity");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save, so clients receive purity.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries this entity's update tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "sway", 0, state -> state.setAndContinue(SWAY)));
        // Checked on every animation pass; STOP halts the bloom whenever the stage or modelled
        // stage count no longer fit.
        controllers.add(new AnimationController<>(this, "spirit", 0, state -> {
            PlantCatalog.Species species = PlantCropBlock.species(getBlockState());
            if (species.stagesModelled() >= 4
                    && getBlockState().getValue(PlantCropBlock.AGE) == PlantGrowth.SPIRIT) {
                return state.setAndContinue(SPIRIT);
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
