package net.minecraft.commands;

import java.util.function.Predicate;

import com.mojang.brigadier.*;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

/** Stand-in for the game's commands: {@code stop}, and those registered by mods. */
public class Commands {

	public static final int LEVEL_GAMEMASTERS = 2;
	public static final int LEVEL_OWNERS = 4;

	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public Commands() {
		dispatcher.register(literal("stop").requires(hasPermission(LEVEL_OWNERS)).executes(ctx -> {
			ctx.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
			ctx.getSource().getServer().halt(false);
			return 1;
		}));
	}

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static Predicate<CommandSourceStack> hasPermission(int level) {
		return source -> source.hasPermission(level);
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() {
		return dispatcher;
	}

	/** Parses, lets {@link CommandEvent} see it (and cancel it), then runs it. */
	public void performPrefixedCommand(CommandSourceStack source, String command) {
		ParseResults<CommandSourceStack> parse =
				dispatcher.parse(command.startsWith("/") ? command.substring(1) : command, source);
		if (NeoForge.EVENT_BUS.post(new CommandEvent(parse)).isCanceled()) {
			return;
		}
		try {
			dispatcher.execute(parse);
		} catch (IllegalArgumentException e) {
			source.sendFailure(Component.literal(e.getMessage()));
		}
	}
}
