/*
 * Holds the fixed catalogue of martial arts. For each school it declares the techniques with their
 * qi cost and cooldown, a passive stance with its strike slots, the quests whose step counters
 * unlock later techniques, and the Style Mastery thresholds at which techniques take new names.
 * All constants are built during class initialization. The static block then bundles them into Art
 * records and registers each art, plus every technique it lists, into two insertion-ordered maps
 * keyed by id. The lookups art, technique, arts and artOfPassive read those maps, while
 * requiredRealm maps an art id to its cultivation realm gate.
 */
package com.peldevex.martial;

import com.peldevex.cultivation.CultivationRealm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Schools of martial arts. Each {@link Art} bundles its techniques, a passive stance, the school's
 * {@link Quest quests} that unlock further techniques, and the {@link Evolution evolutions} its techniques reach.
 * <p>
 * Qi cost and cooldown live on the technique, and translation keys are derived from the ids.
 */
public final class MartialArts {
	/**
	 * One move of an art. art holds the owning art's id rather than the Art record, which lets
	 * techniques be declared before the Art that lists them is built in the static block.
	 */
	public record Technique(ResourceLocation id, ResourceLocation art, double qiCost, int cooldownTicks,
			boolean secret) {
		/**
		 * Used for every ordinary technique; it fixes secret to false, so castable() returns true
		 * for techniques built this way.
		 */
		public Technique(ResourceLocation id, ResourceLocation art, double qiCost, int cooldownTicks) {
			this(id, art, qiCost, cooldownTicks, false);
		}

		public String translationKey() {
			// For example, cloud_step_slash gives "technique.peldevex.cloud_step_slash".
			// Renaming an id changes the key that language files must provide.
			return "technique." + id.getNamespace() + "." + id.getPath();
		}

		/** Secret techniques are not castable directly. */
		public boolean castable() {
			// Every secret technique in this catalogue is declared with zero qi cost and zero
			// cooldown. KAGUNE_SHIFT also costs no qi but is not secret, so it stays castable.
			return !secret;
		}
	}

	/** Strikes that chain into each other. */
	public record Strike(ResourceLocation id, Kind kind) {
		/**
		 * The kind is read only through endsAChain, which groups LAUNCHER with FINISHER. Any kind
		 * added later counts as chain-ending unless it is OPENER.
		 */
		public enum Kind { OPENER, LAUNCHER, FINISHER }

		/**
		 * Same id-derived pattern as the other keys with a "strike." prefix; for example,
		 * drifting_cut gives "strike.peldevex.drifting_cut".
		 */
		public String translationKey() {
			return "strike." + id.getNamespace() + "." + id.getPath();
		}

		/** Only an opener leaves the chain open; anything else spends it and starts over. */
		public boolean endsAChain() {
			return kind != Kind.OPENER;
		}
	}

	/**
	 * A passive stance with {@link #M1_SLOTS} strike slots; the last slot only takes a strike that ends a chain.
	 */
	public record Passive(ResourceLocation id, List<Strike> strikes, List<ResourceLocation> defaults) {
		/**
		 * Slot indexes run from 0 to M1_SLOTS - 1. With 4 slots, the chain-ending rule in fits()
		 * falls on index 3, so changing this value moves which index is restricted.
		 */
		public static final int M1_SLOTS = 4;

		public String translationKey() {
			return "passive." + id.getNamespace() + "." + id.getPath();
		}

		@Nullable
		public Strike strike(ResourceLocation strike) {
			// Linear scan in list order that returns the first strike whose id equals the
			// argument, or null when none does. For the many passives built with an empty strike
			// list it always returns null, which makes fits() always false for them.
			for (Strike s : strikes) {
				if (s.id().equals(strike)) return s;
			}
			return null;
		}

		/** Would this strike be accepted in that slot? */
		public boolean fits(int slot, ResourceLocation strike) {
			// An id that is not one of this passive's strikes makes s null, and the check below
			// fails before any slot test runs.
			Strike s = strike(strike);
			// All three must hold: the strike belongs to this passive, the slot is in 0..3, and
			// either the slot is not the last or the strike ends a chain. Traced on
			// FLOWING_CLOUD_STANCE: fits(2, drifting_cut) is true; fits(3, drifting_cut) is false
			// because an opener does not end a chain; fits(3, rising_cloud) is true because a
			// launcher does; fits(4, falling_rain) and fits(-1, falling_rain) fail the range test.
			return s != null && slot >= 0 && slot < M1_SLOTS && (slot < M1_SLOTS - 1 || s.endsAChain());
		}
	}

	/** A progress counter under {@link #key()}, done once it reaches {@link #goal()}. */
	public record QuestStep(String key, int goal) {}

	/** A school's own questline; finishing it unlocks {@link #unlocks()}. */
	public record Quest(String id, ResourceLocation unlocks, List<QuestStep> steps) {
		public String translationKey() {
			// Quest ids are plain strings, so the namespace is fixed. For example,
			// "the_patient_blade" gives "quest.peldevex.the_patient_blade".
			return "quest.peldevex." + id;
		}
	}

	/** At a Style Mastery threshold, {@link #technique()} takes the name {@link #nameKey()}. */
	public record Evolution(ResourceLocation technique, int styleMastery, String nameKey) {}

	/**
	 * A registered school. The order of techniques matters to first(), and arts without questlines
	 * or evolutions are given empty lists, so questFor and evolutionOf return null for each of
	 * their techniques.
	 */
	public record Art(ResourceLocation id, List<Technique> techniques, Passive passive, List<Quest> quests,
			List<Evolution> evolutions) {
		public String translationKey() {
			// For example, azure_cloud_sword gives "art.peldevex.azure_cloud_sword".
			return "art." + id.getNamespace() + "." + id.getPath();
		}

		/** The opening technique. */
		public Technique first() {
			// List.getFirst throws NoSuchElementException on an empty list. Every art registered
			// below lists at least three techniques. In every registered art the first entry is
			// one no quest unlocks, for example CLOUD_STEP_SLASH for the Azure Cloud Sword.
			return techniques.getFirst();
		}

		@Nullable
		public Quest questFor(ResourceLocation technique) {
			// Returns the first quest in list order whose unlocks id equals the argument. For
			// example, questFor(thousand_drizzle) on the Azure art gives THE_PATIENT_BLADE. An
			// art's first technique and its secret one are unlocked by no quest, so both give
			// null.
			for (Quest q : quests) {
				if (q.unlocks().equals(technique)) return q;
			}
			return null;
		}

		/** The milestone this technique steps up at, if any. */
		@Nullable
		public Evolution evolutionOf(ResourceLocation technique) {
			// Only this art's own list is searched, so an id from another art returns null. In the
			// arts that have evolutions, the first technique steps up at 30 and two later ones at
			// 60 and 90.
			for (Evolution e : evolutions) {
				if (e.technique().equals(technique)) return e;
			}
			return null;
		}
	}

	// ---- Azure Cloud Sword ----

	public static final ResourceLocation AZURE_CLOUD_SWORD = id("azure_cloud_sword");

	/**
	 * Opening Azure technique: 12 qi and a 120-tick cooldown, which is six seconds if counted at
	 * the game's 20 ticks per second. No quest unlocks it, and THOUSAND_LI_CLOUD_STEP renames it
	 * at Style Mastery 30.
	 */
	public static final Technique CLOUD_STEP_SLASH = new Technique(id("cloud_step_slash"), AZURE_CLOUD_SWORD, 12, 120);

