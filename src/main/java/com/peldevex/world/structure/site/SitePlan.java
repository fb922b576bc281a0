package com.peldevex.world.structure.site;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.util.StringRepresentable;

/**
 * The Murim sites as data: each entry names a site and the factory of its
 * {@link Site}, created once on first use.
 */
public enum SitePlan implements StringRepresentable {
    STILT_VILLAGE("stilt_village", StiltVillage::new),
    BANDIT_DEN("bandit_den", BanditDen::new),
    BEACON_POST("beacon_post", BeaconPost::new),
    BAMBOO_TEMPLE("bamboo_temple", BambooTemple::new),
    LOTUS_GARDEN("lotus_garden", LotusGarden::new),
    PEACH_HAMLET("peach_hamlet", PeachHamlet::new),
    ALLIANCE_OUTPOST("alliance_outpost", AllianceOutpost::new),
    ALLIANCE_ARENA("alliance_arena", AllianceArena::new),
    BANDIT_CAMP("bandit_camp", BanditCamp::new),
    RAVEN_TOWER("raven_tower", RavenTower::new);

    /** The farthest any piece ever stands from its origin. */
    public static final int MAX_REACH = 60;

    /**
     * The codec reads and writes getSerializedName, the same names that byName and the saved
     * pieces use. Renaming an entry breaks existing data.
     */
    public static final Codec<SitePlan> CODEC = StringRepresentable.fromEnum(SitePlan::values);

    private final String name;
    private final Supplier<Site> factory;
    /**
     * Built lazily and then shared by every piece and every structure of this plan.
     */
    private Site site;

    SitePlan(String name, Supplier<Site> factory) {
        this.name = name;
        this.factory = factory;
    }

    public Site site() {
        if (site == null) site = factory.get();
        return site;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static SitePlan byName(String name) {
        for (SitePlan p : values()) if (p.name.equals(name)) return p;
        // Called while loading saved pieces, so an unknown name stops that piece from loading.
        throw new IllegalArgumentException("Unknown Murim site plan " + name);
    }
}
