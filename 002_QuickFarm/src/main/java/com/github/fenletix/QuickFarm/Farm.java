package com.github.fenletix.QuickFarm;

import java.util.Stack;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class Farm
{
	/**
	 * Holds each block's state before it changed, in change order. Popping restores the newest
	 * first, so a block changed twice ends at its original state.
	 */
	private Stack<SavedBlock> _blockHistory = new Stack<SavedBlock>();

	private World _world = null;
	private Player _player = null;

	/**
	 * Any value other than 's' takes the brute branches.
	 */
	private char _mode = 's'; // can be 's' (simple), 'b' (brute)
	private boolean _fenced = false;
	
	public Farm(Player player, Location loc, char mode, char shape, int dim1, int dim2, boolean fenced)
	{
		_player = player;
		_world = _player.getWorld();
		_mode = mode;
		_fenced = fenced;
		
		switch(shape)
		{
			case 'c' :
				makeCircularFarm(loc, dim1); // dim2 is ignored
				break;
				
			case 'r' :
				makeRectangularFarm(loc, dim1, dim2);
				break;
		}

		player.sendMessage("Farm created !");
	}
	
	public Stack<SavedBlock> getBlockHistory() {
		return _blockHistory;
	}

	private void makeCircularFarm(Location loc, int radius) 
	{
		
		// Converting double coordinates to int
		int x = (int)Math.floor(loc.getX());
		int y = (int)Math.floor(loc.getY());
		int z = (int)Math.floor(loc.getZ());
		
		// Circle algorithm: fills one quadrant with normalized coordinates and mirrors it
		double rcpRadius = 1.0/radius;
		
		double nextIn = 0.0;
		farmRows:
		for(int i = 0; i < radius; i++)
		{
			double in = nextIn;
			nextIn = (i+1) * rcpRadius;
			double nextJn = 0.0;
			for(int j = 0; j < radius; j++)
			{
				double jn = nextJn;
				nextJn = (j+1) * rcpRadius;
				
				// Tests the cell corner nearest the centre, scaled by 1/radius. Radius 3 keeps all
				// nine quadrant cells, which mirror into a 5x5 square.
				if(in*in + jn*jn > 1)
				{
					if(j == 0)
						break farmRows;
					break;
				}

				// Cells on the axes are set two or four times, and in brute mode each repeat
				// pushes another history pair.
				this.setFarmBlock(x + i, y, z + j);
				this.setFarmBlock(x + i, y, z - j);
				this.setFarmBlock(x - i, y, z + j);
				this.setFarmBlock(x - i, y, z - j);
			}
		}
		
		// Building the fence
		if(_fenced)
		{
			nextIn = 0.0;
			fenceRows:
			for(int i = 0; i < radius+1; i++)
			{
				double in = nextIn;
				nextIn = (i+1) * rcpRadius;
				double nextJn = 0.0;
				for(int j = 0; j < radius+1; j++)
				{
					double jn = nextJn;
					nextJn = (j+1) * rcpRadius;
					
					if(in*in + jn*jn > 1)
					{
						if(j == 0)
							break fenceRows;
						break;
					}
					
					// We want to avoid the inner corners
					if(nextIn*nextIn + jn*jn <= 1 && in*in + nextJn*nextJn <= 1)
						continue;
							
					// Only cells with an outward neighbour, (i+1, j) or (i, j+1), failing the
					// circle test get here, so only the outer ring is fenced.
					this.setFenceBlock(x + i, y, z + j);
					this.setFenceBlock(x + i, y, z - j);
					this.setFenceBlock(x - i, y, z + j);
					this.setFenceBlock(x - i, y, z - j);
				}
			}
		
			// [Tricky] Going along the fenced bisectors to patch the outer corners
			int i = x;
			// The walk reads the fence layer (y+1) in the +x/+z quadrant, starting at the post on
			// the z axis and stepping +x or -z until k reaches z, or until no step matches.
			int j = y + 1;
			int k = z + radius;
			// Corner gaps are collected here and fenced only after the walk, so the walk reads
			// only the ring built by the loop above.
			Stack<Location> patch = new Stack<Location>(); 
			
			while(k > z)
			{
				// Inner corner
				if(_world.getBlockAt(i, j, k).getType() == Material.FENCE &&
					_world.getBlockAt(i+1, j, k).getType() == Material.FENCE &&
					_world.getBlockAt(i+1, j, k-1).getType() ==  Material.CROPS)
					
					// / bisector
					i++;
				else if(_world.getBlockAt(i, j, k).getType() == Material.FENCE &&
					_world.getBlockAt(i, j, k-1).getType() == Material.FENCE &&
					_world.getBlockAt(i-1, j, k-1).getType() ==  Material.CROPS)
					
					// \ bisector
					k--;
				// Outer corner
				else if(_world.getBlockAt(i, j, k).getType() == Material.FENCE &&
					_world.getBlockAt(i+1, j, k-1).getType() == Material.FENCE &&
					_world.getBlockAt(i, j, k-1).getType() ==  Material.CROPS)
				{
					// We have to add four blocks before fencing, so the algorithm doesn't fail :)
					patch.push(new Location(_world, i+1, j-1, k));
					// 2*x-(i+1) and 2*z-k mirror the gap at (i+1, k) into the other three
					// quadrants, e.g. z=10, k=13 gives 7.
					patch.push(new Location(_world, i+1, j-1, 2*z-k));
					patch.push(new Location(_world, 2*x-(i+1), j-1, k));
					patch.push(new Location(_world, 2*x-(i+1), j-1, 2*z-k));
					
					i++;
					k--;
				}
				else
					break;
							
			}
 			while(!patch.empty())
 			{
 				this.setFenceBlock(patch.pop());
 			}
		}
	}

	private void makeRectangularFarm(Location loc, int length, int farmDepth) 
	{
		// Converting double coordinates to int
		int x = (int)Math.floor(loc.getX());
		int y = (int)Math.floor(loc.getY());
		int z = (int)Math.floor(loc.getZ());
		
		int depth = (farmDepth == 0) ? length : farmDepth; // If used with only one parameter, it creates a square farm

		// Setting the boundaries
		int minX = x;
		int maxX = x;
		int minZ = z;
		int maxZ = z;
				
		// Orienting the farm depending on the player's look direction
		float yaw = _player.getLocation().getYaw();
		while(yaw < 0) 
			yaw += 360;		
		while(yaw >= 360)
			yaw -= 360;
		
		if(yaw < 45 || yaw >= 315) 		// Looks due north
		{
			minX = x - length + 1;
			maxX = x + 1;
			maxZ = z + depth;
		}
		
		else if(yaw >= 225)				// Looks due east
		{
			maxX = x + depth;
			maxZ = z + length;
		}
			
		else if(yaw >= 135)				// Looks due south
		{
			maxX = x + length;
			minZ = z - depth + 1;
			maxZ = z + 1;
		}

		else if(yaw >= 45)				// Looks due west
		{
			minX = x - depth + 1;
			maxX = x + 1;
			minZ = z - length + 1;
			maxZ = z + 1;
		}
	
		// The bounds are half-open. For yaw below 45 with x=100 and length 3, the farm covers x
		// 98..100 and z..z+depth-1.
		for(int i = minX; i < maxX; i++)
			for(int j = minZ; j < maxZ; j++)
				this.setFarmBlock(i, y, j);
		
		if(_fenced)
		{
			// The fence is one block outside the farm at the same height. The second loop spans
			// minZ-1..maxZ, so it also takes the corners.
			for(int i = minX; i < maxX; i++)
			{
				this.setFenceBlock(i, y, minZ - 1);
				this.setFenceBlock(i, y, maxZ);
			}
			
			for(int j = minZ - 1; j < maxZ + 1; j++)
			{
				this.setFenceBlock(minX - 1, y, j);
				this.setFenceBlock(maxX, y, j);
			}
		}
	}

	private void setFenceBlock(int x, int y, int z)
	{
		Block block1 = _world.getBlockAt(x, y, z);
		Block block2 = _world.getBlockAt(x, y + 1, z);
		
		Material material1 = block1.getType();
		Material material2 = block2.getType();

		if(_mode == 's') // simple
		{
			// We need to build on an air block.
			if(material2 != Material.AIR)
				return;
			
			// We are replacing only raw natural blocs. 
			if(material1 != Material.DIRT && material1 != Material.SOIL && material1 != Material.GRASS && material1 != Material.GRAVEL
					&& material1 != Material.STONE && material1 != Material.COBBLESTONE && material1 != Material.MOSSY_COBBLESTONE
					&& material1 != Material.SAND && material1 != Material.SANDSTONE && material1 != Material.BRICK)
				return;			
		}
		else // brute
		{
			if(material2 == Material.LOG)
				return;
		}

		// Doesn't check for an existing fence. It will not place a new one at the same location,
		// but it will leave two UNDO blocks. If you have a perfectly aligned fence, you will
		// be screwed up!
		
		// Pushing to history
		_blockHistory.push(new SavedBlock(block1));
		// Pushed before setType, so each entry holds the old block. Undo pops this entry before
		// block1's.
		_blockHistory.push(new SavedBlock(block2));
		
		block1.setType(Material.GRASS);
		block2.setType(Material.FENCE);
	}

	private void setFarmBlock(int x, int y, int z) 
	{
		Block block1 = _world.getBlockAt(x, y, z);
		Block block2 = _world.getBlockAt(x, y + 1, z);
		
		Material material1 = block1.getType();
		Material material2 = block2.getType();

		if(_mode == 's') // simple
		{
			// We need to build on an air block.
			if(material2 != Material.AIR)
				return;
			
			// We are replacing only raw natural blocks!
			if(material1 != Material.DIRT && material1 != Material.SOIL && material1 != Material.GRASS && material1 != Material.GRAVEL)
				return;			
		}
		else // brute
		{
			// We don't want to destroy a living tree
			if(material2 == Material.LOG)
				return;
		}

		// Pushing to history
		_blockHistory.push(new SavedBlock(block1));
		_blockHistory.push(new SavedBlock(block2));

		block1.setType(Material.SOIL);
		block2.setType(Material.CROPS);

	}
	
	private void setFenceBlock(Location l)
	{
		setFenceBlock(l.getBlockX(), l.getBlockY(), l.getBlockZ());
	}
}