	/** Longest aim hold for Cloud Step Slash, in ticks. */
	public static final int CLOUD_STEP_AIM_MAX_TICKS = 60;

	/**
	 * Unlocked by THE_PATIENT_BLADE; STORM_OF_NEEDLES renames it at 60.
	 */
	public static final Technique THOUSAND_DRIZZLE = new Technique(id("thousand_drizzle"), AZURE_CLOUD_SWORD, 18, 180);

	/**
	 * Unlocked by ABOVE_THE_SEA_OF_CLOUDS. It is the costliest Azure technique at 25 qi and 280
	 * ticks.
	 */
	public static final Technique HEAVEN_SPLITTING_CRESCENT = new Technique(id("heaven_splitting_crescent"),
			AZURE_CLOUD_SWORD, 25, 280);
	/**
	 * Secret, so castable() is false. It is still in the Azure technique list, so technique(id)
	 * finds it in the registry.
	 */
	public static final Technique SWALLOW_RETURNS = new Technique(id("swallow_returns"), AZURE_CLOUD_SWORD, 0, 0,
			true);

	// ---- Flowing Cloud Stance strikes ----

	/** Opens a chain. */
	public static final Strike DRIFTING_CUT = new Strike(id("drifting_cut"), Strike.Kind.OPENER);
	/**
	 * Same OPENER kind as DRIFTING_CUT, so fits() accepts it only in slots 0 to 2.
	 */
	public static final Strike RETURNING_CUT = new Strike(id("returning_cut"), Strike.Kind.OPENER);
	public static final Strike PIERCING_MIST = new Strike(id("piercing_mist"), Strike.Kind.OPENER);
	/**
	 * A launcher is not an opener, so endsAChain() is true and fits() accepts it in the last slot
	 * just as it accepts FALLING_RAIN.
	 */
	public static final Strike RISING_CLOUD = new Strike(id("rising_cloud"), Strike.Kind.LAUNCHER);
	/** Ends the chain. */
	public static final Strike FALLING_RAIN = new Strike(id("falling_rain"), Strike.Kind.FINISHER);

	/**
	 * Listed among the stance's strikes but absent from the default layout. As an opener it can be
	 * placed in slots 0 to 2 but never in slot 3.
	 */
	public static final Strike WIND_STEP = new Strike(id("wind_step"), Strike.Kind.OPENER);

	/**
	 * The only passive here with strikes, so it is the only one for which fits() can return true.
	 * The default layout has exactly M1_SLOTS ids and puts the finisher FALLING_RAIN last, so each
	 * default passes fits() at its own index.
	 */
	public static final Passive FLOWING_CLOUD_STANCE = new Passive(id("flowing_cloud_stance"),
			List.of(DRIFTING_CUT, RETURNING_CUT, PIERCING_MIST, RISING_CLOUD, FALLING_RAIN, WIND_STEP),
			// Default slot layout.
			List.of(DRIFTING_CUT.id(), RETURNING_CUT.id(), PIERCING_MIST.id(), FALLING_RAIN.id()));

	/**
	 * Counter keys for the QuestStep records below. Each string is prefixed with its quest or
	 * stance id, and the string itself, not the constant name, is the stored key.
	 */
	public static final String PATIENT_BLADE_PARRIES = "patient_blade.parries";
	public static final String PATIENT_BLADE_DASH_HITS = "patient_blade.dash_hits";
	public static final String SEA_OF_CLOUDS_BELL = "sea_of_clouds.bell";
	public static final String SEA_OF_CLOUDS_COMBOS = "sea_of_clouds.combos";
	public static final String STANCE_HITS = "flowing_cloud_stance.hits";

	/** Ten parries, then five dash hits. Unlocks the drizzle. */
	public static final Quest THE_PATIENT_BLADE = new Quest("the_patient_blade",
			THOUSAND_DRIZZLE.id(),
			List.of(new QuestStep(PATIENT_BLADE_PARRIES, 10), new QuestStep(PATIENT_BLADE_DASH_HITS, 5)));

	/** Ring the bell once, then land three combos. Unlocks the crescent. */
	public static final Quest ABOVE_THE_SEA_OF_CLOUDS = new Quest("above_the_sea_of_clouds",
			HEAVEN_SPLITTING_CRESCENT.id(),
			List.of(new QuestStep(SEA_OF_CLOUDS_BELL, 1), new QuestStep(SEA_OF_CLOUDS_COMBOS, 3)));

	/**
	 * The three Azure evolutions step up at 30, 60 and 90 in technique order. nameKey is given as
	 * a full translation key rather than derived from an id like the other keys.
	 */
	public static final Evolution THOUSAND_LI_CLOUD_STEP = new Evolution(CLOUD_STEP_SLASH.id(), 30,
			"evolution.peldevex.thousand_li_cloud_step");
	public static final Evolution STORM_OF_NEEDLES = new Evolution(THOUSAND_DRIZZLE.id(), 60,
			"evolution.peldevex.storm_of_needles");
	public static final Evolution AZURE_HEAVEN_CRESCENT = new Evolution(HEAVEN_SPLITTING_CRESCENT.id(), 90,
			"evolution.peldevex.azure_heaven_crescent");

	// ---- Long Fist ----

	public static final ResourceLocation LONG_FIST = id("long_fist");

	/**
	 * Opens Long Fist at 10 qi and 100 ticks. Its later techniques rise to 15 qi with 160 ticks,
	 * then 20 qi with 240 ticks.
	 */
	public static final Technique TIGER_STEP_PUNCH = new Technique(id("tiger_step_punch"), LONG_FIST, 10, 100);
	public static final Technique RAPID_FISTS = new Technique(id("rapid_fists"), LONG_FIST, 15, 160);
	public static final Technique WHIRLWIND_KICK = new Technique(id("whirlwind_kick"), LONG_FIST, 20, 240);
	/**
	 * Secret Long Fist technique: castable() is false and both cost and cooldown are zero.
	 */
	public static final Technique INCH_FORCE = new Technique(id("inch_force"), LONG_FIST, 0, 0, true);

	/** Passive half; this stance has no strike slots. */
	public static final Passive STEADY_BREATH = new Passive(id("steady_breath"), List.of(), List.of());

	/**
	 * FIRST_STEPS uses the first two keys, with goals of 30 and 5. UNBROKEN_FLURRY uses the third,
	 * with a goal of 10.
	 */
	public static final String FIRST_STEPS_PUNCHES = "first_steps.punches";
	public static final String FIRST_STEPS_TIGER_HITS = "first_steps.tiger_hits";
	public static final String UNBROKEN_FLURRY_FULL = "unbroken_flurry.full";

	/** Thirty punches, then five tiger-step hits. Unlocks the rapid fists. */
	public static final Quest FIRST_STEPS = new Quest("first_steps", RAPID_FISTS.id(),
			List.of(new QuestStep(FIRST_STEPS_PUNCHES, 30), new QuestStep(FIRST_STEPS_TIGER_HITS, 5)));

