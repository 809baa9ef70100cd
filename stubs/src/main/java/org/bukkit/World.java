// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit;

import org.bukkit.block.Block;

public interface World
{
	Block getBlockAt(int x, int y, int z);

	Block getBlockAt(Location location);
}
