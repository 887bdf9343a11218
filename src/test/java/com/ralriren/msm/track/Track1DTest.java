package com.ralriren.msm.track;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ralriren.msm.loaders.Track1DLoaderTest;
import com.ralriren.utils.math.Vector3d;

public class Track1DTest
{
	@Test
	public void crashNearTheFarEndResetsTheBikeOntoTheGroundThere()
	{
		Track1D track = Track1DLoaderTest.track();
		// no columns are left after the last one for a flat stretch as wide as the bike
		int column = track.getXsize() - 1;
		// With 1.8 as the column width, the crash lies in the middle of the last column.
		Vector3d spot = track.findGoodResetSpot((column + 0.5) * 1.8, 8, 2.5, null);
		// The bike is put at the start of that column, at its height.
		assertEquals(column * 1.8, spot.x, 1e-4);
		assertEquals(track.getHeightAt(column), spot.y, 1e-9);
	}
}
