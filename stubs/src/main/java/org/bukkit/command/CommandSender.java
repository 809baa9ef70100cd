// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.command;

public interface CommandSender
{
	void sendMessage(String message);
}
