package com.norvanex.guppy.neoforge;

import com.norvanex.guppy.GuppyConfig;
import com.norvanex.guppy.GuppyConfig.Audience;
import com.norvanex.guppy.watch.Sessions;
import com.norvanex.guppy.watch.Sessions.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The messages: one to the configured audience about the player using the
 * thing, and an optional call-out for everyone else.
 *
 * <p>Nothing is sent when nobody can be named as using it, and the same
 * player is not called out again until their cooldown has passed.
 */
public final class Announcer {

	/** An {@code &} colour or format code. */
	private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

	/** Who was last called out, and when: the cooldown, per player. */
	private static final Map<UUID, Long> LAST_TOLD = new HashMap<>();

	private Announcer() {
	}

	/** Tell, and maybe call out. Called as a session starts. */
	public static void announce(final Session s) {
		// No player could be named, so nothing is sent and no cooldown starts.
		if (s.target == null) {
			return; // a pedestal with nobody using it: the log still has it
		}

		final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) {
			return;
		}

		final long now = Sessions.now();
		final Long last = LAST_TOLD.get(s.target);
		// The cooldown is in seconds and the clock in ticks: 60 s means 1200 ticks.
		if (last != null && now - last < GuppyConfig.COOLDOWN.get() * 20L) {
			return;
		}

		// The players told are shared between both sends, so nobody gets the call-out on top of
		// the message.
		final Set<UUID> told = new HashSet<>();
		tell(server, s, told);
		callOut(server, s, told);

		// Start the cooldown only if someone was actually told.
		if (!told.isEmpty()) {
			LAST_TOLD.put(s.target, now);
		}
	}

	private static void tell(final MinecraftServer server, final Session s, final Set<UUID> told) {
		final Audience audience = GuppyConfig.AUDIENCE.get();
		final boolean chat = GuppyConfig.CHAT.get();
		final boolean bar = GuppyConfig.ACTION_BAR.get();
		// With neither chat nor action bar on, nobody is told, and the call-out below still runs.
		if (audience == Audience.NONE || (!chat && !bar)) {
			return;
		}

		final String line = pick(GuppyConfig.MESSAGES.get());
		if (line == null) {
			return;
		}
		final Component message = format(line, s.targetName, thing(s.what));

		for (final ServerPlayer p : audience(server, s, audience)) {
			if (chat) {
				p.sendSystemMessage(message);
			}
			if (bar) {
				// The true flag sends it to the action bar instead of chat.
				p.sendSystemMessage(message, true);
			}
			told.add(p.getUUID());
		}
	}

	private static void callOut(final MinecraftServer server, final Session s, final Set<UUID> told) {
		if (!GuppyConfig.BROADCAST.get()) {
			return;
		}
		final String line = pick(GuppyConfig.BROADCAST_MESSAGES.get());
		if (line == null) {
			return;
		}
		final Component message = format(line, s.targetName, thing(s.what));

		// In chat, to everyone not already told, except the player being called out.
		for (final ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (!p.getUUID().equals(s.target) && !told.contains(p.getUUID())) {
				p.sendSystemMessage(message);
				told.add(p.getUUID());
			}
		}
	}

	/** The players the configured audience covers. */
	private static List<ServerPlayer> audience(
			final MinecraftServer server, final Session s, final Audience audience
	) {
		final List<ServerPlayer> to = new ArrayList<>();
		switch (audience) {
			case PLAYER -> {
				final ServerPlayer p = server.getPlayerList().getPlayer(s.target);
				if (p != null) {
					to.add(p);
				}
			}
			case NEARBY -> {
				final ServerLevel level = server.getLevel(s.level);
				if (level == null) {
					break;
				}
				// Distances are compared squared, to the block's centre at its first position.
				final double r = GuppyConfig.NEARBY_RADIUS.get();
				for (final ServerPlayer p : level.players()) {
					if (p.distanceToSqr(s.firstPos.getX() + 0.5, s.firstPos.getY() + 0.5,
							s.firstPos.getZ() + 0.5) <= r * r
					) {
						to.add(p);
					}
				}
			}
			case EVERYONE -> to.addAll(server.getPlayerList().getPlayers());
			default -> {
			}
		}
		return to;
	}

	/** The message to use from a configured pool, or null if none could be chosen. */
	private static String pick(final List<? extends String> configured) {
		// Blank entries are dropped first, so a pool of only blanks sends nothing, just as an
		// empty one does.
		final List<? extends String> pool = configured.stream().filter(m -> !m.isBlank()).toList();
		if (pool.isEmpty()) {
			return null;
		}
		if (!GuppyConfig.RANDOM.get()) {
			return pool.get(0);
		}
		return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
	}

	/**
	 * The bare name of the thing, for {@code {what}}: the kind prefix
	 * ({@code item }, {@code entity }, {@code block }), the mod and the
	 * position are cut from the log's description.
	 */
	static String thing(final String what) {
		// Example: "item foo:bar (mod foo)" becomes "foo:bar"; a position given after " at " is
		// also cut off.
		String t = what;
		final int mod = t.indexOf(" (mod ");
		if (mod >= 0) {
			t = t.substring(0, mod);
		}
		final int space = t.indexOf(' ');
		if (space >= 0 && (t.startsWith("item ") || t.startsWith("entity ") || t.startsWith("block "))) {
			t = t.substring(space + 1);
		}
		final int at = t.indexOf(" at ");
		if (at >= 0) {
			t = t.substring(0, at);
		}
		return t;
	}

	/**
	 * Fills in the placeholders and turns {@code &} codes into formatting. A
	 * line with no codes in it is shown in aqua.
	 */
	public static Component format(final String line, final String player, final String what) {
		final String text = line.replace("{player}", player).replace("{what}", what);
		// Only valid codes are turned into section signs; a line with none gets the default aqua.
		if (CODE.matcher(text).find()) {
			return Component.literal(CODE.matcher(text).replaceAll("\u00A7$1"));
		}
		return Component.literal(text).withStyle(ChatFormatting.AQUA);
	}

	/** Forgets every cooldown. */
	public static void clear() {
		LAST_TOLD.clear();
	}
}
