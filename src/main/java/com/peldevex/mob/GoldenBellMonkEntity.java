/*
 * Runs a shopkeeper mob whose fixed trade list and combat state share one server-side cycle.
 * Interaction opens a merchant screen whose offers are built lazily from wares(). Each landed hit
 * in hurt records the tick, may set the riled flag, closes any open trade and, at or below half
 * health, starts a timed damage-reduction aura once. customServerAiStep then drops stale targets,
 * clears the riled and once-per-battle latches after a quiet spell, ends the aura at its deadline,
 * keeps the buyer in reach and resets trade uses on a game-time cadence. The aura flag reaches
 * clients through synced entity data.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.item.MurimItems;
import com.peldevex.martial.GoldenBellItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.registry.entries.EpicFightAttributes;

/**
 * A monk of the Golden Bell Faction who keeps a shop and sells combat
 * manuals. Hurt him and he stops trading; once at half health he rings
 * the golden bell and takes reduced damage for a while.
 *
 * Deliberately not a villager: his trades are fixed, straight from
 * {@link #wares()}, with no trading levels or XP. Stock refreshes on a
 * fixed interval.
 */
public class GoldenBellMonkEntity extends PathfinderMob implements Merchant {

    /**
     * Silver tael count charged for the manual offer in wares().
     */
    public static final int MANUAL_PRICE = 40;
    /**
     * Also the base MAX_HEALTH attribute, so the aura threshold in hurt is 20 unless something
     * changes max health.
     */
    public static final float MAX_HEALTH = 40.0f;

    /** Golden bell aura lasts 10s: incoming damage cut to 60%. */
    public static final int GOLDEN_TICKS = 200;
    public static final float GOLDEN_REDUCTION = 0.4f;
    /** Calm returns only after 30s without harm. */
    public static final int CALM_TICKS = 600;
    /** Stroll radius around the shop. */
    public static final int HOME_RADIUS = 6;
    /** Stock refresh cadence. */
    public static final int RESTOCK_TICKS = 12000;
    /** Trade menu reach. */
    static final double TRADE_REACH = 8.0;

