// Stand-in of the game server for running the QuickFarm plug-ins here: not a rebuild of it.
package standin;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * The one player, named Player: an op at first, standing at (0.5, 65, 0.5) and looking straight down.
 */
public class StandInPlayer implements Player
{
	private static final double EYE_HEIGHT = 1.62;
	private static final int STEPS_PER_BLOCK = 20;

	private final Server _server;
	private final World _world;
	private Location _location;
	private boolean _op = true;

	StandInPlayer(Server server, World world)
	{
		this._server = server;
		this._world = world;
		teleport(0.5, 65, 0.5, 0, 90);
	}

	void teleport(double x, double y, double z, float yaw, float pitch)
	{
		this._location = new Location(this._world, x, y, z);
		this._location.setYaw(yaw);
		this._location.setPitch(pitch);
	}

	void setOp(boolean op)
	{
		this._op = op;
	}

	@Override
	public void sendMessage(String message)
	{
		this._server.print(getName(), message);
	}

	@Override
	public String getName()
	{
		return "Player";
	}

	/** Every node of the plug-ins defaults to op. */
	@Override
	public boolean hasPermission(String name)
	{
		return this._op;
	}

	@Override
	public World getWorld()
	{
		return this._world;
	}

	@Override
	public Location getLocation()
	{
		Location copy = new Location(this._world, this._location.getX(), this._location.getY(), this._location.getZ());
		copy.setYaw(this._location.getYaw());
		copy.setPitch(this._location.getPitch());
		return copy;
	}

	/** Walks from the eye along the look direction in small steps. */
	@Override
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance)
	{
		double yaw = Math.toRadians(this._location.getYaw());
		double pitch = Math.toRadians(this._location.getPitch());
		double dx = -Math.sin(yaw) * Math.cos(pitch);
		double dy = -Math.sin(pitch);
		double dz = Math.cos(yaw) * Math.cos(pitch);
		double eyeY = this._location.getY() + EYE_HEIGHT;

		Block block = null;
		for(int step = 0; step <= maxDistance * STEPS_PER_BLOCK; step++)
		{
			double t = (double)step / STEPS_PER_BLOCK;
			block = this._world.getBlockAt((int)Math.floor(this._location.getX() + dx * t),
					(int)Math.floor(eyeY + dy * t), (int)Math.floor(this._location.getZ() + dz * t));
			if(block.getType() != Material.AIR)
				return block;
		}
		return block;
	}
}
