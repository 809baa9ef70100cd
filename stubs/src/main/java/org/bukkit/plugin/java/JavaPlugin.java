// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin
{
	private String _name;
	private File _dataFolder;
	private Logger _logger;
	private FileConfiguration _config;

	/** Called by the server once, before onEnable. */
	public final void init(String name, File dataFolder)
	{
		this._name = name;
		this._dataFolder = dataFolder;
		this._logger = Logger.getLogger(name);
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	/** Returning false makes the server send the command's usage to the sender. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}

	public Logger getLogger()
	{
		return this._logger;
	}

	/** The data folder's config.yml, over the defaults of the config.yml in the plug-in's jar. */
	public FileConfiguration getConfig()
	{
		if(this._config == null)
		{
			File file = new File(this._dataFolder, "config.yml");
			URL defaults = getClass().getClassLoader().getResource("config.yml");
			try
			{
				this._config = new FileConfiguration(read(file.exists() ? new FileInputStream(file) : null),
						read(defaults == null ? null : defaults.openStream()));
			}
			catch(IOException e)
			{
				throw new IllegalStateException("Cannot read the config of " + this._name, e);
			}
		}
		return this._config;
	}

	public void saveConfig()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		this._dataFolder.mkdirs();
		try(Writer out = new FileWriter(new File(this._dataFolder, "config.yml")))
		{
			new Yaml(options).dump(getConfig().toSave(), out);
		}
		catch(IOException e)
		{
			this._logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	private static Map<String, Object> read(InputStream in) throws IOException
	{
		if(in == null)
			return new LinkedHashMap<String, Object>();
		try(InputStream input = in)
		{
			Map<String, Object> map = new Yaml().load(input);
			return (map == null) ? new LinkedHashMap<String, Object>() : map;
		}
	}
}
