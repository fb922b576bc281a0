/*
 * Holds accessors for a biped set of demon-beast movement clips and attack clips, registered under
 * paths in the murim folder. Each field stays null until build runs with the animation builder.
 * Three accessors are repeating idle and movement clips. The other six are action animations that
 * share the same 0.05F first argument.
 */
package com.peldevex.integration.epicfight;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Armatures;

public final class DemonArtAnimations
{
  /**
   * Public and non-final because build assigns these fields after class load; code that reads them
   * before build sees null.
   */
  public static AnimationManager.AnimationAccessor<StaticAnimation> BEAST_IDLE;
  public static AnimationManager.AnimationAccessor<MovementAnimation> BEAST_WALK;
  public static AnimationManager.AnimationAccessor<MovementAnimation> BEAST_RUN;
  public static AnimationManager.AnimationAccessor<ActionAnimation> LASH;
  public static AnimationManager.AnimationAccessor<ActionAnimation> BITE;
  public static AnimationManager.AnimationAccessor<ActionAnimation> THORNS;
  public static AnimationManager.AnimationAccessor<ActionAnimation> BURROW;
  public static AnimationManager.AnimationAccessor<ActionAnimation> GRAPPLE;
  public static AnimationManager.AnimationAccessor<ActionAnimation> CONSTRICT;

  private DemonArtAnimations()
  {
  }

  /**
   * Package-private, so registration must come from inside this package. Each nextAccessor call
   * pairs a resource path with a factory that receives the accessor. The factory builds the
   * animation against the biped armature.
   */
  static void build(AnimationManager.AnimationBuilder builder)
  {
    // The true flag makes these three clips repeat.
    BEAST_IDLE = builder.nextAccessor("biped/murim/demon_beast_idle",
      accessor -> new StaticAnimation(true, accessor, Armatures.BIPED));
    BEAST_WALK = builder.nextAccessor("biped/murim/demon_beast_walk",
      accessor -> new MovementAnimation(true, accessor, Armatures.BIPED));
    BEAST_RUN = builder.nextAccessor("biped/murim/demon_beast_run",
      accessor -> new MovementAnimation(true, accessor, Armatures.BIPED));
    // All six attacks are built the same way, so a change to one clip's timing must be made on
    // that clip's own line.
    LASH = builder.nextAccessor("biped/murim/demon_lash",
      accessor -> new ActionAnimation(0.05F, accessor, Armatures.BIPED));
    BITE = builder.nextAccessor("biped/murim/demon_bite",
      accessor -> new ActionAnimation(0.05F, accessor, Armatures.BIPED));
    THORNS = builder.nextAccessor("biped/murim/demon_thorns",
      accessor -> new ActionAnimation(0.05F, accessor, Armatures.BIPED));
    BURROW = builder.nextAccessor("biped/murim/demon_burrow",
      accessor -> new ActionAnimation(0.05F, accessor, Armatures.BIPED));
    GRAPPLE = builder.nextAccessor("biped/murim/demon_grapple",
      accessor -> new ActionAnimation(0.05F, accessor, Armatures.BIPED));
    CONSTRICT = builder.nextAccessor("biped/murim/demon_constrict",
      accessor -> new ActionAnimation(0.05F, accessor, Armatures.BIPED));
  }
}
