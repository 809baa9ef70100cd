// Stand-in of the Bukkit API for running the QuickFarm plug-ins here: only the members they call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block
{
	Material getType();

	/** Sets the type and clears the data byte. */
	void setType(Material type);

	byte getData();

	void setData(byte data);

	Location getLocation();
}
