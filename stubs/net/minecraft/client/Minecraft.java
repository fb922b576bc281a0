// Stand-in for Minecraft's client: the one client instance holding the local player, level, options and renderers.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final Window window = new Window(1920, 1080, 2.0);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemColors itemColors = new ItemColors();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);
    private Entity cameraEntity;
    private MinecraftServer singleplayerServer;
    private boolean paused;
    /** The death screen was asked for once for the current death. */
    private boolean deathShown;
    /** What the crosshair was last found on: an entity in reach, else a block, else a miss. */
    public HitResult hitResult;
    /** Ticks before a held use key uses again. */
    private int rightClickDelay;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Joins a world on the client: the local player (added to the level if not there yet), its
     * level and the connection (the level's own when none is given).
     */
    public void setLevel(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection != null ? connection : level.getConnection();
        if (level.getEntity(player.getId()) == null) level.addEntity(player);
        this.cameraEntity = player;
        this.gameMode = new MultiPlayerGameMode(this);
        Gui.print(this, "level", level.dimension().location() + ", sky " + level.effects().skyType());
    }

    /**
     * Takes in the client registrations the mod made, as the game does while it starts and loads
     * its resources: key mappings, model layers, extra models, entity and block entity renderers
     * (then built), HUD layers, particle providers, menu screens, custom item renderers and fluid
     * types' client extensions. The launcher posts the events first, and EntityRenderersEvent.AddLayers
     * after this.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadClientRegistrations(RegisterKeyMappingsEvent keys, EntityRenderersEvent.RegisterLayerDefinitions layers,
                                        ModelEvent.RegisterAdditional models, EntityRenderersEvent.RegisterRenderers renderers,
                                        RegisterGuiLayersEvent guiLayers, RegisterParticleProvidersEvent particles,
                                        RegisterMenuScreensEvent screens, RegisterClientExtensionsEvent extensions) {
        keys.getMappings().forEach(options::addMapping);
        layers.getLayerDefinitions().forEach((location, definition) -> entityModels.register(location, definition.get()));
        models.getModels().forEach(modelManager::register);
        renderers.getEntityRenderers().forEach((type, provider) -> EntityRenderers.register((EntityType) type,
                (EntityRendererProvider) provider));
        renderers.getBlockEntityRenderers().forEach((type, provider) -> BlockEntityRenderDispatcher.register(
                (BlockEntityType) type, (BlockEntityRendererProvider) provider));
        gui.setLayers(guiLayers.getLayers());
        particles.getSpecialProviders().forEach((type, provider) -> particleEngine.register((ParticleType) type,
                (ParticleProvider) provider));
        particles.getSpriteSetProviders().forEach((type, registration) -> particleEngine.register((ParticleType) type,
                (ParticleEngine.SpriteParticleRegistration) registration));
        screens.getScreens().forEach((type, constructor) -> MenuScreens.register((MenuType) type,
                (MenuScreens.ScreenConstructor) constructor));
        Map<Item, IClientItemExtensions> items = extensions.getItemExtensions();
        itemRenderer.setCustomRenderers(stack -> {
            IClientItemExtensions ext = items.get(stack.getItem());
            return ext == null ? null : ext.getCustomRenderer();
        });
        IClientFluidTypeExtensions.REGISTERED.putAll(extensions.getFluidTypeExtensions());
        entityRenderDispatcher.bake();
        blockEntityRenderDispatcher.bake();
    }

    /**
     * Leaves the world on the client: ClientPlayerNetworkEvent.LoggingOut, then the screen, level,
     * player, connection and effects are dropped.
     */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        gameRenderer.shutdownEffect();
        particleEngine.particles().clear();
        level = null;
        player = null;
        connection = null;
        gameMode = null;
        cameraEntity = null;
    }

    /** The integrated server of a single-player game (set by the launcher when it starts it). */
    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        timer.paused = paused;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    /** The entity the view is from; a change is printed, as nothing is drawn. */
    public void setCameraEntity(Entity entity) {
        Entity was = cameraEntity;
        this.cameraEntity = entity != null ? entity : player;
        if (was != cameraEntity && cameraEntity != null) {
            Gui.print(this, "camera", cameraEntity == player ? "own view" : "view from " + Gui.text(cameraEntity.getName()));
        }
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (screen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, screen));
            if (event.isCanceled()) return;
            screen = event.getNewScreen();
        }
        if (old != null && old != screen) old.removed();
        this.screen = screen;
        if (screen != null) {
            Gui.print(this, "screen", "show " + screen.getClass().getSimpleName() + ": " + Gui.text(screen.getTitle()));
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else if (old != null) {
            Gui.print(this, "screen", "hide " + old.getClass().getSimpleName());
        }
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Queues work for the client thread; {@link #runTasks()} runs it (the launcher calls it each tick). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /**
     * One client tick: ClientTickEvent.Pre, queued work, the death screen once the local player is
     * dead, the open screen (or, without one, the
     * client-only key bindings), the local player's movement
     * input (MovementInputUpdateEvent), the client level and its entities, particles, ClientTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        runTasks();
        KeyMapping.setAll();
        boolean dead = player != null && player.isDeadOrDying();
        if (dead && !deathShown) {
            deathShown = true;
            DamageSource cause = player.getLastDamageSource();
            setScreen(new DeathScreen(cause != null ? cause.getLocalizedDeathMessage(player)
                    : Component.translatable("death.attack.generic", player.getDisplayName()), false));
        }
        if (!dead) deathShown = false;
        if (screen != null) {
            screen.tick();
        } else {
            handleKeybinds();
        }
        if (player != null) {
            player.readInput();
            NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, player.input));
        }
        if (level != null && !paused) {
            level.tick(() -> true);
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * The client's key bindings: F5 cycles the camera perspective, E opens the inventory, the number keys pick the hotbar
     * slot, and the attack and use keys click on what the crosshair is on (a use ends when its key is
     * let go, and digging when the attack key is; a held use key uses again every four ticks).
     */
    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        if (player == null || gameMode == null) return;
        while (options.keyInventory.consumeClick()) {
            setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(player));
        }
        for (int slot = 0; slot < options.keyHotbarSlots.length; slot++) {
            while (options.keyHotbarSlots[slot].consumeClick()) {
                player.getInventory().selected = slot;
                gameMode.ensureHasSentCarriedItem();
            }
        }
        if (rightClickDelay > 0) rightClickDelay--;
        if (!options.keyAttack.isDown()) gameMode.stopDestroyBlock();
        if (gameMode.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
            while (options.keyAttack.consumeClick()) { }
            while (options.keyUse.consumeClick()) { }
            return;
        }
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        if (options.keyUse.isDown() && rightClickDelay == 0 && !gameMode.isUsingItem()) startUseItem();
    }

    /** A left click: the attack key's input event, then the entity attacked or the block hit. */
    private void startAttack() {
        pick();
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack,
                InteractionHand.MAIN_HAND)).isCanceled()) return;
        if (hitResult instanceof EntityHitResult hit) {
            gameMode.attack(player, hit.getEntity());
        } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** A right click: for each hand, the entity or block looked at, then the held item; the first that acts ends it. */
    private void startUseItem() {
        rightClickDelay = 4;
        pick();
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand)).isCanceled()) return;
            if (hitResult instanceof EntityHitResult hit) {
                if (gameMode.interact(player, hit.getEntity(), hand).consumesAction()) return;
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result.consumesAction() || result == InteractionResult.FAIL) return;
            }
            if (gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    /** Finds what the crosshair is on: the nearest pickable entity within entity reach, else the block within block reach. */
    private void pick() {
        double blockReach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        double entityReach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        HitResult block = player.pick(Math.max(blockReach, entityReach), 1.0F, false);
        Vec3 eye = player.getEyePosition(1.0F);
        double far = block.getType() == HitResult.Type.MISS ? Math.max(blockReach, entityReach) : block.getLocation().distanceTo(eye);
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(far));
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(level, player, eye, end,
                player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0), e -> !e.isSpectator() && e.isPickable(), 0.0F);
        if (entity != null && entity.getLocation().distanceTo(eye) <= entityReach) {
            hitResult = entity;
        } else {
            hitResult = block.getType() != HitResult.Type.MISS && block.getLocation().distanceTo(eye) <= blockReach ? block
                    : BlockHitResult.miss(end, Direction.getNearest(end.x - eye.x, end.y - eye.y, end.z - eye.z), BlockPos.containing(end));
        }
    }

    /** Whether the entity is drawn with the glowing outline: it glows (client mixins may add others). */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return net.neoforged.fml.loading.MixinHooks.atReturn(this, Minecraft.class, "shouldEntityAppearGlowing",
                entity.isCurrentlyGlowing(), entity);
    }

    /** One frame at the given partial tick: see {@link GameRenderer#render}. */
    public void renderFrame(float partialTick) {
        timer.partialTick = partialTick;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
        gameRenderer.render(timer);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(timer));
    }
}