	/** Ten full flurries. Unlocks the whirlwind kick. */
	public static final Quest UNBROKEN_FLURRY = new Quest("unbroken_flurry", WHIRLWIND_KICK.id(),
			List.of(new QuestStep(UNBROKEN_FLURRY_FULL, 10)));

	/**
	 * Long Fist evolutions at 30, 60 and 90, one for each technique except the secret one.
	 */
	public static final Evolution TIGER_LEAP = new Evolution(TIGER_STEP_PUNCH.id(), 30,
			"evolution.peldevex.tiger_leap");
	public static final Evolution HUNDRED_FISTS = new Evolution(RAPID_FISTS.id(), 60,
			"evolution.peldevex.hundred_fists");
	public static final Evolution TORNADO_KICK = new Evolution(WHIRLWIND_KICK.id(), 90,
			"evolution.peldevex.tornado_kick");

	// ---- Celestial Peak Spear ----

	public static final ResourceLocation CELESTIAL_PEAK_SPEAR = id("celestial_peak_spear");

	/**
	 * Celestial Peak Spear has no secret technique, so all three of its techniques are castable.
	 */
	public static final Technique PIERCING_DRAGON = new Technique(id("piercing_dragon"), CELESTIAL_PEAK_SPEAR, 12,
			120);
	public static final Technique PLUM_BLOSSOM_THRUSTS = new Technique(id("plum_blossom_thrusts"), CELESTIAL_PEAK_SPEAR,
			18, 180);
	public static final Technique THOUSAND_SOLDIER_SWEEP = new Technique(id("thousand_soldier_sweep"),
			CELESTIAL_PEAK_SPEAR, 22, 240);

	/** Passive half; this stance has no strike slots. */
	public static final Passive LONG_REACH = new Passive(id("long_reach"), List.of(), List.of());

	/**
	 * The stored key strings here are "first_line.dragon_hits" and "hold_the_distance.reach_hits";
	 * the constant names do not match them exactly.
	 */
	public static final String FIRST_LINE_DRAGON_HITS = "first_line.dragon_hits";
	public static final String HOLD_THE_DISTANCE_HITS = "hold_the_distance.reach_hits";

	/** Twenty dragon hits. Unlocks the plum blossom thrusts. */
	public static final Quest FIRST_LINE = new Quest("first_line", PLUM_BLOSSOM_THRUSTS.id(),
			List.of(new QuestStep(FIRST_LINE_DRAGON_HITS, 20)));

	/** Thirty reach hits. Unlocks the thousand soldier sweep. */
	public static final Quest HOLD_THE_DISTANCE = new Quest("hold_the_distance", THOUSAND_SOLDIER_SWEEP.id(),
			List.of(new QuestStep(HOLD_THE_DISTANCE_HITS, 30)));

	/**
	 * The third nameKey ends in sweep_of_ten_thousand rather than the constant's name, and that
	 * string is what language files must supply.
	 */
	public static final Evolution SOARING_DRAGON = new Evolution(PIERCING_DRAGON.id(), 30,
			"evolution.peldevex.soaring_dragon");
	public static final Evolution PLUM_RAIN = new Evolution(PLUM_BLOSSOM_THRUSTS.id(), 60,
			"evolution.peldevex.plum_rain");
	public static final Evolution TEN_THOUSAND_SWEEP = new Evolution(THOUSAND_SOLDIER_SWEEP.id(), 90,
			"evolution.peldevex.sweep_of_ten_thousand");

	// ---- Traveller's Staff ----

	public static final ResourceLocation TRAVELLER_STAFF = id("traveller_staff");

	/**
	 * Traveller's Staff is registered with no quests and no evolutions, so questFor and
	 * evolutionOf return null for all three of its techniques.
	 */
	public static final Technique VERTICAL_STRIKE = new Technique(id("vertical_strike"), TRAVELLER_STAFF, 12, 120);
	public static final Technique POINT_FLURRY = new Technique(id("point_flurry"), TRAVELLER_STAFF, 18, 180);
	/**
	 * The 10 qi is the upfront cost. If a channel drains RAMPART_QI_PER_SECOND for the full
	 * RAMPART_MAX_TICKS, 60 ticks at 20 per second is three seconds, adding 15 qi.
	 */
	public static final Technique SPINNING_RAMPART = new Technique(id("spinning_rampart"), TRAVELLER_STAFF, 10, 240);

	/** Qi drained per second while {@link #SPINNING_RAMPART} spins. */
	public static final double RAMPART_QI_PER_SECOND = 5;
	/** Hard cap on a rampart channel, in ticks. */
	public static final int RAMPART_MAX_TICKS = 60;

	/**
	 * A stance with no strike slots, like every passive here other than FLOWING_CLOUD_STANCE.
	 */
	public static final Passive THIRD_RESONANCE = new Passive(id("third_resonance"), List.of(), List.of());

	// ---- Mountain Shattering Fist — Qi Condensation ----

	public static final ResourceLocation MOUNTAIN_SHATTERING_FIST = id("mountain_shattering_fist");

	/**
	 * Read only by requiredRealm. Declaring a realm constant gates nothing unless requiredRealm
	 * also tests the art id.
	 */
	public static final CultivationRealm MOUNTAIN_FIST_REALM = CultivationRealm.QI_CONDENSATION;

	public static final Technique MOUNTAIN_CRUSHING_PUNCH = new Technique(id("mountain_crushing_punch"),
		MOUNTAIN_SHATTERING_FIST, 40, 160);

	/**
	 * Unlocked by SHATTER_THE_STONE (200 blocks); EARTHQUAKE renames it at 60.
	 */
	public static final Technique EARTH_BREAKER = new Technique(id("earth_breaker"), MOUNTAIN_SHATTERING_FIST, 60, 280);

	public static final Technique BULL_CHARGE = new Technique(id("bull_charge"), MOUNTAIN_SHATTERING_FIST, 50, 240);

	/**
	 * 200 qi and a 6000-tick cooldown. It is unlocked by HEAVENS_WEIGHT, whose 1000-block goal is
	 * the largest step goal in this catalogue, and no evolution targets it.
	 */
	public static final Technique HEAVEN_FALLING_MOUNTAIN = new Technique(id("heaven_falling_mountain"),
		MOUNTAIN_SHATTERING_FIST, 200, 6000);

	/**
	 * Secret: castable() is false, with zero cost and cooldown.
	 */
	public static final Technique SKY_BREAKER = new Technique(id("sky_breaker"), MOUNTAIN_SHATTERING_FIST, 0, 0, true);

	public static final Passive EARTHSHAKER = new Passive(id("earthshaker"), List.of(), List.of());

	/**
	 * One key for each Mountain Shattering Fist quest, each used by a single-step quest.
	 */
	public static final String SHATTER_THE_STONE_BLOCKS = "shatter_the_stone.blocks";
	public static final String SHAKE_THE_EARTH_GROUPS = "shake_the_earth.groups";
	public static final String HEAVENS_WEIGHT_BLOCKS = "heavens_weight.blocks";

	/** 200 blocks broken. Unlocks Earth Breaker. */
	public static final Quest SHATTER_THE_STONE = new Quest("shatter_the_stone", EARTH_BREAKER.id(),
		List.of(new QuestStep(SHATTER_THE_STONE_BLOCKS, 200)));

