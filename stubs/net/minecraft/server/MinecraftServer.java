// Stand-in for Minecraft's MinecraftServer: the integrated server's levels, players, commands and tick count.
package net.minecraft.server;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final WorldData worldData;
    private final ResourceManager resourceManager;
    private int tickCount;
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

    public MinecraftServer(WorldData worldData, ResourceManager resourceManager) {
        this.worldData = worldData;
        this.resourceManager = resourceManager;
    }

    /** Adds a level under its dimension key (the launcher adds the overworld and the mod's dimensions). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        // Always the shared built-in registries, where the game returns the registries built for
        // this server from its data packs.
        return RegistryAccess.BUILTIN;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Work handed to the server thread runs at once (there is one thread). */
    public void execute(Runnable task) {
        task.run();
    }

    /** One server tick: the tick count advances, ServerTickEvent.Pre, each level ticks, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only the levels tick between the two events; the game's tick also runs players,
        // connections, functions and autosaves.
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        // The game puts the server's source at the overworld's spawn point; here it is always at
        // the origin.
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // The game writes this to its log rather than to standard output with a prefix.
        System.out.println("[Server] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
