package com.github.fenletix.QuickFarm;

/**
 * The shared jobs; 001's undo puts back the type of each block, not its data byte.
 */
public class QuickFarmTest extends QuickFarmJobs
{
	@Override
	protected boolean restoresDataBytes()
	{
		return false;
	}
}
