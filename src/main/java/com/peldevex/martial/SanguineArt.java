package com.peldevex.martial;

import com.peldevex.combat.CombatService;
import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.cultivation.MeditationService;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.integration.epicfight.MurimGuardSkill;
import com.peldevex.network.TechniquePayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** Sanguine Art runtime: bare-hand guard, autocombo, technique flow & on-hit hooks. */
public final class SanguineArt {
	private SanguineArt(){}

	private static final Map<UUID,ServerPlayer> USERS=new HashMap<>();
	private static final Map<UUID,Charge> CHARGES=new HashMap<>();
	private static final Map<UUID,List<BloodCrystalEntity>> CRYSTALS=new HashMap<>();
	// Crystals fired for a barrage live apart from the orbiting pool.
	private static final Map<UUID,List<BloodCrystalEntity>> SALVOS=new HashMap<>();
	// Momentum banks once per strike; the set clears whenever a new animation starts.
	private static final Set<UUID> CREDITED=new HashSet<>();

	private static final class Charge{
		/**
		 * A throwAt or launchAt of -1 means not yet scheduled.
		 */
		final ServerPlayer owner;final BloodCrystalEntity crystal;final long started;final int slot;int points;long throwAt=-1;long launchAt=-1;
		/**
		 * The crystal exists from the moment the charge begins and is discarded if the charge is
		 * cancelled.
		 */
		Charge(ServerPlayer owner,int slot){this.owner=owner;this.slot=slot;this.started=owner.level().getGameTime();this.crystal=BloodCrystalEntity.attached(owner,(byte)0,0);}
	}
	public static BloodCrystalState state(Player player){return player.getData(BloodCrystalAttachments.STATE);}
	public static boolean bareHanded(Player player){return player.getMainHandItem().isEmpty()&&player.getOffhandItem().isEmpty();}
	// The stance is the chosen main art, not equipment.
	public static boolean stanceActive(Player player){
		return (player.level().isClientSide?MeditationService.aura(player).mainArt():MartialService.data(player).mainArt()).filter(MartialArts.SANGUINE_ART::equals).isPresent();
	}
	public static boolean guardsBareHanded(Player player){return bareHanded(player)&&stanceActive(player);}
	private static boolean eligible(ServerPlayer player){
		return player.isAlive()&&!player.isSpectator()&&guardsBareHanded(player)&&CombatService.isInCombatMode(player)
				&&!KnockdownService.isHindered(player)&&!KnockdownService.isCarried(player)&&!MeditationService.isMeditating(player);
	}
	/**
	 * Registers the player in USERS so tick and forget can find them, and writes the attachment
	 * only when the state really changes.
	 */
	private static void set(ServerPlayer player,BloodCrystalState state){USERS.put(player.getUUID(),player);if(!state(player).equals(state))player.setData(BloodCrystalAttachments.STATE,state);}

	@Nullable public static List<yesman.epicfight.api.animation.AnimationManager.AnimationAccessor<? extends AttackAnimation>> autoAttackMotions(PlayerPatch<?> patch,CapabilityItem item){
		// Returns null unless the player fights bare-handed in the stance with a fist capability
		// and the straight animation is set.
		if(patch==null||!guardsBareHanded((Player)patch.getOriginal())||item.getWeaponCategory()!=CapabilityItem.WeaponCategories.FIST||MurimAnimations.SANGUINE_STRAIGHT==null)return null;
		if(holdsSword((Player)patch.getOriginal()))return swordChain();
		// Six swings, with the straight repeated between the cross and the rises.
		return List.of(MurimAnimations.SANGUINE_STRAIGHT,MurimAnimations.SANGUINE_CROSS,MurimAnimations.SANGUINE_STRAIGHT,MurimAnimations.SANGUINE_RISE,MurimAnimations.SANGUINE_STRAIGHT,MurimAnimations.SANGUINE_RISE);
	}

