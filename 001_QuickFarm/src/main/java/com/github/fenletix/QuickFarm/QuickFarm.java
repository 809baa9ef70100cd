package com.github.fenletix.QuickFarm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class QuickFarm extends JavaPlugin {

	private Hashtable<String, ArrayList<SavedBlock>> _playerActions;

	public QuickFarm() {
		this._playerActions = new Hashtable<String, ArrayList<SavedBlock>>();
	}

	@Override
	public void onEnable() {
		this.getLogger().info("QuickFarm has been enabled");
	}

	@Override
	public void onDisable() {
		this.getLogger().info("QuickFarm has been disabled");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// test if sender is a player (the command works only for players)
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "You must be a player!");
			return false;
		}

		// Recover needed parameters
		Player player = (Player)sender;
		char mode = 'b';
		char shape = 's';
		boolean fenced = false;
		int dim1 = 0, dim2= 0;

		if((args.length > 0) && (args[0].equals("modes"))) {
			player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- modes -");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (s) simple - Replaces existing dirt/grass by farmland with wheat seeds");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (b) brute - Replaces any existing block (including air) by farmland with wheat seeds");
		}
		else if((args.length > 0) && (args[0].equals("shapes"))) {
			player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- shapes -");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (c) circle");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (r) rectangle");
		}
		else if((args.length > 0) && (args[0].equals("undo"))) {
			if(!player.hasPermission("quickfarm.undo")) {
				player.sendMessage("You don't have the permission to undo");
				return true;
			}
			else {
				this.undo(player);
			}
		}
		else {
			// Test that the command has been passed as expected
			// /!\ TEST FOR 3 ARGS, THEN IN THE FOLLOWING ONLY FOR [1]
			if(args.length > 2) {
				// Recover mode
				if(args[0].equalsIgnoreCase("b") || args[0].equalsIgnoreCase("brute"))
					mode = 'b';
				else if(args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("simple"))
					mode = 's';
				else if(args[0].equalsIgnoreCase("bf")) {
					mode = 'b';
					fenced = true;
				} else if(args[0].equalsIgnoreCase("sf")) {
					mode = 's';
					fenced = true;
				} else {
					help(player, label);
					return true;
				}

				if(fenced && !player.hasPermission("quickfarm.fence")) {
					player.sendMessage("You don't have the permission to create fenced farms");
					return true;
				}
				if(mode == 'b' && !player.hasPermission("quickfarm.brute")) {
					player.sendMessage("You don't have the permission to use brute mode");
					return true;

				}

				// Recover shape
				if(args[1].equalsIgnoreCase("c") || args[1].equalsIgnoreCase("circle")) {
					shape = 'c';
				} else if(args[1].equalsIgnoreCase("r") || args[1].equalsIgnoreCase("rect")) {
					shape = 'r';
				}  else {
					help(player, label);
					return true;
				}

				// Recover (radius and) length
				try {
					dim1 = Integer.parseInt(args[2]);

					// Recover (depth/width if rectangle) if needed
					if((args.length > 3) && (shape == 'r')) {
						dim2 = Integer.parseInt(args[3]);
					}
				} catch(NumberFormatException e) {
					help(player, label);
					return true;
				}

				this.createFarm(player, mode, shape, dim1, dim2, fenced);
			}
			else
				help(player, label);
		}

		return true;
	}

	private void help(Player player, String label) {
		player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- Command overview -");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " <mode> <shape> <length/radius> [depth] [fenced] - Creates new farm");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " modes - Lists available modes");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " shapes - Lists available shapes");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " undo - Undo previous action");
	}

	private void createFarm(Player player, char mode, char shape, int dim1, int dim2, boolean fenced) {
		// Recover the location at which the block is targeted
		Location loc = player.getTargetBlock(null, 10).getLocation();
		World world = player.getWorld();

		ArrayList<SavedBlock> blockHistory = new ArrayList<SavedBlock>();
		this._playerActions.put(player.getName(), blockHistory);

		int x = (int)Math.floor(loc.getX());
		int y = (int)Math.floor(loc.getY());
		int z = (int)Math.floor(loc.getZ());

		if(shape == 'c') {
			int radius = dim1;

			// Quarter of circle, x range
			double in, nextIn = 0.0;
			double invRadius = 1.0 / radius;
			// Quarter of circle, z range
			double jn, nextJn;

			farmLoop:
			for(int i = 0; i < radius ; ++i) {
				in = nextIn;
				nextIn = (i + 1) * invRadius;
				jn = 0.0;
				for(int j = 0; j < radius ; j++) {
					nextJn = (j + 1) * invRadius;
					if((in * in + jn * jn) > 1.0) {
						// If the point is not in the circle, test if it matters
						if(j == 0) {
							// next point not in circle, fully finished (so break!)
							break farmLoop;
						} else {
							// current point not in circle, next point in circle
							break;
						}
					} else {
						// If the point is in the circle, create a farm block ;)
						setFarmBlock(world, blockHistory, mode, x + i, y, z + j);
						setFarmBlock(world, blockHistory, mode, x + i, y, z - j);
						setFarmBlock(world, blockHistory, mode, x - i, y, z + j);
						setFarmBlock(world, blockHistory, mode, x - i, y, z - j);
					}
					// Update
					jn = nextJn;
				}
			}

			// Add fence if needed
			if(fenced) {
				nextIn = 0.0;
				fenceLoop:
				for(int i = 0; i < radius + 1 ; ++i) {
					in = nextIn;
					nextIn = (i + 1) * invRadius;
					jn = 0.0;
					for(int j = 0; j < radius + 1 ; ++j) {
						nextJn = (j + 1) * invRadius;
						if((in * in + jn * jn) > 1.0) {
							// If the point is not in the circle, test if it matters
							if(j == 0) {
								// next point not in circle, fully finished (so break!)
								break fenceLoop;
							} else {
								// current point not in circle, next point in circle
								break;
							}
						} else {
							// The point is in the circle: it is on the border
							// if one of its next neighbors is outside
							if(!(nextIn * nextIn + jn * jn <= 1.0) || !(in * in + nextJn * nextJn <= 1.0)) {
								// Border point, create a fence block
								setFenceBlock(world, blockHistory, mode, x + i, y, z + j);
								setFenceBlock(world, blockHistory, mode, x + i, y, z - j);
								setFenceBlock(world, blockHistory, mode, x - i, y, z + j);
								setFenceBlock(world, blockHistory, mode, x - i, y, z - j);
							}
						}
						// Update
						jn = nextJn;
					}
				}
			}
		} else if (shape == 'r') {
			int length = dim1;
			int width = dim2 == 0 ? dim1 : dim2;
			int minX = 0, maxX = 0, minZ = 0, maxZ = 0;

			// Get the actual orientation of the player
			float degrees = player.getLocation().getYaw();
			while(degrees < 0)
				degrees += 360;
			while(degrees >= 360)
				degrees -= 360;

			// Compute min/max X and Z depending on the orientation
			if(degrees >= 45 && degrees < 135) {
				// West
				minX = x - width + 1; maxX = x + 1;
				minZ = z - length + 1; maxZ = z + 1;
			} else if(degrees >= 135 && degrees < 225) {
				// North
				minX = x; maxX = x + length;
				minZ = z - width + 1; maxZ = z + 1;
			} else if(degrees >= 225 && degrees < 315) {
				// East
				minX = x; maxX = x + width;
				minZ = z; maxZ = z + length;
			} else {
				// South
				minX = x - length + 1; maxX = x + 1;
				minZ = z; maxZ = z + width;
			}

			for(int i = minX; i < maxX; i++) {
				for(int j = minZ; j < maxZ; j++) {
					setFarmBlock(world, blockHistory, mode, i, y, j);
				}
			}

			// Add fence if needed
			if(fenced) {
				for(int i = minX; i < maxX; i++) {
					setFenceBlock(world, blockHistory, mode, i, y, minZ - 1);
					setFenceBlock(world, blockHistory, mode, i, y, maxZ);
				}

				for(int i = minZ - 1; i < maxZ + 1; i++) {
					setFenceBlock(world, blockHistory, mode, minX - 1, y, i);
					setFenceBlock(world, blockHistory, mode, maxX, y, i);
				}
			}
		}

		player.sendMessage(blockHistory.size() + "items in history");
		this._playerActions.put(player.getName(), blockHistory);
		player.sendMessage("Farm created !");
	}

	private void undo(Player player) {
		ArrayList<SavedBlock> blockHistory = this._playerActions.get(player.getName());
		if(blockHistory == null) {
			player.sendMessage("There is no undo history !");
			return;
		}

		ListIterator<SavedBlock> itr = blockHistory.listIterator(blockHistory.size());
		if(itr.hasPrevious()) {
			do {
				SavedBlock b = itr.previous();
				b.getLocation().getWorld().getBlockAt(b.getLocation()).setType(b.getMaterial());
				player.sendMessage("Retrieves 1 " + b.getMaterial().toString());
			} while(itr.hasPrevious());
			blockHistory.clear();

			player.sendMessage("Undo !");
		} else {
			player.sendMessage("The undo history is empty !");
			return;
		}
	}

	private void setFarmBlock(World world, ArrayList<SavedBlock> blockHistory, char mode, int x, int y, int z) {
		Block block1 = world.getBlockAt(x, y, z);
		Block block2 = world.getBlockAt(x, y + 1, z);
		Material m1 = block1.getType();
		Material m2 = block2.getType();

		// Simple mode only replaces dirt, farmland, grass and gravel below air
		if(mode == 's') {
			if (m2 != Material.AIR)
				return;
			if (!(m1 == Material.DIRT) && !(m1 == Material.SOIL) && !(m1 == Material.GRASS) && !(m1 == Material.GRAVEL))
				return;
		} else {
			if(m2 == Material.LOG)
				return;
		}

		// Save blocks
		blockHistory.add(new SavedBlock(block1));
		blockHistory.add(new SavedBlock(block2));

		// Set the 2 blocks
		block1.setType(Material.SOIL);
		block2.setType(Material.CROPS);
	}

	private void setFenceBlock(World world, ArrayList<SavedBlock> blockHistory, char mode, int x, int y, int z) {

		Block block1 = world.getBlockAt(x, y, z);
		Block block2 = world.getBlockAt(x, y + 1, z);
		Material m1 = block1.getType();
		Material m2 = block2.getType();

		// Simple mode only replaces ground and stone blocks below air
		if(mode == 's') {
			if (m2 != Material.AIR)
				return;
			if (!(m1 == Material.DIRT) 
					&& !(m1 == Material.SOIL) 
					&& !(m1 == Material.GRASS) 
					&& !(m1 == Material.GRAVEL)
					&& !(m1 == Material.STONE) 
					&& !(m1 == Material.COBBLESTONE) 
					&& !(m1 == Material.MOSSY_COBBLESTONE) 
					&& !(m1 == Material.SAND) 
					&& !(m1 == Material.SANDSTONE) 
					&& !(m1 == Material.BRICK))
				return;
		} else {
			if(m2 == Material.LOG)
				return;
		}

		// Save blocks
		blockHistory.add(new SavedBlock(block1));
		blockHistory.add(new SavedBlock(block2));

		// Set the 2 blocks
		block1.setType(Material.GRASS);
		block2.setType(Material.FENCE);
	}
}
