// Stand-in for FML's loader and the game's start: boots the mod, runs a single-player server and client, reads console commands.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does what NeoForge and the game do for one single-player world, and no more: builds the buses,
 * finds and wires the mod's classes, posts the registration and setup events, reads the data the
 * stand-in needs, starts a server with the overworld and the mod's dimensions, logs one player in,
 * and runs ticks. Console lines ({@link StandInConsole}) are that player's input: keys, clicks, commands and ticks.
 */
public final class StandInLauncher {
    private static final String MOD_ID = "peldevex";
    private static final long SEED = 20_211_221L;
    /** The ground the launcher lays around the spawn: the chunk pipeline is not rebuilt. */
    private static final int GROUND_Y = 64;
    private static final int GROUND_RADIUS = 96;
    /** How far from the player the client keeps copies of entities. */
    private static final double MIRROR_RANGE = 128.0;
    /** Ticks a dead player lies before coming back (the respawn screen's click). */
    private static final int RESPAWN_AFTER = 20;

    private static StandInLauncher booted;

    public final IEventBus modBus = BusBuilder.builder().build();
    public ModContainer container;
    public MinecraftServer server;
    public ServerPlayer player;
    /** One set of game rules for the whole server, as the game keeps it. */
    private final GameRules gameRules = new GameRules();

    private StandInLauncher() {
    }

