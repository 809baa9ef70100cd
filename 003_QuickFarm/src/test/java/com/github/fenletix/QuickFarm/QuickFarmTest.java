package com.github.fenletix.QuickFarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shared jobs, and 003's own: the negative size check and the config limits.
 */
public class QuickFarmTest extends QuickFarmJobs
{
	@Test
	public void negativeSizeIsRefused()
	{
		String before = snapshot();
		assertTrue(type("/quickfarm b c -1").contains("The size must not be negative !"));
		assertTrue(type("/quickfarm s r 2 -1").contains("The size must not be negative !"));
		assertEquals(before, snapshot());
	}

	@Test
	public void limitsComeFromTheConfig() throws Exception
	{
		assertLimitsComeFromTheConfig();
	}
}
