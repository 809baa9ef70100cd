package com.github.fenletix.QuickFarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BiPredicate;

import org.bukkit.Material;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Server;

/**
 * The jobs that every version of the plug-in shares, run by each module's QuickFarmTest. It loads
 * that module's plug-in on the stand-in server and types its commands. The player stands at
 * (0.5, 65, 0.5) looking down, so farms are laid around the grass block (0, 64, 0).
 */
public abstract class QuickFarmJobs
{
	@Rule
	public TemporaryFolder _plugins = new TemporaryFolder();

	private ByteArrayOutputStream _out = new ByteArrayOutputStream();
	protected Server _server;

	/** False for a version whose undo puts back the type alone. */
	protected boolean restoresDataBytes()
	{
		return true;
	}

	@Before
	public void start() throws Exception
	{
		_server = new Server(getClass().getClassLoader(), _plugins.getRoot(), new PrintStream(_out, true));
	}

	protected String type(String... lines)
	{
		_out.reset();
		for(String line : lines)
			_server.dispatch(line);
		return _out.toString();
	}

	protected Material at(int x, int y, int z)
	{
		return _server.getWorld().getBlockAt(x, y, z).getType();
	}

	/** Types and data bytes of the ground and the layer above it around the target. */
	protected String snapshot()
	{
		StringBuilder s = new StringBuilder();
		for(int x = -8; x <= 8; x++)
			for(int z = -8; z <= 8; z++)
				for(int y = 64; y <= 65; y++)
					s.append(at(x, y, z)).append(':').append(_server.getWorld().getBlockAt(x, y, z).getData()).append(' ');
		return s.toString();
	}

	/** Farmland under crops on the cells (x, z) that farm accepts, untouched grass elsewhere. */
	protected void assertFarm(BiPredicate<Integer, Integer> farm)
	{
		for(int x = -8; x <= 8; x++)
			for(int z = -8; z <= 8; z++)
			{
				boolean in = farm.test(x, z);
				assertEquals(x + "," + z, in ? Material.SOIL : Material.GRASS, at(x, 64, z));
				assertEquals(x + "," + z, in ? Material.CROPS : Material.AIR, at(x, 65, z));
			}
	}

	protected void assertFence(int x, int z)
	{
		assertEquals(x + "," + z, Material.GRASS, at(x, 64, z));
		assertEquals(x + "," + z, Material.FENCE, at(x, 65, z));
	}

	@Test
	public void overviewAndLists()
	{
		assertTrue(type("/quickfarm").contains("- Command overview -"));
		assertTrue(type("/quickfarm b c").contains("/quickfarm modes - Lists available modes"));
		String modes = type("/quickfarm modes");
		assertTrue(modes.contains("/quickfarm (s) simple") && modes.contains("/quickfarm (b) brute"));
		String shapes = type("/quickfarm shapes");
		assertTrue(shapes.contains("/quickfarm (c) circle") && shapes.contains("/quickfarm (r) rectangle"));
	}

	@Test
	public void consoleIsRefusedWithTheUsage()
	{
		assertEquals(String.format("[CONSOLE] You must be a player!%n[CONSOLE] /quickfarm <mode> <shape> <length/radius> [depth]%n"),
				type("quickfarm b c 3"));
		assertEquals(Material.GRASS, at(0, 64, 0));
	}

	@Test
	public void circleFarm()
	{
		assertTrue(type("/quickfarm b c 5").contains("Farm created !"));
		// The code tests the cell corner nearest the centre, scaled by 1/radius, in doubles.
		assertFarm((x, z) -> {
			double i = Math.abs(x) * (1.0 / 5);
			double j = Math.abs(z) * (1.0 / 5);
			return Math.abs(x) < 5 && Math.abs(z) < 5 && i * i + j * j <= 1;
		});
	}

	@Test
	public void rectangleFarmFollowsTheFacing()
	{
		type("/quickfarm s r 3 2");
		assertFarm((x, z) -> x >= -2 && x <= 0 && z >= 0 && z <= 1);
		type("/quickfarm undo", "tp 0.5 65 0.5 90 90", "/quickfarm s r 3 2");
		assertFarm((x, z) -> x >= -1 && x <= 0 && z >= -2 && z <= 0);
		type("/quickfarm undo", "/quickfarm s r 2");
		assertFarm((x, z) -> x >= -1 && x <= 0 && z >= -1 && z <= 0);
	}

