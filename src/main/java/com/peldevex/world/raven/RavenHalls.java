package com.peldevex.world.raven;

import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialService;
import com.peldevex.martial.RavenFx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 까마귀의 전각 차원(위치/이동/회수).
 *
 * 플레이어마다 x축 슬롯(x*SPACING)에 전각 하나를 처음 들어올 때 짓는다. 전각의 붉은 문은 0번이 귀환,
 * 1번부터 플레이어가 세운 횃대로 통한다. 포획과 결투는 z=ROOM_ROW_Z 줄에 늘어선 방(x*ROOM_SPACING)을
 * 돌려 쓰고, 시간이 다 되거나 결투가 끝나면 대상을 원래 자리로 돌려보낸다.
 */
@EventBusSubscriber(modid = "peldevex")
public final class RavenHalls {
    private RavenHalls() {}

    public static final ResourceKey<Level> HALLS = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("peldevex", "raven_halls"));
    public static final int SPACING = 4096; // 플레이어 슬롯 간격(256청크)
    public static final int ROOM_SPACING = 48; // 방 간격
    public static final int ROOMS = 256; // 돌려 쓰는 방의 수
    public static final int ROOM_ROW_Z = 300_000; // 방 줄은 전각 슬롯(z=0)과 멀리 떨어진 곳에 둔다
    /**
     * Hall and room centres sit at this y; their floor blocks are one below, at 191.
     */
    public static final int FLOOR = 192;
    static final String RETURN = "peldevex:raven_return";
    /**
     * 40 ticks is two seconds at the normal 20 ticks per second.
     */
    static final int DOOR_COOLDOWN = 40; // 문 재사용 대기(틱)
    @Nullable
    private static ServerLevel standIn; // 테스트용 대체 차원
    private static int standInZ;

    /** 테스트가 켜고 끄는 스위치 — 전각 차원이 없을 때 대신 쓸 레벨과 z 오프셋 */
    public static void useStandInForTests(@Nullable ServerLevel level, int zOffset) {
        standIn = level;
        standInZ = zOffset;
    }

    @Nullable
    public static ServerLevel halls(MinecraftServer server) {
        ServerLevel real = server.getLevel(HALLS);
        return real != null ? real : standIn;
    }

    public static boolean isHalls(Level level) {
        return level.dimension() == HALLS || standIn != null && level == standIn;
    }

    public static BlockPos hallOf(ServerPlayer player) {
        int slot = RavenHallsData.get(player.server.overworld()).slot(player.getUUID());
        return new BlockPos(slot * SPACING, FLOOR, player.server.getLevel(HALLS) == null ? standInZ : 0);
    }

    /** index번 방의 중심 — 전각 슬롯과 겹치지 않도록 ROOM_ROW_Z만큼 떨어진 줄에 놓인다 */
    public static BlockPos roomAt(MinecraftServer server, int index) {
        return new BlockPos(index * ROOM_SPACING, FLOOR,
                (server.getLevel(HALLS) == null ? standInZ : 0) + ROOM_ROW_Z);
    }

    /**
     * 자기 전각으로 들어간다. 돌아올 좌표를 기억하고, 전각이 아직 없으면 지어 세운다.
     * 이미 전각 차원에 있거나 차원이 없으면 false.
     */
    public static boolean home(ServerPlayer player) {
        ServerLevel halls = halls(player.server);
        // Refusing from inside the halls keeps RETURN from being overwritten with a point inside
        // the halls.
        if (halls == null || isHalls(player.level())) return false;
        CompoundTag back = new CompoundTag();
        back.putString("Dim", player.level().dimension().location().toString());
        back.putDouble("X", player.getX());
        back.putDouble("Y", player.getY());
        back.putDouble("Z", player.getZ());
        back.putFloat("Yaw", player.getYRot());
        player.getPersistentData().put(RETURN, back);
        BlockPos hall = hallOf(player);
        RavenHallsData data = RavenHallsData.get(player.server.overworld());
        // The hall is built once per UUID. Later visits do not rebuild it, so blocks changed
        // inside remain.
        if (!data.built(player.getUUID())) {
            RavenHallBuilder.hall(halls, hall);
            data.markBuilt(player.getUUID());
        }
        gateFx(player.serverLevel(), player.position());
        player.teleportTo(halls, hall.getX() + 0.5, hall.getY(), hall.getZ() + 6.5, 180f, 0f); // 중앙을 향해 선다
        gateFx(halls, player.position());
        player.displayClientMessage(Component.translatable("message.peldevex.raven_halls.home"), true);
        return true;
    }

    /** 기억해 둔 자리로 돌아간다. 기억이 없거나 그 차원이 없으면 오버월드 스폰으로. */
    public static void leave(ServerPlayer player) {
        // getCompound yields an empty tag when RETURN is absent. That selects the spawn fallback,
        // and Yaw then reads 0.
        CompoundTag back = player.getPersistentData().getCompound(RETURN);
        ServerLevel to = back.isEmpty() ? null : player.server.getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(back.getString("Dim"))));
        // If the saved dimension no longer exists, the saved coordinates are still used, but in
        // the overworld.
        if (to == null) to = player.server.overworld();
        Vec3 at = back.isEmpty() ? Vec3.atBottomCenterOf(to.getSharedSpawnPos())
                : new Vec3(back.getDouble("X"), back.getDouble("Y"), back.getDouble("Z"));
        gateFx(player.serverLevel(), player.position());
        player.teleportTo(to, at.x, at.y, at.z, back.getFloat("Yaw"), 0f);
        gateFx(to, at);
        // RETURN is cleared after the trip, so a second leave without a new home goes to spawn.
        player.getPersistentData().remove(RETURN);
    }

    /** 플레이어별 마지막 문 사용 시각(오버월드 게임 시간) */
    private static final Map<UUID, Long> DOOR_USED = new HashMap<>();

    /** 붉은 문 — index 0은 귀환, 1부터는 해당 번호의 횃대로 간다 */
    static void throughDoor(ServerPlayer player, int index) {
        long now = player.server.overworld().getGameTime();
        Long last = DOOR_USED.get(player.getUUID());
        // Example: used at tick 100, refused through 139, allowed again at 140.
        if (last != null && now - last < DOOR_COOLDOWN) return;
        // The stamp is written before the index checks, so a refused door (no perch, missing
        // dimension) also starts the cooldown.
        DOOR_USED.put(player.getUUID(), now);
        if (index == 0) {
            leave(player);
            return;
        }
        List<GlobalPos> perches = RavenHallsData.get(player.server.overworld()).perches(player.getUUID());
        if (index > perches.size()) { // 이 번호의 횃대가 아직 없다
            player.displayClientMessage(Component.translatable("message.peldevex.raven_halls.no_perch",
                    index), true);
            return;
        }
        // Door index 1 maps to perches.get(0).
        GlobalPos perch = perches.get(index - 1);
        ServerLevel to = player.server.getLevel(perch.dimension());
        if (to == null) return;
        gateFx(player.serverLevel(), player.position());
        BlockPos p = perch.pos();
        // The player lands one block south of the perch (z + 1.5) and keeps the current yaw.
        player.teleportTo(to, p.getX() + 0.5, p.getY(), p.getZ() + 1.5, player.getYRot(), 0f);
        gateFx(to, player.position());
        player.getPersistentData().remove(RETURN); // 횃대로 나가면 기억해 둔 귀환 자리는 버린다
    }

    /**
     * 횃대를 등록한다. 까마귀 무공을 모르면 거절한다. 등록으로 밀려난 옛 횃대가 있으면
     * 그 블록이 로드돼 있을 때 부순다.
     */
    static void perchSet(ServerPlayer player, GlobalPos at) {
        if (!MartialService.data(player).knowsArt(MartialArts.RAVEN_ART)) {
            player.displayClientMessage(Component.translatable("message.peldevex.raven_perch.mute"), true);
            return;
        }
        RavenHallsData data = RavenHallsData.get(player.server.overworld());
        GlobalPos out = data.addPerch(player.getUUID(), at); // 밀려난 옛 횃대(없으면 null)
        if (out != null) {
            ServerLevel level = player.server.getLevel(out.dimension());
            // Only a loaded chunk is checked, and only a block that is still a perch is broken.
            // destroyBlock with true drops the block as an item.
            if (level != null && level.isLoaded(out.pos())
                    && level.getBlockState(out.pos()).is(RavenBlocks.RAVEN_PERCH.get())) {
                level.destroyBlock(out.pos(), true);
            }
        }
        player.displayClientMessage(Component.translatable("message.peldevex.raven_perch.set",
                data.perches(player.getUUID()).size(), RavenHallsData.MAX_PERCHES), true);
    }

    /** 횃대가 깨지면 기록에서 지운다 */
    static void perchGone(ServerLevel level, GlobalPos at) {
        RavenHallsData.get(level.getServer().overworld()).removePerch(at);
    }

    // ─── 포획/결투 ───────────────────────────────────────
    // 진행 중인 포획과 결투는 메모리에만 둔다.

    /** 갇힌 대상 — 돌아갈 차원/좌표/방향, 돌아갈 때 높이 보정, 만료 시각, 쓰는 방 */
    private record Captive(UUID entity, Entity body, ResourceKey<Level> from, Vec3 back, float yaw,
            double drop, long until, int room) {}
    /**
     * Both return points are restored into the single from dimension, which is the player's level
     * when the duel starts.
     */
    private record Duel(UUID player, UUID foe, Entity foeBody, ResourceKey<Level> from, Vec3 playerBack,
            Vec3 foeBack, long until, int room) {}

    /** 현재 엔티티를 되찾는다 — 플레이어는 UUID로, 제거된 몸은 전각 차원에서 UUID로 다시 찾는다 */
    @Nullable
    private static Entity resolve(MinecraftServer server, ServerLevel halls, UUID id, Entity body) {
        // Players are looked up by UUID because the held ServerPlayer object is replaced on
        // respawn or reconnect.
        if (body instanceof ServerPlayer) {
            return server.getPlayerList().getPlayer(id);
        }
        // A non-player moved across dimensions leaves its old instance removed. The live copy is
        // found by UUID, but only in the halls.
        return body.isRemoved() ? halls.getEntity(id) : body;
    }

    private static final List<Captive> CAPTIVES = new ArrayList<>();
    private static final List<Duel> DUELS = new ArrayList<>();
    private static int nextRoom;

    /** 쓰는 방의 청크를 붙들어 두는 티켓 */
    static final TicketType<ChunkPos> ROOM_TICKET =
            TicketType.create("peldevex:raven_room",
                    Comparator.comparingLong(ChunkPos::toLong));

    /**
     * 다음 방을 차례로 집어든다 — 방 중심 청크에 티켓을 걸고 방을 새로 짓는다.
     */
    private static int takeRoom(MinecraftServer server) {
        // The index cycles 0..255. The 257th take reuses room 0 whether or not room 0 is still
        // held.
        int index = nextRoom++ % ROOMS;
        ServerLevel halls = halls(server);
        if (halls != null) {
            ChunkPos c = new ChunkPos(roomAt(server, index)); // 방 중심 한 청크만 붙든다
            // Distance 0 holds the single chunk. freeRoom must pass the same chunk and distance
            // for the removal to match this ticket.
            halls.getChunkSource().addRegionTicket(ROOM_TICKET, c, 0, c);
            // The room is rebuilt on every take, which clears its interior for the new occupant.
            RavenHallBuilder.room(halls, roomAt(server, index));
        }
        return index;
    }

    private static void freeRoom(MinecraftServer server, int index) {
        ServerLevel halls = halls(server);
        ChunkPos c = new ChunkPos(roomAt(server, index));
        if (halls != null) halls.getChunkSource().removeRegionTicket(ROOM_TICKET, c, 0, c);
    }

    /** 전각 차원에서는 몹이 자연 소멸하지 않는다 */
    @SubscribeEvent
    public static void onDespawn(MobDespawnEvent event) {
        if (event.getLevel() instanceof ServerLevel level && isHalls(level)) {
            // This keeps captives and duel foes from despawning while they are held in a room.
            event.setResult(MobDespawnEvent.Result.DENY);
        }
    }

    /**
     * 대상을 방으로 옮겨 ticks 동안 가둔다. 끝나면 원래 자리(drop만큼 위)로 돌려보낸다.
     * 전각 차원이 없거나 옮기지 못하면 false.
     */
    public static boolean swallow(LivingEntity body, int ticks, double drop) {
        MinecraftServer server = body.getServer();
        ServerLevel halls = server == null ? null : halls(server);
        if (halls == null) return false;
        int room = takeRoom(server);
        // The return point and source dimension are read before the move changes them.
        Vec3 back = body.position();
        ResourceKey<Level> from = body.level().dimension();
        float yaw = body.getYRot();
        Entity moved = move(body, halls, Vec3.atBottomCenterOf(roomAt(server, room)), yaw);
        if (moved == null) {
            freeRoom(server, room);
            return false;
        }
        CAPTIVES.add(new Captive(moved.getUUID(), moved, from, back, yaw, drop,
                server.overworld().getGameTime() + ticks, room));
        return true;
    }

    /**
     * 플레이어와 적을 한 방에 마주 세운다. 시간이 다 되거나 한쪽이 죽거나 쓰러지면 양쪽을 돌려보낸다.
     */
    public static boolean duel(ServerPlayer player, LivingEntity foe, int ticks) {
        ServerLevel halls = halls(player.server);
        // Refusing from inside the halls means the saved return points are never inside the halls.
        if (halls == null || isHalls(player.level())) return false;
        int room = takeRoom(player.server);
        BlockPos c = roomAt(player.server, room);
        ResourceKey<Level> from = player.level().dimension();
        Vec3 pb = player.position();
        Vec3 fb = foe.position();
        gateFx(player.serverLevel(), pb);
        gateFx(player.serverLevel(), fb);
        // The foe stands 3.5 north of the room centre facing south (yaw 0), and the player 3.5
        // south facing north (yaw 180). They face each other 7 blocks apart.
        Entity moved = move(foe, halls, new Vec3(c.getX() + 0.5, c.getY(), c.getZ() - 3.5), 0f);
        // A foe that could not be moved ends it here, before the player is taken in.
        if (moved == null) {
            freeRoom(player.server, room);
            return false;
        }
        player.teleportTo(halls, c.getX() + 0.5, c.getY(), c.getZ() + 3.5, 180f, 0f);
        DUELS.add(new Duel(player.getUUID(), moved.getUUID(), moved, from, pb, fb,
                player.server.overworld().getGameTime() + ticks, room));
        return true;
    }

    /**
     * This matches only the challenger; a player who is someone's foe is not reported as dueling.
     */
    public static boolean dueling(ServerPlayer player) {
        for (Duel d : DUELS) {
            if (d.player.equals(player.getUUID())) return true;
        }
        return false;
    }

    /** 현재 겨루는 상대(결투 중이 아니거나 찾지 못하면 null) */
    @Nullable
    public static Entity duelFoe(ServerPlayer player) {
        ServerLevel halls = halls(player.server);
        for (Duel d : DUELS) {
            if (d.player.equals(player.getUUID())) return halls == null ? null
                    : resolve(player.server, halls, d.foe, d.foeBody);
        }
        return null;
    }

    /** 결투를 일찍 끝낸다 — 시간 만료와 같은 복원이 일어난다 */
    public static void endDuel(ServerPlayer player) {
        Iterator<Duel> it = DUELS.iterator();
        while (it.hasNext()) {
            Duel d = it.next();
            if (d.player.equals(player.getUUID())) {
                // The duel is removed before finish, so the same duel is never finished twice.
                it.remove();
                finish(player.server, d);
                return;
            }
        }
    }

    private static void finish(MinecraftServer server, Duel d) {
        // The room is freed before the level checks, so its ticket is released even when nobody
        // can be returned.
        freeRoom(server, d.room);
        ServerLevel halls = halls(server);
        ServerLevel from = server.getLevel(d.from);
        if (halls == null || from == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(d.player);
        Entity foe = resolve(server, halls, d.foe, d.foeBody);
        // 이미 전각 차원을 떠난 플레이어는 끌어오지 않는다
        if (player != null && isHalls(player.level())) {
            player.teleportTo(from, d.playerBack.x, d.playerBack.y, d.playerBack.z, player.getYRot(), 0f);
        }
        // A dead foe is not moved back.
        if (foe != null && foe.isAlive()) move(foe, from, d.foeBack, foe.getYRot());
        gateFx(from, d.playerBack);
        gateFx(from, d.foeBack);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.overworld().getGameTime();
        ServerLevel halls = halls(server);
        // Without a halls level nothing expires; captives and duels wait until a halls level
        // exists.
        if (halls == null) return;
        // 만료된 포획 회수
        Iterator<Captive> it = CAPTIVES.iterator();
        while (it.hasNext()) {
            Captive c = it.next();
            if (now < c.until) continue;
            it.remove();
            freeRoom(server, c.room);
            Entity e = resolve(server, halls, c.entity, c.body);
            ServerLevel from = server.getLevel(c.from);
            // A dead or missing captive is dropped from the list without being returned.
            if (e == null || from == null || !e.isAlive()) continue;
            // drop lifts the return point; a drop of 0 returns the captive in place.
            Vec3 at = c.back.add(0, c.drop, 0);
            move(e, from, at, c.yaw);
            // 위에서 떨어뜨리면 하늘 효과, 제자리면 문 효과
            if (c.drop > 0) {
                // Radius example: width 0.6 gives 0.6*0.9+0.5 = 1.04; the radius never goes below
                // 0.9.
                RavenFx.sky(from, at.add(0, e.getBbHeight() + 0.4, 0), Math.max(0.9f, e.getBbWidth() * 0.9f + 0.5f), 16);
            } else {
                RavenFx.door(from, at, c.yaw, 14);
            }
        }
        // 결투 만료 + 조기 종료
        Iterator<Duel> dit = DUELS.iterator();
        while (dit.hasNext()) {
            Duel d = dit.next();
            Entity foe = resolve(server, halls, d.foe, d.foeBody);
            ServerPlayer player = server.getPlayerList().getPlayer(d.player);
            // An offline player (null) also ends the duel; finish then moves only the foe.
            boolean over = now >= d.until
                    || player == null || !player.isAlive()
                    || foe == null || !foe.isAlive()
                    // 어느 쪽이든 쓰러지면 끝난다
                    || KnockdownService.isDowned(player)
                    || foe instanceof ServerPlayer p && KnockdownService.isDowned(p);
            if (over) {
                dit.remove();
                finish(server, d);
            }
        }
    }

    /** 테스트용 — 상태를 다음 테스트로 넘기지 않는다 */
    public static void clearForTests() {
        // nextRoom is not reset, so room indices keep advancing across tests.
        CAPTIVES.clear();
        DUELS.clear();
        DOOR_USED.clear();
    }

    /** 대상을 같은 레벨 안에서든 다른 차원으로든 옮긴다 — 옮겨진 엔티티(실패하면 null) */
    @Nullable
    public static Entity move(Entity e, ServerLevel to, Vec3 at, float yaw) {
        // Players go through ServerPlayer.teleportTo for both same-level and cross-dimension
        // moves, and keep their pitch.
        if (e instanceof ServerPlayer p) {
            p.teleportTo(to, at.x, at.y, at.z, yaw, p.getXRot());
            return p;
        }
        // Within the same level the entity is moved in place and stays the same object.
        if (e.level() == to) {
            e.teleportTo(at.x, at.y, at.z);
            e.setYRot(yaw);
            return e;
        }
        // Across dimensions the velocity is zeroed. The result is the new copy, or null if the
        // change fails.
        return e.changeDimension(new DimensionTransition(to, at, Vec3.ZERO, yaw, e.getXRot(),
                DimensionTransition.DO_NOTHING));
    }

    public static void gateFx(ServerLevel level, Vec3 at) {
        RavenFx.door(level, at, 0f, 14);
    }
}
