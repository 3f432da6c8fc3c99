/*
 * Registers /guppy for sources with permission level 2. It lists the sessions from Sessions.active
 * to whoever ran it: an aqua header with the count, then one grey line per session giving its id,
 * age, who, what, where and tally. The command returns the number of sessions listed, or 0 when
 * none are running, as its Brigadier result.
 */
package com.norvanex.guppy.neoforge;

import com.mojang.brigadier.CommandDispatcher;
import com.norvanex.guppy.watch.Sessions;
import com.norvanex.guppy.watch.Sessions.Session;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /guppy} with no arguments: what is speeding time up on this server
 * right now, without scrolling the log. Needs permission level 2.
 */
final class GuppyCommands {

	private GuppyCommands() {
	}

	static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
				Commands.literal("guppy")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(ctx -> list(ctx.getSource()))
		);
	}

	private static int list(final CommandSourceStack source) {
		final List<Session> active = Sessions.active();
		if (active.isEmpty()) {
			source.sendSuccess(
					() -> Component.literal("Nothing is speeding time up right now.").withStyle(ChatFormatting.AQUA),
					false
			);
			return 0;
		}

		// One reading of the clock is taken up front, so every age in the list is measured against
		// the same moment.
		final long now = Sessions.now();
		source.sendSuccess(
				() -> Component.literal(
						active.size() + (active.size() == 1 ? " tick accelerator" : " tick accelerators") + " running:"
				).withStyle(ChatFormatting.AQUA),
				false
		);

		for (final Session s : active) {
			final String line = "#" + s.id
					+ " " + Sessions.duration(s.ageSeconds(now))
					+ " | " + s.who
					+ " | " + s.what
					+ " | " + s.where
					+ " | " + s.tally();
			// The false argument keeps each line from being broadcast to other operators; only the
			// source that ran the command sees it.
			source.sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.GRAY), false);
		}
		return active.size();
	}
}
