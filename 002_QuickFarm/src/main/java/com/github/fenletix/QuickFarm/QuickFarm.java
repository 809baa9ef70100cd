/*
 * Handles the plugin's command by printing help pages, building a farm at the block the player
 * looks at, or rolling back that player's latest farm. A build parses mode, shape and sizes,
 * checks permissions and configured limits, and lets Farm change the world. It then files Farm's
 * stack of saved blocks under the player's name. Undo takes the newest such stack and writes each
 * saved block back.
 */
package com.github.fenletix.QuickFarm;

import java.util.Hashtable;
import java.util.Stack;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The per-name map holds one stack of actions per player, newest on top, where each action is the
 * block stack filled by one Farm.
 */
public class QuickFarm extends JavaPlugin
{
	// Block history to handle undo
	// Hashtable<player, actions>
	private Hashtable<String, Stack<Stack<SavedBlock>>> _playerActions = new Hashtable<String, Stack<Stack<SavedBlock>>>();
	
	@Override
	public void onEnable()
	{
		getConfig().options().copyDefaults(true); // load or create the config
	}

	@Override
	public void onDisable() 
	{
		saveConfig(); // save in case the default options were created
	}

	/**
	 * Every path for a player returns true, so bad input gets this plugin's own help text rather
	 * than the command's usage line.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		// Only for in-game users
		if (!(sender instanceof Player)) 
		{
			sender.sendMessage(ChatColor.RED + "You must be a player!");
			// Returning false makes Bukkit print the command's usage to the console or other
			// non-player sender.
			return false;
		}
		
		Player player = (Player) sender;
		char mode = 'b';
		char shape = 's';
		boolean fenced = false;
		int dim1 = 0;
		int dim2 = 0;
		
		// Modes overview
		if(args.length > 0 && args[0].equals("modes"))
		{
			// These three keywords are matched case-sensitively, unlike the mode and shape words
			// below.
			player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- modes -");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (s) simple - Replaces existing dirt/grass by farmland with wheat seeds");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (b) brute - Replaces any existing block (including air) by farmland with wheat seeds");			
		}
		
		// Shapes overview
		else if(args.length > 0 && args[0].equals("shapes"))
		{
			player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- shapes -");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (c) circle");
			player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (r) rectangle");		
		}

		// Undo
		else if(args.length > 0 && args[0].equals("undo"))
		{
			// Undo needs its own permission, separate from the build permissions checked below.
			if(!player.hasPermission("quickfarm.undo"))
			{
				player.sendMessage("You don't have the permission to undo");
				return true;
			}
			undo(player);
		}
		
		// Construction of the farm
		else if(args.length > 2)
		{
			// We handle modes
			if(args[0].equalsIgnoreCase("b") || args[0].equalsIgnoreCase("brute"))
				mode = 'b';
			else if(args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("simple"))
				mode = 's';
			else if(args[0].equalsIgnoreCase("bf")) // brute with fence
			{
				// Only bf and sf request a fence; for example, the arguments sf r 5 build a fenced
				// simple-mode 5 by 5 square, because dim2 stays 0.
				mode = 'b';
				fenced = true;
			}
			else if(args[0].equalsIgnoreCase("sf")) // simple with fence
			{
				mode = 's';
				fenced = true;
			}
			else
			{
				help(player, label);
				return true;
			}
			
			// The fence permission is checked first.
			if(fenced && !player.hasPermission("quickfarm.fence"))
			{
				// Fence is checked before brute, so a player who lacks both and asks for bf only
				// hears about the fence.
				player.sendMessage("You don't have the permission to create fenced farms");
				return true;
			}
			else if(mode == 'b' && !player.hasPermission("quickfarm.brute"))
			{
				player.sendMessage("You don't have the permission to use brute mode");
				return true;	
			}
			
			// We handle shapes
			if(args[1].equalsIgnoreCase("c") || args[1].equalsIgnoreCase("circle"))
				shape = 'c';
			else if(args[1].equalsIgnoreCase("r") || args[1].equalsIgnoreCase("rect"))
				shape = 'r';
			else
			{
				help(player, label);
				return true;
			}
			
			// Only a rectangle reads a fourth argument, and a circle ignores any extra ones. A
			// missing depth leaves dim2 at 0, which Farm's rectangle builder turns into a square.
			try
			{
				// Length or radius
				dim1 = Integer.parseInt(args[2]);
				
				// Rectangular shape has a second dimension
				if(args.length > 3 && shape == 'r')
					dim2 = Integer.parseInt(args[3]);
			}
			catch(NumberFormatException e)
			{
				// Any size that is not an integer, such as ten written as a word, falls back to
				// the help text.
				help(player, label);
				return true;
			}
			
			// Checking for size limit
			if(shape == 'c' && dim1 > getConfig().getInt("limits.radius"))
			{
				player.sendMessage("The size is too big !");
				return true;
			}
			
			// Both sides of a rectangle are held to the same width limit.
			if(shape == 'r' && (dim1 > getConfig().getInt("limits.width") || dim2 > getConfig().getInt("limits.width")))
			{
				player.sendMessage("The size is too big !");
				return true;	
			}
			
			// Block targeted by the player, within the configured build distance
			Location loc = player.getTargetBlock(null, getConfig().getInt("limits.build-distance")).getLocation();
						
			// Farm does all its world edits inside its constructor, so its history is complete
			// once the constructor returns.
			Farm f = new Farm(player, loc, mode, shape, dim1, dim2, fenced);
			
			// The history is stored even when no block changed; undo later drops such an empty
			// entry.
			this.saveBlockHistory(player, f.getBlockHistory());
			
		}
		else
			help(player, label);
			
		return true;
	}
	
	private void help(Player player, String label)
	{
		player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- Command overview -");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " <mode> <shape> <length/radius> [depth] - Creates new farm");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " modes - Lists available modes");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " shapes - Lists available shapes");
		player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " undo - Undo previous action");
		
	}
	
	/*
	 * saveBlockHistory
	 * 
	 * Saves the block history in a hashtable
	 */
	private void saveBlockHistory(Player player, Stack<SavedBlock> blockHistory) 
	{
				
		// The player's action stack is created on first use.
		if(_playerActions.get(player.getName()) == null)
			_playerActions.put(player.getName(), new Stack<Stack<SavedBlock>>());
		
		// Once the stack has reached limits.undo, the oldest action at index 0 is dropped first.
		// With a limit of 3 and three stored farms, a fourth removes the first, and the push
		// brings the size back to 3.
		if(_playerActions.get(player.getName()).size() >= getConfig().getInt("limits.undo"))
		{
			_playerActions.get(player.getName()).remove(0);
			player.sendMessage("1 item removed from undo history");
		}
		
		_playerActions.get(player.getName()).push(blockHistory);
		
	}

