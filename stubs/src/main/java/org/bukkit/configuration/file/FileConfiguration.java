// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values read from a plug-in's config.yml, over the defaults of the config.yml in its jar.
 */
public class FileConfiguration
{
	private final Map<String, Object> _values;
	private final Map<String, Object> _defaults;
	private final FileConfigurationOptions _options = new FileConfigurationOptions();

	public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults)
	{
		this._values = values;
		this._defaults = defaults;
	}

	public FileConfigurationOptions options()
	{
		return this._options;
	}

	/** Follows the dotted path in the values, then in the defaults; 0 when neither holds a number. */
	public int getInt(String path)
	{
		Object value = get(this._values, path);
		if(!(value instanceof Number))
			value = get(this._defaults, path);
		return (value instanceof Number) ? ((Number)value).intValue() : 0;
	}

	/** What saving writes: the values, and the defaults beside them when copyDefaults is set. */
	public Map<String, Object> toSave()
	{
		return this._options.copyDefaults() ? merge(this._defaults, this._values) : this._values;
	}

	private static Object get(Map<String, Object> map, String path)
	{
		Object value = map;
		for(String key : path.split("\\."))
		{
			if(!(value instanceof Map))
				return null;
			value = ((Map<?, ?>)value).get(key);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values)
	{
		Map<String, Object> merged = new LinkedHashMap<String, Object>(defaults);
		for(Map.Entry<String, Object> entry : values.entrySet())
		{
			Object value = entry.getValue();
			Object fallback = merged.get(entry.getKey());
			if(value instanceof Map && fallback instanceof Map)
				value = merge((Map<String, Object>)fallback, (Map<String, Object>)value);
			merged.put(entry.getKey(), value);
		}
		return merged;
	}
}
