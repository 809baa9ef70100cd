package com.github.fenletix.QuickFarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.junit.Test;

/**
 * The shared jobs, and 002's own: the patched circle fence, undo farm by farm, the config limits.
 */
public class QuickFarmTest extends QuickFarmJobs
{
	/** No way leads out of the ring from the centre, not even between two posts set corner to corner. */
	@Test
	public void circleFenceIsClosed()
	{
		type("/quickfarm bf c 5");
		Set<String> seen = new HashSet<String>();
		Deque<int[]> todo = new ArrayDeque<int[]>();
		todo.push(new int[] { 0, 0 });
		while(!todo.isEmpty())
		{
			int[] cell = todo.pop();
			assertTrue("way out at " + cell[0] + "," + cell[1], Math.abs(cell[0]) < 8 && Math.abs(cell[1]) < 8);
			if(at(cell[0], 65, cell[1]) == Material.FENCE || !seen.add(cell[0] + "," + cell[1]))
				continue;
			for(int dx = -1; dx <= 1; dx++)
				for(int dz = -1; dz <= 1; dz++)
					todo.push(new int[] { cell[0] + dx, cell[1] + dz });
		}
		assertEquals(Material.FENCE, at(5, 65, 0));
	}

	@Test(timeout = 10000)
	public void simpleFencedCircleEnds()
	{
		assertTrue(type("/quickfarm sf c 3").contains("Farm created !"));
		assertFence(0, 3);
		assertEquals(Material.CROPS, at(2, 65, 2));
	}

	@Test
	public void undoReachesBackFarmByFarm()
	{
		// Six one-cell farms, five blocks apart: the sixth drops the first from the history.
		for(int i = 0; i < 6; i++)
			assertEquals(i == 5, type("tp " + (5 * i + 0.5) + " 65 0.5", "/quickfarm s c 1").contains("1 item removed from undo history"));
		type("/quickfarm undo");
		assertEquals(Material.GRASS, at(25, 64, 0));
		assertEquals(Material.SOIL, at(20, 64, 0));
		type("/quickfarm undo", "/quickfarm undo", "/quickfarm undo", "/quickfarm undo");
		assertEquals(Material.GRASS, at(5, 64, 0));
		assertTrue(type("/quickfarm undo").contains("The undo history is empty !"));
		assertEquals(Material.SOIL, at(0, 64, 0));

		// A farm on stone changes nothing; undoing it lets the next undo reach the farm before.
		type("tp 10.5 65 0.5", "/quickfarm s c 1", "setblock 15 64 0 STONE", "tp 15.5 65 0.5", "/quickfarm s c 1");
		assertTrue(type("/quickfarm undo").contains("The undo history is empty !"));
		type("/quickfarm undo");
		assertEquals(Material.GRASS, at(10, 64, 0));
	}

	@Test
	public void limitsComeFromTheConfig() throws Exception
	{
		assertLimitsComeFromTheConfig();
	}
}
