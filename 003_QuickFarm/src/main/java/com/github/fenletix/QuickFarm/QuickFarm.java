/*
 * Handles the farm command for players: onCommand parses mode, shape and size, checks permissions
 * and configured limits, then createFarm turns a disk or rectangle of ground at the targeted block
 * into farmland with crops, optionally ringed by a fence. Every changed block goes through
 * setFarmBlock or setFenceBlock, which push the old state of the ground block and the block above
 * onto the player's undo stack before changing them. The stacks live in one in-memory table keyed
 * by player name. Each new farm replaces that player's stack, and undo pops the whole stack to
 * restore the blocks.
 */
package com.github.fenletix.QuickFarm;

import java.util.Hashtable;
import java.util.Stack;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class QuickFarm extends JavaPlugin
{
    /**
     * Undo history per player name; it holds only the most recent farm of each player and is never
     * written to disk.
     */
    private Hashtable<String, Stack<SavedBlock>> _playerActions = new Hashtable<String, Stack<SavedBlock>>();

    public void onEnable()
    {
        // Turns on copying of config defaults, so the limits read later fall back to the default
        // values and saveConfig on disable writes them into the file.
        getConfig().options().copyDefaults(true);
    }

    public void onDisable()
    {
        saveConfig();
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // Returning false for non-players makes Bukkit print the command usage; every other path
        // returns true and prints its own messages.
        if(!(sender instanceof Player))
        {
            sender.sendMessage(ChatColor.RED + "You must be a player!");
            return false;
        }

        Player player = (Player)sender;

        // Only dim2 depends on its initial value here: it stays 0 unless a rectangle depth is
        // given, and createFarm then uses the length as the depth.
        char mode = 'b';
        char shape = 's';
        boolean fenced = false;
        int dim1 = 0;
        int dim2 = 0;

        // The keywords modes, shapes and undo are matched case-sensitively, unlike the mode and
        // shape arguments below.
        if(args.length > 0 && args[0].equals("modes"))
        {
            player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- modes -");
            player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (s) simple - Replaces existing dirt/grass by farmland with wheat seeds");
            player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (b) brute - Replaces any existing block (including air) by farmland with wheat seeds");
        }
        else if(args.length > 0 && args[0].equals("shapes"))
        {
            player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- shapes -");
            player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (c) circle");
            player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " (r) rectangle");
        }
        else if(args.length > 0 && args[0].equals("undo"))
        {
            if(player.hasPermission("quickfarm.undo") == false)
            {
                player.sendMessage("You don't have the permission to undo");
                return true;
            }

            undo(player);
        }
        else if(args.length > 2)
        {
            // mode
            if(args[0].equalsIgnoreCase("b") || args[0].equalsIgnoreCase("brute"))
                mode = 'b';
            else if(args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("simple"))
                mode = 's';
            else if(args[0].equalsIgnoreCase("bf"))
            {
                // bf and sf are the fenced variants of brute and simple; bf needs both the fence
                // and the brute permission.
                mode = 'b';
                fenced = true;
            }
            else if(args[0].equalsIgnoreCase("sf"))
            {
                mode = 's';
                fenced = true;
            }
            else
            {
                help(player, label);
                return true;
            }

            // fence permission
            if(fenced == true && player.hasPermission("quickfarm.fence") == false)
            {
                player.sendMessage("You don't have the permission to create fenced farms");
                return true;
            }

            // brute permission
            if(mode == 'b' && player.hasPermission("quickfarm.brute") == false)
            {
                player.sendMessage("You don't have the permission to use brute mode");
                return true;
            }

            // shape
            if(args[1].equalsIgnoreCase("c") || args[1].equalsIgnoreCase("circle"))
                shape = 'c';
            else if(args[1].equalsIgnoreCase("r") || args[1].equalsIgnoreCase("rect"))
                shape = 'r';
            else
            {
                help(player, label);
                return true;
            }

            // dimensions
            try
            {
                // The third argument is the radius for a circle or the length for a rectangle; a
                // fourth argument is parsed only for rectangles and ignored for circles. Any
                // non-numeric value shows the help text.
                dim1 = Integer.parseInt(args[2]);

                if(args.length > 3 && shape == 'r')
                    dim2 = Integer.parseInt(args[3]);
            }
            catch(NumberFormatException e)
            {
                help(player, label);
                return true;
            }

            // size limit
            if(dim1 < 0 || dim2 < 0)
            {
                player.sendMessage("The size must not be negative !");
                return true;
            }
            else if(shape == 'c' && dim1 > getConfig().getInt("limits.radius"))
            {
                // The circle limit applies to the radius, the rectangle limit to both length and
                // depth, and both are read from the config on every call.
                player.sendMessage("The size is too big !");
                return true;
            }
            else if(shape == 'r' && (dim1 > getConfig().getInt("limits.width") || dim2 > getConfig().getInt("limits.width")))
            {
                player.sendMessage("The size is too big !");
                return true;
            }

            createFarm(player, mode, shape, dim1, dim2, fenced);
        }
        else
        {
            help(player, label);
        }

        return true;
    }

    /**
     * Shown for unknown or incomplete arguments; the optional depth listed here is used only by
     * rectangles.
     */
    private void help(Player player, String label)
    {
        player.sendMessage(ChatColor.AQUA + "[QuickFarm] " + ChatColor.WHITE + "- Command overview -");
        player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " <mode> <shape> <length/radius> [depth] - Creates new farm");
        player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " modes - Lists available modes");
        player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " shapes - Lists available shapes");
        player.sendMessage(ChatColor.AQUA + "- " + ChatColor.WHITE + "/" + label + " undo - Undo previous action");
    }

    private void createFarm(Player player, char mode, char shape, int dim1, int dim2, boolean fenced)
    {
        // The farm is anchored on the block the player looks at within the configured distance,
        // not on the player's position; farmland is laid at that block's height and crops one
        // block above.
        Location loc = player.getTargetBlock(null, getConfig().getInt("limits.build-distance")).getLocation();
        World world = player.getWorld();
        // A fresh stack is registered before any block changes, so the previous farm's history is
        // dropped and can no longer be undone once this command runs.
        Stack<SavedBlock> blockHistory = new Stack<SavedBlock>();
        _playerActions.put(player.getName(), blockHistory);

        int x = (int)Math.floor(loc.getX());
        int y = (int)Math.floor(loc.getY());
        int z = (int)Math.floor(loc.getZ());

        // if shape == circle then dim1 = radius
        if(shape == 'c')
        {
            int radius = dim1;
            double invRadius = 1.0 / radius;
            double nextIn = 0;

            // Walks one quadrant in steps of 1/radius, so each offset is tested against the unit
            // circle, and mirrors every cell into all four quadrants. For radius 3, row i=2 has
            // in=0.667 and keeps j=0..2 because 0.444+0.444=0.889<=1. Cells on an axis are visited
            // twice; in brute mode the second visit pushes the already changed blocks, but the
            // first saved state lies deeper in the stack, so undo still ends with the original.
            forX: for(int i = 0; i < radius; i++)
            {
                double in = nextIn;
                nextIn = (i + 1) * invRadius;
                double nextJn = 0;

                for(int j = 0; j < radius; j++)
                {
                    double jn = nextJn;
                    nextJn = (j + 1) * invRadius;
                    double distanceSq = in * in + jn * jn;

                    // Within a row the distance only grows with j, so the first cell outside the
                    // circle ends the row.
                    if(distanceSq > 1)
                    {
                        if(j == 0)
                            break forX;
                        break;
                    }

                    setFarmBlock(world, blockHistory, mode, x + i, y, z + j);
                    setFarmBlock(world, blockHistory, mode, x + i, y, z - j);
                    setFarmBlock(world, blockHistory, mode, x - i, y, z + j);
                    setFarmBlock(world, blockHistory, mode, x - i, y, z - j);
                }
            }

            // fence
            if(fenced == true)
            {
                nextIn = 0;

                // The fence pass runs one step further, up to radius, so it can place posts just
                // outside the outermost farmed cells, e.g. at x plus or minus radius on the centre
                // row.
                fenceX: for(int i = 0; i < radius + 1; i++)
                {
                    double in = nextIn;
                    nextIn = (i + 1) * invRadius;
                    double nextJn = 0;

                    for(int j = 0; j < radius + 1; j++)
                    {
                        double jn = nextJn;
                        nextJn = (j + 1) * invRadius;
                        double distanceSq = in * in + jn * jn;

                        if(distanceSq > 1)
                        {
                            if(j == 0)
                                break fenceX;
                            break;
                        }

                        // only the border cells get a fence
                        if(nextIn * nextIn + jn * jn <= 1 && in * in + nextJn * nextJn <= 1)
                            continue;

                        // A cell gets a post only when its neighbour one step outward in i or in j
                        // falls outside the unit circle. For radius 2, cell (0,1) has both
                        // neighbours inside and is skipped, while (0,2) has 0+2.25>1 and gets a
                        // post. Some border cells, such as (1,1), were also farmed above; brute
                        // mode overwrites them with grass and fence, while simple mode skips them
                        // because crops now sit on top.
                        setFenceBlock(world, blockHistory, mode, x + i, y, z + j);
                        setFenceBlock(world, blockHistory, mode, x + i, y, z - j);
                        setFenceBlock(world, blockHistory, mode, x - i, y, z + j);
                        setFenceBlock(world, blockHistory, mode, x - i, y, z - j);
                    }
                }
            }
        }
        // if shape == rectangle then dim1 = length / dim2 = depth
        else if(shape == 'r')
        {
            int length = dim1;
            // A missing or zero depth makes the rectangle square, using the length for both sides.
            int width = (dim2 == 0) ? dim1 : dim2;

            int startX = x;
            int endX = x;
            int startZ = z;
            int endZ = z;

            // Yaw is normalised into [0, 360) so the range tests below cover every direction;
            // three ranges are centred on 90, 180 and 270, and the last case covers yaw near 0.
            float yaw = player.getLocation().getYaw();
            while(yaw < 0)
                yaw += 360;
            while(yaw >= 360)
                yaw -= 360;

            // lay the farm out ahead of the player, depending on the facing direction
            if(yaw >= 45 && yaw < 135)
            {
                // Each branch sets half-open ranges [start, end) that include the target block.
                // For yaw 90 with length 5 and width 3, x runs from x-2 to x and z from z-4 to z.
                startX = x - width + 1;
                endX++;
                startZ = z - length + 1;
                endZ++;
            }
            else if(yaw >= 135 && yaw < 225)
            {
                // Here the length extends toward +x and the width toward -z; in the next branch
                // the width goes toward +x and the length toward +z.
                endX = x + length;
                startZ = z - width + 1;
                endZ++;
            }
            else if(yaw >= 225 && yaw < 315)
            {
                endX = x + width;
                endZ = z + length;
            }
            else
            {
                startX = x - length + 1;
                endX++;
                endZ = z + width;
            }

            // A zero length or width leaves one of these ranges empty, so no blocks are changed.
            for(int i = startX; i < endX; i++)
            {
                for(int j = startZ; j < endZ; j++)
                {
                    setFarmBlock(world, blockHistory, mode, i, y, j);
                }
            }

            if(fenced == true)
            {
                // The fence sits one block outside the farmed range on every side: this loop
                // covers the two z edges, and the next covers the two x edges from startZ-1 to
                // endZ, which includes the four corners.
                for(int i = startX; i < endX; i++)
                {
                    setFenceBlock(world, blockHistory, mode, i, y, startZ - 1);
                    setFenceBlock(world, blockHistory, mode, i, y, endZ);
                }

                for(int j = startZ - 1; j < endZ + 1; j++)
                {
                    setFenceBlock(world, blockHistory, mode, startX - 1, y, j);
                    setFenceBlock(world, blockHistory, mode, endX, y, j);
                }
            }
        }

        _playerActions.put(player.getName(), blockHistory);
        player.sendMessage("Farm created !");
    }

    private void undo(Player player)
    {
        // Histories exist only for players who have created a farm since the plugin was enabled.
        Stack<SavedBlock> blockHistory = _playerActions.get(player.getName());
        if(blockHistory == null)
        {
            player.sendMessage("There is no undo history !");
            return;
        }

        if(blockHistory.empty())
        {
            player.sendMessage("The undo history is empty !");
            return;
        }

        SavedBlock b = null;
        // Popping in reverse order means each block ends with the state that was saved first,
        // which is its state before the farm, even for cells saved twice. The stack is left empty,
        // so a second undo reports an empty history.
        while(blockHistory.empty() == false)
        {
            b = blockHistory.pop();
            // The world comes from the saved location rather than from the player, and both
            // material and data value are restored.
            b.getLocation().getWorld().getBlockAt(b.getLocation()).setType(b.getMaterial());
            b.getLocation().getWorld().getBlockAt(b.getLocation()).setData(b.getData());
        }

        player.sendMessage("Undo !");
    }

    private void setFarmBlock(World world, Stack<SavedBlock> blockHistory, char mode, int x, int y, int z)
    {
        Block block1 = world.getBlockAt(x, y, z);
        Block block2 = world.getBlockAt(x, y + 1, z);
        Material m1 = block1.getType();
        Material m2 = block2.getType();

        // Simple mode only converts open ground: the block above must be air and the block itself
        // dirt, farmland, grass or gravel. Brute mode converts anything, including air, and skips
        // a cell only when a log is directly above it.
        if(mode == 's')
        {
            if(m2 != Material.AIR)
                return;
            if((m1 != Material.DIRT) && (m1 != Material.SOIL) && (m1 != Material.GRASS) && (m1 != Material.GRAVEL))
                return;
        }
        else
        {
            if(m2 == Material.LOG)
                return;
        }

        // Both blocks are saved before either changes, ground first, so undo restores the crop
        // block first and then the ground.
        blockHistory.push(new SavedBlock(block1));
        blockHistory.push(new SavedBlock(block2));
        block1.setType(Material.SOIL);
        block2.setType(Material.CROPS);
    }

    private void setFenceBlock(World world, Stack<SavedBlock> blockHistory, char mode, int x, int y, int z)
    {
        Block block1 = world.getBlockAt(x, y, z);
        Block block2 = world.getBlockAt(x, y + 1, z);
        Material m1 = block1.getType();
        Material m2 = block2.getType();

        if(mode == 's')
        {
            if(m2 != Material.AIR)
                return;
            // Fence posts accept more ground types than farmland: stone, cobblestone, mossy
            // cobblestone, sand, sandstone and brick as well.
            if((m1 != Material.DIRT) && (m1 != Material.SOIL) && (m1 != Material.GRASS) && (m1 != Material.GRAVEL) && (m1 != Material.STONE) && (m1 != Material.COBBLESTONE) && (m1 != Material.MOSSY_COBBLESTONE) && (m1 != Material.SAND) && (m1 != Material.SANDSTONE) && (m1 != Material.BRICK))
                return;
        }
        else
        {
            if(m2 == Material.LOG)
                return;
        }

        blockHistory.push(new SavedBlock(block1));
        blockHistory.push(new SavedBlock(block2));
        // The ground under a post becomes grass and the block above becomes a fence, both saved
        // first in the same order as in setFarmBlock.
        block1.setType(Material.GRASS);
        block2.setType(Material.FENCE);
    }
}
