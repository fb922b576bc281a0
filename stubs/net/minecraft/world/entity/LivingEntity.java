// Stand-in for Minecraft's LivingEntity: health, damage, death, effects, attributes and equipment as plain state.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntity extends Entity {
    protected static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker(this);
    /** Active effects by effect value, so a registry holder and a deferred holder of one effect meet. */
    private final Map<MobEffect, MobEffectInstance> activeEffects = new java.util.LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held when its attribute modifiers were last applied. */
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected boolean dead;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    @Nullable
    protected Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private DamageSource lastDamageSource;
    private float absorptionAmount;
    protected int noActionTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedItemHand;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
        }
        setHealth(getMaxHealth());
        this.yRotO = getYRot();
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---------------------------------------------------------------- attributes

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    /** The attribute's value, or 0 when this entity does not have the attribute. */
    protected double attributeValueOrZero(Holder<Attribute> attribute) {
        return attributes.hasAttribute(attribute) ? getAttributeValue(attribute) : 0.0;
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    // ---------------------------------------------------------------- health

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        float health = getHealth();
        // Unlike NeoForge, no heal event is posted here, so listeners can neither change nor
        // cancel the amount.
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Mth.clamp(amount, 0.0F, Math.max(0.0F, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    // ---------------------------------------------------------------- damage

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (level().isClientSide()) {
            return false;
        }
        if (isDeadOrDying()) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent incoming =
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) {
            return false;
        }
        amount = incoming.getAmount();
        if (isSleeping()) {
            stopSleeping();
        }
        this.noActionTime = 0;
        if (amount < 0.0F) {
            amount = 0.0F;
        }
        boolean fullHit = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            this.lastHurt = amount;
            fullHit = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            actuallyHurt(source, amount);
            this.hurtDuration = 10;
            this.hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)) {
                setLastHurtByMob(living);
            }
            if (attacker instanceof Player player) {
                this.lastHurtByPlayerTime = 100;
                this.lastHurtByPlayer = player;
            }
        }
        if (fullHit) {
            level().broadcastDamageEvent(this, source);
            markHurt();
            Entity direct = source.getDirectEntity();
            // Minecraft skips this knockback for damage types tagged to cause none; here every
            // source with a direct entity pushes.
            if (direct != null) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                knockback(0.4F, dx, dz);
            }
        }
        this.lastDamageSource = source;
        // Minecraft first checks for a totem of undying and plays the death sound; this stub goes
        // straight to die.
        if (isDeadOrDying()) {
            die(source);
        } else if (fullHit) {
            playHurtSound(source);
        }
        return true;
    }

    protected void playHurtSound(DamageSource source) {
        SoundEvent sound = getHurtSound(source);
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    /** Armour, resistance and absorption reduce the amount; the damage events see it; health drops. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return;
        }
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre pre =
                new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre(this, source, amount);
        NeoForge.EVENT_BUS.post(pre);
        float original = amount;
        amount = Math.max(0.0F, pre.getNewDamage());
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        if (afterAbsorption != 0.0F) {
            getCombatTracker().recordDamage(source, afterAbsorption);
            setHealth(getHealth() - afterAbsorption);
        }
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post(this, source, original, afterAbsorption));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            return amount;
        }
        // Minecraft also wears down the worn armour here and lets enchantments change armour
        // effectiveness; this stub does neither.
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float effective = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        // Unlike Minecraft, protection enchantments never reduce damage here, and only
        // fall-out-of-world damage skips resistance instead of the damage types Minecraft tags to
        // bypass it.
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            int level = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
        }
        return amount;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source);
    }

    public void knockback(double strength, double x, double z) {
        net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event =
                new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(this, (float) strength, x, z);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0 - attributeValueOrZero(Attributes.KNOCKBACK_RESISTANCE);
        if (strength > 0.0) {
            this.hasImpulse = true;
            Vec3 motion = getDeltaMovement();
            Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
            setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                    motion.z / 2.0 - push.z);
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        net.neoforged.neoforge.event.entity.living.LivingFallEvent event =
                new net.neoforged.neoforge.event.entity.living.LivingFallEvent(this, fallDistance, multiplier);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return false;
        }
        fallDistance = event.getDistance();
        multiplier = event.getDamageMultiplier();
        // Minecraft also plays a fall sound when damage results and gives no damage to types
        // tagged immune to falls; this stub does neither.
        int damage = calculateFallDamage(fallDistance, multiplier);
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    protected int calculateFallDamage(float fallDistance, float multiplier) {
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        return Mth.ceil((fallDistance - safe) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
    }

    /** Posts the death event; a cancelled death leaves the entity alive. */
    public void die(DamageSource source) {
        net.neoforged.neoforge.event.entity.living.LivingDeathEvent event =
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        if (isRemoved() || dead) {
            return;
        }
        this.dead = true;
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        // Minecraft passes only the source's entity to killedEntity, and drops loot only when
        // there is none or that call returns true; here the kill credit fills in and loot always
        // drops.
        if (credit != null && killer == null) {
            killer = credit;
        }
        if (killer != null && level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            killer.killedEntity(serverLevel, this);
        }
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        getCombatTracker().recheckStatus();
        setPose(Pose.DYING);
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) {
            return lastHurtByPlayer;
        }
        return lastHurtByMob;
    }

    protected void tickDeath() {
        this.deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    protected boolean shouldDropLoot() {
        return !isBaby();
    }

    /** A dead entity's drops: its loot table's, then its own (a mob's equipment), unless it drops no loot. */
    protected void dropAllDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source) {
        // Unlike Minecraft, the mob-loot game rule is not checked, and no equipment, experience or
        // drops event follows.
        boolean playerKill = lastHurtByPlayerTime > 0;
        if (shouldDropLoot()) {
            dropFromLootTable(source, playerKill);
            dropCustomDeathLoot(level, source, playerKill);
        }
    }

    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getLootTable() {
        return getType().getDefaultLootTable();
    }

    protected void dropFromLootTable(DamageSource source, boolean playerKill) {
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) level();
        // Unlike Minecraft, the loot table gets no damage source, attackers, last hurting player
        // or luck, only this entity and its position.
        net.minecraft.world.level.storage.loot.LootParams params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position())
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
        level.getServer().reloadableRegistries().getLootTable(getLootTable()).getRandomItems(params).forEach(this::spawnAtLocation);
    }

    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public boolean isBaby() {
        return false;
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F
                : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    // ---------------------------------------------------------------- attackers

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL)
                && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) {
            return false;
        }
        return level().clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE,
                this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    // ---------------------------------------------------------------- effects

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /**
     * Minecraft hands out its live effect map; this builds a new one on each call, so changing it
     * changes no effect on the entity.
     */
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        Map<Holder<MobEffect>, MobEffectInstance> map = new java.util.LinkedHashMap<>();
        for (MobEffectInstance instance : activeEffects.values()) {
            map.put(instance.getEffect(), instance);
        }
        return map;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public final boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(instance.getEffect().value());
        if (old == null) {
            activeEffects.put(instance.getEffect().value(), instance);
            onEffectAdded(instance, source);
            return true;
        }
        if (old.update(instance)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (canBeAffected(instance)) {
            MobEffectInstance old = activeEffects.put(instance.getEffect().value(), instance);
            if (old == null) {
                onEffectAdded(instance, source);
            } else {
                onEffectUpdated(instance, true, source);
            }
        }
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        // Every effect is accepted here; Minecraft refuses some effects for some types, and
        // NeoForge lets an applicable-check event decide.
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) {
            return false;
        }
        onEffectRemoved(removed);
        return true;
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value());
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) {
            return false;
        }
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            removeEffect(instance.getEffect());
        }
        return true;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!level().isClientSide()) {
            instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
            instance.getEffect().value().onEffectAdded(this, instance.getAmplifier());
        }
        updateEffectFlags();
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, @Nullable Entity source) {
        if (reapply && !level().isClientSide()) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            refreshDirtyAttributes();
        }
        updateEffectFlags();
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide()) {
            instance.getEffect().value().removeAttributeModifiers(attributes);
            refreshDirtyAttributes();
        }
        updateEffectFlags();
    }

    private void refreshDirtyAttributes() {
        if (getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    private void updateEffectFlags() {
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
        setSharedFlag(FLAG_GLOWING, hasEffect(MobEffects.GLOWING) || hasGlowingTag());
    }

    protected void tickEffects() {
        List<MobEffect> keys = List.copyOf(activeEffects.keySet());
        for (MobEffect key : keys) {
            MobEffectInstance instance = activeEffects.get(key);
            if (instance == null) {
                continue;
            }
            // Minecraft passes a callback that reapplies the effect's attribute modifiers when a
            // hidden instance takes over; this one does nothing.
            if (!instance.tick(this, () -> { })) {
                if (!level().isClientSide() && activeEffects.get(key) == instance) {
                    activeEffects.remove(key);
                    onEffectRemoved(instance);
                }
            }
        }
    }

    // ---------------------------------------------------------------- equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // In Minecraft this and getItemBySlot are abstract and each subclass keeps its own slots;
        // here every living entity uses this map.
        equipment.put(slot, stack);
    }

    /** Each slot whose stack changed since the last tick trades the old stack's attribute modifiers for the new one's. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) {
                continue;
            }
            // Unlike NeoForge, no equipment-change event is posted for the changed slot.
            last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    public HumanoidArm getMainArm() {
        // Always the right arm here; in Minecraft subclasses decide, and a mob can be left-handed.
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // updateSelf is ignored: Minecraft sends an animate packet to watching players here, and
        // to this entity's own client when updateSelf is set.
        if (!swinging || swingTime >= getCurrentSwingDuration() / 2 || swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    protected int getCurrentSwingDuration() {
        // Fixed at 6 here; Minecraft shortens the swing under haste and lengthens it under mining
        // fatigue.
        return 6;
    }

    protected void updateSwingTime() {
        int duration = getCurrentSwingDuration();
        if (swinging) {
            swingTime++;
            if (swingTime >= duration) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        this.attackAnim = (float) swingTime / duration;
    }

    public float getAttackAnim(float partialTick) {
        float diff = attackAnim - oAttackAnim;
        if (diff < 0.0F) {
            diff++;
        }
        return oAttackAnim + diff * partialTick;
    }

    // ---------------------------------------------------------------- item use

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        // NeoForge posts a use-start event here that can change the duration or cancel the use;
        // this stub does not.
        if (!stack.isEmpty() && !isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getUseDuration(this);
            this.usedItemHand = hand;
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand;
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
        this.usedItemHand = null;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (!ItemStack.isSameItem(getItemInHand(getUsedItemHand()), useItem)) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        // Minecraft does not finish items used on release here, and NeoForge posts a use-tick
        // event that can change the remaining ticks; this stub does neither.
        if (--useItemRemaining <= 0 && !level().isClientSide()) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        InteractionHand hand = getUsedItemHand();
        ItemStack used = useItem;
        // The event sees the stack as it was before finishing used it up.
        ItemStack before = used.copy();
        int duration = used.getUseDuration(this);
        ItemStack result = used.finishUsingItem(level(), this);
        net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish event =
                new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish(this, before, duration, result);
        NeoForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != used) {
            setItemInHand(hand, result);
        }
        stopUsingItem();
    }

    // ---------------------------------------------------------------- rotation

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public float getVisualRotationYInDegrees() {
        return yBodyRot;
    }

    // ---------------------------------------------------------------- movement

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    public boolean onClimbable() {
        // Always false here; Minecraft checks for a climbable block such as a ladder at the
        // entity's feet.
        return false;
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean isSleeping() {
        // Minecraft reads whether a sleeping position is set; here nothing sleeps, and
        // stopSleeping does nothing.
        return false;
    }

    public void stopSleeping() {
    }

    public boolean isBlocking() {
        // Always false here, so a raised shield never blocks as it does in Minecraft.
        return false;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        // Only the attribute here; Minecraft also scales it by the block's jump factor and adds
        // the jump boost effect.
        return (float) getAttributeValue(Attributes.JUMP_STRENGTH);
    }

    public void jumpFromGround() {
        float power = getJumpPower();
        if (power > 1.0E-5F) {
            Vec3 motion = getDeltaMovement();
            // Minecraft also adds a forward push when sprinting and posts a jump event; this stub
            // does neither.
            setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
            this.hasImpulse = true;
        }
    }

    public boolean isAffectedByFluids() {
        return true;
    }

    // ---------------------------------------------------------------- ticking

    @Override
    public void baseTick() {
        this.oAttackAnim = attackAnim;
        super.baseTick();
        // Of the environmental damage in Minecraft's baseTick, only suffocation in a wall is kept;
        // air supply, drowning and the world border are not handled.
        if (isAlive() && isInWall()) {
            hurt(damageSources().inWall(), 1.0F);
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        tickEffects();
        this.yHeadRotO = yHeadRot;
        this.yBodyRotO = yBodyRot;
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            detectEquipmentUpdates();
        }
        updatingUsingItem();
        updateSwingTime();
        if (!isRemoved()) {
            aiStep();
        }
        if (isRemoved()) {
            return;
        }
        turnBody();
    }

    /** The body keeps within 50 degrees of where the entity faces. */
    protected void turnBody() {
        float yawDiff = Mth.wrapDegrees(getYRot() - yBodyRot);
        if (Math.abs(yawDiff) > 50.0F) {
            yBodyRot += yawDiff - Mth.sign(yawDiff) * 50.0F;
        }
    }

    /** Movement for one tick: the motion is applied, gravity pulls, and the entity lands on solid blocks. */
    public void aiStep() {
        if (isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && (isInWater() || isInLava())) {
            setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
        } else if (jumping && onGround()) {
            // Minecraft waits 10 ticks between ground jumps; with no delay here, a held jump
            // repeats on each tick the entity stands on the ground.
            jumpFromGround();
        }
        travel(new Vec3(xxa, yya, zza));
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    protected void serverAiStep() {
    }

    public void travel(Vec3 input) {
        if (isControlledByLocalInstance() || this instanceof Player) {
            boolean inFluid = isInWater() || isInLava();
            // On ground of the usual friction a walk gains the entity's speed each tick, as in the game.
            moveRelative(inFluid ? 0.02F : onGround() ? getSpeed() : 0.02F, input);
            Vec3 motion = getDeltaMovement();
            move(MoverType.SELF, motion);
            double y = motion.y;
            if (inFluid) {
                // Water and lava slow everything and let the entity sink slowly.
                double drag = isInWater() ? 0.8 : 0.5;
                setDeltaMovement(motion.x * drag, y * 0.8 - getGravity() / 16.0, motion.z * drag);
                return;
            }
            if (!onGround()) {
                y -= getGravity();
            }
            // Fixed at the usual block's 0.6 × 0.91; Minecraft reads the block underfoot, so ice
            // and slime slide less here than in the game.
            float friction = onGround() ? 0.546F : 0.91F;
            setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
        }
    }

    // ---------------------------------------------------------------- saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Unlike Minecraft, active effects, attributes and the hurt-by timestamp are not saved, so
        // a reload loses them.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    @Override
    public boolean isAttackable() {
        return true;
    }
}
