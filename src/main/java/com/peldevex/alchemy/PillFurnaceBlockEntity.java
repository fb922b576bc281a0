/*
 * Runs a three-stage pill brew as a server-ticked block entity. In the preparing phase, water and
 * up to three herbs go into the pot. Each tick(), fuel is burned, heat is moved, and work() checks
 * the heat against the recipe's band for the current phase; the phase advances once enough in-band
 * ticks have been counted. Reaching DONE calls finish() and heat at or above BLAST calls fail().
 * Both queue stacks in out with an outIn countdown that release() later drains, then reset()
 * clears the ingredients but keeps fuel and heat. State reaches the menu through data and reaches
 * clients through changed() block updates and the saved tag.
 */
package com.peldevex.alchemy;

import com.peldevex.qi.QiService;
import com.peldevex.world.plant.HerbItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 단약 화로 — 물을 붓고 약재를 넣은 뒤 불을 지펴 추출·안정·정련 세 단계를 거쳐 단약을 만든다.
 * 각 단계는 정해진 열 구간을 일정 틱 동안 유지해야 넘어가고, 정련 단계에서는 진기 주입도 필요하다.
 * 과열되면 폭발하여 잔류물만 남는다.
 */
public class PillFurnaceBlockEntity extends BlockEntity implements GeoBlockEntity, MenuProvider {

    /**
     * The ascending order matters: work() advances with phase++, and tick() and data test ranges
     * such as phase >= EXTRACT && phase <= REFINE.
     */
    public static final int PREPARE = 0, EXTRACT = 1, STABILIZE = 2, REFINE = 3, DONE = 4;
    /** 최대 열, 불씨가 유지하는 열, 폭발하는 열. */
    public static final int MAX_HEAT = 1000, EMBERS = 320, BLAST = 950;
    /** 풀무가 틱마다 올리는 열. */
    public static final double BELLOWS = 6.0;
    /** 틱마다 목표 열과의 차이 중 좁혀지는 비율. */
    public static final double DRIFT = 0.01;
    /** 숯/석탄 한 덩이의 연료 틱. */
    public static final int FUEL_PER_COAL = 600;
    /** 연료 상한 — 숯 10덩이. */
    public static final int MAX_FUEL = FUEL_PER_COAL * 10;
    /** 구간 상한을 이만큼 넘기면 그을림이 쌓인다. */
    public static final int SCORCH_MARGIN = 120;
    /**
     * Added once per overheated working tick and subtracted from forecastPurity in whole points,
     * so 100 overheated ticks cost 8 purity.
     */
    public static final double SCORCH_LOSS = 0.08;

    /** 컨테이너 슬롯 배치. */
    public static final int WATER_SLOT = 0;
    public static final int HERB_SLOT = 1;
    /**
     * Herb slots are 1 to 3 (HERB_SLOT up to HERB_SLOT + HERB_SLOTS - 1), filled as a gapless
     * prefix.
     */
    public static final int HERB_SLOTS = 3;
    public static final int FUEL_SLOT = 4;
    public static final int OUT_SLOT = 5;
    /**
     * Sizes both the container and the item list written to and read from the saved tag.
     */
    public static final int SLOTS = 6;

