/*
 * A persistent merchant mob kept near a home area that trades over the vanilla merchant screen.
 * Right-clicking opens trading, and customServerAiStep then holds the mob still facing its
 * customer, ends the trade if the customer dies or strays beyond TRADE_REACH, and resets offer
 * uses on the restock timer. Offers are built from wares on the first getOffers call and kept in
 * the offers field, where notifyTrade counts their uses. The home comes from finalizeSpawn or the
 * saved "Home" tag.
 */
package com.peldevex.mob;

import com.peldevex.integration.epicfight.EpicFightMobSupport;
import com.peldevex.item.MurimItems;
import com.peldevex.martial.TravellerStaffItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * A wandering merchant that sells wares for silver taels and buys back
 * bandit spoils, staying near its home position.
 */
public class AllianceMerchantEntity extends PathfinderMob implements Merchant {

    /** Taels for a pendant. */
    public static final int PENDANT_PRICE = 128;

    /** Taels asked for a sect token. */
    public static final int SECT_TOKEN_TAELS = 64;

    /** Gold yuanbao asked alongside the taels for a sect token. */
    public static final int SECT_TOKEN_YUANBAO = 32;

    /**
     * Radius in blocks that setHome passes to restrictTo; MoveTowardsRestrictionGoal pulls the
     * merchant back when it leaves this area.
     */
    public static final int HOME_RADIUS = 6;

    /** Ticks between stock rollovers -- exhausted offers refill. */
    public static final int RESTOCK_TICKS = 12000;

    /**
     * Compared squared against distanceToSqr: 8 squared is 64, so a customer 9 blocks away (81)
     * ends the trade.
     */
    static final double TRADE_REACH = 8.0;

    /**
     * Player with the trade screen open, or null; mobInteract uses it to serve one customer at a
     * time.
     */
    @Nullable
    private Player tradingPlayer;

    /**
     * Null until the first getOffers call; kept so uses counted by notifyTrade last between screen
     * openings. It is not written by addAdditionalSaveData, so a reloaded merchant builds fresh
     * offers.
     */
    @Nullable
    private MerchantOffers offers;

    /**
     * Game time of the last reset. It starts at 0 and is not saved, so the first tick at game time
     * 12000 or later resets uses.
     */
    private long lastRestock;

