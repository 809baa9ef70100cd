// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.command;

public class Command
{
	private final String _usage;

	public Command(String usage)
	{
		this._usage = usage;
	}

	/** The usage text of plugin.yml, with <command> standing for the label typed. */
	public String getUsage()
	{
		return this._usage;
	}
}
