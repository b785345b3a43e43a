// Stand-in for NeoForge (net.neoforged.neoforge.common.ModConfigSpec): typed config values read from TOML.
package net.neoforged.neoforge.common;

import java.util.*;
import java.util.function.*;
import net.neoforged.fml.config.IConfigSpec;
import org.tomlj.TomlArray;
import org.tomlj.TomlTable;

public class ModConfigSpec implements IConfigSpec {
	private final List<ConfigValue<?>> values;

	private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

	@Override
	public void acceptConfig(TomlTable config) {
		for (ConfigValue<?> value : values) value.load(config == null ? null : config.get(value.path));
	}

	/** TOML integers come as Long: narrow to the wanted number class. */
	private static Object number(Object raw, Class<?> want) {
		if (!(raw instanceof Number n)) return raw;
		if (want == Double.class) return n.doubleValue();
		return want == Integer.class && n instanceof Long l && l == l.intValue() ? (Object) l.intValue() : raw;
	}

	public static class ConfigValue<T> implements Supplier<T> {
		private final List<String> path;
		private final T defaultValue;
		private final Function<Object, T> correct; // file value -> value, null when unusable
		private T value;
		private boolean loaded;

		ConfigValue(List<String> path, T defaultValue, Function<Object, T> correct) {
			this.path = path;
			this.defaultValue = defaultValue;
			this.correct = correct;
		}

		/**
		 * A missing or unusable file value falls back to the default in memory only, while
		 * NeoForge also corrects the file.
		 */
		void load(Object raw) {
			T v = raw == null ? null : correct.apply(raw);
			value = v == null ? defaultValue : v;
			loaded = true;
		}


		@Override
		public T get() {
			if (!loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
			return value;
		}

		/**
		 * Only the held value changes here, since there is no backing config to update.
		 */
		public void set(T value) {
			get();
			this.value = value;
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(List<String> path, boolean def) { super(path, def, raw -> raw instanceof Boolean b ? b : null); }
	}

	/** Out-of-range values are clamped, as NeoForge corrects them. */
	public static class IntValue extends ConfigValue<Integer> {
		IntValue(List<String> path, int def, int min, int max) {
			super(path, def, raw -> number(raw, Integer.class) instanceof Integer i ? Math.max(min, Math.min(max, i)) : null);
		}
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(List<String> path, double def, double min, double max) {
			super(path, def, raw -> number(raw, Double.class) instanceof Double d ? Math.max(min, Math.min(max, d)) : null);
		}
	}

	public static class Builder {
		private final List<String> currentPath = new ArrayList<>();
		private final List<ConfigValue<?>> values = new ArrayList<>();

		/**
		 * Comments are discarded here, whereas NeoForge writes them into the config file.
		 */
		public Builder comment(String... comment) { return this; }

		public Builder push(String path) {
			currentPath.addAll(List.of(path.split("\\.")));
			return this;
		}

		public Builder pop() {
			if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop more elements than are on the stack");
			currentPath.remove(currentPath.size() - 1);
			return this;
		}

		private <V extends ConfigValue<?>> V add(V value) {
			values.add(value);
			return value;
		}

		private List<String> path(String name) {
			List<String> p = new ArrayList<>(currentPath);
			p.addAll(List.of(name.split("\\.")));
			return List.copyOf(p);
		}

		@SuppressWarnings("unchecked")
		public <T> ConfigValue<T> define(String path, T defaultValue) {
			Class<?> type = defaultValue.getClass();
			return add(new ConfigValue<>(path(path), defaultValue, raw -> type.isInstance(number(raw, type)) ? (T) number(raw, type) : null));
		}

		public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path(path), defaultValue)); }

		public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(new IntValue(path(path), defaultValue, min, max)); }

		public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(new DoubleValue(path(path), defaultValue, min, max)); }

		/** A value that is not a list takes the default; elements the validator refuses are dropped. */
		@SuppressWarnings("unchecked")
		public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
			return add(new ConfigValue<>(path(path), List.copyOf(defaultValue), raw -> raw instanceof TomlArray a
					? (List<? extends T>) a.toList().stream().map(e -> number(e, Integer.class)).filter(elementValidator).toList() : null));
		}

		public ModConfigSpec build() { return new ModConfigSpec(values); }
	}
}
