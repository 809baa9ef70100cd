/*
 * Records a block's location, material and data byte at construction time, from a live Block or
 * from given values; only getters follow, so each record stays fixed for a later restore.
 */
package com.github.fenletix.QuickFarm;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class SavedBlock 
{
	private Location _location = null;
	private Material _material = null;
	private byte _data;
	
	public SavedBlock(Location location, Material material, byte data)
	{
		this._location = location;
		this._material = material;
		this._data = data;
	}

	public SavedBlock(Block block) 
	{
		this._location = block.getLocation();
		this._material = block.getType();
		this._data = block.getData();
	}
	
	public Location getLocation() 
	{
		return this._location;
	}
	
	public Material getMaterial()
	{
		return this._material;
	}
	
	public byte getData()
	{
		return this._data;
	}
}
