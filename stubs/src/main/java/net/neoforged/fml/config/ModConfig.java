package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for the loader's config file: loaded, corrected and saved, and reloaded when changed. */
public final class ModConfig {

	public enum Type {
		LOCAL
	}

	private static final List<ModConfig> ALL = new ArrayList<>();

	private static Path folder;
	private final ModConfigSpec spec;
	private final ModContainer container;
	private final String fileName;
	private long loadedAt;

	public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
		this.spec = spec;
		this.container = container;
		this.fileName = fileName;
		ALL.add(this);
	}

	public ModConfigSpec getSpec() {
		return spec;
	}

	/** Loads every config registered, from the given folder, each posting {@link ModConfigEvent.Loading}. */
	public static void loadAll(Path configFolder) throws IOException {
		folder = configFolder;
		for (ModConfig config : ALL) {
			config.load(false);
		}
	}

	/** Reloads each config whose file changed since it was loaded, posting {@link ModConfigEvent.Reloading}. */
	public static void reloadChanged() {
		// Reloads only when called; the loader watches the files itself.
		for (ModConfig config : folder == null ? List.<ModConfig>of() : ALL) {
			Path file = folder.resolve(config.fileName);
			try {
				if (Files.exists(file) && Files.getLastModifiedTime(file).toMillis() != config.loadedAt) {
					config.load(true);
				}
			} catch (Exception e) {
				// A file being edited may not parse yet; the next look will try again.
				System.out.println("Could not reload " + file + ": " + e);
				config.loadedAt = file.toFile().lastModified();
			}
		}
	}

	private void load(boolean reloading) throws IOException {
		Files.createDirectories(folder);
		Path file = folder.resolve(fileName);
		CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build();
		config.load();
		spec.correct(config);
		config.save();
		loadedAt = Files.getLastModifiedTime(file).toMillis();
		container.getEventBus().post(reloading ? new ModConfigEvent.Reloading(this) : new ModConfigEvent.Loading(this));
	}
}
