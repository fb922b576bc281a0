// Stand-in for Minecraft's FlowerBlock: a bush that carries a suspicious-stew effect.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public class FlowerBlock extends BushBlock {
    private final Holder<MobEffect> effect;
    private final float seconds;

    public FlowerBlock(Holder<MobEffect> effect, float seconds, Properties properties) {
        super(properties);
        this.effect = effect;
        this.seconds = seconds;
    }

    @Override
    protected MapCodec<? extends FlowerBlock> codec() {
        // Only properties are decoded; Minecraft's codec also reads the stew effects.
        return simpleCodec(p -> new FlowerBlock(effect, seconds, p));
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

}