	/** Ten groups. Unlocks Bull Charge. */
	public static final Quest SHAKE_THE_EARTH = new Quest("shake_the_earth", BULL_CHARGE.id(),
		List.of(new QuestStep(SHAKE_THE_EARTH_GROUPS, 10)));

	/** 1000 blocks. Unlocks Heaven Falling Mountain. */
	public static final Quest HEAVENS_WEIGHT = new Quest("heavens_weight", HEAVEN_FALLING_MOUNTAIN.id(),
		List.of(new QuestStep(HEAVENS_WEIGHT_BLOCKS, 1000)));

	/**
	 * The Mountain evolutions cover the punch, Earth Breaker and Bull Charge, in that order at 30,
	 * 60 and 90.
	 */
	public static final Evolution MOUNTAIN_SPLITTING_PUNCH = new Evolution(MOUNTAIN_CRUSHING_PUNCH.id(), 30,
		"evolution.peldevex.mountain_splitting_punch");
	public static final Evolution EARTHQUAKE = new Evolution(EARTH_BREAKER.id(), 60,
		"evolution.peldevex.earthquake");
	public static final Evolution STAMPEDE = new Evolution(BULL_CHARGE.id(), 90,
		"evolution.peldevex.stampede");

	// ---- Seven Stars Sword — Qi Condensation ----

	public static final ResourceLocation SEVEN_STARS_SWORD = id("seven_stars_sword");

	/**
	 * Seven Stars Sword is gated at the same realm as the Mountain Shattering Fist and Thunder
	 * Saber.
	 */
	public static final CultivationRealm SEVEN_STARS_REALM = CultivationRealm.QI_CONDENSATION;

	/**
	 * Cheapest Seven Stars technique and the art's first, so no quest unlocks it. Each of the next
	 * five is unlocked by one of the art's five quests.
	 */
	public static final Technique SHOOTING_STAR = new Technique(id("shooting_star"), SEVEN_STARS_SWORD, 30, 140);

	public static final Technique DIPPER_STEPS = new Technique(id("dipper_steps"), SEVEN_STARS_SWORD, 40, 200);

	public static final Technique ORBITING_STARS = new Technique(id("orbiting_stars"), SEVEN_STARS_SWORD, 45, 360);

	public static final Technique CONSTELLATION_LINK = new Technique(id("constellation_link"), SEVEN_STARS_SWORD, 55, 280);

	public static final Technique FALLING_STAR_RAIN = new Technique(id("falling_star_rain"), SEVEN_STARS_SWORD, 70, 400);

	/**
	 * 150 qi and a 3600-tick cooldown; unlocked by SEVEN_SWORDS after 50 bursts.
	 */
	public static final Technique SEVEN_STARS_ARRAY = new Technique(id("seven_stars_array"), SEVEN_STARS_SWORD, 150, 3600);

	/**
	 * Secret: castable() is false, with zero cost and cooldown.
	 */
	public static final Technique POLARIS_RIPOSTE = new Technique(id("polaris_riposte"), SEVEN_STARS_SWORD, 0, 0, true);

	public static final Passive STAR_MARKS = new Passive(id("star_marks"), List.of(), List.of());

	public static final String SEVEN_POINTS_BURSTS = "seven_points.bursts";
	public static final String WALK_THE_DIPPER_FINISHES = "walk_the_dipper.finishes";
	public static final String UNBROKEN_ORBIT_BLOCKS = "unbroken_orbit.blocks";
	public static final String BIND_THE_SKY_GROUPS = "bind_the_sky.groups";
	public static final String SEVEN_SWORDS_BURSTS = "seven_swords.bursts";
	public static final String POLARIS_PARRIES = "polaris.parries";

	/** Ten bursts. Unlocks Dipper Steps. */
	public static final Quest SEVEN_POINTS = new Quest("seven_points", DIPPER_STEPS.id(),
		List.of(new QuestStep(SEVEN_POINTS_BURSTS, 10)));

	/** Fifteen dipper-step finishes. Unlocks Orbiting Stars. */
	public static final Quest WALK_THE_DIPPER = new Quest("walk_the_dipper", ORBITING_STARS.id(),
		List.of(new QuestStep(WALK_THE_DIPPER_FINISHES, 15)));

	/** 30 blocks. Unlocks Constellation Link. */
	public static final Quest UNBROKEN_ORBIT = new Quest("unbroken_orbit", CONSTELLATION_LINK.id(),
		List.of(new QuestStep(UNBROKEN_ORBIT_BLOCKS, 30)));

	/** 10 groups. Unlocks Falling Star Rain. */
	public static final Quest BIND_THE_SKY = new Quest("bind_the_sky", FALLING_STAR_RAIN.id(),
		List.of(new QuestStep(BIND_THE_SKY_GROUPS, 10)));

	/** 50 bursts. Unlocks Seven Stars Array. */
	public static final Quest SEVEN_SWORDS = new Quest("seven_swords", SEVEN_STARS_ARRAY.id(),
		List.of(new QuestStep(SEVEN_SWORDS_BURSTS, 50)));

	/**
	 * Seven Stars evolutions target SHOOTING_STAR, DIPPER_STEPS and FALLING_STAR_RAIN, so
	 * ORBITING_STARS and CONSTELLATION_LINK get null from evolutionOf.
	 */
	public static final Evolution TWIN_COMETS = new Evolution(SHOOTING_STAR.id(), 30,
		"evolution.peldevex.twin_comets");
	public static final Evolution FULL_DIPPER = new Evolution(DIPPER_STEPS.id(), 60,
		"evolution.peldevex.full_dipper");
	public static final Evolution METEOR_SHOWER = new Evolution(FALLING_STAR_RAIN.id(), 90,
		"evolution.peldevex.meteor_shower");

	// ---- Thunder Saber — Qi Condensation ----

	public static final ResourceLocation THUNDER_SABER = id("thunder_saber");

	/**
	 * Read only by requiredRealm for THUNDER_SABER.
	 */
	public static final CultivationRealm THUNDER_SABER_REALM = CultivationRealm.QI_CONDENSATION;

	public static final Technique THUNDER_DESCENDS = new Technique(id("thunder_descends"), THUNDER_SABER, 30, 160);

	public static final Technique ROLLING_THUNDER = new Technique(id("rolling_thunder"), THUNDER_SABER, 40, 240);

	/**
	 * The two values below match the rampart pair, 60 ticks and 5 qi per second. If the cap is
	 * reached, the same arithmetic gives 15 qi over three seconds on top of the 45-qi cost.
	 */
	public static final Technique HEAVENS_DRUM = new Technique(id("heavens_drum"), THUNDER_SABER, 45, 320);
	public static final int HEAVENS_DRUM_MAX_TICKS = 60;
	public static final double HEAVENS_DRUM_QI_PER_SECOND = 5;

	public static final Technique SEVERING_FLASH = new Technique(id("severing_flash"), THUNDER_SABER, 55, 280);
	/**
	 * Declared here with no unit; it has the same value as TYRANTS_THRUST_MAX_CHARGE.
	 */
	public static final int SEVERING_FLASH_MAX_CHARGE = 30;

	public static final Technique NINE_HEAVENS_WRATH = new Technique(id("nine_heavens_wrath"), THUNDER_SABER, 70, 440);

