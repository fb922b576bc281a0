/*
 * A merchant mob that sells four items for silver taels, stays near a home position and takes no
 * damage from ordinary attacks. Right-clicking greets the player with a chat line and opens the
 * trade screen. While a trade is open, the server AI step holds him still and ends the trade if
 * the player dies or walks out of reach. The same step resets offer uses on a timer and respawns
 * his raven familiar. Hitting him ends any trade and starts a sulk window in which interaction is
 * refused. It also teleports him behind the attacker if that spot is free.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.item.MurimItems;
import com.peldevex.martial.RavenFamiliarEntity;
import com.peldevex.martial.RavenFx;
import com.peldevex.world.raven.RavenBlocks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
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
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 *   A stationary merchant trading for silver taels.  Ordinary blows do not
 *   harm him: striking him makes him sulk and step behind the attacker.
 */
public class CrowMasterEntity extends PathfinderMob implements Merchant {
    public static final int SCROLL_PRICE = 64;
    /**
     * 600 ticks measured against tickCount, which is 30 seconds at 20 ticks per second.
     */
    public static final int SULK_TICKS = 12 * 50;
    public static final int HOME_RADIUS = 4;
    /**
     * 12000 ticks measured against level game time, which is ten minutes at 20 ticks per second.
     */
    public static final int RESTOCK_TICKS = 20 * 60 * 10;
    /**
     * Compared squared in customServerAiStep, so the limit is 64.
     */
    static final double TRADE_REACH = 8.0;
    /**
     * Greeting keys run from 0 to LINES-1. Key 0 is kept for a first meeting, so repeat visits
     * draw from 1 to 4.
     */
    static final int LINES = 5; // number of greeting lines

    @Nullable private Player tradingPlayer;
    @Nullable private MerchantOffers offers;
    /**
     * Recreated whenever it is null or removed, and discarded along with him in remove.
     */
    @Nullable private RavenFamiliarEntity raven;
    private long lastRestock;
    private int sulkUntil;
    private final Set<UUID> met = new HashSet<>();