    public AllianceMerchantEntity(EntityType<? extends AllianceMerchantEntity> type, Level level) {
        super(type, level);
        setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createMerchantAttributes() {
        // Vanilla mob attributes with health, speed and follow range set are passed through
        // EpicFightMobSupport.humanoidAttributes before being returned.
        return EpicFightMobSupport.humanoidAttributes(PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 16.0));
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so floating and panicking when hurt outrank returning home
        // and strolling.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        // Stay near the home position.
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.7));
        WaterAvoidingRandomStrollGoal stroll = new WaterAvoidingRandomStrollGoal(this, 0.5);
        // A larger interval makes stroll attempts rarer, so the merchant mostly stays put.
        stroll.setInterval(200);
        goalSelector.addGoal(6, stroll);
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        Player customer = this.tradingPlayer;
        if (customer != null) {
            // Runs every tick while a customer is set, so the merchant cannot walk off mid-trade.
            getNavigation().stop();
            getLookControl().setLookAt(customer);
            if (!customer.isAlive() || customer.distanceToSqr(this) > TRADE_REACH * TRADE_REACH) {
                stopTrading();
            }
        }
        // Used-up offers reset on the restock timer.
        long now = level().getGameTime();
        // For example, a reset at time 24000 fires next at 36000. Resetting uses makes exhausted
        // offers available again; with offers still null there is nothing to reset.
        if (now - lastRestock >= RESTOCK_TICKS) {
            lastRestock = now;
            if (offers != null) {
                offers.forEach(MerchantOffer::resetUses);
            }
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand calls and dead merchants pass, so only the main-hand interaction can open
        // trading.
        if (hand != InteractionHand.MAIN_HAND || !isAlive()) {
            return InteractionResult.PASS;
        }
        // Name tags and spawn eggs are used normally.
        ItemStack held = player.getItemInHand(hand);
        if (held.is(Items.NAME_TAG) || held.getItem() instanceof SpawnEggItem) {
            return InteractionResult.PASS;
        }
        // Only one customer at a time.
        if (tradingPlayer != null && tradingPlayer != player) {
            // Another player passes while someone trades; the current customer may reopen the
            // screen.
            return InteractionResult.PASS;
        }
        // Only the server opens the screen, and only while getLastHurtByMob is null, so a merchant
        // that was recently attacked refuses. The client still reports success.
        if (!level().isClientSide && getLastHurtByMob() == null) {
            setTradingPlayer(player);
            openTradingScreen(player, getDisplayName(), 1);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Being hurt ends any open trade.
        boolean hurt = super.hurt(source, amount);
        // The trade ends only when damage was actually applied and only on the server.
        if (hurt && !level().isClientSide) {
            stopTrading();
        }
        return hurt;
    }

    private void stopTrading() {
        // The customer is read before the field is cleared so the screen can still be closed; only
        // a MerchantMenu is closed, leaving any other open container alone.
        Player was = tradingPlayer;
        setTradingPlayer(null);
        if (was instanceof ServerPlayer sp
                && sp.containerMenu instanceof MerchantMenu) {
            sp.closeContainer();
        }
    }

    // -- wares ---------------------------------------------------------------

    private static ItemCost taels(int amount) {
        return new ItemCost(MurimItems.SILVER_TAEL.get(), amount);
    }

    /** Offer selling a ware for silver taels. */
    private static MerchantOffer sells(ItemStack ware, int priceInTaels, int maxUses) {
        // Offers built here give no trade XP and have a price multiplier of 0.0.
        return new MerchantOffer(taels(priceInTaels), ware, maxUses, 0, 0.0F);
    }

    /** Offer buying items for silver taels. */
    private static MerchantOffer buys(ItemLike spoils, int count, int taelsEarned, int maxUses) {
        // The reverse of sells: the player pays count spoils and receives taelsEarned taels, e.g.
        // six leather for one tael, up to 12 times per restock.
        return new MerchantOffer(
                new ItemCost(spoils, count),
                new ItemStack(MurimItems.SILVER_TAEL.get(), taelsEarned),
                maxUses, 0, 0.0F);
    }

    /** The merchant's fixed offers. */
    public static MerchantOffers wares() {
        // A new list is built on each call, so each merchant gets its own use counters.
        MerchantOffers list = new MerchantOffers();

        // Arms.
        list.add(sells(new ItemStack(MurimItems.ALLIANCE_SPEAR.get()), 24, 2));
        list.add(sells(new ItemStack(MurimItems.SNOW_PLUM_JIAN.get()), 24, 2));
        list.add(sells(new ItemStack(MurimItems.RATTAN_SHIELD.get()), 12, 2));
        list.add(sells(new ItemStack(MurimItems.BISHOU.get()), 16, 2));
        list.add(sells(new ItemStack(MurimItems.FLYING_KNIFE.get()), 12, 2));

        // Pills and remedies.
        list.add(sells(new ItemStack(MurimItems.QI_GATHERING_PILL.get()), 6, 8));
        list.add(sells(new ItemStack(MurimItems.REALM_BREAKING_PILL.get()), 32, 2));
        list.add(sells(PotionContents.createItemStack(Items.POTION, Potions.HEALING), 4, 6));
        list.add(sells(new ItemStack(Items.GOLDEN_APPLE), 8, 4));

        // A string of cash buys bread.
        list.add(new MerchantOffer(
                new ItemCost(MurimItems.CASH_STRING.get(), 1),
                new ItemStack(Items.BREAD, 4), 16, 0, 0.0F));

        // Technique scrolls.
        list.add(sells(new ItemStack(MurimItems.LONG_FIST_SCROLL.get()), 40, 1));
        // A max use of 1 allows each scroll once per restock.
        list.add(sells(new ItemStack(TravellerStaffItems.SCROLL.get()), 40, 1));
        // Sect token for silver taels and gold yuanbao together.
        list.add(new MerchantOffer(taels(SECT_TOKEN_TAELS),
                Optional.of(new ItemCost(MurimItems.GOLD_YUANBAO.get(), SECT_TOKEN_YUANBAO)),
                new ItemStack(MurimItems.SECT_TOKEN.get()),
                1, 0, 0.0F));

        // Pendants, paid in two stacks of silver.
        MurimItems.pendants().forEach(pendant ->
                list.add(new MerchantOffer(taels(64), Optional.of(taels(64)),
                        new ItemStack(pendant.get()), 1, 0, 0.0F)));

        // Spoils from bandits and their chiefs.
        list.add(buys(MurimItems.BANDIT_DAO.get(), 1, 3, 8));
        list.add(buys(MurimItems.CHIEF_GREAT_AXE.get(), 1, 12, 2));
        // Each of the four chief armour pieces sells back for 8 taels, twice per restock.
        for (Item piece : new Item[]{
                MurimItems.CHIEF_BROW_BAND.get(),
                MurimItems.CHIEF_LAMELLAR_VEST.get(),
                MurimItems.CHIEF_TASSETS.get(),
                MurimItems.CHIEF_FUR_BOOTS.get()}) {
            list.add(buys(piece, 1, 8, 2));
        }
        list.add(buys(Items.TRIDENT, 1, 10, 2));
        // Provisions.
        list.add(buys(Items.LEATHER, 6, 1, 12));
        list.add(buys(Items.COD, 8, 1, 12));
        return list;
    }

    // Merchant interface.

    public void setTradingPlayer(@Nullable Player player) {
        tradingPlayer = player;
    }

    @Nullable
    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        // Built once per entity on first request; later calls return the same list and its use
        // counts.
        if (offers == null) {
            offers = wares();
        }
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers list) {
        // Offers are fixed; incoming lists are ignored.
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // The use counts toward the offer's max uses until the restock timer resets it. The
        // negative ambientSoundTime pushes back the next ambient sound so it does not follow the
        // trade sound.
        offer.increaseUses();
        ambientSoundTime = -getAmbientSoundInterval();
        playSound(SoundEvents.VILLAGER_YES, 0.6F, 0.9F);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public int getVillagerXp() {
        // Returning XP 0 together with showProgressBar false keeps the screen free of a level bar.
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
        // Returning true declares restocking; the actual reset happens in customServerAiStep.
        return true;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean isClientSide() {
        return level().isClientSide;
    }

    // Home position.

    public void setHome(BlockPos pos) {
        // The centre set here is what addAdditionalSaveData saves and what
        // MoveTowardsRestrictionGoal returns to.
        restrictTo(pos, HOME_RADIUS);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // A home already set is kept; otherwise the spawn block becomes home. Persistence,
        // together with removeWhenFarAway returning false, stops despawning.
        if (!hasRestriction()) {
            setHome(blockPosition());
        }
        setPersistenceRequired();
        return result;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (hasRestriction()) {
            // Only the centre is saved; reading it back through setHome reapplies HOME_RADIUS.
            tag.put("Home", NbtUtils.writeBlockPos(getRestrictCenter()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no "Home" tag, no restriction is set here.
        NbtUtils.readBlockPos(tag, "Home").ifPresent(this::setHome);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Player hurt and death sounds are used instead of villager ones.
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }
}