    /**
     * Synced boolean behind golden(); only enterGolden and leaveGolden write it, on the server.
     */
    private static final EntityDataAccessor<Boolean> GOLDEN =
            SynchedEntityData.defineId(GoldenBellMonkEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Fixed id of the knockback-resistance modifier, so enterGolden updates rather than stacks it
     * and leaveGolden removes exactly this one.
     */
    private static final ResourceLocation GOLDEN_FOOTING =
            ResourceLocation.fromNamespaceAndPath("peldevex", "golden_bell_monk_footing");

    /**
     * Non-null while a player has the trade screen open; mobInteract turns away other players
     * meanwhile, and the AI step ends the session if this player dies or leaves reach.
     */
    @Nullable private Player tradingPlayer;
    /**
     * Built on the first getOffers call and kept afterwards; restocks only reset its uses.
     */
    @Nullable private MerchantOffers offers;
    /**
     * Game time of the last use reset; starting at 0 means the first AI step in a world older than
     * RESTOCK_TICKS resets at once.
     */
    private long lastRestock;

    /** tickCount of the last successful hit on him — drives calming. */
    private int lastStruck;
    /** tickCount when the golden bell aura runs out. */
    private int goldenUntil;
    /** Latch: the aura rings once per battle. */
    private boolean goldenUsed;
    /** Provoked — no trading until calm. */
    private boolean riled;

    public GoldenBellMonkEntity(EntityType<? extends GoldenBellMonkEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 10;
        // Keeps him from collecting items lying near his stall.
        this.setCanPickUpLoot(false);
    }

    /**
     * Vanilla mob defaults first, then the monk's values, then the Epic Fight humanoid set with
     * stun armor and impact added last; KNOCKBACK_RESISTANCE, which enterGolden modifies, comes
     * from the vanilla defaults.
     */
    public static AttributeSupplier.Builder createMonkAttributes() {
        AttributeSupplier.Builder builder = PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
        // Epic Fight poise stats on top of the humanoid defaults.
        return EpicFightMobSupport.humanoidAttributes(builder)
                .add(EpicFightAttributes.STUN_ARMOR, 6.0)
                .add(EpicFightAttributes.IMPACT, 1.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // super runs first so the base keys are defined before GOLDEN; the aura starts off.
        super.defineSynchedData(builder);
        builder.define(GOLDEN, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: floating beats walking home, which beats strolling and looking
        // around.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Walks back toward the center set by setHome when he is outside the HOME_RADIUS area.
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.8));
        // Slow, infrequent strolls.
        WaterAvoidingRandomStrollGoal stroll = new WaterAvoidingRandomStrollGoal(this, 0.5);
        // A stroll starts on roughly one in 200 idle ticks.
        stroll.setInterval(200);
        this.goalSelector.addGoal(6, stroll);
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // His only target source: whoever last hurt him, which angry() counts as provoked.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        LivingEntity target = this.getTarget();
        // Example: struck at tick 1000, the target is dropped from tick 1601 on, or at once if it
        // dies; the stored attacker is cleared with it.
        if (target != null && (!target.isAlive() || this.tickCount - this.lastStruck > CALM_TICKS)) {
            setTarget(null);
            this.setLastHurtByMob(null);
            target = null;
        }

        // Calm: after 30s unharmed the bell can ring again and trading
        // is back.
        if (target == null && this.tickCount - this.lastStruck > CALM_TICKS) {
            this.goldenUsed = false;
            this.riled = false;
        }

        // Bell aura expires.
        if (golden() && this.tickCount >= this.goldenUntil) {
            leaveGolden();
        }
        setAggressive(target != null);

        // A buyer who walks off or dies loses the stall.
        Player trader = this.tradingPlayer;
        if (trader != null) {
            // While trading he stands still and faces the buyer every step.
            this.getNavigation().stop();
            this.getLookControl().setLookAt(trader);
            // Squared distances: past 8 blocks (64 squared) the session ends and the buyer's menu
            // closes.
            if (!trader.isAlive() || trader.distanceToSqr(this) > TRADE_REACH * TRADE_REACH) {
                stopTrading();
            }
        }

        // Restock on a fixed cadence.
        long now = this.level().getGameTime();
        // World game time, not tickCount, drives the cadence: lastRestock 12000 and now 24000
        // resets every offer's uses. Offers not yet built need no reset.
        if (now - this.lastRestock >= RESTOCK_TICKS) {
            this.lastRestock = now;
            if (this.offers != null) this.offers.forEach(MerchantOffer::resetUses);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Cut before super.hurt, so armor sees the reduced amount: a 10 hit becomes 6 while the
        // aura is up. The hit that triggers the aura is not cut, since golden() is still false
        // then.
        if (!this.level().isClientSide && golden()) {
            amount *= 0.6f;
        }
        boolean hurt = super.hurt(source, amount);
        // Only hits that landed count, and only on the server.
        if (hurt && !this.level().isClientSide) {
            this.lastStruck = this.tickCount;
            // Damage without a living source, such as a fall, still resets the calm timer and
            // closes trading but leaves riled unset.
            if (source.getEntity() instanceof LivingEntity) riled = true;
            stopTrading();
            // With 40 max health the threshold is 20: at 24 health a 5 hit leaves 19 and rings the
            // bell. goldenUsed blocks a second ring until calm, and a killing blow rings nothing.
            if (!goldenUsed && this.isAlive() && this.getHealth() <= this.getMaxHealth() / 2.0f) {
                enterGolden();
            }
        }
        return hurt;
    }

    /** Whether the golden bell aura is active; synced to clients. */
    public boolean golden() {
        return this.entityData.get(GOLDEN);
    }

    /** Provoked or currently targeting something. */
    public boolean angry() {
        // riled is not synced, so on the client only the target part can make this true.
        return riled || getTarget() != null;
    }

    private void enterGolden() {
        // Latch is set first so later hits in this fight skip enterGolden.
        goldenUsed = true;
        goldenUntil = this.tickCount + GOLDEN_TICKS;
        this.entityData.set(GOLDEN, true);
        AttributeInstance footing = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Transient modifier adds 1.0 knockback resistance, the attribute's maximum, and is not
        // written to save data.
        if (footing != null) footing.addOrUpdateTransientModifier(
                new AttributeModifier(GOLDEN_FOOTING, 1.0, AttributeModifier.Operation.ADD_VALUE));
        // A null player plays the sound to everyone nearby, the attacker included.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    private void leaveGolden() {
        // Undoes enterGolden's flag and modifier; goldenUsed stays set until calm.
        this.entityData.set(GOLDEN, false);
        AttributeInstance footing = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (footing != null) footing.removeModifier(GOLDEN_FOOTING);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.BELL_RESONATE, SoundSource.HOSTILE, 0.8f, 1.2f);
    }

    // --- Trading (fixed wares, no villager XP/levels) ---

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only a main-hand click on a living monk with no other active buyer can open the stall.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!this.isAlive()) return InteractionResult.PASS;
        if (this.tradingPlayer != null && this.tradingPlayer != player) return InteractionResult.PASS;