    public CrowMasterEntity(EntityType<? extends CrowMasterEntity> type, Level level) {
        super(type, level);
        setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return EpicFightMobSupport.humanoidAttributes(PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.STEP_HEIGHT, 1.0));
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // stands around, then wanders back home if he drifts
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.7));
        WaterAvoidingRandomStrollGoal stroll = new WaterAvoidingRandomStrollGoal(this, 0.4);
        // A longer interval than the stroll goal's default makes wandering rarer, so he mostly
        // stands still.
        stroll.setInterval(240);
        goalSelector.addGoal(6, stroll);
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public boolean sulking() {
        // sulkUntil starts at 0, so he is not sulking until he has been struck once.
        return tickCount < sulkUntil;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Copied to a local because stopTrading clears the field.
        Player trader = tradingPlayer;
        if (trader != null) {
            // Navigation is stopped on every tick so he cannot walk off mid-trade.
            getNavigation().stop();
            getLookControl().setLookAt(trader);
            // Squared distances avoid a square root. A player 9 blocks away gives 81 > 64, which
            // closes the trade.
            if (!trader.isAlive() || trader.distanceToSqr(this) > TRADE_REACH * TRADE_REACH) {
                stopTrading();
            }
        }
        // periodic stock refresh
        long now = level().getGameTime();
        // For example, with now = 36000 and lastRestock = 24000 the difference is 12000, which
        // triggers a reset. Offers built lazily are not saved here, so a reloaded merchant starts
        // with fresh uses anyway.
        if (now - lastRestock >= RESTOCK_TICKS) {
            lastRestock = now;
            // Null offers mean nobody has opened the trade yet, so there is nothing to reset.
            if (offers != null) offers.forEach(MerchantOffer::resetUses);
        }
        // keep his raven familiar around
        if ((raven == null || raven.isRemoved()) && tickCount % 20 == 0
                && level() instanceof ServerLevel level) {
            raven = MurimEntities.RAVEN_FAMILIAR.get().create(level);
            if (raven != null) {
                // owner returns the raven itself, so the position is chained. The raven appears
                // 0.4 above his head.
                raven.owner(getUUID())
                        .setPos(getX(), getY() + getBbHeight() + 0.4, getZ());
                level.addFreshEntity(raven);
            }
        }
    }

    // ---- strike him and he steps behind you ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client-side calls and damage that bypasses invulnerability, such as /kill, go through
        // normal handling and can harm him.
        if (level().isClientSide || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        Entity by = source.getEntity();
        // Damage with no causing entity, such as falling or fire, is simply refused, with no sulk
        // and no teleport.
        if (by == null) return false;
        // The cast holds because the client side returned above.
        ServerLevel level = (ServerLevel) level();
        // The trade is ended first so the attacker's merchant screen closes.
        stopTrading();
        sulkUntil = tickCount + SULK_TICKS;
        // relocate behind the attacker (two blocks back)
        Vec3 back = Vec3.directionFromRotation(0, by.getYRot()).scale(-2.0);
        // Only x and z are offset; he keeps the attacker's height.
        Vec3 to = by.position().add(back.x, 0, back.z);
        // The departure effect plays even when the move below fails.
        RavenFx.door(level, position(), getYRot(), 12);
        // His box is shifted by the planned offset and tested. If it is blocked he stays put, with
        // no arrival effect and no look.
        if (level.noCollision(this, getBoundingBox().move(to.subtract(position())))) {
            teleportTo(to.x, to.y, to.z);
            RavenFx.door(level, to, by.getYRot(), 12);
            getLookControl().setLookAt(by);
        }
        if (by instanceof ServerPlayer player) {
            player.displayClientMessage(
                    Component.translatable("entity.peldevex.crow_master.struck"), true);
        }
        return false; // ordinary damage never lands
    }

    // ---- the trade ----

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The off-hand is ignored so one click is handled once, and dead mobs cannot be traded
        // with.
        if (hand != InteractionHand.MAIN_HAND || !isAlive()) return InteractionResult.PASS;
        // Only one trader at a time; others pass through to other handlers.
        if (tradingPlayer != null && tradingPlayer != player) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        if (held.is(Items.NAME_TAG) || held.getItem() instanceof SpawnEggItem) {
            return InteractionResult.PASS; // let the vanilla nametag pipe have him
        }
        if (!level().isClientSide) {
            if (sulking()) {
                player.displayClientMessage(
                        Component.translatable("entity.peldevex.crow_master.sulk"), true);
                // CONSUME ends the interaction without opening the screen.
                return InteractionResult.CONSUME;
            }
            // first meeting gets line 0, later visits a random other line
            boolean first = met.add(player.getUUID());
            int line = first ? 0 : 1 + random.nextInt(LINES - 1);
            player.sendSystemMessage(Component.translatable("entity.peldevex.crow_master.says",
                    getDisplayName(),
                    Component.translatable("entity.peldevex.crow_master.line." + line)));
            setTradingPlayer(player);
            openTradingScreen(player, getDisplayName(), 1);
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * The menu is closed only if the player's open container is a merchant menu, which leaves any
     * other screen alone.
     */
    private void stopTrading() {
        Player trader = tradingPlayer;
        setTradingPlayer(null);
        if (trader instanceof ServerPlayer serverPlayer
                && serverPlayer.containerMenu instanceof MerchantMenu) {
            serverPlayer.closeContainer();
        }
    }

    /**
     * Builds a new list on each call. maxUses is 1, 2, 6 and 4 per restock, and with xp and price
     * multiplier both 0, demand never changes prices.
     */
    public static MerchantOffers wares() {
        MerchantOffers list = new MerchantOffers();
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.SILVER_TAEL.get(), SCROLL_PRICE),
                new ItemStack(MurimItems.RAVEN_ART_SCROLL.get()), 1, 0, 0.0f));
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.SILVER_TAEL.get(), 16),
                new ItemStack(MurimItems.IRON_FAN.get()), 2, 0, 0.0f));
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.SILVER_TAEL.get(), 6),
                new ItemStack(RavenBlocks.RAVEN_PERCH_ITEM.get()), 6, 0, 0.0f));
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.SILVER_TAEL.get(), 6),
                new ItemStack(MurimItems.QI_GATHERING_PILL.get()), 4, 0, 0.0f));
        return list;
    }

    // ---- Merchant ----

    @Override public void setTradingPlayer(@Nullable Player player) { this.tradingPlayer = player; }
    @Nullable @Override public Player getTradingPlayer() { return tradingPlayer; }
    @Override public MerchantOffers getOffers() {
        // Built on first request and kept, so uses accumulate until the timed reset.
        if (offers == null) offers = wares();
        return offers;
    }
    @Override public void overrideOffers(MerchantOffers offers) {}
    @Override public void notifyTrade(MerchantOffer offer) {
        // Counts the use toward maxUses. Setting ambientSoundTime negative delays his next ambient
        // sound by a full interval so it does not overlap the trade sound.
        offer.increaseUses();
        this.ambientSoundTime = -getAmbientSoundInterval();
        playSound(SoundEvents.PARROT_AMBIENT, 0.8f, 0.5f);
    }
    @Override public void notifyTradeUpdated(ItemStack stack) {}
    @Override public int getVillagerXp() { return 0; }
    @Override public void overrideXp(int xp) {}
    @Override public boolean showProgressBar() { return false; }
    @Override public boolean canRestock() { return true; }
    @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
    @Override public boolean isClientSide() { return level().isClientSide; }

    // ---- he stays where he is stationed ----

    public void setHome(BlockPos home) {
        // Sets the restriction that MoveTowardsRestrictionGoal uses to pull him back within 4
        // blocks.
        restrictTo(home, HOME_RADIUS);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Only when no home exists, so a home set before spawning is kept.
        if (!hasRestriction()) setHome(blockPosition());
        // Together with removeWhenFarAway returning false, this stops him from despawning.
        setPersistenceRequired();
        return result;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // he stays home; come back to him
    }

    @Override
    public void remove(RemovalReason reason) {
        if (raven != null) raven.discard();
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The home is written only when a restriction exists, so the read below finds no key
        // otherwise.
        if (hasRestriction()) {
            tag.put("Home", NbtUtils.writeBlockPos(getRestrictCenter()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key leaves him unrestricted. Otherwise the restriction is restored with the
        // same radius.
        NbtUtils.readBlockPos(tag, "Home").ifPresent(this::setHome);
    }

    // ---- voice ----

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }
}
