/*
 * Checks that Track1DLoader reads tracks back from .msmtrack files in two formats. The first test
 * builds a one-row track with two editor challenges, writes it with jME's BinaryExporter and loads
 * it through the loader; it then checks the name, heights and challenge parameters. The second
 * test writes the same track with plain Java serialization and expects the loader to read it and
 * to rewrite the file in the binary format. Both tests share the track() builder and the heights()
 * reader.
 */
package com.ralriren.msm.loaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.states.editor.challenge.DoubleBackflipChallenge;
import com.ralriren.msm.states.editor.challenge.IChallenge;
import com.ralriren.msm.states.editor.challenge.TimeChallenge;
import com.ralriren.msm.track.Track1D;
import com.ralriren.terrain.ImageHeightMap;

/**
 * Editor Save/Load: a track with challenges written as .msmtrack and read back by the loader,
 * and an old serialized track converted on load.
 */
public class Track1DLoaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One row of eight raw height samples; every round trip is compared against this array.
	 */
	private static final int[] HEIGHTS = {0, 40, 120, -80, 0, 10, 0, 0};

	public static Track1D track()
	{
		new DummyDisplaySystem();
		ImageHeightMap map = new ImageHeightMap();
		// Passes a clone so that if the map changes its data, the constant used by the assertions
		// stays as it was; the map is 8 wide and 1 deep.
		map.setHeightData(HEIGHTS.clone(), HEIGHTS.length, 1);
		ImageHeightMap features = new ImageHeightMap();
		// The feature map matches the height map's size with all zeros.
		features.setHeightData(new int[] {0, 0, 0, 0, 0, 0, 0, 0}, HEIGHTS.length, 1);
		return new Track1D("t", map, features, new Vector3f(1.8f, 0.025f, 1f), new Vector2f(), 0, new Vector2f(1, 1));
	}

	/**
	 * Reads back the single row of the original height map, x from 0 to getXsize() - 1 at z 0, as
	 * the unscaled integer heights.
	 */
	private static int[] heights(Track1D track)
	{
		ImageHeightMap map = track.getOriginalHeightMap();
		int[] result = new int[map.getXsize()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = map.getTrueHeightAtPoint(i, 0);
		}
		return result;
	}

	@Test
	public void savedTrackKeepsHeightsAndChallenges() throws Exception
	{
		Track1D track = track();
		TimeChallenge time = new TimeChallenge();
		time.setParameterValue("seconds", 45);
		DoubleBackflipChallenge flips = new DoubleBackflipChallenge();
		flips.setParameterValue("flips", 3);
		track.setChallenges(new IChallenge[] {time, flips});
		// The track was built with the name "t", but the file is named "mine"; the assertion below
		// expects the loaded name to come from the file name.
		File file = folder.newFile("mine.msmtrack");
		BinaryExporter.getInstance().save(track, file);

		Track1D loaded = new Track1DLoader().load(file.toURI().toURL(), null);
		assertEquals("mine", loaded.getName());
		assertArrayEquals(HEIGHTS, heights(loaded));
		IChallenge[] challenges = loaded.getChallenges();
		assertEquals(2, challenges.length);
		assertTrue(challenges[0] instanceof TimeChallenge);
		assertEquals(45, challenges[0].getParameterValue("seconds"));
		assertEquals(3, challenges[1].getParameterValue("flips"));
		// The flips challenge never had "seconds" set, so it is expected to report 0 for it.
		assertEquals(0, challenges[1].getParameterValue("seconds"));
		// Turns the editor challenges into track challenges: the first one must come back as the
		// track package's TimeChallenge, not the editor class of the same name.
		loaded.reconstructChallenges();
		assertTrue(loaded.getChallengeIterator().next() instanceof com.ralriren.msm.track.challenges.TimeChallenge);
	}

	@Test
	public void oldSerializedTrackIsConvertedOnLoad() throws Exception
	{
		File file = folder.newFile("old.msmtrack");
		// Java object serialization rather than the jME binary format, so the loader has to take
		// its conversion path.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(track());
		out.close();

		Track1D loaded = new Track1DLoader().load(file.toURI().toURL(), null);
		assertArrayEquals(HEIGHTS, heights(loaded));
		// the file has been rewritten in the binary format
		FileInputStream in = new FileInputStream(file);
		// Reading the file again with BinaryImporter only succeeds if the loader rewrote it in the
		// binary format.
		assertArrayEquals(HEIGHTS, heights((Track1D) BinaryImporter.getInstance().load(in)));
		in.close();
	}
}
