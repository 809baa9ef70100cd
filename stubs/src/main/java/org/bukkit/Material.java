// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit;

public enum Material
{
	AIR, DIRT, SOIL, GRASS, GRAVEL, LOG, CROPS, STONE, COBBLESTONE, MOSSY_COBBLESTONE, SAND, SANDSTONE, BRICK, FENCE
}