	/**
	 * Unlocked by SOVEREIGN_PATH after 100 bolts, the largest goal among the Thunder quests.
	 */
	public static final Technique THUNDER_SOVEREIGN = new Technique(id("thunder_sovereign"), THUNDER_SABER, 150, 3600);

	public static final Technique HEAVEN_ANSWERS = new Technique(id("heaven_answers"), THUNDER_SABER, 0, 0, true);

	public static final Passive ROLLING_DRUMS = new Passive(id("rolling_drums"), List.of(), List.of());

	/**
	 * Stored key strings for the Thunder quests; FIRST_DRUM's step goal is 20 and UNMOVED's is 50.
	 */
	public static final String FIRST_DRUM_FULL = "first_drum.full";
	public static final String UNMOVED_HITS = "unmoved.hits";
	public static final String DRUM_ANSWERS_BLOCKS = "drum_answers.blocks";
	public static final String CALL_DOWN_SKY_FLASHES = "call_down_sky.flashes";
	public static final String SOVEREIGN_BOLTS = "sovereign.bolts";
	public static final String HEAVEN_ANSWERS_PARRIES = "heaven_answers.parries";

	/** Unlocks Rolling Thunder. */
	public static final Quest FIRST_DRUM = new Quest("first_drum", ROLLING_THUNDER.id(),
		List.of(new QuestStep(FIRST_DRUM_FULL, 20)));

	/** Unlocks Heaven's Drum. */
	public static final Quest UNMOVED = new Quest("unmoved", HEAVENS_DRUM.id(),
		List.of(new QuestStep(UNMOVED_HITS, 50)));

	/** 30 blocks. Unlocks Severing Flash. */
	public static final Quest DRUM_ANSWERS = new Quest("drum_answers", SEVERING_FLASH.id(),
		List.of(new QuestStep(DRUM_ANSWERS_BLOCKS, 30)));

	/** 10 flashes. Unlocks Nine Heavens Wrath. */
	public static final Quest CALL_DOWN_SKY = new Quest("call_down_sky", NINE_HEAVENS_WRATH.id(),
		List.of(new QuestStep(CALL_DOWN_SKY_FLASHES, 10)));

	/** 100 bolts. Unlocks Thunder Sovereign. */
	public static final Quest SOVEREIGN_PATH = new Quest("sovereign_path", THUNDER_SOVEREIGN.id(),
		List.of(new QuestStep(SOVEREIGN_BOLTS, 100)));

	/**
	 * The Thunder evolutions skip HEAVENS_DRUM and SEVERING_FLASH, so evolutionOf returns null for
	 * those two.
	 */
	public static final Evolution SECOND_THUNDER = new Evolution(THUNDER_DESCENDS.id(), 30,
		"evolution.peldevex.second_thunder");
	public static final Evolution THIRD_TURN = new Evolution(ROLLING_THUNDER.id(), 60,
		"evolution.peldevex.third_turn");
	public static final Evolution LINGERING_STORM = new Evolution(NINE_HEAVENS_WRATH.id(), 90,
		"evolution.peldevex.lingering_storm");

	// ---- Majin Fist — Qi Liquidation ----
	public static final ResourceLocation MAJIN_FIST = id("majin_fist");
	/**
	 * The only art gated at QI_LIQUIDATION in requiredRealm.
	 */
	public static final CultivationRealm MAJIN_REALM = CultivationRealm.QI_LIQUIDATION;

	public static final Technique SUNFIRE_FIST = new Technique(id("sunfire_fist"), MAJIN_FIST, 50, 140);
	public static final Technique PRIDE_FLARE = new Technique(id("pride_flare"), MAJIN_FIST, 70, 240);
	public static final Technique CRUEL_SUN = new Technique(id("cruel_sun"), MAJIN_FIST, 90, 360);
	public static final Technique NOON_JUDGMENT = new Technique(id("noon_judgment"), MAJIN_FIST, 100, 400);
	/**
	 * At 90 qi and 320 ticks it costs less than NOON_JUDGMENT despite coming later in the list;
	 * first() depends only on list order, not on cost.
	 */
	public static final Technique MIDDAY_METEOR = new Technique(id("midday_meteor"), MAJIN_FIST, 90, 320);
	/**
	 * 250 qi and 6000 ticks; unlocked by PRIDE_INCARNATE after 50 slain.
	 */
	public static final Technique THE_ONE = new Technique(id("the_one"), MAJIN_FIST, 250, 6000);
	public static final Technique GRAND_NOON = new Technique(id("grand_noon"), MAJIN_FIST, 0, 0, true);

	public static final Passive PRIDE_OF_THE_SUN = new Passive(id("pride_of_the_sun"), List.of(), List.of());

	public static final String KINDLING_BURNS = "kindling.burns";
	public static final String SPREADING_FLAME_HITS = "spreading_flame.hits";
	public static final String SUNS_WRATH_HITS = "suns_wrath.hits";
	public static final String HIGH_NOON_HITS = "high_noon.hits";
	public static final String PRIDE_INCARNATE_SLAIN = "pride_incarnate.slain";

	/**
	 * Each Majin quest has a single step; for example, KINDLING's 30 burns unlock PRIDE_FLARE, the
	 * next technique in the list.
	 */
	public static final Quest KINDLING = new Quest("kindling", PRIDE_FLARE.id(),
		List.of(new QuestStep(KINDLING_BURNS, 30)));
	public static final Quest SPREADING_FLAME = new Quest("spreading_flame", CRUEL_SUN.id(),
		List.of(new QuestStep(SPREADING_FLAME_HITS, 25)));
	public static final Quest SUNS_WRATH = new Quest("suns_wrath", NOON_JUDGMENT.id(),
		List.of(new QuestStep(SUNS_WRATH_HITS, 15)));
	public static final Quest HIGH_NOON = new Quest("high_noon", MIDDAY_METEOR.id(),
		List.of(new QuestStep(HIGH_NOON_HITS, 15)));
	public static final Quest PRIDE_INCARNATE = new Quest("pride_incarnate", THE_ONE.id(),
		List.of(new QuestStep(PRIDE_INCARNATE_SLAIN, 50)));

	/**
	 * Majin evolutions cover the first three techniques at 30, 60 and 90.
	 */
	public static final Evolution SOLAR_FIST = new Evolution(SUNFIRE_FIST.id(), 30,
		"evolution.peldevex.solar_fist");
	public static final Evolution INFERNO_FLARE = new Evolution(PRIDE_FLARE.id(), 60,
		"evolution.peldevex.inferno_flare");
	public static final Evolution TWIN_SUNS = new Evolution(CRUEL_SUN.id(), 90,
		"evolution.peldevex.twin_suns");

	// ---- Golden Bell ----

	public static final ResourceLocation GOLDEN_BELL = id("golden_bell");

	/**
	 * Its id has the same path as the art id GOLDEN_BELL. The two live in separate maps and their
	 * keys differ by prefix: "technique.peldevex.golden_bell" and "art.peldevex.golden_bell".
	 */
	public static final Technique GOLDEN_BELL_FORM = new Technique(id("golden_bell"), GOLDEN_BELL, 15, 240);

	public static final Technique IRON_REBOUND = new Technique(id("iron_rebound"), GOLDEN_BELL, 12, 160);