	static boolean isStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation){
		return animation!=null&&(animation==MurimAnimations.SANGUINE_STRAIGHT||animation==MurimAnimations.SANGUINE_CROSS||animation==MurimAnimations.SANGUINE_RISE);
	}
	/** The combo moves the crimson momentum detects: straight, cross, rise - and while the
	 *  sword is summoned its chain swings, so hand-free play and sword flow both build crystals. */
	@Nullable static ResourceLocation creditOf(ServerPlayer player,AnimationManager.AnimationAccessor<? extends StaticAnimation> animation){
		if(!isStrike(animation)&&!(holdsSword(player)&&isSwordStrike(animation)))return null;
		// Momentum is credited to the crimson stance only while it is held bare-handed.
		return guardsBareHanded(player)?MartialArts.CRIMSON_STANCE.id():null;
	}

	public static boolean hasCharge(Player player){return CHARGES.containsKey(player.getUUID());}
	/** True while the crystal charge animation is still playing on this side. */
	public static boolean charging(Player player){
		PlayerPatch<?> patch=EpicFightBridge.patch(player);
		yesman.epicfight.api.animation.AnimationPlayer clip=patch==null?null:patch.getAnimator().getPlayerFor(MurimAnimations.SANGUINE_CRYSTAL_CHARGE);
		// Comparing the real animation rules out a player slot that holds some other clip.
		return clip!=null&&!clip.isEmpty()&&clip.getRealAnimation()==MurimAnimations.SANGUINE_CRYSTAL_CHARGE;
	}
	public static boolean aim(ServerPlayer player,int slot){
		if(!eligible(player)||CHARGES.containsKey(player.getUUID()))return false;
		PlayerPatch<?> patch=EpicFightBridge.patch(player);
		if(patch==null)return false;
		USERS.put(player.getUUID(),player);CHARGES.put(player.getUUID(),new Charge(player,slot));
		patch.playAnimationSynchronized(MurimAnimations.SANGUINE_CRYSTAL_CHARGE,0f);return true;
	}
	// A trigger during the draw-up commits the throw, no earlier than 12 ticks after the charge began.
	static boolean perform(ServerPlayer player,PlayerPatch<?> patch,MartialArts.Technique technique){
		if(!eligible(player))return false;
		AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
		if(technique==MartialArts.BLOOD_CRYSTAL){
			// With no charge yet, this opens one with slot -1, and such a charge never
			// auto-throws, since that path requires slot >= 0.
			if(!CHARGES.containsKey(player.getUUID())&&!aim(player,-1))return false;
			Charge charge=CHARGES.get(player.getUUID());
			// Once a throw is scheduled or the launch is pending, further triggers are refused so
			// one charge never throws twice.
			if(charge.throwAt>=0||charge.launchAt>=0)return false;
			// Example: a charge started at tick 100 and triggered at 105 throws at 112; triggered
			// at 130 it throws at 130.
			charge.throwAt=Math.max(player.level().getGameTime(),charge.started+BloodCrystalCharge.MIN_TICKS);
			return true;
		}else if(technique==MartialArts.SCARLET_TEAR){
			animation=MurimAnimations.SANGUINE_SWORD_SUMMON;
		}else if(technique==MartialArts.BLOOD_CRYSTAL_FORM){
			BloodCrystalState before=state(player);
			BloodCrystalState next=before.activate();
			if(before.equals(next))return false;
			set(player,next);animation=MurimAnimations.SANGUINE_CRYSTAL_FORM;FORMS.put(player.getUUID(),player.level().getGameTime());
		}else if(technique==MartialArts.CRYSTAL_BARRAGE){
			BloodCrystalState before=state(player);
			// A barrage needs the form active and at least one counted crystal.
			if(!before.active()||before.crystals()==0)return false;
			List<BloodCrystalEntity> orbit=CRYSTALS.get(player.getUUID());
			// Every orbiting crystal must be a live, one-to-one member of the counted state.
			if(orbit==null||orbit.stream().filter(crystal->!crystal.isRemoved()).count()!=before.crystals())return false;
			// The pool is removed before the state is consumed, and the same list object becomes
			// the salvo.
			CRYSTALS.remove(player.getUUID());set(player,before.consume());
			animation=MurimAnimations.SANGUINE_CRYSTAL_BARRAGE;
			// The barrage uses 0.4 of the art's power, never below 0.5 per crystal.
			float damage=Math.max(0.5f,TechniquePower.damage(player,MartialArts.SANGUINE_ART,0.4));
			// Crystal i fires after 6 + 2*i ticks; three crystals fire at 6, 8 and 10.
			for(int i=0;i<orbit.size();i++)orbit.get(i).queue(6+i*2,damage);
			// The consumed crystals are now tracked as the salvo in flight.
			SALVOS.put(player.getUUID(),orbit);
		}else if(technique==MartialArts.BLOOD_ICEBERG){
			// A failed raise plays no animation and reports no cast.
			if(!BloodIceberg.raise(player))return false;
			animation=MurimAnimations.SANGUINE_ICEBERG;
		}else return false;

		MartialCombat.expect(player,animation,technique.id(),false);
		patch.playAnimationSynchronized(animation,0f);
		if(technique==MartialArts.SCARLET_TEAR){
			// USERS is filled and any earlier sword cancelled before the new one is stored, so the
			// old sword is discarded and its modifier removed through the USERS lookup in
			// cancelSword.
			USERS.put(player.getUUID(),player);cancelSword(player.getUUID());SWORDS.put(player.getUUID(),new Sword(BloodCrystalEntity.sword(player)));arm(player,true);
		}
		return true;
	}

	static void animationStarted(ServerPlayer player,AnimationManager.AnimationAccessor<? extends StaticAnimation> animation){
		// A new animation is a new strike, so momentum may be credited again.
		CREDITED.remove(player.getUUID());
		// releasePose is false here because the animation that just started must not be overridden
		// by the idle pose.
		if(animation!=MurimAnimations.SANGUINE_CRYSTAL_CHARGE&&animation!=MurimAnimations.SANGUINE_CRYSTAL_THROW)cancelCharge(player.getUUID(),false);
		// Any other animation abandons the barrage and discards crystals that have not finished.
		if(animation!=MurimAnimations.SANGUINE_CRYSTAL_BARRAGE)cancelSalvo(player.getUUID());
	}

	// Strikes on hostile targets build crimson momentum, once per strike.
	static void onHit(ServerPlayer player,LivingEntity target,AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,boolean ignored){
		if(!eligible(player)||target==player||target.isAlliedTo(player)||!(target instanceof Enemy||target instanceof Player))return;
		// Guarded or parried hits build nothing.
		if(MurimGuardSkill.guardedThisTick(target)||MurimGuardSkill.parriedThisTick(target))return;
		// Downed players build nothing either.
		if(target instanceof Player downed&&KnockdownService.isDowned(downed))return;
		// The lift happens before the strike and credit checks, so every accepted hit of the rise
		// lifts, even those that earn no momentum.
		if(animation==MurimAnimations.SANGUINE_RISE)MartialCombat.lift(target,0.35);
		// While the sword is held its chain swings count as strikes too.
		boolean strike=isStrike(animation)||(holdsSword(player)&&isSwordStrike(animation));
		// CREDITED.add is false if this strike already credited, which limits momentum to one
		// point per animation.
		if(!strike||!CREDITED.add(player.getUUID()))return;
		// Momentum is gained whether or not the form is active; only the orbiting crystal depends
		// on it.
		BloodCrystalState before=state(player);set(player,before.gain(1));
		if(before.active()){
			// While the form is active each strike forms an orbiting crystal, up to ten.
			if(before.crystals()<BloodCrystalState.MAX_CRYSTALS){CRYSTALS.computeIfAbsent(player.getUUID(),u->new ArrayList<>()).add(BloodCrystalEntity.attached(player,(byte)1,before.crystals()));}
			MartialProgress.count(player,"crystal_mastery.hits",1);
		}
	}
	// Released crystals and swords earn mastery and trial progress on hostile hits.
	static void projectileHit(ServerPlayer player,LivingEntity target,MartialArts.Technique technique){
		if(target==player||target.isAlliedTo(player)||!(target instanceof Enemy||target instanceof Player))return;
		MartialProgress.addMastery(player,MartialArts.art(MartialArts.SANGUINE_ART),technique.id(),1);
		if(technique==MartialArts.BLOOD_CRYSTAL)MartialProgress.count(player,"crimson_contact.hits",1);
		if(technique==MartialArts.SCARLET_TEAR)MartialProgress.count(player,"scarlet_release.hits",1);
	}

	/**
	 * While the crystal form is active, incoming damage is scaled by the state's damage factor,
	 * except damage that bypasses invulnerability.
	 */
	public static void defend(LivingDamageEvent.Pre event){
		// Players whose form is inactive, and damage tagged as bypassing invulnerability, pass
		// through unscaled.
		if(!(event.getEntity() instanceof ServerPlayer player)||!player.isAlive()||!state(player).active()||event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY))return;
		event.setNewDamage(event.getNewDamage()*state(player).damageFactor());
	}

	public static Vec3 handPosition(Player player,float partialTick){
		PlayerPatch<?> patch=EpicFightBridge.patch(player);if(patch==null)return player.getEyePosition().add(player.getLookAngle().scale(.5));
		// The offset is taken in the space of the Tool_R joint and follows the current pose.
		Armature arm=patch.getArmature();Joint hand=arm.searchJointByName("Tool_R");Vec3 local=new Vec3(0,.08,-.08);
		local=OpenMatrix4f.transform(arm.getBoundTransformFor(patch.getAnimator().getPose(partialTick),hand),local);
		// Joint space to model space; x and z are mirrored when placed onto the world position.
		local=OpenMatrix4f.transform(patch.getModelMatrix(partialTick),local);
		// The half-block fallback in front of the eyes is used when there is no patch.
		return player.getPosition(partialTick).add(-local.x,local.y,-local.z);
	}

	static void tick(ServerPlayer player){
		UUID user=player.getUUID();
		// A respawned player is a new entity under the same uuid: drop the old instance's state.
		ServerPlayer tracked=USERS.get(user);
		if(tracked!=null&&tracked!=player){forget(user);return;}
		tickForm(player);
		// tickForm has already run, so the form timer keeps counting while the player is
		// ineligible. With a form still held or a vial in hand, only the transient actions stop
		// and the state and orbit stay; otherwise everything, including the state, is wiped.
		if(!eligible(player)){if(formHolds(player)||holdsVial(player))stand(user);else forget(user);return;}
		Charge charge=CHARGES.get(user);long now=player.level().getGameTime();
		if(charge!=null){
			// A crystal removed or left behind in another level cancels the charge and releases
			// the pose.
			if(charge.owner.level()!=charge.crystal.level()||charge.crystal.isRemoved()){cancelCharge(user);return;}
			// Points are drawn only before a throw is scheduled and only while the form is
			// inactive, each costing one gauge point; with an empty gauge the crystal grows
			// without points.
			long held=now-charge.started;if(charge.throwAt<0&&BloodCrystalCharge.drawsPoint(held,charge.points)){BloodCrystalState before=state(player);if(!before.active()&&before.gauge()>0){set(player,before.spend(1));charge.points++;}}
			charge.crystal.charge(BloodCrystalCharge.scale(held,charge.points),charge.points);
			// The launch fires 6 ticks after the throw animation started, and removing the charge
			// ends this tick's handling of it.
			if(charge.launchAt>=0){if(now>=charge.launchAt){charge.crystal.launch(Math.max(0.5f,TechniquePower.damage(player,MartialArts.SANGUINE_ART,1.0)),false);CHARGES.remove(user);}}
			else if(charge.throwAt>=0&&now>=charge.throwAt){charge.launchAt=now+6;EpicFightBridge.patch(player).playAnimationSynchronized(MurimAnimations.SANGUINE_CRYSTAL_THROW,0f);}
			else if(charge.throwAt<0&&now-charge.started>=BloodCrystalCharge.AUTO_RELEASE_TICKS&&charge.slot>=0){
				// After 60 ticks the charge auto-throws, keeping the original bound crystal and advancing the real skill-slot cooldown.
				// It verifies the same slot before spending so changed loadouts cannot redirect an old charge.
				if(MartialService.data(player).slot(charge.slot).filter(MartialArts.BLOOD_CRYSTAL.id()::equals).isPresent()&&MartialService.castSlot(player,charge.slot)==MartialService.CastResult.CAST){if(player.connection!=null)PacketDistributor.sendToPlayer(player,new TechniquePayloads.Cooldown(MartialArts.BLOOD_CRYSTAL.id(),MartialService.cooldownLeft(player,MartialArts.BLOOD_CRYSTAL.id())));}
				else cancelCharge(user);
			}
		}
		// The record is removed before launching, so holdsSword turns false and the damage bonus
		// is removed as the sword leaves the hand.
		Sword sword=SWORDS.get(user);if(sword!=null){if(sword.entity.isRemoved()){SWORDS.remove(user);arm(player,false);}else if(sword.throwAt>=0&&now>=sword.throwAt){SWORDS.remove(user);arm(player,false);sword.entity.launch(Math.max(0.5f,TechniquePower.damage(player,MartialArts.SANGUINE_ART,1.0)),false);}}
		// Crystals in state 3 or removed are pruned; once none remain the salvo entry is dropped.
		List<BloodCrystalEntity> salvo=SALVOS.get(user);if(salvo!=null){salvo.removeIf(c->c.isRemoved()||c.state()==3);if(salvo.isEmpty())SALVOS.remove(user);}
		// An orbiting crystal that was removed or left the player's level invalidates the whole pool.
		List<BloodCrystalEntity> orbit=CRYSTALS.get(user);if(orbit!=null&&orbit.stream().anyMatch(c->c.isRemoved()||c.level()!=player.level()))forget(user);
	}
	// Leaving combat mode is the ineligibility that tick handles: a held form or vial keeps the state.
	static void leftCombat(UUID user){ServerPlayer player=USERS.get(user);if(player!=null&&(formHolds(player)||holdsVial(player)))stand(user);else forget(user);}
	private static boolean holdsVial(Player player){return player.getMainHandItem().getItem() instanceof BloodVialItem||player.getOffhandItem().getItem() instanceof BloodVialItem;}

	// Grants up to the given number of crystal points, stopping once the active form holds ten crystals.
	public static void bloodCrystals(ServerPlayer player,int amount){
		for(int i=0;i<amount;i++){
			// State is read again each pass because icebergCrystal changes it, and the cap of ten
			// matches icebergCrystal's own.
			if(state(player).active()&&state(player).crystals()>=BloodCrystalState.MAX_CRYSTALS)break;
			icebergCrystal(player);
		}
	}

	// ---- Blood Crystal Form ---------------------------------------------
	// The form lasts FORM_TICKS ticks and then sheds; sounds punctuate its opening ticks.
	public static final int FORM_TICKS=600;
	public static final int FORM_BURST_TICK=24; // tick of the closing burst sound
	private static final Map<UUID,Long> FORMS=new HashMap<>();
	private static boolean formHolds(ServerPlayer player){return player.isAlive()&&state(player).active()&&FORMS.containsKey(player.getUUID());}
	/**
	 * Example: a form started at tick 1000 read at tick 1150 has 450 ticks left; the result is
	 * clamped at 0 and is 0 when no form is tracked or the state is inactive.
	 */
	public static int formTicksLeft(Player player){Long start=FORMS.get(player.getUUID());return start!=null&&state(player).active()?(int)Math.max(0,FORM_TICKS-(player.level().getGameTime()-start)):0;}
	private static void tickForm(ServerPlayer player){
		Long start=FORMS.get(player.getUUID());if(start==null)return;
		if(!state(player).active()){FORMS.remove(player.getUUID());return;}
		long elapsed=player.level().getGameTime()-start;ServerLevel level=player.serverLevel();
		if(elapsed==3)level.playSound(null,player.getX(),player.getY(),player.getZ(),SoundEvents.PLAYER_HURT,SoundSource.PLAYERS,1f,0.75f);
		// Crystalline spread: a slow accelerating report as the body catches, not one wet squish.
		if(elapsed==6||elapsed==11||elapsed==15||elapsed==19)level.playSound(null,player.getX(),player.getY()+1.0,player.getZ(),SoundEvents.AMETHYST_CLUSTER_PLACE,SoundSource.PLAYERS,0.8f+(float)elapsed*0.02f,0.55f+(float)elapsed*0.015f);
		if(elapsed==13)level.playSound(null,player.getX(),player.getY(),player.getZ(),SoundEvents.PLAYER_HURT,SoundSource.PLAYERS,0.9f,0.65f);
		if(elapsed==FORM_BURST_TICK){
			level.playSound(null,player.getX(),player.getY()+1.0,player.getZ(),SoundEvents.AMETHYST_CLUSTER_BREAK,SoundSource.PLAYERS,1.6f,0.55f);
			level.playSound(null,player.getX(),player.getY()+1.0,player.getZ(),SoundEvents.PLAYER_HURT,SoundSource.PLAYERS,1.2f,0.55f);
		}
		// shed clears FORMS, so the count is recorded once per completed form.
		if(elapsed>=FORM_TICKS){shed(player);MartialProgress.count(player,"crimson_peak.forms",1);}
	}
	/**
	 * Ends the crystal form: drops the orbiting crystals, clears the state and plays the break sound.
	 */
	public static void shed(ServerPlayer player){
		// The orbit is dropped rather than discarded, and any salvo in flight is cancelled with
		// the form.
		UUID user=player.getUUID();FORMS.remove(user);cancelSalvo(user);List<BloodCrystalEntity> orbit=CRYSTALS.remove(user);
		if(orbit!=null)orbit.forEach(crystal->{if(!crystal.isRemoved())crystal.drop();});
		set(player,BloodCrystalState.EMPTY);BloodCrystalEntity.shed(player);
		player.serverLevel().playSound(null,player.getX(),player.getY()+1.0,player.getZ(),SoundEvents.AMETHYST_BLOCK_BREAK,SoundSource.PLAYERS,1.2f,0.7f);
	}
	// ---- Sanguine sword: summon -> swing -> throw ----
	private static final class Sword{final BloodCrystalEntity entity;long throwAt=-1;Sword(BloodCrystalEntity entity){this.entity=entity;}}
	private static final Map<UUID,Sword> SWORDS=new HashMap<>();
	public static final int SWORD_RELEASE_TICKS=17; // delay from the throw animation's start to the launch
	public static final double SWORD_DAMAGE=5.0;    // flat attack damage bonus while the sword is held
	private static final ResourceLocation SWORD_MODIFIER=ResourceLocation.fromNamespaceAndPath("peldevex","blood_sword");

	private static List<yesman.epicfight.api.animation.AnimationManager.AnimationAccessor<? extends AttackAnimation>> swordChain(){
		return List.of(Animations.SWORD_AUTO1,Animations.SWORD_AUTO2,Animations.SWORD_AUTO3,Animations.SWORD_DASH,Animations.SWORD_AIR_SLASH);
	}
	static boolean isSwordStrike(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation){return animation!=null&&swordChain().contains(animation);}

	/**
	 * Sword chain swings are silenced while the attacker holds the summoned sword.
	 */
	public static boolean silencesHit(Entity attacker,AnimationManager.AnimationAccessor<? extends StaticAnimation> animation){
		return attacker instanceof Player player&&isSwordStrike(animation)&&holdsSword(player);
	}

	/** Whether the player holds a summoned sword: the server asks its record, the client looks for
	 *  the player's held sword entity nearby. */
	public static boolean holdsSword(Player player){
		// The client has no server record, so it looks for a sword entity in state 0 within 4
		// blocks whose visual owner is this player.
		if(!player.level().isClientSide)return SWORDS.containsKey(player.getUUID());
		return !player.level().getEntitiesOfClass(BloodCrystalEntity.class,player.getBoundingBox().inflate(4.0),e->e.sword()&&e.state()==0&&e.visualOwner()==player).isEmpty();
	}
	/** Throws the held sword once the throw animation reaches its release beat. */
	public static boolean throwSword(ServerPlayer player){
		Sword sword=SWORDS.get(player.getUUID());
		if(sword==null||sword.throwAt>=0||!eligible(player))return false;
		PlayerPatch<?> patch=EpicFightBridge.patch(player);if(patch==null)return false;
		sword.throwAt=player.level().getGameTime()+SWORD_RELEASE_TICKS;
		patch.playAnimationSynchronized(MurimAnimations.SANGUINE_SWORD_THROW,0f);return true;
	}

	/** A landed sword builds three momentum points while the form is inactive. */
	static void swordLanded(ServerPlayer player){
		BloodCrystalState before=state(player);if(!before.active())set(player,before.gain(3));
	}

	// Adds or removes the sword's flat attack damage bonus.
	private static void arm(ServerPlayer player,boolean on){
		AttributeInstance damage=player.getAttribute(Attributes.ATTACK_DAMAGE);
		// Removing first makes this idempotent, so arming twice never tries to add the same
		// modifier id twice.
		if(damage==null)return;damage.removeModifier(SWORD_MODIFIER);
		if(on)damage.addTransientModifier(new AttributeModifier(SWORD_MODIFIER,SWORD_DAMAGE,AttributeModifier.Operation.ADD_VALUE));
	}

	private static void stand(UUID user){cancelSword(user);cancelCharge(user);cancelSalvo(user);CREDITED.remove(user);}
	private static void cancelCharge(UUID user){cancelCharge(user,true);}
	private static void cancelCharge(UUID user,boolean releasePose){
		Charge charge=CHARGES.remove(user);
		if(charge==null)return;
		charge.crystal.discard();
		// An interrupted charge returns the caster to idle, but only while the charge clip is still playing.
		if(releasePose&&charge.owner.isAlive()&&!KnockdownService.isHindered(charge.owner)&&charging(charge.owner))EpicFightBridge.patch(charge.owner).playAnimationSynchronized(Animations.BIPED_IDLE,0f);
	}
	/**
	 * Only a sword still in state 0 is discarded; a sword already in another state is left alone.
	 */
	private static void cancelSword(UUID user){Sword sword=SWORDS.remove(user);if(sword==null)return;if(sword.entity.state()==0)sword.entity.discard();ServerPlayer player=USERS.get(user);if(player!=null)arm(player,false);}
	// Spent crystals are left alone; the rest of the salvo is discarded.
	private static void cancelSalvo(UUID user){List<BloodCrystalEntity> salvo=SALVOS.remove(user);if(salvo!=null)salvo.forEach(c->{if(c.state()!=3)c.discard();});}

	/**
	 * A null user clears every tracked player; the key set is copied because each forget removes
	 * its entry from USERS. cancelSword runs before USERS.remove because it looks the player up
	 * there to take off the damage modifier.
	 */
	static void forget(@Nullable UUID user){if(user==null){for(UUID id:List.copyOf(USERS.keySet()))forget(id);CREDITED.clear();FORMS.clear();return;}cancelSword(user);FORMS.remove(user);ServerPlayer player=USERS.remove(user);if(player!=null)player.setData(BloodCrystalAttachments.STATE,BloodCrystalState.EMPTY);cancelCharge(user);cancelSalvo(user);CREDITED.remove(user);List<BloodCrystalEntity> crystals=CRYSTALS.remove(user);if(crystals!=null)crystals.forEach(Entity::discard);}

	static void icebergCrystal(ServerPlayer player){
		if(!player.isAlive())return;BloodCrystalState before=state(player);
		// With the form inactive a point only fills the gauge; no crystal entity is created.
		if(!before.active()){set(player,before.gain(1));return;}
		if(before.crystals()>=BloodCrystalState.MAX_CRYSTALS)return;set(player,before.gain(1));
		CRYSTALS.computeIfAbsent(player.getUUID(),user->new ArrayList<>()).add(BloodCrystalEntity.attached(player,(byte)1,before.crystals()));
	}
}
