// Stand-in of the game server for running the QuickFarm plug-ins here: not a rebuild of it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads one plug-in from its plugin.yml, enables it and hands it the command lines typed: a line
 * starting with "/" comes from the player, any other from the console.
 */
public class Server
{
	private static final Logger LOG = Logger.getLogger("Server");

	private final PrintStream _out;
	private final FlatWorld _world = new FlatWorld();
	private final StandInPlayer _player;
	private final CommandSender _console;
	private final Map<String, Command> _commands = new HashMap<String, Command>();
	private final JavaPlugin _plugin;

	/**
	 * Reads plugin.yml from the loader, creates the main class with its data folder under the
	 * plugins folder, and enables it.
	 */
	@SuppressWarnings("unchecked")
	public Server(ClassLoader loader, File pluginsFolder, PrintStream out) throws Exception
	{
		this._out = out;
		this._player = new StandInPlayer(this, this._world);
		this._console = message -> print("CONSOLE", message);

		Map<String, Object> description;
		try(InputStream in = loader.getResource("plugin.yml").openStream())
		{
			description = new Yaml().load(in);
		}
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>)description.get("commands");
		for(Map.Entry<String, Map<String, Object>> entry : commands.entrySet())
			this._commands.put(entry.getKey(), new Command(String.valueOf(entry.getValue().get("usage"))));

		String name = String.valueOf(description.get("name"));
		this._plugin = (JavaPlugin)Class.forName((String)description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		this._plugin.init(name, new File(pluginsFolder, name));
		this._plugin.onEnable();
	}

	public static void main(String[] args) throws Exception
	{
		if(args.length != 1)
		{
			System.err.println("usage: java -jar bukkit-stand-in.jar <plug-in jar>");
			System.exit(2);
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader());
		Server server = new Server(loader, new File("plugins"), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// The loop ends on the first "stop" or at end of input, and then disables the plug-in
		// only; a real server also saves its worlds and unloads every plug-in when stopped.
		while((line = in.readLine()) != null && server.dispatch(line))
			;
		server.disable();
	}

	public FlatWorld getWorld()
	{
		return this._world;
	}

	public void disable()
	{
		this._plugin.onDisable();
	}

	/** Runs one typed line; false once it is "stop". */
	public boolean dispatch(String line)
	{
		boolean byPlayer = line.startsWith("/");
		CommandSender sender = byPlayer ? this._player : this._console;
		String[] words = (byPlayer ? line.substring(1) : line).split(" ");
		String label = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		Command command = this._commands.get(label.toLowerCase());

		if(label.isEmpty())
			return true;
		if(command != null)
		{
			try
			{
				if(!this._plugin.onCommand(sender, command, label, args))
					sender.sendMessage(command.getUsage().replace("<command>", label));
			}
			catch(Throwable e)
			{
				LOG.log(Level.SEVERE, "Unhandled exception executing '" + line + "'", e);
				sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			}
			return true;
		}
		if(byPlayer)
		{
			// This is shorter than Bukkit's default reply, which adds a hint to type /help.
			sender.sendMessage("Unknown command");
			return true;
		}
		try
		{
			return console(label, args);
		}
		catch(RuntimeException e)
		{
			sender.sendMessage("Bad arguments for " + label + ": " + e);
			return true;
		}
	}

	private boolean console(String label, String[] args)
	{
		if(label.equals("stop"))
			return false;
		else if(label.equals("op") || label.equals("deop"))
		{
			// Unlike the game's op command, which takes a player name, this ignores any arguments
			// and sets the status of the one player.
			this._player.setOp(label.equals("op"));
			this._console.sendMessage("Player is " + (label.equals("op") ? "now" : "no longer") + " op");
		}
		else if(label.equals("tp"))
		{
			// Unlike the game's tp, no target is named: the one player is always moved.
			Location at = this._player.getLocation();
			this._player.teleport(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]),
					args.length > 4 ? Float.parseFloat(args[3]) : at.getYaw(), args.length > 4 ? Float.parseFloat(args[4]) : at.getPitch());
		}
		else if(label.equals("setblock"))
		{
			Block block = blockAt(args);
			block.setType(Material.valueOf(args[3].toUpperCase()));
			if(args.length > 4)
				block.setData(Byte.parseByte(args[4]));
		}
		else if(label.equals("block"))
		{
			Block block = blockAt(args);
			this._console.sendMessage(block.getType() + ":" + block.getData());
		}
		else if(label.equals("map"))
			map(args.length > 0 ? Integer.parseInt(args[0]) : 8);
		else
			this._console.sendMessage("Unknown command");
		return true;
	}

	private Block blockAt(String[] args)
	{
		return this._world.getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
	}

	/** Top-down view: north (-z) at the top, west (-x) at the left, the player's column in lower case. */
	private void map(int radius)
	{
		Location at = this._player.getLocation();
		for(int z = at.getBlockZ() - radius; z <= at.getBlockZ() + radius; z++)
		{
			StringBuilder row = new StringBuilder();
			for(int x = at.getBlockX() - radius; x <= at.getBlockX() + radius; x++)
			{
				char cell = this._world.getTopType(x, z).name().charAt(0);
				row.append((x == at.getBlockX() && z == at.getBlockZ()) ? Character.toLowerCase(cell) : cell);
			}
			this._console.sendMessage(row.toString());
		}
	}

	void print(String name, String message)
	{
		this._out.println("[" + name + "] " + message.replaceAll(ChatColor.COLOR_CHAR + ".", ""));
	}
}
