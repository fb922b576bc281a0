// Stand-in for Minecraft's ServerPlayer: the server's player with its connection, level, game mode and respawn point; the integrated client's player moves by that client.
package net.minecraft.server.level;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameType = GameType.SURVIVAL;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    @Nullable
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;
    private boolean respawnForced;
    /** The entities whose updates this player is sent (each was told startSeenByPlayer). */
    private final Set<Entity> seenEntities = new java.util.LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        inventoryMenu.setSynchronizer(containerSynchronizer);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    // ---------------------------------------------------------------- game mode

    public GameType gameModeForPlayer() {
        return gameType;
    }

    /** Sets the game mode and the abilities that go with it; false when it was already that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameType) {
            return false;
        }
        this.gameType = mode;
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        if (!abilities.mayfly) {
            abilities.flying = false;
        }
        abilities.mayBuild = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
        if (mode == GameType.SPECTATOR) {
            abilities.flying = true;
            stopRiding();
        }
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    // ---------------------------------------------------------------- respawn

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                                   boolean sendMessage) {
        if (pos == null) {
            this.respawnPosition = null;
            this.respawnDimension = Level.OVERWORLD;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
            return;
        }
        this.respawnPosition = pos;
        this.respawnDimension = dimension;
        this.respawnAngle = angle;
        this.respawnForced = forced;
        if (sendMessage) {
            sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        }
    }

    // ---------------------------------------------------------------- movement between places

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot) {
        boolean moved = super.teleportTo(level, x, y, z, relatives, yRot, xRot);
        connection.teleport(x, y, z, yRot, xRot);
        return moved;
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        connection.teleport(x, y, z, getYRot(), getXRot());
    }

    /** Moving to another level posts PlayerChangedDimensionEvent once the player is there. */
    @Override
    protected void changeLevel(Level target) {
        Level from = level();
        super.changeLevel(target);
        if (from != null && target != null && from != target) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(
                            this, from.dimension(), target.dimension()));
        }
    }

    // ---------------------------------------------------------------- what the player sees

    public void sendSystemMessage(Component message, boolean actionBar) {
        displayClientMessage(message, actionBar);
    }

    /** Prints the sound the player alone hears. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound " + getGameProfile().getName() + "] " + sound.getLocation() + " " + volume + " " + pitch);
    }

    // ---------------------------------------------------------------- ticking and death

    @Override
    public void tick() {
        super.tick();
        if (!isSpectator() && !isCreative() && !level().isClientSide()) {
            foodData.tick(this);
        }
        if (!onGround() && !abilities.flying && !isPassenger()) {
            connection.aboveGroundTickCount++;
        } else {
            connection.aboveGroundTickCount = 0;
        }
        updateSeenEntities();
        gameMode.tick();
        inventoryMenu.broadcastChanges();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    /** A player the integrated client shows is moved by that client's movement packets, not here. */
    @Override
    public void travel(Vec3 input) {
        if (localPlayer() == null) super.travel(input);
    }

    /** The fall in the client's movement: fall distance grows, and landing turns it into fall damage. */
    public void doCheckFallDamage(double y, boolean onGround) {
        checkFallDamage(y, onGround);
    }

    /**
     * Pairs this player with the entities of its level within their type's tracking range (in chunks of
     * 16 blocks): a new one is told startSeenByPlayer and PlayerEvent.StartTracking is posted; one that
     * left the range or the level, or was removed, is told stopSeenByPlayer.
     */
    private void updateSeenEntities() {
        ServerLevel level = serverLevel();
        for (java.util.Iterator<Entity> it = seenEntities.iterator(); it.hasNext(); ) {
            Entity entity = it.next();
            if (entity.isRemoved() || entity.level() != level || isRemoved() || !inTrackingRange(entity)) {
                it.remove();
                entity.stopSeenByPlayer(this);
            }
        }
        if (isRemoved()) {
            return;
        }
        for (Entity entity : level.getAllEntities()) {
            if (entity != this && !entity.isRemoved() && !seenEntities.contains(entity) && inTrackingRange(entity)) {
                seenEntities.add(entity);
                entity.startSeenByPlayer(this);
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                        new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(this, entity));
            }
        }
    }

    private boolean inTrackingRange(Entity entity) {
        double range = entity.getType().clientTrackingRange() * 16.0;
        return distanceToSqr(entity) <= range * range;
    }

    /** Leaving the level ends the pairing with every entity this player saw. */
    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        for (Entity entity : List.copyOf(seenEntities)) {
            entity.stopSeenByPlayer(this);
        }
        seenEntities.clear();
    }

    @Override
    public void die(DamageSource source) {
        boolean wasAlive = !dead;
        super.die(source);
        if (wasAlive && dead) {
            System.out.println("[chat " + getGameProfile().getName() + "] " + source.getLocalizedDeathMessage(this).getString());
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || isSpectator();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameType.getId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) {
            setGameMode(GameType.byId(tag.getInt("playerGameType")));
        }
    }

    /**
     * Opens the menu as the player does, and on the integrated client that shows this player the
     * menu's screen opens too, built from the extra data the menu was opened with.
     */
    @Override
    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider,
                                         java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        java.util.OptionalInt id = super.openMenu(provider, extraData);
        if (id.isPresent() && localPlayer() != null) {
            net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
            net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(
                    io.netty.buffer.Unpooled.buffer(), server.registryAccess());
            extraData.accept(buf);
            net.minecraft.client.gui.screens.MenuScreens.create(containerMenu.getType(), minecraft, id.getAsInt(),
                    provider.getDisplayName(), buf);
        }
        if (id.isPresent()) containerMenu.setSynchronizer(containerSynchronizer);
        return id;
    }

    /** Sends an open menu's changed slots and data slots to this player's menu of the same id on the integrated client. */
    private final net.minecraft.world.inventory.ContainerSynchronizer containerSynchronizer =
            new net.minecraft.world.inventory.ContainerSynchronizer() {
        @Override
        public void sendSlotChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int slot,
                                   net.minecraft.world.item.ItemStack stack) {
            net.minecraft.world.inventory.AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setItem(slot, 0, stack);
        }

        @Override
        public void sendDataChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int id, int value) {
            net.minecraft.world.inventory.AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setData(id, value);
        }
    };

    @Nullable
    private net.minecraft.world.inventory.AbstractContainerMenu clientMenu(net.minecraft.world.inventory.AbstractContainerMenu menu) {
        net.minecraft.client.player.LocalPlayer local = localPlayer();
        if (local == null) return null;
        if (menu == inventoryMenu) return local.inventoryMenu;
        net.minecraft.world.inventory.AbstractContainerMenu client = local.containerMenu;
        return client != null && client.containerId == menu.containerId ? client : null;
    }

    /** The integrated client's player, when it shows this player; else null. */
    @Nullable
    private net.minecraft.client.player.LocalPlayer localPlayer() {
        net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(getUUID()) ? local : null;
    }

    /** The integrated client's trade menu of that id gets a copy of the offers, the level and the xp. */
    @Override
    public void sendMerchantOffers(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level, int xp,
                                   boolean showProgress, boolean canRestock) {
        if (localPlayer() != null && localPlayer().containerMenu instanceof net.minecraft.world.inventory.MerchantMenu menu
                && menu.containerId == containerId) {
            menu.getTrader().overrideOffers(offers.copy());
            menu.getTrader().overrideXp(xp);
            menu.setMerchantLevel(level);
            menu.setShowProgressBar(showProgress);
            menu.setCanRestock(canRestock);
        }
    }

    /** A cooldown started on the server starts on the integrated client that shows this player, as the game sends it. */
    @Override
    protected net.minecraft.world.item.ItemCooldowns createItemCooldowns() {
        return new net.minecraft.world.item.ItemCooldowns() {
            @Override
            protected void onCooldownStarted(net.minecraft.world.item.Item item, int ticks) {
                if (localPlayer() != null) localPlayer().getCooldowns().addCooldown(item, ticks);
            }
        };
    }

    /** Closing the menu on the server closes its screen on the integrated client that shows it. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        if (localPlayer() != null && localPlayer().containerMenu != null) {
            localPlayer().containerMenu = null;
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
        }
    }
}