	public static final Technique ROOTED_MOUNTAIN = new Technique(id("rooted_mountain"), GOLDEN_BELL, 18, 320);

	/**
	 * Secret: castable() is false, with zero cost and cooldown.
	 */
	public static final Technique BELL_TOLL = new Technique(id("bell_toll"), GOLDEN_BELL, 0, 0, true);

	public static final Passive BELL_PALMS = new Passive(id("bell_palms"), List.of(), List.of());

	public static final String TAKE_THE_BLOW_BLOWS = "take_the_blow.blows";
	public static final String RETURN_IT_BLOWS = "return_it.blows";
	public static final String BELL_TOLL_BLOWS = "bell_toll.blows";

	/** Fifty blows. Unlocks Iron Rebound. */
	public static final Quest TAKE_THE_BLOW = new Quest("take_the_blow", IRON_REBOUND.id(),
		List.of(new QuestStep(TAKE_THE_BLOW_BLOWS, 50)));

	/** Ten blows. Unlocks Rooted Mountain. */
	public static final Quest RETURN_IT = new Quest("return_it", ROOTED_MOUNTAIN.id(),
		List.of(new QuestStep(RETURN_IT_BLOWS, 10)));

	/**
	 * Golden Bell evolutions cover all three non-secret techniques.
	 */
	public static final Evolution STEADFAST_BELL = new Evolution(GOLDEN_BELL_FORM.id(), 30,
		"evolution.peldevex.steadfast_bell");
	public static final Evolution MIRROR_IRON = new Evolution(IRON_REBOUND.id(), 60,
		"evolution.peldevex.mirror_iron");
	public static final Evolution ANCIENT_MOUNTAIN = new Evolution(ROOTED_MOUNTAIN.id(), 90,
		"evolution.peldevex.ancient_mountain");

	// ---- Sanguine Art — Qi Crystallization ----

	public static final ResourceLocation SANGUINE_ART = id("sanguine_art");
	/**
	 * Sanguine Art is the only art gated at QI_CRYSTALLIZATION.
	 */
	public static final CultivationRealm SANGUINE_REALM = CultivationRealm.QI_CRYSTALLIZATION;

	/**
	 * The id path is "bloodbane_drain", not the constant name, so its translation key is
	 * "technique.peldevex.bloodbane_drain" and a registry lookup must use that id.
	 */
	public static final Technique BLOOD_CRYSTAL = new Technique(id("bloodbane_drain"), SANGUINE_ART, 150, 160);
	public static final int BLOOD_CRYSTAL_MIN_CHARGE = 12;
	public static final int BLOOD_CRYSTAL_MAX_CHARGE = 60;

	public static final Technique SCARLET_TEAR = new Technique(id("scarlet_tear"), SANGUINE_ART, 225, 200);

	/**
	 * The id path is "devourer_of_worlds". It costs 300 qi but has an 80-tick cooldown, the
	 * shortest in the Sanguine list.
	 */
	public static final Technique BLOOD_CRYSTAL_FORM = new Technique(id("devourer_of_worlds"), SANGUINE_ART, 300, 80);

	public static final Technique CRYSTAL_BARRAGE = new Technique(id("crystal_barrage"), SANGUINE_ART, 180, 120);

	/**
	 * 750 qi and 10800 ticks are the highest cost and longest cooldown in the catalogue; at 20
	 * ticks per second the cooldown is nine minutes. CRIMSON_PEAK unlocks it after three forms.
	 */
	public static final Technique BLOOD_ICEBERG = new Technique(id("blood_iceberg"), SANGUINE_ART, 750, 10800);

	public static final Passive CRIMSON_STANCE = new Passive(id("crimson_stance"), List.of(), List.of());

	/**
	 * Keys for the first two Sanguine quests, with goals of 20 and 15.
	 */
	public static final String CRIMSON_CONTACT_HITS = "crimson_contact.hits";
	public static final String SCARLET_RELEASE_HITS = "scarlet_release.hits";

	/** Unlocks the tear. */
	public static final Quest CRIMSON_CONTACT = new Quest("crimson_contact", SCARLET_TEAR.id(),
		List.of(new QuestStep(CRIMSON_CONTACT_HITS, 20)));

	/** Unlocks the blood form. */
	public static final Quest SCARLET_RELEASE = new Quest("scarlet_release", BLOOD_CRYSTAL_FORM.id(),
		List.of(new QuestStep(SCARLET_RELEASE_HITS, 15)));

	/**
	 * Keys for the last two Sanguine quests, with goals of 10 and 3.
	 */
	public static final String CRYSTAL_MASTERY_HITS = "crystal_mastery.hits";
	public static final String CRIMSON_PEAK_FORMS = "crimson_peak.forms";

	/** Unlocks the barrage. */
	public static final Quest CRYSTAL_MASTERY = new Quest("crystal_mastery", CRYSTAL_BARRAGE.id(),
		List.of(new QuestStep(CRYSTAL_MASTERY_HITS, 10)));

	/** Three forms. Unlocks the blood iceberg. */
	public static final Quest CRIMSON_PEAK = new Quest("crimson_peak", BLOOD_ICEBERG.id(),
		List.of(new QuestStep(CRIMSON_PEAK_FORMS, 3)));

	// ---- Overlord Spear — Qi Condensation ----

	public static final ResourceLocation OVERLORD_SPEAR = id("overlord_spear");
	/**
	 * Read only by requiredRealm for OVERLORD_SPEAR.
	 */
	public static final CultivationRealm OVERLORD_REALM = CultivationRealm.QI_CONDENSATION;
	/** Mastery from which the Overlord Spear opens. */
	public static final int OVERLORD_FROM_MASTERY = 50;

	/**
	 * Opening Overlord Spear technique. The art is registered with no quests, so questFor returns
	 * null for every one of its techniques.
	 */
	public static final Technique TYRANTS_THRUST = new Technique(id("tyrants_thrust"), OVERLORD_SPEAR, 35, 160);
	public static final int TYRANTS_THRUST_MAX_CHARGE = 30;

	public static final Technique EARTH_SPLITTING_SWEEP = new Technique(id("earth_splitting_sweep"), OVERLORD_SPEAR, 50, 240);

	public static final Technique FALLING_MOUNTAIN = new Technique(id("falling_mountain"), OVERLORD_SPEAR, 60, 300);

	public static final Technique OVERLORDS_CHARGE = new Technique(id("overlords_charge"), OVERLORD_SPEAR, 55, 280);

	public static final Technique HUNDRED_BATTLES_RAMPAGE = new Technique(id("hundred_battles_rampage"), OVERLORD_SPEAR, 75, 440);

	/**
	 * 180 qi and 4800 ticks, the largest cost and cooldown in this art.
	 */
	public static final Technique CONQUEROR_DESCENDS = new Technique(id("conqueror_descends"), OVERLORD_SPEAR, 180, 4800);

	/**
	 * Secret: castable() is false, with zero cost and cooldown.
	 */
	public static final Technique BREAKING_THE_CAULDRONS = new Technique(id("breaking_the_cauldrons"), OVERLORD_SPEAR, 0, 0, true);

	public static final Passive CONQUERORS_WEIGHT = new Passive(id("conquerors_weight"), List.of(), List.of());

	// ---- Crescent Moon Halberd — Qi Condensation ----

