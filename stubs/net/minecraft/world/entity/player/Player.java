// Stand-in for Minecraft's Player: inventory, abilities, cooldowns, messages printed to stdout, and the player tick events.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    /** The player's own inventory menu, open whenever no other menu is. */
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);
    protected final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = createItemCooldowns();
    private final GameProfile gameProfile;
    /**
     * Null means no other menu is open; Minecraft instead starts this at inventoryMenu and returns
     * to it on close, so there it is never null.
     */
    @Nullable
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    @Nullable
    private Pose forcedPose;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        // A player's UUID is its profile's, on the server and on every client that shows it.
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    // ---------------------------------------------------------------- identity

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public Component getDisplayName() {
        return getName();
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    // ---------------------------------------------------------------- state

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public FoodData getFoodData() {
        return foodData;
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
        if (pose != null) {
            setPose(pose);
        }
    }

    @Nullable
    public Pose getForcedPose() {
        return forcedPose;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case SLEEPING, DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
            case FALL_FLYING, SWIMMING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            default -> EntityType.PLAYER.getDimensions();
        };
    }

    // ---------------------------------------------------------------- equipment lives in the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    /** Throws the stack out in front of the player as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        // retainOwnership is ignored; Minecraft sets this player as the thrower when it is true,
        // and adds a small random spread to a forward throw.
        item.setPickUpDelay(40);
        if (throwRandomly) {
            float speed = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            Vec3 look = calculateViewVector(getXRot(), getYRot());
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        if (!level().isClientSide()) {
            level().addFreshEntity(item);
        }
        return item;
    }

    // ---------------------------------------------------------------- messages and menus

    /** Prints one line: the chat or action-bar message, keys and arguments as they are. */
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + (actionBar ? "actionbar" : "chat") + " " + gameProfile.getName() + "] "
                + message.getString());
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    /** Builds the provider's menu and makes it the open one; prints the opened screen's title. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        this.containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        System.out.println("[screen " + gameProfile.getName() + "] open " + provider.getDisplayName().getString());
        return OptionalInt.of(containerCounter);
    }

    /** The offers of the trade menu of that id reach this player's client (the server player sends them). */
    public void sendMerchantOffers(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level, int xp,
                                   boolean showProgress, boolean canRestock) {
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            System.out.println("[screen " + gameProfile.getName() + "] close");
        }
        this.containerMenu = null;
    }

    // ---------------------------------------------------------------- combat and interaction

    /** A melee hit: posts the attack event, then hurts the target with the player's attack damage. */
    public void attack(Entity target) {
        net.neoforged.neoforge.event.entity.player.AttackEntityEvent event =
                new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        if (!target.isAttackable()) {
            return;
        }
        // A flat hit: Minecraft also scales damage by the attack cooldown and adds critical hits,
        // sweeps and enchantment bonuses.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            float knockback = (float) attributeValueOrZero(Attributes.ATTACK_KNOCKBACK) + (isSprinting() ? 1.0F : 0.0F);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Math.sin(getYRot() * (Math.PI / 180.0)),
                        -Math.cos(getYRot() * (Math.PI / 180.0)));
            }
            setLastHurtMob(target);
        }
    }

    /** A right click on an entity: posts the interact event, then lets the entity answer, else the held item on a living one. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event =
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return InteractionResult.PASS;
        }
        // Minecraft also returns PASS at once for a spectator, keeps a creative player's held
        // stack and clears a hand whose stack is used up.
        InteractionResult result = target.interact(this, hand);
        ItemStack stack = getItemInHand(hand);
        if (result.consumesAction() || stack.isEmpty() || !(target instanceof LivingEntity living)) {
            return result;
        }
        return stack.interactLivingEntity(this, living, hand);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Always false; Minecraft compares scoreboard teams here.
        return false;
    }

    // ---------------------------------------------------------------- digging

    /** The held item's speed on the block, slowed under water and off the ground, as the BreakSpeed event leaves it (-1 when cancelled). */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, @Nullable BlockPos pos) {
        // Minecraft also applies efficiency, haste and mining fatigue, which this stub leaves out.
        float speed = inventory.getSelected().getDestroySpeed(state);
        if (isUnderWater()) speed /= 5.0F;
        if (!onGround()) speed /= 5.0F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, pos);
        return NeoForge.EVENT_BUS.post(event).isCanceled() ? -1.0F : event.getNewSpeed();
    }

    /** Whether the block drops when this player breaks it: it needs no tool, or the held item is its tool. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        // NeoForge also posts a HarvestCheck event that can change this answer; this stub posts
        // none.
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }

    // ---------------------------------------------------------------- ticking

    /** The player tick: PlayerTickEvent.Pre, the living tick, cooldowns, then PlayerTickEvent.Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        this.noPhysics = isSpectator();
        if (isSpectator()) {
            setOnGround(false);
        }
        super.tick();
        updatePlayerPose();
        // Minecraft's tick also ticks the food data on the server, driving hunger and natural
        // regeneration; this stub does not.
        cooldowns.tick();
        if (containerMenu != null && !level().isClientSide() && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /** Besides the living movement, the carried items tick and a live player on the server touches the entities its box reaches. */
    @Override
    public void aiStep() {
        super.aiStep();
        inventory.tick();
        if (!level().isClientSide() && isAlive() && !isSpectator()) {
            AABB reach = isPassenger() && !getVehicle().isRemoved()
                    ? getBoundingBox().minmax(getVehicle().getBoundingBox()).inflate(1.0, 0.0, 1.0)
                    : getBoundingBox().inflate(1.0, 0.5, 1.0);
            for (Entity entity : level().getEntities(this, reach, e -> !e.isRemoved())) {
                entity.playerTouch(this);
            }
        }
    }

    /** The forced pose if one is set, else dying, crouching (shift held) or standing. */
    protected void updatePlayerPose() {
        Pose pose;
        // Minecraft also chooses swimming, fall-flying and spin-attack poses, and swaps to a pose
        // that fits when the chosen one would hit a ceiling.
        if (forcedPose != null) {
            pose = forcedPose;
        } else if (isDeadOrDying()) {
            pose = Pose.DYING;
        } else if (isSleeping()) {
            pose = Pose.SLEEPING;
        } else if (isShiftKeyDown() && !abilities.flying) {
            pose = Pose.CROUCHING;
        } else {
            pose = Pose.STANDING;
        }
        setPose(pose);
    }

    @Override
    public void travel(Vec3 input) {
        if (abilities.flying) {
            // Minecraft still runs the normal travel with the input and damps only the vertical
            // speed; this stub ignores the input, sets the position without collision and damps
            // all three axes.
            Vec3 motion = getDeltaMovement();
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            setDeltaMovement(motion.scale(0.6));
            resetFallDistance();
            return;
        }
        super.travel(input);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The inventory's stacks are not written here, unlike Minecraft, which stores them under
        // Inventory; only the selected slot index is.
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        abilities.addSaveData(tag);
        foodData.addAdditionalSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        this.experienceLevel = tag.getInt("XpLevel");
        this.totalExperience = tag.getInt("XpTotal");
        this.experienceProgress = tag.getFloat("XpP");
        abilities.loadSaveData(tag);
        foodData.readAdditionalSaveData(tag);
    }
}
