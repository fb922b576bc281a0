/*
 * Defines a boss monster that hunts only its owner, a single player. setup copies the owner's
 * UUID, main art and cultivation data, and gives it a weapon. It also scales health and armour
 * from the owner by a strength factor and derives attack from the cultivation bonuses. Owner, art
 * and the shadow flag live in synced entity data and are written to and read back from NBT. Each
 * server AI step refreshes the boss bar, and once every 20 ticks the demon removes itself if the
 * owner is offline, in another level or dead. On death it reports itself to InnerWorldService
 * while the owner is still online.
 */
package com.peldevex.cultivation.inner;

import com.peldevex.cultivation.CultivationData;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialService;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * 심마 — 내단에서 주인만을 노리는 보스 몹.
 *
 * 주인의 체력·방어력·공격력을 물려받고, 검 유파면 검을 든다.
 */
public class HeartDemonEntity extends Monster {

    /**
     * Synced so clients can read the owner; it stays empty until setup or a save with an Owner tag
     * fills it.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(HeartDemonEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * The owner's main art as a string, or the empty string when the owner has none.
     */
    private static final EntityDataAccessor<String> ART =
            SynchedEntityData.defineId(HeartDemonEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> SHADOW =
            SynchedEntityData.defineId(HeartDemonEntity.class, EntityDataSerializers.BOOLEAN);

    /** 공격 배율 산정에 쓰는 주인의 수련 정보. */
    @Nullable
    private CultivationData ownerCultivation;

    /** 보스바는 서버가 갖고, 이 몹을 보는 플레이어에게 붙인다. */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.translatable("entity.peldevex.heart_demon"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * No experience, no loot pickup and persistence required, so the demon stays until it dies or
     * discards itself.
     */
    public HeartDemonEntity(EntityType<? extends HeartDemonEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setCanPickUpLoot(false);
        this.setPersistenceRequired();
    }

    /**
     * Base values only; setup overwrites max health, attack damage, armour and toughness from the
     * owner.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return EpicFightMobSupport.humanoidAttributes(Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)          // setup()에서 주인 수준으로 덮어쓴다
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3));
    }

    /** 주인의 특징을 넘겨받는다. shadow면 절반의 힘. */
    public void setup(ServerPlayer owner, boolean shadow) {
        // Every scaled stat below is multiplied by this factor: 1.0 for a full demon and the
        // rules' shadow factor otherwise.
        double strength = shadow ? CultivationRules.SHADOW_STRENGTH : 1.0;
        this.entityData.set(OWNER, Optional.of(owner.getUUID()));
        this.entityData.set(SHADOW, shadow);

        Optional<ResourceLocation> art = MartialService.data(owner).mainArt();
        this.entityData.set(ART, art.map(ResourceLocation::toString).orElse(""));
        this.ownerCultivation = CultivationService.getCultivation(owner);

        // 검 유파일 때만 무기를 든다: 주인이 든 검, 없으면 철검.
        boolean sword = art.filter(MartialArts.AZURE_CLOUD_SWORD::equals).isPresent();
        // A sword-art owner's held sword is copied at count 1, so the owner's stack is untouched;
        // without a sword the demon gets an iron sword, and other arts leave the hand empty.
        ItemStack held = owner.getMainHandItem();
        ItemStack weapon = !sword
                ? ItemStack.EMPTY
                : held.is(ItemTags.SWORDS)
                ? held.copyWithCount(1)
                : new ItemStack(Items.IRON_SWORD);
        setItemSlot(EquipmentSlot.MAINHAND, weapon);
        // Zero drop chance, so a copied sword never falls to the ground as a free item.
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);

        // 주인의 체력과 방어력을 strength 배율만큼 물려받는다.
        double health = Math.max(1.0, owner.getMaxHealth() * strength);
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        // Health is set after the max is raised, because setHealth clamps to the current max; for
        // a 40-health owner at strength 1.0 the demon starts at 40, and a product below 1.0 is
        // floored to 1.0.
        this.setHealth((float) health);
        this.getAttribute(Attributes.ARMOR).setBaseValue(owner.getAttributeValue(Attributes.ARMOR) * strength);
        this.getAttribute(Attributes.ARMOR_TOUGHNESS)
                .setBaseValue(owner.getAttributeValue(Attributes.ARMOR_TOUGHNESS) * strength);

        // 검 유파가 아니면 권법 보너스가 공격력에 더해진다.
        CultivationRules.Bonuses bonuses = CultivationRules.bonuses(ownerCultivation);
        // For example, a fist bonus of 0.2 and a damage bonus of 0.5 at strength 1.0 give 1.2 ×
        // 1.5 = 1.8. With a sword art the fist term drops out, giving 1.5. Results below 0.5 are
        // raised to 0.5.
        double attack = (1.0 + (sword ? 0.0 : bonuses.fist())) * (1.0 + bonuses.damage()) * strength;
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(Math.max(0.5, attack));

        this.setCustomName(Component.translatable(shadow
                ? "entity.peldevex.heart_demon.shadow"
                : "entity.peldevex.heart_demon.of", owner.getDisplayName()));
        // Set after the custom name so the bar shows the owner-specific name.
        this.bossBar.setName(this.getDisplayName());

        // 처음부터 주인을 노린다.
        this.setTarget(owner);
    }

    /**
     * Defaults for a demon before setup or loading: no owner, no art, not a shadow.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
        builder.define(ART, "");
        builder.define(SHADOW, false);
    }

    /**
     * Null until an owner is set.
     */
    @Nullable
    public UUID owner() {
        return entityData.get(OWNER).orElse(null);
    }

    public String art() {
        return entityData.get(ART);
    }

    public boolean shadow() {
        return entityData.get(SHADOW);
    }

    public Optional<CultivationData> cultivation() {
        return Optional.ofNullable(this.ownerCultivation);
    }

    @Override
    protected void registerGoals() {
        // The target goal matches players by UUID against owner(), so while the owner is null no
        // player is ever picked.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        // 주인만 적으로 본다.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, false, false,
                player -> player.getUUID().equals(owner())));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The aggressive flag simply mirrors whether a target is held.
        this.setAggressive(this.getTarget() != null);
        // Fraction of health left, for example 10 of 20 shows a half-full bar.
        bossBar.setProgress(this.getHealth() / this.getMaxHealth());
        // The owner checks below run once per 20 ticks rather than every tick.
        if (tickCount % 20 != 0) return;