	public static final ResourceLocation CRESCENT_MOON_HALBERD = id("crescent_moon_halberd");
	/**
	 * Read only by requiredRealm for CRESCENT_MOON_HALBERD.
	 */
	public static final CultivationRealm CRESCENT_MOON_REALM = CultivationRealm.QI_CONDENSATION;

	public static final Technique TWIN_REFLECTION = new Technique(id("twin_reflection"), CRESCENT_MOON_HALBERD, 40, 200);
	public static final Technique SHATTERED_MIRROR = new Technique(id("shattered_mirror"), CRESCENT_MOON_HALBERD, 50, 240);
	/**
	 * The cheapest Crescent Moon technique at 25 qi and 120 ticks. The art has no secret
	 * technique, so all five are castable.
	 */
	public static final Technique SWAP = new Technique(id("swap"), CRESCENT_MOON_HALBERD, 25, 120);
	public static final Technique HALL_OF_MIRRORS = new Technique(id("hall_of_mirrors"), CRESCENT_MOON_HALBERD, 90, 600);
	public static final Technique NIGHT_OF_THE_FULL_MOON = new Technique(id("night_of_the_full_moon"), CRESCENT_MOON_HALBERD, 180, 4800);

	public static final Passive MIRROR_IMAGE = new Passive(id("mirror_image"), List.of(), List.of());

	// ---- Devouring Demon — Foundation Establishment ----

	public static final ResourceLocation DEVOURING_DEMON = id("devouring_demon");
	/**
	 * The only art gated at FOUNDATION_ESTABLISHMENT.
	 */
	public static final CultivationRealm DEVOURING_DEMON_REALM = CultivationRealm.FOUNDATION_ESTABLISHMENT;

	/**
	 * Basic technique whose demon version in DEMON_VERSIONS is CENTIPEDE_BITE, which has the same
	 * 160 qi and 100 ticks. Each pair in that map shares cost and cooldown.
	 */
	public static final Technique LASH = new Technique(id("lash"), DEVOURING_DEMON, 160, 100);
	/**
	 * Not in the Devouring Demon technique list, so add() never registers it and
	 * technique(id("centipede_bite")) returns null. It is reachable only as a DEMON_VERSIONS
	 * value, and the same holds for BURROW and CONSTRICT.
	 */
	public static final Technique CENTIPEDE_BITE = new Technique(id("centipede_bite"), DEVOURING_DEMON, 160, 100);
	public static final Technique IMPALING_THORNS = new Technique(id("impaling_thorns"), DEVOURING_DEMON, 220, 160);
	public static final Technique BURROW = new Technique(id("burrow"), DEVOURING_DEMON, 220, 160);
	public static final Technique GRAPPLE = new Technique(id("grapple"), DEVOURING_DEMON, 140, 120);
	/**
	 * Costs no qi with a 20-tick cooldown and is not secret, so castable() returns true.
	 */
	public static final Technique KAGUNE_SHIFT = new Technique(id("kagune_shift"), DEVOURING_DEMON, 0, 20);
	public static final Technique CONSTRICT = new Technique(id("constrict"), DEVOURING_DEMON, 140, 120);

	public static final Passive DEVOURING_HUNGER = new Passive(id("devouring_hunger"), List.of(), List.of());

	// ---- Demon versions of basic demon techniques ----

	/** Maps each basic technique to its demon version. */
	public static final java.util.Map<Technique, Technique> DEMON_VERSIONS = java.util.Map.of(
		LASH, CENTIPEDE_BITE,
		IMPALING_THORNS, BURROW,
		GRAPPLE, CONSTRICT);

	// ---- Raven Art ----
	public static final ResourceLocation RAVEN_ART = id("raven_art");
	/**
	 * Read only by requiredRealm for RAVEN_ART.
	 */
	public static final CultivationRealm RAVEN_REALM = CultivationRealm.QI_CONDENSATION;

	public static final Technique RAVEN_GATE = new Technique(id("raven_gate"), RAVEN_ART, 40, 280);
	public static final Technique HALLS_STEP = new Technique(id("halls_step"), RAVEN_ART, 30, 160);
	public static final Technique EXCHANGE = new Technique(id("exchange"), RAVEN_ART, 35, 240);
	public static final Technique SWALLOWING_GATE = new Technique(id("swallowing_gate"), RAVEN_ART, 30, 300);
	public static final Technique CLOSED_ROOM = new Technique(id("closed_room"), RAVEN_ART, 60, 1200);
	public static final Technique HALLS_UNFOLD = new Technique(id("halls_unfold"), RAVEN_ART, 180, 6000);
	/**
	 * Secret: castable() is false, with zero cost and cooldown.
	 */
	public static final Technique RETURN_TO_SENDER = new Technique(id("return_to_sender"), RAVEN_ART, 0, 0, true);

	public static final Passive BETWEEN_WORLDS = new Passive(id("between_worlds"), List.of(), List.of());

	/**
	 * The {@link CultivationRealm} an art demands, or {@code null} when the art has no realm gate.
	 */
	@Nullable
	public static CultivationRealm requiredRealm(ResourceLocation art) {
		// Compares the argument against each gated art id in turn, so a null argument throws
		// NullPointerException. Azure Cloud Sword, Long Fist, Celestial Peak Spear, Traveller's
		// Staff, Golden Bell and any unknown id all fall through to null, so null does not tell an
		// ungated art from an unregistered one.
		return art.equals(SANGUINE_ART) ? SANGUINE_REALM
			: art.equals(MOUNTAIN_SHATTERING_FIST) ? MOUNTAIN_FIST_REALM
			: art.equals(SEVEN_STARS_SWORD) ? SEVEN_STARS_REALM
			: art.equals(THUNDER_SABER) ? THUNDER_SABER_REALM
			: art.equals(MAJIN_FIST) ? MAJIN_REALM
			: art.equals(OVERLORD_SPEAR) ? OVERLORD_REALM
			: art.equals(DEVOURING_DEMON) ? DEVOURING_DEMON_REALM
			: art.equals(CRESCENT_MOON_HALBERD) ? CRESCENT_MOON_REALM
			: art.equals(RAVEN_ART) ? RAVEN_REALM
			: null;
	}

	// ---- Registry ---------------------------------------------------------

	private static final Map<ResourceLocation, Art> ARTS = new LinkedHashMap<>();
	/**
	 * Both maps keep insertion order, so arts() yields arts in the order of the add calls.
	 * TECHNIQUES holds only techniques listed in some Art.
	 */
	private static final Map<ResourceLocation, Technique> TECHNIQUES = new LinkedHashMap<>();

