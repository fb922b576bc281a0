// Stand-in for Minecraft's ColoredFallingBlock: a gravity block with its dust colour (it does not fall here).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.ColorRGBA;

public class ColoredFallingBlock extends Block {
    protected final ColorRGBA dustColor;

    public ColoredFallingBlock(ColorRGBA dustColor, Properties properties) {
        super(properties);
        this.dustColor = dustColor;
    }

    @Override
    protected MapCodec<? extends ColoredFallingBlock> codec() {
        return simpleCodec(p -> new ColoredFallingBlock(dustColor, p));
    }

}
