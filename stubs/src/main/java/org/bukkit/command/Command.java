// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.command;

public class Command
{
	private final String _name;
	private final String _usage;

	public Command(String name, String usage)
	{
		this._name = name;
		this._usage = usage;
	}

	public String getName()
	{
		return this._name;
	}

	/** The usage text of plugin.yml, with <command> standing for the label typed. */
	public String getUsage()
	{
		return this._usage;
	}
}
