// Stand-in for Minecraft's MapColor: the named map colours a block can have (no maps are drawn).
package net.minecraft.world.level.material;

public final class MapColor {
    /**
     * The game's MapColor also carries an RGB colour and has more entries, such as wool, magenta
     * and light blue. Here there is only an id and no colour value.
     */
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(1);
    public static final MapColor SAND = new MapColor(2);
    public static final MapColor FIRE = new MapColor(3);
    public static final MapColor ICE = new MapColor(4);
    public static final MapColor METAL = new MapColor(5);
    public static final MapColor PLANT = new MapColor(6);
    public static final MapColor SNOW = new MapColor(7);
    public static final MapColor CLAY = new MapColor(8);
    public static final MapColor DIRT = new MapColor(9);
    public static final MapColor STONE = new MapColor(10);
    public static final MapColor WATER = new MapColor(11);
    public static final MapColor WOOD = new MapColor(12);
    public static final MapColor QUARTZ = new MapColor(13);
    public static final MapColor COLOR_ORANGE = new MapColor(14);
    public static final MapColor COLOR_YELLOW = new MapColor(15);
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor(16);
    public static final MapColor COLOR_PINK = new MapColor(17);
    public static final MapColor COLOR_GRAY = new MapColor(18);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(19);
    public static final MapColor COLOR_PURPLE = new MapColor(20);
    public static final MapColor COLOR_BLUE = new MapColor(21);
    public static final MapColor COLOR_BROWN = new MapColor(22);
    public static final MapColor COLOR_GREEN = new MapColor(23);
    public static final MapColor COLOR_RED = new MapColor(24);
    public static final MapColor COLOR_BLACK = new MapColor(25);
    public static final MapColor GOLD = new MapColor(26);
    public static final MapColor DIAMOND = new MapColor(27);
    public static final MapColor PODZOL = new MapColor(28);
    public static final MapColor NETHER = new MapColor(29);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(30);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(31);
    public static final MapColor TERRACOTTA_YELLOW = new MapColor(32);
    public static final MapColor TERRACOTTA_GRAY = new MapColor(33);
    public static final MapColor TERRACOTTA_LIGHT_GRAY = new MapColor(34);
    public static final MapColor TERRACOTTA_CYAN = new MapColor(35);
    public static final MapColor TERRACOTTA_BROWN = new MapColor(36);
    public static final MapColor TERRACOTTA_GREEN = new MapColor(37);
    public static final MapColor TERRACOTTA_RED = new MapColor(38);
    public static final MapColor CRIMSON_NYLIUM = new MapColor(39);
    public static final MapColor CRIMSON_STEM = new MapColor(40);
    public static final MapColor DEEPSLATE = new MapColor(41);

    /**
     * Ids here simply count through this shorter list. From FIRE onward they differ from the
     * game's ids, where wool takes 3 and fire 4.
     */
    public final int id;

    private MapColor(int id) {
        this.id = id;
    }
}
