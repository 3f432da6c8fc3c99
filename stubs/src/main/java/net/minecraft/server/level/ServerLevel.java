package net.minecraft.server.level;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.*;

/** Stand-in for the game's server level: its tick runs players, entities, random ticks and block entities. */
public class ServerLevel extends Level {

	private final MinecraftServer server;

	private final List<Entity> entities = new ArrayList<>();

	private final RandomSource random = RandomSource.create();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension);
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public List<ServerPlayer> players() {
		return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
	}

	public RandomSource getRandom() {
		return random;
	}

	/** Every chunk stays loaded and ticking here, so there is nothing to force. */
	public boolean setChunkForced(int x, int z, boolean forced) {
		return true;
	}

	public boolean addFreshEntity(Entity entity) {
		return entities.add(entity);
	}

	/**
	 * Players are kept in the player list and not in this list, so they never match, unlike the
	 * game, whose search includes players.
	 */
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return entities.stream().filter(e -> type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ()))
				.map(type::cast).toList();
	}

	public void tick() {
		List<ServerPlayer> players = players();
		for (ServerPlayer p : players) {
			NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
			p.tick();
			NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
		}
		entities.removeIf(Entity::isRemoved);
		for (Entity e : List.copyOf(entities)) {
			NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e));
			e.tick();
			NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
		}
		for (LevelChunk chunk : List.copyOf(chunks.values())) {
			double cx = chunk.x * 16 + 8;
			double cz = chunk.z * 16 + 8;
			if (players.stream().anyMatch(p -> Math.abs(p.getX() - cx) <= 128 && Math.abs(p.getZ() - cz) <= 128)) {
				tickChunk(chunk, 3);
			}
		}
		tickBlockEntities();
	}

	/** Each randomly-ticking block gets randomTickSpeed chances in 4096 a tick. */
	public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
		for (Map.Entry<BlockPos, BlockState> block : List.copyOf(chunk.getBlockStates().entrySet())) {
			if (block.getValue().isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed) {
				block.getValue().randomTick(this, block.getKey(), random);
			}
		}
	}
}
