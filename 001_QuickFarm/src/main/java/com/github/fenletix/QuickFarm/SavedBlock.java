/*
 * Holds a block's location and material as they were when recorded, so undo can later set that
 * location back to that material.
 */
package com.github.fenletix.QuickFarm;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class SavedBlock {
	Location _location = null;
	Material _material = null;
	
	public SavedBlock(Location l, Material m) {
		this._location = l;
		this._material = m;
	}
	
	/**
	 * Must run before the caller changes the block, or the new material gets saved.
	 */
	public SavedBlock(Block b) {
		this._location = b.getLocation();
		this._material = b.getType();
	}
	
	public Location getLocation() {
		return this._location;
	}
	
	public Material getMaterial() {
		return this._material;
	}

}
