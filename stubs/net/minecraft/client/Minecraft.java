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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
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

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity != null ? entity : player;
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

    /** The client-only key bindings: F5 cycles the camera perspective. */
    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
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
