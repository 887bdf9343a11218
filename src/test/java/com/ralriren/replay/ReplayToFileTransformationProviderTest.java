/*
 * Records two couplers' translations to a replay file, then plays the file back onto new couplers
 * with the same names. The played value must fall between the recorded ones, and the file is
 * deleted after each test.
 */
package com.ralriren.replay;

import static org.junit.Assert.assertEquals;

import com.ralriren.TransformationCoupler;
import com.ralriren.utils.math.Vector3d;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class ReplayToFileTransformationProviderTest {

	private static final String path = "com/ralriren/replay";
	private static final String filename = "recorded.replay";

	@Test
	public void aRecordedFilePlaysOnAReplayThatHasOnlyCouplers() {
		TransformationCoupler front = new TransformationCoupler("front");
		TransformationCoupler rear = new TransformationCoupler("rear");
		ReplayToFileTransformationProvider recorder = new ReplayToFileTransformationProvider(path, filename);
		recorder.addTransformationProvider(front);
		recorder.addTransformationProvider(rear);
		recorder.startRecording();
		rear.setLocalTranslation(new Vector3d(2, 0, 0));
		// The two 0.1 s steps record rear at x = 2 and then at x = 4.
		recorder.update(0.1);
		rear.setLocalTranslation(new Vector3d(4, 0, 0));
		recorder.update(0.1);
		recorder.stopRecording();

		TransformationCoupler frontCopy = new TransformationCoupler("front");
		TransformationCoupler rearCopy = new TransformationCoupler("rear");
		ReplayToFileTransformationProvider player = new ReplayToFileTransformationProvider(path, filename);
		player.addTransformationCoupler(frontCopy);
		player.addTransformationCoupler(rearCopy);
		player.startReplaying();
		// The 0.15 s step falls between the two recorded 0.1 s steps, and the expected x of 3 is
		// midway between 2 and 4.
		player.update(0.15);

		assertEquals(3, rearCopy.getLocalTranslation().x, 1e-9);
	}

	@After
	public void deleteRecording() {
		// The path is looked up as a classpath resource folder, so it must exist on the test
		// classpath; otherwise getResource returns null.
		new File(getClass().getClassLoader().getResource(path).getFile(), filename).delete();
	}
}
