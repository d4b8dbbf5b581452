// Stand-in for the Bukkit server API: a config.yml, read and written with SnakeYAML, with default values.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

	private final Map<String, Object> defaults = new LinkedHashMap<>();

	/** Reads file, or starts empty where there is none yet. */
	public FileConfiguration(File file) {
		super(read(file));
	}

	private static Map<String, Object> read(File file) {
		if (!file.exists()) {
			return new LinkedHashMap<>();
		}
		try (Reader reader = new FileReader(file)) {
			Map<String, Object> map = new Yaml().load(reader);
			return map == null ? new LinkedHashMap<>() : map;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(File file) {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(getMap(), writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/** Stands for the config's options, of which only copyDefaults is used. */
	public FileConfiguration options() {
		return this;
	}

	/** With true, puts each absent default into the config, so the next save writes it. */
	public FileConfiguration copyDefaults(boolean copy) {
		if (copy) {
			defaults.forEach((path, value) -> {
				if (get(path) == null) {
					set(path, value);
				}
			});
		}
		return this;
	}

	/** The value at path if it is of that type, else the default if it is, else null. */
	private <T> T get(String path, Class<T> type) {
		Object value = get(path);
		if (!type.isInstance(value)) {
			value = defaults.get(path);
		}
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public int getInt(String path) {
		Number number = get(path, Number.class);
		return number == null ? 0 : number.intValue();
	}

	public double getDouble(String path) {
		Number number = get(path, Number.class);
		return number == null ? 0 : number.doubleValue();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path, Boolean.class));
	}

	public String getString(String path) {
		Object value = get(path, Object.class);
		return value == null ? null : value.toString();
	}
}
