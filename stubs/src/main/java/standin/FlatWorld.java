// Stand-in of the game server for running the QuickFarm plug-ins here: not a rebuild of it.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * A flat world held in memory: y 0 to 63 dirt, y 64 grass, air above. Changed blocks keep their type
 * and data byte in maps.
 */
public class FlatWorld implements World
{
	public static final int HEIGHT = 256;

	private final Map<List<Integer>, Material> _types = new HashMap<List<Integer>, Material>();
	private final Map<List<Integer>, Byte> _data = new HashMap<List<Integer>, Byte>();

	@Override
	public Block getBlockAt(int x, int y, int z)
	{
		return new FlatBlock(x, y, z);
	}

	@Override
	public Block getBlockAt(Location location)
	{
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	/** The type of the topmost block of the column that is not air. */
	public Material getTopType(int x, int z)
	{
		for(int y = HEIGHT - 1; y >= 0; y--)
		{
			Material type = getBlockAt(x, y, z).getType();
			if(type != Material.AIR)
				return type;
		}
		return Material.AIR;
	}

	private class FlatBlock implements Block
	{
		private final int _x;
		private final int _y;
		private final int _z;
		private final List<Integer> _key;

		FlatBlock(int x, int y, int z)
		{
			this._x = x;
			this._y = y;
			this._z = z;
			this._key = Arrays.asList(x, y, z);
		}

		@Override
		public Material getType()
		{
			Material type = _types.get(this._key);
			if(type != null)
				return type;
			return (this._y < 0 || this._y > 64) ? Material.AIR : (this._y == 64) ? Material.GRASS : Material.DIRT;
		}

		@Override
		public void setType(Material type)
		{
			_types.put(this._key, type);
			_data.remove(this._key);
		}

		@Override
		public byte getData()
		{
			Byte data = _data.get(this._key);
			return (data == null) ? 0 : data;
		}

		@Override
		public void setData(byte data)
		{
			_data.put(this._key, data);
		}

		@Override
		public Location getLocation()
		{
			return new Location(FlatWorld.this, this._x, this._y, this._z);
		}
	}
}