	static {
		// Static initializers run top to bottom, so both maps must stay declared above this block,
		// and every constant passed here must already be built.
		add(new Art(AZURE_CLOUD_SWORD,
				List.of(CLOUD_STEP_SLASH, THOUSAND_DRIZZLE, HEAVEN_SPLITTING_CRESCENT, SWALLOW_RETURNS),
				FLOWING_CLOUD_STANCE,
				List.of(THE_PATIENT_BLADE, ABOVE_THE_SEA_OF_CLOUDS),
				List.of(THOUSAND_LI_CLOUD_STEP, STORM_OF_NEEDLES, AZURE_HEAVEN_CRESCENT)));
		add(new Art(LONG_FIST,
				List.of(TIGER_STEP_PUNCH, RAPID_FISTS, WHIRLWIND_KICK, INCH_FORCE),
				STEADY_BREATH,
				List.of(FIRST_STEPS, UNBROKEN_FLURRY),
				List.of(TIGER_LEAP, HUNDRED_FISTS, TORNADO_KICK)));
		add(new Art(CELESTIAL_PEAK_SPEAR,
				List.of(PIERCING_DRAGON, PLUM_BLOSSOM_THRUSTS, THOUSAND_SOLDIER_SWEEP),
				LONG_REACH,
				List.of(FIRST_LINE, HOLD_THE_DISTANCE),
				List.of(SOARING_DRAGON, PLUM_RAIN, TEN_THOUSAND_SWEEP)));
		add(new Art(TRAVELLER_STAFF,
				List.of(VERTICAL_STRIKE, POINT_FLURRY, SPINNING_RAMPART),
				THIRD_RESONANCE,
				List.of(), List.of()));
		add(new Art(MOUNTAIN_SHATTERING_FIST,
				List.of(MOUNTAIN_CRUSHING_PUNCH, EARTH_BREAKER, BULL_CHARGE, HEAVEN_FALLING_MOUNTAIN, SKY_BREAKER),
				EARTHSHAKER,
				List.of(SHATTER_THE_STONE, SHAKE_THE_EARTH, HEAVENS_WEIGHT),
				List.of(MOUNTAIN_SPLITTING_PUNCH, EARTHQUAKE, STAMPEDE)));
		add(new Art(SEVEN_STARS_SWORD,
				List.of(SHOOTING_STAR, DIPPER_STEPS, ORBITING_STARS, CONSTELLATION_LINK,
						FALLING_STAR_RAIN, SEVEN_STARS_ARRAY, POLARIS_RIPOSTE),
				STAR_MARKS,
				List.of(SEVEN_POINTS, WALK_THE_DIPPER, UNBROKEN_ORBIT, BIND_THE_SKY, SEVEN_SWORDS),
				List.of(TWIN_COMETS, FULL_DIPPER, METEOR_SHOWER)));
		add(new Art(THUNDER_SABER,
				List.of(THUNDER_DESCENDS, ROLLING_THUNDER, HEAVENS_DRUM, SEVERING_FLASH,
						NINE_HEAVENS_WRATH, THUNDER_SOVEREIGN, HEAVEN_ANSWERS),
				ROLLING_DRUMS,
				List.of(FIRST_DRUM, UNMOVED, DRUM_ANSWERS, CALL_DOWN_SKY, SOVEREIGN_PATH),
				List.of(SECOND_THUNDER, THIRD_TURN, LINGERING_STORM)));
		add(new Art(MAJIN_FIST,
				List.of(SUNFIRE_FIST, PRIDE_FLARE, CRUEL_SUN, NOON_JUDGMENT, MIDDAY_METEOR, THE_ONE, GRAND_NOON),
				PRIDE_OF_THE_SUN,
				List.of(KINDLING, SPREADING_FLAME, SUNS_WRATH, HIGH_NOON, PRIDE_INCARNATE),
				List.of(SOLAR_FIST, INFERNO_FLARE, TWIN_SUNS)));
		add(new Art(OVERLORD_SPEAR,
				List.of(TYRANTS_THRUST, EARTH_SPLITTING_SWEEP, FALLING_MOUNTAIN, OVERLORDS_CHARGE,
						HUNDRED_BATTLES_RAMPAGE, CONQUEROR_DESCENDS, BREAKING_THE_CAULDRONS),
				CONQUERORS_WEIGHT,
				List.of(), List.of()));
		add(new Art(CRESCENT_MOON_HALBERD,
				List.of(TWIN_REFLECTION, SHATTERED_MIRROR, SWAP, HALL_OF_MIRRORS, NIGHT_OF_THE_FULL_MOON),
				MIRROR_IMAGE,
				List.of(), List.of()));
		add(new Art(RAVEN_ART,
				List.of(RAVEN_GATE, HALLS_STEP, EXCHANGE, SWALLOWING_GATE, CLOSED_ROOM, HALLS_UNFOLD,
						RETURN_TO_SENDER),
				BETWEEN_WORLDS,
				List.of(), List.of()));
		// Registered after Raven Art although declared earlier, so arts() yields Golden Bell
		// twelfth of fourteen.
		add(new Art(GOLDEN_BELL,
				List.of(GOLDEN_BELL_FORM, IRON_REBOUND, ROOTED_MOUNTAIN, BELL_TOLL),
				BELL_PALMS,
				List.of(TAKE_THE_BLOW, RETURN_IT),
				List.of(STEADFAST_BELL, MIRROR_IRON, ANCIENT_MOUNTAIN)));
		// Sanguine Art has four quests but an empty evolution list, so evolutionOf returns null
		// for all its techniques.
		add(new Art(SANGUINE_ART,
				List.of(BLOOD_CRYSTAL, SCARLET_TEAR, BLOOD_CRYSTAL_FORM, CRYSTAL_BARRAGE, BLOOD_ICEBERG),
				CRIMSON_STANCE,
				List.of(CRIMSON_CONTACT, SCARLET_RELEASE, CRYSTAL_MASTERY, CRIMSON_PEAK),
				List.of()));
		// Demon versions are not listed here; they are reached through DEMON_VERSIONS.
		add(new Art(DEVOURING_DEMON,
				List.of(LASH, IMPALING_THORNS, GRAPPLE, KAGUNE_SHIFT),
				DEVOURING_HUNGER,
				List.of(), List.of()));
	}

	/**
	 * All members are static; the private constructor keeps the class from being instantiated.
	 */
	private MartialArts() {}

	private static ResourceLocation id(String path) {
		// Every id here is in the peldevex namespace. The path is validated when the id is
		// built, so an invalid path would fail class initialization.
		return ResourceLocation.fromNamespaceAndPath("peldevex", path);
	}

	/**
	 * Called only from the static block.
	 */
	private static void add(Art art) {
		// Map.put replaces an earlier entry with the same id without warning, so a second art with
		// a repeated id would hide the first.
		ARTS.put(art.id(), art);
		for (Technique t : art.techniques()) {
			// Techniques are keyed by id alone, so a repeated technique id across arts would keep
			// only the later art's record.
			TECHNIQUES.put(t.id(), t);
		}
	}

	@Nullable
	public static Art art(ResourceLocation id) {
		// Returns null for an id that no add call registered.
		return ARTS.get(id);
	}

	@Nullable
	public static MartialArts.Technique technique(ResourceLocation id) {
		// Returns null for unregistered ids, including the demon versions held only in
		// DEMON_VERSIONS.
		return TECHNIQUES.get(id);
	}

	public static Iterable<Art> arts() {
		// Returns the map's values view, iterating in registration order.
		return ARTS.values();
	}

	/** Finds the art that owns a stance. */
	@Nullable
	public static Art artOfPassive(ResourceLocation passive) {
		// Linear scan in registration order that returns the first art whose stance id matches, or
		// null. Each of the fourteen registered arts has its own passive, so at most one can
		// match.
		for (Art a : ARTS.values()) {
			if (a.passive().id().equals(passive)) return a;
		}
		return null;
	}
}
