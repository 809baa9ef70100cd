// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.configuration.file;

public class FileConfigurationOptions
{
	private boolean _copyDefaults = false;

	public boolean copyDefaults()
	{
		return this._copyDefaults;
	}

	/** When set, saving writes the defaults too, beside the values already set. */
	public FileConfigurationOptions copyDefaults(boolean value)
	{
		this._copyDefaults = value;
		return this;
	}
}
