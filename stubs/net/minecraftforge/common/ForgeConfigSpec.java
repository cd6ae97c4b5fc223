package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;

/** Stand-in for Forge's config spec (not served here): ordered values, each with its comment and default. */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
	public final List<BooleanValue> values;

	ForgeConfigSpec(List<BooleanValue> values) {
		this.values = values;
	}

	public static class Builder {
		private final List<BooleanValue> values = new ArrayList<>();
		private String[] comment = {};

		public Builder comment(String... comment) {
			this.comment = comment;
			return this;
		}

		public BooleanValue define(String path, boolean defaultValue) {
			BooleanValue value = new BooleanValue(path, comment, defaultValue);
			values.add(value);
			comment = new String[0];
			return value;
		}

		public ForgeConfigSpec build() {
			return new ForgeConfigSpec(values);
		}
	}

	public static class ConfigValue<T> {
		public final String path;
		public final String[] comment;
		public final T defaultValue;
		T value;

		ConfigValue(String path, String[] comment, T defaultValue) {
			this.path = path;
			this.comment = comment;
			this.defaultValue = defaultValue;
			this.value = defaultValue;
		}

		public T get() {
			return value;
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(String path, String[] comment, boolean defaultValue) {
			super(path, comment, defaultValue);
		}

		/** Takes a value as read from the config file. */
		public void set(String text) {
			// Forge's set takes a Boolean, but this one takes text and passes it through
			// Boolean.parseBoolean, so any text but true, in any case, gives false.
			value = Boolean.parseBoolean(text);
		}
	}
}