    public static void main(String[] args) throws IOException {
        StandInLauncher launcher = boot();
        launcher.startServer();
        launcher.login("Player");
        launcher.tick(1);
        System.out.println("[launcher] ready: type a command (e.g. /kagune hunger), 'tick N', 'press KEY', 'use', 'attack'...");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        StandInConsole console = new StandInConsole(launcher);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (!line.isEmpty()) console.line(line);
        }
        launcher.stopServer();
    }

    /** Boots the mod once per process: buses, classes, registration and setup, client registration. */
    public static synchronized StandInLauncher boot() {
        if (booted != null) return booted;
        StandInLauncher launcher = new StandInLauncher();
        launcher.load();
        booted = launcher;
        return launcher;
    }

    // ---- loading ----

    private void load() {
        BuiltInRegistries.bootstrap();
        for (String content : List.of("net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.damagesource.DamageTypes")) {
            try {
                Class.forName(content, true, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        List<Class<?>> classes = modClasses();
        container = new ModContainer(MOD_ID, modBus);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && MOD_ID.equals(subscriber.modid())) subscribe(type, subscriber);
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && MOD_ID.equals(mod.value())) construct(type);
        }
        register();
        loadData();
        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent(container));
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, key));
        }
        // The integrated client's registrations.
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.loadClientRegistrations(modBus.post(new RegisterKeyMappingsEvent()),
                modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions()),
                modBus.post(new ModelEvent.RegisterAdditional()),
                modBus.post(new EntityRenderersEvent.RegisterRenderers()),
                modBus.post(new RegisterGuiLayersEvent()),
                modBus.post(new RegisterParticleProvidersEvent()),
                modBus.post(new RegisterMenuScreensEvent()),
                modBus.post(new RegisterClientExtensionsEvent()));
        modBus.post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getSkinMap()));
        modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
        modBus.post(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
        modBus.post(new FMLClientSetupEvent(container));
    }

    /** Every class compiled beside this one, loaded without running its static parts. */
    private List<Class<?>> modClasses() {
        List<Class<?>> found = new ArrayList<>();
        try {
            Path root = Paths.get(StandInLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path mod = root.resolve("com").resolve(MOD_ID);
            try (Stream<Path> files = Files.walk(mod)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    found.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            StandInLauncher.class.getClassLoader()));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot list the mod's classes", e);
        }
        return found;
    }

    /** Each static @SubscribeEvent method goes on the mod bus if its event is a mod-bus event, else on the game bus. */
    private void subscribe(Class<?> type, EventBusSubscriber subscriber) {
        if (!Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) return;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            Class<?> eventType = method.getParameterTypes()[0];
            boolean modEvent = IModBusEvent.class.isAssignableFrom(eventType);
            boolean toMod = switch (subscriber.bus()) {
                case MOD -> true;
                case GAME -> false;
                case BOTH -> modEvent;
            };
            listen(toMod ? modBus : NeoForge.EVENT_BUS, annotation.priority(), annotation.receiveCanceled(),
                    eventType, method);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void listen(IEventBus bus, EventPriority priority, boolean receiveCanceled,
                                                 Class<?> eventType, Method method) {
        Consumer<T> call = event -> {
            try {
                method.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                if (cause instanceof RuntimeException runtime) throw runtime;
                if (cause instanceof Error error) throw error;
                throw new IllegalStateException(cause);
            }
        };
        bus.addListener(priority, receiveCanceled, (Class<T>) eventType, call);
    }

    private void construct(Class<?> type) {
        try {
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Cannot construct " + type.getName(), cause);
        }
    }

    /** A RegisterEvent per registry: fluids (a liquid block needs its fluid) and blocks first, then items, then the rest. */
    private void register() {
        List<Registry<?>> order = new ArrayList<>();
        order.add(NeoForgeRegistries.FLUID_TYPES);
        order.add(BuiltInRegistries.FLUID);
        order.add(BuiltInRegistries.BLOCK);
        order.add(BuiltInRegistries.ITEM);
        BuiltInRegistries.REGISTRY.forEach(registry -> {
            if (!order.contains(registry)) order.add(registry);
        });
        for (Registry<?> registry : order) modBus.post(new RegisterEvent(registry));
    }

    // ---- data ----

    private static Path dataRoot() {
        URL data = StandInLauncher.class.getClassLoader().getResource("data");
        try {
            return data == null ? null : Paths.get(data.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** Each namespace's files of one kind, by id. */
    private static List<Pair<ResourceLocation, Path>> files(String kind) {
        return net.minecraft.resources.RegistryDataLoader.files(dataRoot(), kind);
    }

    /** Vanilla's damage type tags, then the damage types, tags and loot tables the mod ships. */
    private void loadData() {
        Registry<DamageType> damageTypes = RegistryAccess.BUILTIN.registryOrThrow(Registries.DAMAGE_TYPE);
        net.minecraft.world.damagesource.DamageTypes.VANILLA_TAGS.forEach((tag, keys) -> damageTypes.bindTag(tag,
                keys.stream().map(key -> damageTypes.register(key, net.minecraft.world.damagesource.DamageTypes.VANILLA.get(key)).value()).toList()));
        for (Pair<ResourceLocation, Path> file : files("damage_type")) {
            JsonObject o = json(file.getSecond());
            DamageScaling scaling = o.has("scaling")
                    ? DamageScaling.valueOf(o.get("scaling").getAsString().toUpperCase(java.util.Locale.ROOT))
                    : DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER;
            damageTypes.register(file.getFirst(), new DamageType(o.get("message_id").getAsString(), scaling,
                    o.get("exhaustion").getAsFloat()));
        }
        loadWorldgen();
        for (Pair<ResourceLocation, Path> file : files("tags")) {
            // tags/<registry path>/<tag path>: the registry path may itself have a slash (worldgen/biome).
            String path = file.getFirst().getPath();
            String registryPath = path.startsWith("worldgen/") ? path.substring(0, path.indexOf('/', 9))
                    : path.substring(0, path.indexOf('/'));
            ResourceLocation tagId = ResourceLocation.fromNamespaceAndPath(file.getFirst().getNamespace(),
                    path.substring(registryPath.length() + 1));
            bindTag(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(registryPath)), tagId,
                    json(file.getSecond()));
        }
        files("loot_table").forEach(f -> net.minecraft.server.ReloadableServerRegistries.loadLootTable(f.getFirst(), f.getSecond()));
    }

    /**
     * The stand-in's vanilla worldgen (the biomes, dimension types and dimensions of a vanilla world, its flat
     * noise settings under the overworld's id), then the worldgen data the mod ships, read through the codecs.
     */
    private void loadWorldgen() {
        Registry<Biome> biomes = RegistryAccess.BUILTIN.registryOrThrow(Registries.BIOME);
        net.minecraft.world.level.biome.Biomes.VANILLA.forEach(biomes::register);
        Registry<DimensionType> types = RegistryAccess.BUILTIN.registryOrThrow(Registries.DIMENSION_TYPE);
        types.register(ResourceLocation.withDefaultNamespace("overworld"), new DimensionType(1.0, -64, 384, true));
        types.register(ResourceLocation.withDefaultNamespace("the_nether"), new DimensionType(8.0, 0, 256, false,
                ResourceLocation.withDefaultNamespace("the_nether")));
        types.register(ResourceLocation.withDefaultNamespace("the_end"), new DimensionType(1.0, 0, 256, false,
                ResourceLocation.withDefaultNamespace("the_end")));
        RegistryAccess.BUILTIN.registryOrThrow(Registries.NOISE_SETTINGS).register(ResourceLocation.withDefaultNamespace("overworld"),
                new NoiseGeneratorSettings(-64, 384, GROUND_Y - 1, Blocks.STONE.defaultBlockState(),
                        Blocks.WATER.defaultBlockState(), NoiseRouter.flat(GROUND_Y + 1),
                        SurfaceRules.state(Blocks.GRASS_BLOCK.defaultBlockState())));
        Registry<LevelStem> stems = RegistryAccess.BUILTIN.registryOrThrow(Registries.LEVEL_STEM);
        for (String[] stem : new String[][]{
                {"overworld", "{\"type\": \"minecraft:noise\", \"settings\": \"minecraft:overworld\", "
                        + "\"biome_source\": {\"type\": \"minecraft:multi_noise\", \"preset\": \"minecraft:overworld\"}}"},
                {"the_nether", "{\"type\": \"minecraft:flat\", \"settings\": {\"biome\": \"minecraft:nether_wastes\", \"layers\": []}}"},
                {"the_end", "{\"type\": \"minecraft:flat\", \"settings\": {\"biome\": \"minecraft:the_end\", \"layers\": []}}"}}) {
            stems.register(ResourceLocation.withDefaultNamespace(stem[0]), new LevelStem(
                    types.getHolderOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace(stem[0]))),
                    net.minecraft.world.level.chunk.ChunkGenerator.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE,
                            JsonParser.parseString(stem[1])).getOrThrow()));
        }
        net.minecraft.resources.RegistryDataLoader.load(dataRoot());
    }

    private static <T> void bindTag(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation tagId, JsonObject json) {
        Registry<T> registry = RegistryAccess.BUILTIN.registryOrThrow(registryKey);
        TagKey<T> tag = TagKey.create(registryKey, tagId);
        List<T> members = new ArrayList<>();
        registry.getTag(tag).ifPresent(held -> held.forEach(h -> members.add(h.value())));
        for (JsonElement value : json.getAsJsonArray("values")) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) {
                registry.getTag(TagKey.create(registryKey, ResourceLocation.parse(id.substring(1))))
                        .ifPresent(held -> held.forEach(h -> members.add(h.value())));
            } else {
                // A defaulted registry (items) answers an unknown id with its default (air): skip those.
                ResourceLocation key = ResourceLocation.parse(id);
                T member = registry.containsKey(key) ? registry.get(key) : null;
                if (member != null) members.add(member);
            }
        }
        registry.bindTag(tag, members);
    }

    // ---- the server ----

    /** The overworld and every dimension the mod ships, then the server lifecycle events up to started. */
    public void startServer() {
        if (server != null) return;
        server = new MinecraftServer(new WorldData(new WorldOptions(SEED, true)),
                new MultiPackResourceManager(PackType.SERVER_DATA));
        Minecraft.getInstance().setSingleplayerServer(server);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        // Each level from its dimension: the overworld first, then the others in the order they were read.
        Registry<LevelStem> stems = server.registryAccess().registryOrThrow(Registries.LEVEL_STEM);
        addLevel(Level.OVERWORLD, stems.get(Level.OVERWORLD.location()));
        for (var stem : stems.entrySet()) {
            if (!stem.getKey().location().equals(Level.OVERWORLD.location())) addLevel(stem.getKey(), stem.getValue());
        }
        ServerLevel overworld = server.overworld();
        pad(overworld, BlockPos.ZERO);
        // The spawn is the pad's centre unless a listener places it (and cancels the event); a spawn placed
        // elsewhere gets a pad of its own.
        if (!NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld)).isCanceled()) {
            overworld.setDefaultSpawnPos(new BlockPos(0, GROUND_Y + 1, 0), 0.0F);
        }
        BlockPos spawn = overworld.getSharedSpawnPos();
        if (Math.max(Math.abs(spawn.getX()), Math.abs(spawn.getZ())) > GROUND_RADIUS) pad(overworld, spawn);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Grass over dirt at GROUND_Y, GROUND_RADIUS around a column: the ground chunk generation would have made. */
    private static void pad(ServerLevel level, BlockPos centre) {
        for (int x = -GROUND_RADIUS; x <= GROUND_RADIUS; x++) {
            for (int z = -GROUND_RADIUS; z <= GROUND_RADIUS; z++) {
                for (int y = GROUND_Y - 2; y < GROUND_Y; y++) {
                    level.setBlock(new BlockPos(centre.getX() + x, y, centre.getZ() + z), Blocks.DIRT.defaultBlockState(), 2);
                }
                level.setBlock(new BlockPos(centre.getX() + x, GROUND_Y, centre.getZ() + z), Blocks.GRASS_BLOCK.defaultBlockState(), 2);
            }
        }
    }

    /** A level built from its dimension's type and generator; every level reads the climate of the stand-in's flat noise settings. */
    @SuppressWarnings("unchecked")
    private void addLevel(ResourceKey<?> dimension, LevelStem stem) {
        NoiseGeneratorSettings flat = server.registryAccess().registryOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(ResourceKey.create(Registries.NOISE_SETTINGS, ResourceLocation.withDefaultNamespace("overworld")));
        ServerLevel level = new ServerLevel(server, (ResourceKey<Level>) dimension, stem.type(), stem.generator(),
                RandomState.create(flat, SEED), SEED, gameRules);
        server.addLevel(level);
    }

    /** Logs a player in at the overworld spawn, with a client copy for the integrated client. */
    public ServerPlayer login(String name) {
        ServerLevel overworld = server.overworld();
        ServerPlayer joined = new ServerPlayer(server, overworld,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        BlockPos spawn = overworld.getSharedSpawnPos();
        joined.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.getPlayerList().addPlayer(joined);
        overworld.addFreshEntity(joined);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        if (player == null) {
            player = joined;
            Minecraft minecraft = Minecraft.getInstance();
            enterClientLevel(minecraft, new ClientPacketListener(minecraft, server.registryAccess()));
            // Payloads between this player and the in-process client now reach each other's handlers.
            net.neoforged.neoforge.network.PacketDistributor.connectLocalClient(() -> player, () -> minecraft.player);
        }
        return joined;
    }

    /**
     * Runs ticks: the server with its levels, entities and players, a dead player respawned, the
     * client's copies brought up to date, then the client tick and one frame.
     */
    public void tick(int ticks) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
            if (player.isRemoved() || player.isDeadOrDying() && player.deathTime >= RESPAWN_AFTER) respawn();
            mirror(minecraft);
            minecraft.tick();
            minecraft.renderFrame(0.0F);
        }
    }

    /** The player comes back at the spawn as a new body: what survives death is copied, as the game does. */
    private void respawn() {
        ServerPlayer dead = player;
        ServerLevel overworld = server.overworld();
        ServerPlayer body = new ServerPlayer(server, overworld, dead.getGameProfile());
        body.setId(dead.getId());
        dead.copyAttachmentsOnDeath(body);
        BlockPos spawn = overworld.getSharedSpawnPos();
        body.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(body, dead, true));
        if (!dead.isRemoved()) dead.discard();
        server.getPlayerList().remove(dead);
        server.getPlayerList().addPlayer(body);
        overworld.addFreshEntity(body);
        player = body;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(body, false));
        // The respawn button's click closes the death screen.
        if (Minecraft.getInstance().screen instanceof net.minecraft.client.gui.screens.DeathScreen) Minecraft.getInstance().setScreen(null);
    }

    /**
     * The client joins the level the server has the player in, as the game's login and respawn
     * packets do: the copies of the level it leaves go, a ClientLevel for the player's dimension and a
     * new LocalPlayer with the player's id join it, and the player's synced values and attachments reach that.
     */
    private void enterClientLevel(Minecraft minecraft, ClientPacketListener connection) {
        ClientLevel left = minecraft.level;
        if (left != null) {
            for (Entity copy : left.getAllEntities()) left.removeEntity(copy.getId(), Entity.RemovalReason.DISCARDED);
        }
        ServerLevel level = player.serverLevel();
        ClientLevel clientLevel = new ClientLevel(connection, level.dimension(), Holder.direct(level.dimensionType()),
                level);
        LocalPlayer local = new LocalPlayer(minecraft, clientLevel, connection, player.getGameProfile());
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        local.setId(player.getId());
        clientLevel.addEntity(local);
        minecraft.setLevel(clientLevel, local, connection);
        List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> values = player.getEntityData().getNonDefaultValues();
        if (values != null) local.getEntityData().assignValues(values);
        for (AttachmentType<?> type : player.heldSyncedAttachments()) {
            player.syncAttachmentTo(type, local, player, server.registryAccess());
        }
        player.inventoryMenu.sendAllDataToRemote();
    }

    /**
     * The integrated client sees the entities near the player as copies in its own level, built by
     * their entity type, with position, rotation and what they hold and wear copied each tick, synced
     * data copied whole to a new copy and then as it changes, and synced attachments copied when they
     * change; the local player is the player's own copy, which its client moves.
     * When the player is in another level now, the client first joins that level. Then the boss bars
     * shown to the player reach the client's boss overlay.
     */
    private void mirror(Minecraft minecraft) {
        if (minecraft.level == null || !(player.level() instanceof ServerLevel level)) return;
        if (minecraft.level.mirror() != level) enterClientLevel(minecraft, minecraft.getConnection());
        ClientLevel clientLevel = minecraft.level;
        List<Integer> seen = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved() || entity.distanceToSqr(player) > MIRROR_RANGE * MIRROR_RANGE) continue;
            Entity copy = entity == player ? minecraft.player : clientLevel.getEntity(entity.getId());
            boolean fresh = copy == null;
            if (fresh) {
                // Other players have no type factory: the client sees them as remote players.
                copy = entity instanceof net.minecraft.world.entity.player.Player other
                        ? new net.minecraft.client.player.RemotePlayer(clientLevel, other.getGameProfile())
                        : entity.getType().create(clientLevel);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                clientLevel.addEntity(copy);
                // A new copy gets every synced attachment the entity already holds.
                for (AttachmentType<?> type : entity.heldSyncedAttachments()) {
                    entity.syncAttachmentTo(type, copy, player, server.registryAccess());
                }
            }
            seen.add(copy.getId());
            // The client moves its own player: it takes the server's place only when the server moved the
            // player elsewhere, and the server's motion when a push marked it, as the teleport and motion packets do.
            boolean own = copy == minecraft.player;
            if (!own || player.connection.movedByServer()) {
                copy.xo = copy.getX();
                copy.yo = copy.getY();
                copy.zo = copy.getZ();
                copy.setPos(entity.getX(), entity.getY(), entity.getZ());
                if (own) player.connection.acceptTeleport();
            }
            copy.setYRot(entity.getYRot());
            copy.setXRot(entity.getXRot());
            copy.setYHeadRot(entity.getYHeadRot());
            if (!own || entity.hurtMarked) copy.setDeltaMovement(entity.getDeltaMovement());
            if (own) entity.hurtMarked = false;
            else copy.setOnGround(entity.onGround());
            // A new copy takes the non-default values, an old one the values changed since the last tick.
            List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> values = entity.getEntityData().packDirty();
            if (fresh) values = entity.getEntityData().getNonDefaultValues();
            if (values != null) copy.getEntityData().assignValues(values);
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity held) {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = living.getItemBySlot(slot);
                    if (!ItemStack.matches(held.getItemBySlot(slot), stack)) held.setItemSlot(slot, stack.copy());
                }
                // The client's own player walks and jumps by the server's attributes, as the attribute packets tell it.
                for (AttributeInstance from : own ? living.getAttributes().getSyncableAttributes() : List.<AttributeInstance>of()) {
                    AttributeInstance to = held.getAttribute(from.getAttribute());
                    if (to == null || to.getBaseValue() == from.getBaseValue() && to.getModifiers().equals(from.getModifiers())) continue;
                    to.setBaseValue(from.getBaseValue());
                    to.removeModifiers();
                    from.getModifiers().forEach(to::addTransientModifier);
                }
            }
            for (AttachmentType<?> type : entity.takeChangedSyncedAttachments()) {
                entity.syncAttachmentTo(type, copy, player, server.registryAccess());
            }
        }
        for (Entity copy : clientLevel.getAllEntities()) {
            if (copy != minecraft.player && !seen.contains(copy.getId())) copy.discard();
        }
        // Who rides whom, as the game's passenger packets tell the client.
        for (Entity entity : level.getAllEntities()) {
            Entity copy = entity == player ? minecraft.player : clientLevel.getEntity(entity.getId());
            Entity vehicle = entity.getVehicle() == null ? null : entity.getVehicle() == player ? minecraft.player
                    : clientLevel.getEntity(entity.getVehicle().getId());
            if (copy == null || copy.getVehicle() == vehicle) continue;
            copy.stopRiding();
            if (vehicle != null) copy.startRiding(vehicle, true);
        }
        showBossBars(minecraft);
    }

    /** The client's boss overlay holds the bars the server shows the player, as the boss-event packets tell it. */
    private void showBossBars(Minecraft minecraft) {
        BossHealthOverlay overlay = minecraft.gui.getBossOverlay();
        List<UUID> shown = new ArrayList<>();
        for (ServerBossEvent bar : ServerBossEvent.shownTo(player)) {
            overlay.update(bar);
            shown.add(bar.getId());
        }
        for (LerpingBossEvent bar : List.copyOf(overlay.events())) {
            if (!shown.contains(bar.getId())) overlay.remove(bar.getId());
        }
    }

    /** Runs a console line through the dispatcher as the player. */
    public int command(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return server.getCommands().getDispatcher().execute(command, new CommandSourceStack(new CommandSource() {
                @Override public void sendSystemMessage(Component message) { player.sendSystemMessage(message); }
                @Override public boolean acceptsSuccess() { return true; }
                @Override public boolean acceptsFailure() { return true; }
                @Override public boolean shouldInformAdmins() { return true; }
            }, player.position(), new Vec2(player.getXRot(), player.getYRot()), player.serverLevel(), 4,
                    player.getName().getString(), player.getDisplayName(), server, player));
        } catch (CommandSyntaxException e) {
            System.out.println("[command] " + e.getMessage());
            return 0;
        }
    }

    /** The client leaves, every player is logged out (PlayerLoggedOutEvent, as leaving the game does), then the server stops. */
    public void stopServer() {
        Minecraft.getInstance().disconnect();
        for (ServerPlayer leaving : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
            leaving.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
            server.getPlayerList().remove(leaving);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }
}
