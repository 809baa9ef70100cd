// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit;

public class Location
{
	private World _world;
	private double _x;
	private double _y;
	private double _z;
	private float _yaw;
	private float _pitch;

	public Location(World world, double x, double y, double z)
	{
		this._world = world;
		this._x = x;
		this._y = y;
		this._z = z;
	}

	public World getWorld()
	{
		return this._world;
	}

	public double getX()
	{
		return this._x;
	}

	public double getY()
	{
		return this._y;
	}

	public double getZ()
	{
		return this._z;
	}

	public int getBlockX()
	{
		return (int)Math.floor(this._x);
	}

	public int getBlockY()
	{
		return (int)Math.floor(this._y);
	}

	public int getBlockZ()
	{
		return (int)Math.floor(this._z);
	}

	/** 0 faces +z (south), 90 faces -x (west). */
	public float getYaw()
	{
		return this._yaw;
	}

	public void setYaw(float yaw)
	{
		this._yaw = yaw;
	}

	/** 90 looks straight down, 0 level. */
	public float getPitch()
	{
		return this._pitch;
	}

	public void setPitch(float pitch)
	{
		this._pitch = pitch;
	}
}
