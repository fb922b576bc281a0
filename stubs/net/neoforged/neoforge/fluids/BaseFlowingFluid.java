// Stand-in for NeoForge's BaseFlowingFluid: a flowing fluid set up from Properties (its type, source, flowing form, block, spread settings).
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> still;
    private final Supplier<? extends Fluid> flowing;
    private final Supplier<? extends LiquidBlock> block;
    private final int tickRate;
    private final int slopeFindDistance;
    private final int levelDecreasePerBlock;
    private final float explosionResistance;

    protected BaseFlowingFluid(Properties properties) {
        this.fluidType = properties.fluidType;
        this.still = properties.still;
        this.flowing = properties.flowing;
        this.block = properties.block;
        this.tickRate = properties.tickRate;
        this.slopeFindDistance = properties.slopeFindDistance;
        this.levelDecreasePerBlock = properties.levelDecreasePerBlock;
        this.explosionResistance = properties.explosionResistance;
    }

    public FluidType getFluidType() {
        return fluidType.get();
    }

    @Override
    public Fluid getFlowing() {
        return flowing.get();
    }

    @Override
    public Fluid getSource() {
        return still.get();
    }

    /**
     * With no block set this gives null; NeoForge's createLegacyBlock gives air instead.
     */
    @Override
    protected LiquidBlock legacyBlock() {
        return block == null ? null : block.get();
    }

    /** Ticks between spreads. */
    public int getTickDelay() {
        // NeoForge's getTickDelay, getSlopeFindDistance and getDropOff take a LevelReader; these
        // take no argument.
        return tickRate;
    }

    /** How far the fluid looks for a slope to flow toward. */
    public int getSlopeFindDistance() {
        return slopeFindDistance;
    }

    /** How much the level drops per block of spread. */
    public int getDropOff() {
        return levelDecreasePerBlock;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    /** The still (source) form. */
    public static class Source extends BaseFlowingFluid {
        /**
         * NeoForge's Source also reports itself as a source with amount 8; this one adds nothing.
         */
        public Source(Properties properties) {
            super(properties);
        }
    }

    /** The flowing form. */
    public static class Flowing extends BaseFlowingFluid {
        /**
         * NeoForge's Flowing also adds the LEVEL state property and takes its amount from it; this
         * one adds nothing.
         */
        public Flowing(Properties properties) {
            super(properties);
        }
    }

    /** The settings shared by a fluid's source and flowing forms; unset values are those of water. */
    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        private Supplier<? extends LiquidBlock> block;
        private int tickRate = 5;
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private float explosionResistance = 1.0F;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still,
                Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            this.block = block;
            return this;
        }

        public Properties tickRate(int tickRate) {
            this.tickRate = tickRate;
            return this;
        }

        public Properties slopeFindDistance(int slopeFindDistance) {
            this.slopeFindDistance = slopeFindDistance;
            return this;
        }

        public Properties levelDecreasePerBlock(int levelDecreasePerBlock) {
            this.levelDecreasePerBlock = levelDecreasePerBlock;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = explosionResistance;
            return this;
        }
    }
}
