/*
 * Builds a one-row, 20-column height map with 200 at column 5 and -100 at column 10, and wraps it
 * in a Track1D. It reads the six columns from 5 to 10 of the original map, replaces them with
 * LinearInterpolator's output, writes them back and rebuilds the track. The test then checks the
 * new heights against the straight line scaled by 0.025, and checks that the column after the
 * selection stays at 0.
 */
package com.ralriren.msm.states.editor.interpolation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.dummy.DummyDisplaySystem;
import com.ralriren.msm.track.Track1D;
import com.ralriren.terrain.ImageHeightMap;

/**
 * The editor's interpolation on a track: the selected columns of the original height map are
 * reshaped and written back, and the rebuilt track has the new heights (EditorState.applyInterpolation).
 */
public class TrackInterpolationTest
{
	@Test
	public void interpolationReshapesTheSelectedColumnsOfATrack()
	{
		new DummyDisplaySystem();
		int[] heights = new int[20];
		heights[5] = 200;
		heights[10] = -100;
		ImageHeightMap map = new ImageHeightMap();
		map.setHeightData(heights, heights.length, 1);
		ImageHeightMap features = new ImageHeightMap();
		features.setHeightData(new int[heights.length], heights.length, 1);
		// The 0.025 y component of this scale vector is the factor that every expected height is
		// multiplied by in the assertions.
		Track1D track = new Track1D("t", map, features, new Vector3f(1.8f, 0.025f, 1f), new Vector2f(), 0, new Vector2f(1, 1));

		int first = 5;
		int[] selection = new int[6];
		for (int i = 0; i < selection.length; i++)
		{
			selection[i] = track.getOriginalHeightMap().getTrueHeightAtPoint(first + i, 0);
		}
		int[] shaped = new LinearInterpolator().interpolate(selection);
		for (int i = 0; i < shaped.length; i++)
		{
			track.getOriginalHeightMap().setHeightAtPoint(shaped[i], first + i, 0);
		}
		// The track's heights are read only after this rebuild from the edited original maps.
		track.reconstruct(track.getOriginalHeightMap(), track.getOriginalFeatureMap());

		// Column 5 of the original map sits at getOriginalHeightMapStartsAt() + 5 on the track, so
		// any offset before the map's first column is allowed for.
		int column = track.getOriginalHeightMapStartsAt() + first;
		// From 200 at column 5 to -100 at column 10 is five steps, so each step is (-100 - 200) /
		// 5 = -60.
		double[] expected = {200, 140, 80, 20, -40, -100};
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals(expected[i] * 0.025, track.getHeightAt(column + i), 1e-4);
		}
		// Column 11 lies outside the selection and held 0, so it must come back exactly 0.
		assertEquals(0, track.getHeightAt(column + 6), 0);
	}
}