    /** 솥에 물이 부어졌는가. */
    private boolean water;
    /**
     * Every slot change, including the plugin's own setItem calls, runs slotsChanged(), so placing
     * water in slot 0 pours it and each change sends a block update.
     */
    private final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged();
        }
    };

    // 조제 진행 상태
    private int phase = PREPARE;
    /**
     * Counts in-band ticks only; out-of-band ticks do not reset it, and it returns to 0 only when
     * a phase advances or on reset().
     */
    private int held;       // 현재 단계에서 열 구간을 유지한 틱
    /**
     * Kept across all three working phases and cleared only by reset(), so it measures the whole
     * brew for skill().
     */
    private int spent;      // 작업 단계에 쓴 총 틱
    private int fuel;
    /**
     * Kept as a double so the 1% drift steps accumulate; heat() rounds it for band checks and
     * display.
     */
    private double heat;
    private double scorch;
    private boolean bellows; // 풀무를 돌리는 중인가
    private boolean infusing; // 진기를 주입하는 중인가
    @Nullable
    private UUID brewer;     // 조제를 맡은 플레이어
    @Nullable
    private UUID infuser;    // 진기를 주입하는 플레이어

    // 배출까지 남은 틱(-1이면 대기 없음)과 배출할 스택
    private int outIn = -1;
    /**
     * Saved with the block, so output still pending when the world saves is released after
     * loading.
     */
    private List<ItemStack> out = List.of();

    public PillFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(AlchemyItems.FURNACE_ENTITY.get(), pos, state);
    }

    public boolean hasWater() {
        return water;
    }

    public SimpleContainer items() {
        return items;
    }

    /**
     * Stops at the first empty herb slot, so the list holds only the filled prefix and its size is
     * the index of the next free herb slot.
     */
    public List<ItemStack> herbs() {
        List<ItemStack> in = new ArrayList<>();
        for (int i = 0; i < HERB_SLOTS; i++) {
            ItemStack s = items.getItem(HERB_SLOT + i);
            if (s.isEmpty()) break;
            in.add(s);
        }
        return in;
    }

    // ── 슬롯 규칙 ────────────────────────────────────────────────────────────

    /** 물통 또는 물 포션병인가. */
    public static boolean isWater(ItemStack stack) {
        return stack.is(Items.WATER_BUCKET)
                || (stack.is(Items.POTION) && stack.has(DataComponents.POTION_CONTENTS)
                && stack.get(DataComponents.POTION_CONTENTS).is(Potions.WATER));
    }

    /**
     * Gives a bucket for a water bucket and a glass bottle for anything else.
     */
    public static ItemStack emptied(ItemStack stack) {
        return new ItemStack(stack.is(Items.WATER_BUCKET) ? Items.BUCKET : Items.GLASS_BOTTLE);
    }

    /** 숯과 석탄만 연료로 쓴다. */
    public static boolean isFuel(ItemStack stack) {
        return stack.is(Items.CHARCOAL) || stack.is(Items.COAL);
    }

    /** place번째 약재 칸에 이 재료를 넣을 수 있는가 — 칸은 순서대로 채워지고, 이어지는 처방이 있어야 한다. */
    public boolean accepts(int place, ItemStack stack) {
        // Herbs are refused outside preparing, before water is poured, or when the item is not a
        // recipe ingredient.
        if (phase != PREPARE || !water || !AlchemyRecipes.isIngredient(stack.getItem())) return false;
        List<ItemStack> in = herbs();
        // Only the next free place is accepted; with herbs in the first two herb slots, place must
        // be 2.
        if (place != in.size()) return false;
        List<Item> next = new ArrayList<>(in.stream().map(ItemStack::getItem).toList());
        next.add(stack.getItem());
        // The herb is accepted only if at least one recipe begins with the current herbs followed
        // by this item.
        return !AlchemyRecipes.startingWith(next).isEmpty();
    }

    public void claim(Player player) {
        // Ignored once brewing starts, so the brewer cannot change mid-brew.
        if (phase == PREPARE) brewer = player.getUUID();
    }

    /** 슬롯이 바뀔 때 물 슬롯의 물을 솥에 붓고 빈 용기로 바꾼다. */
    private void slotsChanged() {
        ItemStack w = items.getItem(WATER_SLOT);
        // water is set before setItem because setItem fires setChanged and re-enters this method;
        // with water already true, the branch is skipped on that second pass.
        if (!water && phase == PREPARE && isWater(w)) {
            water = true;
            items.setItem(WATER_SLOT, emptied(w));
            if (level != null) {
                level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.2F);
            }
        }
        changed();
    }

    private void closeScreens(ServerLevel level) {
        for (ServerPlayer p : level.players()) {
            // Used before finish and fail clear the herb slots, so no open menu keeps showing a
            // brew that has ended.
            if (p.containerMenu instanceof PillFurnaceMenu m && m.pos.equals(worldPosition)) {
                p.closeContainer();
            }
        }
    }

    // ── 상태 조회 ────────────────────────────────────────────────────────────

    public int phase() { return phase; }
    public int heat() { return (int) Math.round(heat); }
    public int fuel() { return fuel; }
    public boolean lit() { return fuel > 0; }

    @Nullable
    public AlchemyRecipes.Recipe recipe() {
        // Built from the filled herb prefix; a null result stops fuel from being drawn from the
        // slot and stops work() in tick().
        return AlchemyRecipes.made(herbs().stream().map(ItemStack::getItem).toList());
    }

    // ── 조작 ────────────────────────────────────────────────────────────────

    /** 아직 물이 없고 준비 단계일 때만 물을 붓는다. 부었으면 true. */
    public boolean pourWater(Player player) {
        if (water || phase != PREPARE) return false;
        water = true;
        // A null player leaves the brew with no brewer, and then knownByBrewer() cannot start
        // extraction.
        brewer = player == null ? null : player.getUUID();
        changed();
        return true;
    }

    /** 약재 한 개를 다음 칸에 넣는다. 거절·경고 사유의 번역 키를 돌려주고, 문제가 없으면 null. */
    @Nullable
    public String addHerb(Player player, ItemStack stack) {
        if (phase != PREPARE) return "alchemy.peldevex.busy";
        if (!water) return "alchemy.peldevex.water_first";
        int place = herbs().size();
        if (place >= HERB_SLOTS || !accepts(place, stack)) return "alchemy.peldevex.not_now";
        // Stores a one-item copy; the stack passed in is not changed here.
        items.setItem(HERB_SLOT + place, stack.copyWithCount(1));
        if (player != null) brewer = player.getUUID();
        changed();
        // The unknown-recipe key is only a warning: the herb stays in place, and tick() will not
        // start extraction until the brewer knows the recipe.
        AlchemyRecipes.Recipe made = recipe();
        if (made != null && player != null && !AlchemyKnowledge.knows(player, made)) {
            return "alchemy.peldevex.unknown";
        }
        return null;
    }

    /** 상한을 넘지 않으면 연료 한 덩이를 받아들인다. 받았으면 true. */
    public boolean addFuel(ItemStack stack) {
        // Fuel is taken only in whole lumps; at 5400 a lump fits (6000), but at 5500 it would
        // reach 6100 and is refused.
        if (!isFuel(stack) || fuel + FUEL_PER_COAL > MAX_FUEL) return false;
        fuel += FUEL_PER_COAL;
        changed();
        return true;
    }

    /** 준비 단계에서만 넣은 약재를 돌려주고 솥의 물을 비운다. */
    public List<ItemStack> takeBack() {
        // Returns the herb stacks and empties the pot's water; the emptied container in the water
        // slot stays where it is.
        if (phase != PREPARE) return List.of();
        List<ItemStack> back = new ArrayList<>();
        for (int i = 0; i < HERB_SLOTS; i++) {
            if (!items.getItem(HERB_SLOT + i).isEmpty()) back.add(items.getItem(HERB_SLOT + i));
            items.setItem(HERB_SLOT + i, ItemStack.EMPTY);
        }
        water = false;
        changed();
        return back;
    }

    public void setBellows(boolean on) {
        bellows = on;
    }

    /** 진기 주입 여부와 주입하는 플레이어를 정한다. */
    public void setInfusing(@Nullable ServerPlayer player, boolean on) {
        infusing = on;
        infuser = on && player != null ? player.getUUID() : null;
    }

    // ── 틱 ──────────────────────────────────────────────────────────────────

    public static void serverTick(Level level, BlockPos pos, BlockState state, PillFurnaceBlockEntity be) {
        // The cast means this ticker must only run on the server side.
        be.tick((ServerLevel) level);
    }

    void tick(ServerLevel level) {
        // Decrement-then-test: after finish() sets 20, release happens on the 21st following tick;
        // after fail() sets 2, it happens on the 3rd.
        if (outIn >= 0 && --outIn < 0) {
            release(level);
        }

        // 연료가 떨어졌고 처방이 맞으면 연료 슬롯에서 한 덩이를 태운다.
        if (fuel == 0 && phase <= REFINE && recipe() != null && isFuel(items.getItem(FUEL_SLOT))) {
            // Shrinking the stack in place does not notify the container, so items.setChanged() is
            // called to sync and save it.
            items.getItem(FUEL_SLOT).shrink(1);
            fuel = FUEL_PER_COAL;
            items.setChanged();
        }

        // Fuel is spent before the target is chosen, so the tick that uses the last fuel already
        // drifts toward 0.
        if (fuel > 0) fuel--;
        double target = fuel > 0 ? EMBERS : 0;
        // Closes 1% of the gap each tick; from cold with fuel, the first tick adds 3.2 heat toward
        // 320.
        heat += (target - heat) * DRIFT;
        // With only the bellows running, heat settles near 920, where the drift back of
        // (920-320)*0.01 = 6 cancels the 6 added.
        if (bellows && fuel > 0) heat = Math.min(MAX_HEAT, heat + BELLOWS);

        boolean lit = fuel > 0;
        // The block state is written only when LIT actually changes, which avoids a block update
        // every tick; LIT also selects the animation.
        if (getBlockState().getValue(PillFurnaceBlock.LIT) != lit) {
            level.setBlock(worldPosition, getBlockState().setValue(PillFurnaceBlock.LIT, lit), Block.UPDATE_ALL);
        }

        AlchemyRecipes.Recipe recipe = recipe();
        // 불이 붙었고 조제자가 처방을 알면 추출을 시작한다.
        if (phase == PREPARE && recipe != null && lit && knownByBrewer(level, recipe)) {
            phase = EXTRACT;
        }
        if (phase >= EXTRACT && phase <= REFINE && recipe != null) {
            work(level, recipe);
        }

        // Sends a sync every 10 game ticks so clients follow heat and fuel between explicit
        // changes.
        if (level.getGameTime() % 10 == 0) changed();
    }

    /** 조제자가 접속해 있고 이 처방을 알고 있는가. */
    private boolean knownByBrewer(ServerLevel level, AlchemyRecipes.Recipe recipe) {
        // Only finds the brewer if they are in this level, so an absent brewer blocks the start of
        // extraction.
        Player p = brewer == null ? null : level.getPlayerByUUID(brewer);
        return p != null && AlchemyKnowledge.knows(p, recipe);
    }

    private void work(ServerLevel level, AlchemyRecipes.Recipe recipe) {
        // Checked before the band on every working tick, so a blast ends the brew even mid-phase.
        if (heat >= BLAST) {
            fail(level);
            return;
        }
        AlchemyRecipes.Band band = recipe.band(phase);
        spent++;
        // Scorching starts only well past the band; with a band high of 400, heat must exceed 520.
        if (heat > band.high() + SCORCH_MARGIN) {
            scorch += SCORCH_LOSS;
            if (level.getGameTime() % 4 == 0) {
                level.sendParticles(ParticleTypes.LARGE_SMOKE, worldPosition.getX() + 0.5, worldPosition.getY() + 1.4,
                        worldPosition.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0.01);
            }
        }
        // Uses the rounded heat, so 399.6 counts as 400 against the band.
        boolean inBand = band.holds(heat());

        // 정련 단계: 8블록 안의 주입자가 틱마다 진기를 내야 구간 유지로 인정된다.
        if (phase == REFINE) {
            ServerPlayer p = infuser == null ? null : (ServerPlayer) level.getPlayerByUUID(infuser);
            // Qi is drawn only when the infuser is still infusing, within 8 blocks (compared as
            // squared distance 64) of the block centre, and holds enough qi; otherwise no qi is
            // taken and the tick does not count.
            boolean infused = infusing && p != null
                    && p.distanceToSqr(worldPosition.getCenter()) < 8 * 8
                    && QiService.getQi(p) >= recipe.qiPerTick();
            if (infused) QiService.removeQi(p, recipe.qiPerTick());
            inBand &= infused;
        }

        if (inBand) held++;
        // Needs cumulative in-band ticks, not consecutive ones, because held is not cleared when
        // heat leaves the band.
        if (held >= band.hold()) {
            held = 0;
            phase++;
            // Pitch rises with the new phase: 1.0 entering STABILIZE, 1.1 entering REFINE, 1.2 at
            // DONE.
            level.playSound(null, worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS,
                    0.8F, 0.8F + phase * 0.1F);
            if (phase == DONE) finish(level, recipe);
        }
    }

    /** 0.3~1.0 — 이상적인 유지 틱의 합 대비 실제로 쓴 틱으로 매긴 솜씨. */
    double skill(AlchemyRecipes.Recipe recipe) {
        int ideal = recipe.extract().hold() + recipe.stabilize().hold() + recipe.refine().hold();
        // Full skill lasts until spent reaches 1.6 times the ideal; with holds summing to 300,
        // spent 480 gives 1.0, spent 600 gives 0.8, and from about 1600 it floors at 0.3. Because
        // held never exceeds spent, spent is at least the ideal by the time the brew finishes.
        return Math.clamp(ideal * 1.6 / Math.max(ideal, (double) spent), 0.3, 1.0);
    }

    /** 약재 순도의 평균(약재가 없으면 60). */
    int herbsPurity() {
        return (int) Math.round(herbs().stream().mapToInt(HerbItem::purity).average().orElse(60));
    }

    public int forecastPurity() {
        AlchemyRecipes.Recipe recipe = recipe();
        if (recipe == null) return 0;
        // With herbs averaging 60, skill 1.0 and no scorch, this gives 36 + 40 = 76; the highest
        // possible value is 60 + 40 = 100 and the lowest is 5.
        return Math.clamp(Math.round(herbsPurity() * 0.6 + skill(recipe) * 40 - scorch), 5, 100);
    }

    private void finish(ServerLevel level, AlchemyRecipes.Recipe recipe) {
        // Purity and count must be read before reset(), which clears the herbs and scorch they
        // depend on.
        int purity = forecastPurity();
        // Adds one extra pill for purity of at least 80 and one if any herb has spirit maturity,
        // so a base count of 1 can become 3.
        int count = recipe.count() + (purity >= 80 ? 1 : 0)
                + (herbs().stream().anyMatch(h -> HerbItem.maturity(h).equals("spirit")) ? 1 : 0);
        out = List.of(AlchemyPillItem.withPurity(new ItemStack(recipe.resultItem(), count), purity));
        Player brewerPlayer = brewer == null ? null : level.getPlayerByUUID(brewer);
        if (brewerPlayer != null) {
            brewerPlayer.displayClientMessage(Component.translatable("alchemy.peldevex.done",
                    count, Component.translatable(recipe.resultItem().getDescriptionId()), purity), true);
        }
        // Plays the one-shot animation registered under the main controller in
        // registerControllers().
        triggerAnim("main", "finish");
        closeScreens(level);
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.5F, 0.7F);
        outIn = 20;
        // Fuel and heat survive, so a lit furnace can start the next brew without relighting.
        reset();
    }

    /** 결과물을 출력 슬롯에 넣고, 들어가지 않는 것은 화로 위로 떨군다. */
    private void release(ServerLevel level) {
        for (ItemStack stack : out) {
            ItemStack slot = items.getItem(OUT_SLOT);
            // Each pending stack goes into an empty output slot, or merges with the slot's
            // contents if it matches in item and components and fits; otherwise it is thrown
            // upward above the furnace with a small random sideways push.
            if (slot.isEmpty()) {
                items.setItem(OUT_SLOT, stack);
            } else if (ItemStack.isSameItemSameComponents(slot, stack)
                    && slot.getCount() + stack.getCount() <= slot.getMaxStackSize()) {
                slot.grow(stack.getCount());
                // grow() edits the stored stack in place, so the container is told of the change
                // explicitly.
                items.setChanged();
            } else {
                ItemEntity item = new ItemEntity(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.6,
                        worldPosition.getZ() + 0.5, stack);
                item.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.15, 0.35,
                        (level.random.nextDouble() - 0.5) * 0.15);
                level.addFreshEntity(item);
            }
        }
        level.sendParticles(ParticleTypes.END_ROD, worldPosition.getX() + 0.5, worldPosition.getY() + 1.6,
                worldPosition.getZ() + 0.5, 30, 0.3, 0.6, 0.3, 0.05);
        // Cleared so that a later release has nothing left to repeat.
        out = List.of();
    }

    private void fail(ServerLevel level) {
        out = List.of(new ItemStack(AlchemyItems.PILL_RESIDUE.get()));
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.2;
        double z = worldPosition.getZ() + 0.5;
        // Interaction NONE means the blast breaks no blocks.
        level.explode(null, x, y, z, 1.2F, false, Level.ExplosionInteraction.NONE);
        level.sendParticles(ParticleTypes.FLAME, x, y, z, 60, 0.5, 0.5, 0.5, 0.15);
        Player brewerPlayer = brewer == null ? null : level.getPlayerByUUID(brewer);
        if (brewerPlayer != null) {
            brewerPlayer.displayClientMessage(Component.translatable("alchemy.peldevex.blast"), true);
        }
        // Without this, heat at or above BLAST would make the next brew fail on its first working
        // tick.
        heat = EMBERS; // 불씨 열로 되돌린다
        outIn = 2;
        closeScreens(level);
        reset();
    }

    /** 재료와 진행 상태를 비운다 — 연료와 열은 그대로 둔다. */
    private void reset() {
        water = false;
        // Only the herb slots are cleared; the water, fuel and output slots keep their items.
        for (int i = 0; i < HERB_SLOTS; i++) items.setItem(HERB_SLOT + i, ItemStack.EMPTY);
        phase = PREPARE;
        held = 0;
        spent = 0;
        scorch = 0;
        bellows = false;
        infusing = false;
        infuser = null;
        changed();
    }

    private void changed() {
        // setChanged() marks the block for saving; on the server, sendBlockUpdated sends clients
        // the packet from getUpdatePacket().
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ── 테스트용 ────────────────────────────────────────────────────────────

    public void setHeatForTests(double heat) {
        this.heat = heat;
    }

    public void tickForTests(ServerLevel level) {
        tick(level);
    }

    public int heldForTests() {
        return held;
    }

    /** 메뉴로 동기화하는 화로 상태. */
    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            AlchemyRecipes.Recipe recipe = recipe();
            // The band values read 0 outside the three working phases.
            AlchemyRecipes.Band band = recipe == null || phase < EXTRACT || phase > REFINE
                    ? null : recipe.band(phase);
            return switch (i) {
                case 0 -> heat();
                case 1 -> phase;
                case 2 -> held;
                case 3 -> band == null ? 0 : band.hold();
                case 4 -> band == null ? 0 : band.low();
                case 5 -> band == null ? 0 : band.high();
                case 6 -> fuel;
                // Before a full recipe is formed, this reports the single candidate recipe, or -1.
                case 7 -> recipe == null ? candidate() : recipe.index();
                // 조제자가 처방을 아는지는 서버에서만 판단한다.
                case 8 -> recipe != null && level instanceof ServerLevel s && knownByBrewer(s, recipe) ? 1 : 0;
                case 9 -> herbs().size();
                case 10 -> forecastPurity();
                case 11 -> (bellows ? 1 : 0) | (infusing ? 2 : 0) | (water ? 4 : 0); // 풀무/주입/물
                case 12 -> recipe == null ? 0 : (int) Math.round(recipe.qiPerTick() * 100);
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {
        }

        @Override
        public int getCount() {
            // Must match the 13 cases, 0 to 12, in get().
            return 13;
        }
    };

    /** 처방이 아직 정해지지 않았을 때, 넣은 약재로 이어지는 처방이 하나뿐이면 그 번호(아니면 -1). */
    private int candidate() {
        if (herbs().isEmpty()) return -1;
        List<AlchemyRecipes.Recipe> c = AlchemyRecipes.startingWith(
                herbs().stream().map(ItemStack::getItem).toList());
        // Returns -1 when no recipe or more than one recipe still fits the current herbs.
        return c.size() == 1 ? c.get(0).index() : -1;
    }

    // ── MenuProvider + 직렬화 ──────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.peldevex.alchemy_furnace");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Passes data so the menu can sync the furnace state to its viewer.
        return new PillFurnaceMenu(id, inventory, this, data, player);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("water", water);
        // All slots are copied into a list for ContainerHelper; bellows, infusing and infuser are
        // not written, so they come back as their defaults after a load.
        NonNullList<ItemStack> list = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        for (int i = 0; i < SLOTS; i++) list.set(i, items.getItem(i));
        ContainerHelper.saveAllItems(tag, list, registries);
        tag.putInt("phase", phase);
        tag.putInt("held", held);
        tag.putInt("spent", spent);
        tag.putInt("fuel", fuel);
        tag.putDouble("heat", heat);
        tag.putDouble("scorch", scorch);
        if (brewer != null) tag.putUUID("brewer", brewer);
        tag.putInt("outIn", outIn);
        ListTag outList = new ListTag();
        for (ItemStack s : out) outList.add(s.save(registries));
        tag.put("out", outList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing integer keys read as 0, so an absent phase loads as PREPARE.
        phase = tag.getInt("phase");
        water = tag.getBoolean("water");
        NonNullList<ItemStack> list = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, list, registries);
        int legacy = HERB_SLOT; // 예전 "herbs" 리스트를 약재 칸으로 옮긴다
        // Entries fill the herb slots in order, overwriting what was loaded there; any entries
        // beyond three are skipped.
        for (Tag t : tag.getList("herbs", Tag.TAG_COMPOUND)) {
            if (legacy < HERB_SLOT + HERB_SLOTS) {
                list.set(legacy++, ItemStack.parse(registries, t).orElse(ItemStack.EMPTY));
            }
        }
        // Writes into the backing list directly rather than via setItem, so loading does not run
        // slotsChanged() and pour water or send updates.
        for (int i = 0; i < SLOTS; i++) items.getItems().set(i, list.get(i));
        held = tag.getInt("held");
        spent = tag.getInt("spent");
        fuel = tag.getInt("fuel");
        heat = tag.getDouble("heat");
        scorch = tag.getDouble("scorch");
        brewer = tag.hasUUID("brewer") ? tag.getUUID("brewer") : null;
        // Defaults to -1 because a value of 0 would trigger a release on the next tick.
        outIn = tag.contains("outIn") ? tag.getInt("outIn") : -1;
        List<ItemStack> pending = new ArrayList<>();
        for (Tag t : tag.getList("out", Tag.TAG_COMPOUND)) ItemStack.parse(registries, t).ifPresent(pending::add);
        out = pending;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved state, including slots, heat and phase.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ── GeckoLib ────────────────────────────────────────────────────────────

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation REFINING = RawAnimation.begin().thenLoop("refine");
    private static final RawAnimation FINISH = RawAnimation.begin().thenPlay("finish");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller blends over 4 ticks, loops refine while LIT is set and idle
        // otherwise, and exposes finish for triggerAnim().
        controllers.add(new AnimationController<>(this, "main", 4, state -> state.setAndContinue(
                getBlockState().getValue(PillFurnaceBlock.LIT) ? REFINING : IDLE))
                .triggerableAnim("finish", FINISH));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** 화로 모델을 덮는 렌더 박스. */
    public AABB renderBox() {
        // Extends 1 block sideways and 2 blocks up and down around the furnace block so the larger
        // model is not culled.
        return new AABB(worldPosition).inflate(1, 2, 1);
    }

    static ResourceLocation id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }
}