	@Test
	public void simpleModeSparesWhatBruteReplaces()
	{
		type("setblock 1 64 0 STONE", "setblock -1 65 0 SAND", "setblock 0 65 -1 LOG");
		type("/quickfarm s c 2");
		assertEquals(Material.SOIL, at(0, 64, 0));
		assertEquals(Material.STONE, at(1, 64, 0));
		assertEquals(Material.SAND, at(-1, 65, 0));
		assertEquals(Material.GRASS, at(0, 64, -1));

		type("/quickfarm undo", "/quickfarm b c 2");
		assertEquals(Material.SOIL, at(1, 64, 0));
		assertEquals(Material.CROPS, at(-1, 65, 0));
		assertEquals(Material.GRASS, at(0, 64, -1));
		assertEquals(Material.LOG, at(0, 65, -1));
	}

	@Test
	public void rectangleFence()
	{
		type("/quickfarm bf r 3");
		for(int i = -3; i <= 1; i++)
		{
			assertFence(i, -1);
			assertFence(i, 3);
			assertFence(-3, i + 2);
			assertFence(1, i + 2);
		}
		assertEquals(Material.CROPS, at(-2, 65, 2));
	}

	@Test
	public void permissionsOfANonOp()
	{
		type("deop");
		String before = snapshot();
		assertTrue(type("/quickfarm bf c 3").contains("You don't have the permission to create fenced farms"));
		assertTrue(type("/quickfarm b c 3").contains("You don't have the permission to use brute mode"));
		assertEquals(before, snapshot());

		assertTrue(type("/quickfarm s c 2").contains("Farm created !"));
		assertTrue(type("/quickfarm undo").contains("You don't have the permission to undo"));
		assertEquals(Material.SOIL, at(0, 64, 0));
	}

	@Test
	public void undoPutsEveryBlockBack()
	{
		assertTrue(type("/quickfarm undo").contains("There is no undo history !"));
		String data = restoresDataBytes() ? " 3" : "";
		type("setblock 1 64 0 STONE" + data, "setblock 0 65 1 SAND" + data, "setblock 2 64 2 DIRT" + data);
		String before = snapshot();
		type("/quickfarm bf c 3");
		assertTrue(type("/quickfarm undo").contains("Undo !"));
		assertEquals(before, snapshot());

		// A second undo leaves alone what changed since the first.
		type("setblock 1 64 0 GRAVEL");
		assertTrue(type("/quickfarm undo").contains("The undo history is empty !"));
		assertEquals(Material.GRAVEL, at(1, 64, 0));
	}

	/** An unknown mode or shape, or a size that is not a number, shows the help and stops there. */
	@Test
	public void badWordsShowTheHelpAndBuildNothing()
	{
		type("/quickfarm s c 1");
		String before = snapshot();
		for(String line : new String[] { "/quickfarm x c 2", "/quickfarm b x 2", "/quickfarm b c x", "/quickfarm b r 2 x" })
			assertTrue(line, type(line).contains("- Command overview -"));
		assertEquals(before, snapshot());
		assertTrue(type("/quickfarm undo").contains("Undo !"));
		assertEquals(Material.GRASS, at(0, 64, 0));
	}

	/**
	 * The size limits come from the config: the jar's defaults, or a config.yml in the data folder
	 * over them; onDisable writes the file with the defaults.
	 */
	protected void assertLimitsComeFromTheConfig() throws Exception
	{
		String before = snapshot();
		assertTrue(type("/quickfarm b c 21").contains("The size is too big !"));
		assertTrue(type("/quickfarm b r 41 1").contains("The size is too big !"));
		assertTrue(type("/quickfarm b r 1 41").contains("The size is too big !"));
		assertEquals(before, snapshot());
		_server.disable();
		File config = new File(_plugins.getRoot(), "QuickFarm/config.yml");
		assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("radius: 20"));

		Files.write(config.toPath(), "limits:\n  radius: 2\n".getBytes(StandardCharsets.UTF_8));
		start();
		assertTrue(type("/quickfarm b c 3").contains("The size is too big !"));
		assertTrue(type("/quickfarm b c 2").contains("Farm created !"));
		_server.disable();
		String saved = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("radius: 2\n") && saved.contains("width: 40"));
	}
}
