// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit;

public enum ChatColor
{
	RED('c'), AQUA('b'), WHITE('f');

	/** Starts every colour code in a chat message. */
	public static final char COLOR_CHAR = '\u00A7';

	private final char _code;

	ChatColor(char code)
	{
		this._code = code;
	}

	@Override
	public String toString()
	{
		return "" + COLOR_CHAR + _code;
	}
}
