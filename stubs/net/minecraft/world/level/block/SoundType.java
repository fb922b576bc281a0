// Stand-in for Minecraft's SoundType: a block's sound set by name, with volume and pitch (nothing is played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType("gravel", 1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType AMETHYST = new SoundType("amethyst", 1.0F, 1.0F);
    public static final SoundType VINE = new SoundType("vine", 1.0F, 1.0F);
    public static final SoundType POLISHED_DEEPSLATE = new SoundType("polished_deepslate", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.0F);
    public static final SoundType LILY_PAD = new SoundType("lily_pad", 1.0F, 1.0F);
    public static final SoundType LANTERN = new SoundType("lantern", 1.0F, 1.0F);
    public static final SoundType DEEPSLATE_TILES = new SoundType("deepslate_tiles", 1.0F, 1.0F);
    public static final SoundType CROP = new SoundType("crop", 1.0F, 1.0F);
    public static final SoundType CALCITE = new SoundType("calcite", 1.0F, 1.0F);
    public static final SoundType BAMBOO_WOOD = new SoundType("bamboo_wood", 1.0F, 1.0F);

    private final String name;
    public final float volume;
    public final float pitch;

    /**
     * This takes a name in place of the break, step, place, hit and fall sound events that
     * Minecraft's constructor takes, so no sound can be had from it.
     */
    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
