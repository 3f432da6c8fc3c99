package net.neoforged.neoforge.common;

import java.util.*;
import java.util.function.*;

import com.electronwill.nightconfig.core.CommentedConfig;

/** Stand-in for NeoForge's config spec: typed values with defaults and comments, in sections. */
public final class ModConfigSpec {

	private final List<ConfigValue<?>> values;
	private final Map<List<String>, String> sections;
	private CommentedConfig config;

	private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sections) {
		this.values = values;
		this.sections = sections;
		values.forEach(v -> v.spec = this);
	}

	/** Puts back the default of each value missing or bad, writes every comment, and keeps the config. */
	public void correct(CommentedConfig loaded) {
		for (ConfigValue<?> v : values) {
			if (!v.valid.test(loaded.get(v.path))) {
				// A bad value is always reset to its default here, while NeoForge clamps an
				// out-of-range number to the nearest bound.
				loaded.set(v.path, v.stored);
			}
			loaded.setComment(v.path, v.comment);
		}
		sections.forEach(loaded::setComment);
		config = loaded;
	}

	public static final class Builder {

		private final List<ConfigValue<?>> values = new ArrayList<>();

		private final Map<List<String>, String> sections = new LinkedHashMap<>();

		private final List<String> path = new ArrayList<>();

		private String comment = "";

		public Builder comment(String... lines) {
			comment = String.join("\n", lines);
			return this;
		}

		public Builder push(String name) {
			path.add(name);
			sections.put(List.copyOf(path), comment);
			comment = "";
			return this;
		}

		public Builder pop() {
			path.remove(path.size() - 1);
			return this;
		}

		public BooleanValue define(String name, boolean defaultValue) {
			return add(new BooleanValue(key(name), defaultValue, comment));
		}

		public IntValue defineInRange(String name, int defaultValue, int min, int max) {
			return add(new IntValue(key(name), defaultValue, comment,
					v -> v instanceof Integer i && i >= min && i <= max));
		}

		public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
			return add(new EnumValue<>(key(name), defaultValue, comment));
		}

		@SuppressWarnings("unchecked")
		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
				Supplier<T> newElement, Predicate<Object> elementValidator) {
			return add(new ConfigValue<>(key(name), defaultValue, comment,
					v -> v instanceof List<?> l && l.stream().allMatch(elementValidator), v -> (List<? extends T>) v));
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(List.copyOf(values), Map.copyOf(sections));
		}

		private List<String> key(String name) {
			List<String> key = new ArrayList<>(path);
			key.add(name);
			return key;
		}

		private <V extends ConfigValue<?>> V add(V value) {
			values.add(value);
			comment = "";
			return value;
		}
	}

	public static class ConfigValue<T> implements Supplier<T> {

		private final List<String> path;
		private final Object stored;
		private final String comment;
		private final Predicate<Object> valid;
		private final Function<Object, T> read;
		private ModConfigSpec spec;

		ConfigValue(List<String> path, Object stored, String comment, Predicate<Object> valid,
				Function<Object, T> read) {
			this.path = path;
			this.stored = stored;
			this.comment = comment;
			this.valid = valid;
			this.read = read;
		}

		@Override
		public T get() {
			// Reads the config on each call and fails with a NullPointerException before correct
			// has run, whereas NeoForge throws IllegalStateException then.
			return read.apply(spec.config.get(path));
		}
	}

	public static final class BooleanValue extends ConfigValue<Boolean> {

		BooleanValue(List<String> path, boolean defaultValue, String comment) {
			super(path, defaultValue, comment, v -> v instanceof Boolean, v -> (Boolean) v);
		}
	}

	public static final class IntValue extends ConfigValue<Integer> {

		IntValue(List<String> path, int defaultValue, String comment, Predicate<Object> valid) {
			super(path, defaultValue, comment, valid, v -> (Integer) v);
		}
	}

	public static final class EnumValue<T extends Enum<T>> extends ConfigValue<T> {

		EnumValue(List<String> path, T defaultValue, String comment) {
			super(path, defaultValue.name(), comment,
					v -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(c -> c.name().equals(v)),
					v -> Enum.valueOf(defaultValue.getDeclaringClass(), (String) v));
		}
	}
}