        // 주인이 없거나, 다른 월드에 있거나, 죽었으면 사라진다.
        UUID ownerId = owner();
        // This step runs on the server, where level() is a ServerLevel; the lookup gives null when
        // the owner is offline.
        ServerPlayer ownerPlayer = ownerId == null ? null
                : ((ServerLevel) level()).getServer().getPlayerList().getPlayer(ownerId);
        // Comparing level references means an owner in another dimension counts as invalid.
        boolean valid = ownerPlayer != null && ownerPlayer.level() == level() && ownerPlayer.isAlive();
        if (!valid) {
            discard();
        } else if (getTarget() == null) {
            setTarget(ownerPlayer);
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    public void die(DamageSource source) {
        // Normal death handling runs first; the report below is skipped when the owner has logged
        // off.
        super.die(source);
        // 주인이 접속해 있으면 사망을 내단 매니저로 넘긴다.
        if (level() instanceof ServerLevel serverLevel
                && owner() != null && serverLevel.getServer().getPlayerList().getPlayer(owner()) instanceof ServerPlayer ownerPlayer) {
            InnerWorldService.demonSlain(ownerPlayer, this);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The bar is shown exactly to the players currently tracking this entity and removed when
        // they stop.
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    /**
     * Never despawns for distance, in line with the persistence set in the constructor.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WARDEN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SOUL_ESCAPE.value();
    }

    @Override
    public float getVoicePitch() {
        return 0.6F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Owner is written only when present; Art and Shadow are always written.
        UUID owner = owner();
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putString("Art", art());
        tag.putBoolean("Shadow", shadow());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without an Owner tag, OWNER keeps whatever value it already has, which is empty for a
        // freshly created entity.
        if (tag.hasUUID("Owner")) entityData.set(OWNER, Optional.of(tag.getUUID("Owner")));
        entityData.set(ART, tag.getString("Art"));
        entityData.set(SHADOW, tag.getBoolean("Shadow"));
    }
}
