// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
	String getName();

	boolean hasPermission(String name);

	World getWorld();

	Location getLocation();

	/**
	 * The first block along the player's line of sight that is not transparent (null: only air),
	 * or the block reached at maxDistance.
	 */
	Block getTargetBlock(HashSet<Byte> transparent, int maxDistance);
}