	/*
	 * Undos the last player action
	 */
	private void undo(Player player)
	{
		// Only the newest action is undone; older ones stay for later undo commands.
		Stack<Stack<SavedBlock>> playerActions = _playerActions.get(player.getName());

		if(playerActions == null)
		{
			player.sendMessage("There is no undo history !");
			return;
		}
		
		if(playerActions.empty())
		{
			player.sendMessage("The undo history is empty !");
			return;
		}
		
		// The action is peeked, not popped, so it is removed only after it has been rolled back or
		// found empty.
		Stack<SavedBlock> blockHistory = playerActions.peek();
		
		if(blockHistory == null)
		{
			player.sendMessage("There is no undo history !");
			return;
		}
		
		if(blockHistory.empty())
		{
			// A farm that changed no block is dropped, so the next undo reaches the farm before it.
			playerActions.pop();
			player.sendMessage("The undo history is empty !");
			return;
		}
		
		SavedBlock saved = null;
		
		// Rolling back the history
		while(!blockHistory.empty())
		{
			// Getting the previous saved block
			saved = blockHistory.pop();
			
			// Undoing
			saved.getLocation().getWorld().getBlockAt(saved.getLocation()).setType(saved.getMaterial());
			// Popping replays writes newest first, so a block saved twice ends with its earliest
			// state. In brute mode a circle's centre row is set twice, and the second save holds
			// soil and crops, which are restored before the original. Data is written after the
			// type so it applies to the restored material.
			saved.getLocation().getWorld().getBlockAt(saved.getLocation()).setData(saved.getData());
		}
		
		// Removing the undone action
		playerActions.pop();
		// The loop has emptied this action, so it is popped and the next undo reaches the farm
		// before it.
		player.sendMessage("Undo !");
	}
}
