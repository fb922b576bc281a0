/*
 * Defines the blood fluid across two registries: a NeoForge FluidType for its physical traits, and
 * a source and flowing Fluid pair built from the same flowing-fluid settings. properties() links
 * the type, both fluids and the SanguineBlocks blood block through their holders, so none of them
 * has to be resolved before registration. register() is called from SanguineBlocks.register.
 */
package com.peldevex.martial;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The blood fluid: a dense, viscous fluid that does not convert to source blocks (see
 * {@link BloodLiquidBlock}).
 */
public final class SanguineFluids {

    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "peldevex");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "peldevex");

    /**
     * Denser and more viscous than water's defaults of 1000. The description id matches the blood
     * block's translation key, so both show the same name.
     */
    public static final DeferredHolder<FluidType, FluidType> BLOOD_TYPE = TYPES.register("blood",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.peldevex.blood")
                    .density(1100)
                    .viscosity(1800)
                    .canSwim(true)
                    .canDrown(true)
                    .canExtinguish(true)
                    .canConvertToSource(false)
                    .supportsBoating(false)
                    .motionScale(0.01D)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    /**
     * Each fluid builds its own Properties object from the same settings.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> BLOOD =
            FLUIDS.register("blood", () -> new BaseFlowingFluid.Source(properties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_BLOOD =
            FLUIDS.register("flowing_blood", () -> new BaseFlowingFluid.Flowing(properties()));

    private SanguineFluids() {
    }

    private static BaseFlowingFluid.Properties properties() {
        // With a drop of 2 per block, flow from a level-8 source goes 6, 4, 2 and then stops. It
        // reaches three blocks out, where water reaches seven.
        return new BaseFlowingFluid.Properties(BLOOD_TYPE, BLOOD, FLOWING_BLOOD)
                .block(SanguineBlocks.BLOOD)
                // Slower than water (tick rate 5) and a shorter spread.
                .tickRate(8)
                .slopeFindDistance(3)
                .levelDecreasePerBlock(2)
                .explosionResistance(100.0F);
    }

    static void register(IEventBus modBus) {
        TYPES.register(modBus);
        FLUIDS.register(modBus);
    }
}