        ItemStack held = player.getItemInHand(hand);
        // Name tags and spawn eggs fall through to their usual item behavior.
        if (held.is(Items.NAME_TAG) || held.getItem() instanceof SpawnEggItem) return InteractionResult.PASS;

        if (angry()) {
            // Provoked: no trading until he calms down.
            return InteractionResult.PASS;
        }

        // The client only reports success; the server records the buyer and opens the merchant
        // menu at level 1 with the current offers.
        if (!this.level().isClientSide) {
            setTradingPlayer(player);
            this.openTradingScreen(player, this.getDisplayName(), 1);
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    private void stopTrading() {
        // Buyer is captured before clearing so his menu can be closed, and only if it is a
        // merchant menu, leaving other containers open.
        Player trader = this.tradingPlayer;
        setTradingPlayer(null);
        if (trader instanceof ServerPlayer serverPlayer
                && serverPlayer.containerMenu instanceof MerchantMenu) {
            serverPlayer.closeContainer();
        }
    }

    /** The monk's counter — fixed coin prices. */
    public static MerchantOffers wares() {
        // Each offer is cost, result, uses per restock, villager XP 0 and price multiplier 0, so
        // prices do not drift with demand. The manual sells once per restock, pills 4 times,
        // candles 8 and bread 16.
        MerchantOffers list = new MerchantOffers();
        // The headline sale: the Golden Bell manual.
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.SILVER_TAEL.get(), MANUAL_PRICE),
                new ItemStack(GoldenBellItems.MANUAL.get()), 1, 0, 0.0f));
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.SILVER_TAEL.get(), 6),
                new ItemStack(MurimItems.QI_GATHERING_PILL.get()), 4, 0, 0.0f));
        // Everyday goods are paid with cash strings.
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.CASH_STRING.get(), 1),
                new ItemStack(Items.CANDLE, 2), 8, 0, 0.0f));
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.CASH_STRING.get(), 1),
                new ItemStack(Items.BREAD, 4), 16, 0, 0.0f));
        return list;
    }

    @Override
    public void setTradingPlayer(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    @Nullable
    @Override
    public Player getTradingPlayer() {
        return this.tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        // Built on first request, so a restock before any trade has nothing to reset.
        if (this.offers == null) {
            this.offers = wares();
        }
        return this.offers;
    }

    /** Fixed stall — offers are never replaced. */
    @Override
    public void overrideOffers(MerchantOffers offers) {
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Counts toward the offer's use limit until the next restock.
        offer.increaseUses();
        // A negative ambient timer delays his next ambient sound past the trade sound.
        this.ambientSoundTime = -this.getAmbientSoundInterval();
        this.playSound(SoundEvents.VILLAGER_YES, 0.6f, 0.8f);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public int getVillagerXp() {
        return 0;
    }

    @Override
    public void overrideXp(int xp) {
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public boolean canRestock() {
        // Only reports that stock refills; the refill itself is the RESTOCK_TICKS reset in
        // customServerAiStep.
        return true;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean isClientSide() {
        return this.level().isClientSide;
    }

    /** Sets his shop-side stroll radius. finalizeSpawn sets the spawn position as home if none is set. */
    public void setHome(BlockPos home) {
        // The radius bounds strolling and is what MoveTowardsRestrictionGoal returns him into.
        this.restrictTo(home, HOME_RADIUS);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // A home already set before spawning completes is kept; persistence and removeWhenFarAway
        // both stop despawning.
        if (!this.hasRestriction()) setHome(this.blockPosition());
        this.setPersistenceRequired();
        return data;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only a set restriction is saved; loading restores it through setHome, which reapplies
        // HOME_RADIUS.
        if (this.hasRestriction()) {
            tag.put("Home", NbtUtils.writeBlockPos(this.getRestrictCenter()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        NbtUtils.readBlockPos(tag, "Home").ifPresent(this::setHome);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }
}
