/*
 * Checks the race results a profile keeps and what they drive. The first test records a short
 * replay, saves it with a race through the profile and reloads it. It then plays the replay onto a
 * second object to compare positions. The second test checks how ProgressData chooses the current
 * division and track, and which races count as the personal best. The third test calls
 * ProgressData from two threads at once and checks that the division list is built only once.
 * setUp sends folders to a temporary directory and registers the division descriptor loader that
 * ProgressData needs.
 */
package com.ralriren.msm.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralriren.TransformationCoupler;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.replay.ReplayDataTransformation;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.utils.folders.SystemFolder;
import com.ralriren.utils.folders.SystemFolderGetter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.concurrent.CyclicBarrier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Race results kept in a profile: the replay written as .msmreplay with the race data and the
 * career progress and personal best that decide the next track and the time attack.
 */
public class RaceDataTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp()
	{
		// Every SystemFolder lookup resolves to this temporary path, so profiles and replays land
		// there.
		final String dir = folder.getRoot().getPath();
		SystemFolder.setFolderFactory((SystemFolderGetter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SystemFolderGetter.class }, (proxy, method, args) -> dir));
		// The loader is given the "game" path before any ProgressData asks for a
		// DivisionDescriptor.
		DivisionDescriptorLoader loader = new DivisionDescriptorLoader();
		loader.addPath("game");
		ResourceManager.getInstance().registerLoader(loader);
	}

	/**
	 * Builds a RaceData with only the fields that decide best-race selection: track index, finish
	 * time and whether the race was finished.
	 */
	private static RaceData race(int track, float finishTime, boolean finished)
	{
		RaceData data = new RaceData();
		data.setTrackIndex(track);
		data.setPassedFinishlineAtTime(finishTime);
		data.setFinishedRace(finished);
		return data;
	}

	@Test
	public void replayIsWrittenWithTheProfileAndReplaysAfterLoading() throws Exception
	{
		// record a bike moving 2 units per quarter second, as the ReplayComponent does
		TransformationCoupler bike = new TransformationCoupler("bike");
		ReplayDataTransformation recorded = new ReplayDataTransformation();
		recorded.addTransformationProvider(bike);
		// A 4096-byte buffer holds the recording.
		NioReplay replay = new NioReplay(ByteBuffer.allocate(4096), 1);
		replay.addReplayElement(recorded);
		replay.startRecording();
		// Eight samples at 0.25 s each: x runs 0, 2, 4, ... 14 and y stays 1.
		for (int frame = 0; frame < 8; frame++)
		{
			bike.getLocalTranslation().set(2 * frame, 1, 0);
			replay.update(0.25);
		}
		replay.stopRecording();
		// watched in part after the race, as the instant replay left with ESC
		replay.startReplaying();
		replay.update(0.25);
		replay.update(0.25);
		replay.stopReplaying();

		Properties raceProperties = new Properties();
		raceProperties.setProperty("track", "firststeps");
		// The track name is read from the "track" property, as the assertion on getTrackName
		// shows.
		ReplayMetaData meta = new ReplayMetaData(null, raceProperties);
		BikeResult result = new BikeResult();
		result.setPassedStartlineAtTime(0.4f);
		result.setPassedFinishlineAtTime(11.7f);
		meta.addParticipant("nitro", result, replay);

		RaceData data = race(0, 11.7f, true);
		data.setFinishingPlace(1);
		data.saveReplay(meta);
		Profile profile = new Profile("Racer");
		profile.getData().addRaceData(data);
		profile.save();
		// Exactly one .msmreplay file must be in the folder after the profile is saved.
		String[] replays = folder.getRoot().list((dir, name) -> name.endsWith(".msmreplay"));
		assertEquals(1, replays.length);

		// Division 0, track 0: the index the race was stored under.
		RaceData loaded = Profile.findProfile("Racer").getData().getBestRace(0, 0);
		assertEquals(11.7f, loaded.getPassedFinishlineAtTime(), 0f);
		assertEquals(1, loaded.getFinishingPlace());
		ReplayMetaData loadedMeta = loaded.loadReplay();
		assertEquals("firststeps", loadedMeta.getTrackName());
		ReplayParticipant participant = loadedMeta.getParticipants()[0];
		assertEquals("nitro", participant.getSpecialAbility());
		assertEquals(11.7f, participant.getBikeResult().getPassedFinishlineAtTime(), 0f);

		// play it back onto a ghost, as a replay bike does
		TransformationCoupler ghost = new TransformationCoupler("ghost");
		ReplayDataTransformation played = new ReplayDataTransformation();
		played.addTransformationProvider(ghost);
		NioReplay ghostReplay = participant.getReplayData();
		ghostReplay.addReplayElement(played);
		ghostReplay.startReplaying();
		// After n updates the ghost holds the n-th recorded sample: 4 updates give frame 3, so x =
		// 2 * 3 = 6.
		for (int frame = 0; frame < 4; frame++)
		{
			ghostReplay.update(0.25);
		}
		assertTrue(ghostReplay.isReplaying());
		assertEquals(6, ghost.getLocalTranslation().x, 1e-6);
		assertEquals(1, ghost.getLocalTranslation().y, 1e-6);
		// Twelve updates in all, more than the eight recorded samples, so replaying has ended.
		for (int frame = 0; frame < 8; frame++)
		{
			ghostReplay.update(0.25);
		}
		assertFalse(ghostReplay.isReplaying());

		// A race that never saved a replay has nothing to load and gives null.
		assertNull(race(0, 1, true).loadReplay());
	}

	@Test
	public void progressPicksTheNextTrackAndTheBestFinishedRace()
	{
		ProfileData data = new Profile("Career").getData();
		ProgressData progress = data.getProgressData();
		ProgressData.Division[] divisions = progress.getDivisions();
		DivisionDescriptor descriptor = progress.getDivisionDescriptor();
		// ProgressData builds one Division per division in the descriptor; the steps below need at
		// least two divisions and two tracks in the first.
		assertEquals(descriptor.getNumberOfDivisions(), divisions.length);
		assertTrue(divisions.length > 1 && descriptor.getNumberOfTracks(0) > 1);
		assertSame(divisions[0], progress.getCurrentDivision());
		ProgressData.Division.Track[] tracks = divisions[0].getTracks();
		assertSame(tracks[0], divisions[0].getCurrentTrack());

		// as a won race marks it: the track accomplished, the next one unlocked
		tracks[0].setAccomplished(true);
		tracks[1].setUnlocked(true);
		assertSame(tracks[1], divisions[0].getCurrentTrack());
		for (ProgressData.Division.Track track : tracks)
		{
			track.setAccomplished(true);
		}
		// With every track accomplished, the current track stays at the last one.
		assertSame(tracks[tracks.length - 1], divisions[0].getCurrentTrack());
		// Unlocking division 1 makes it current, starting again at its track 0.
		divisions[1].setUnlocked(true);
		assertSame(divisions[1], progress.getCurrentDivision());
		assertTrue(divisions[1].getCurrentTrack().isUnlocked());
		assertEquals(0, divisions[1].getCurrentTrack().getIndex());

		// unfinished races (lost challenges, crashes out) never count as a personal best or a ghost
		assertNull(data.getRaces(0, 1));
		// The 9 s run is the fastest but unfinished, so the best is 11.5 s and the list holds the
		// finished runs, fastest first.
		data.addRaceData(race(1, 9f, false));
		data.addRaceData(race(1, 12f, true));
		data.addRaceData(race(1, 11.5f, true));
		assertEquals(11.5f, data.getBestRace(0, 1).getPassedFinishlineAtTime(), 0f);
		RaceData[] runs = data.getRaces(0, 1);
		assertArrayEquals(new float[] { 11.5f, 12f },
				new float[] { runs[0].getPassedFinishlineAtTime(), runs[1].getPassedFinishlineAtTime() }, 0f);
	}

	/** The first start asks from the main thread and from the menu's background race at once. */
	@Test
	public void divisionsAreListedOnceWhenTwoThreadsAskAtOnce() throws Exception
	{
		// The expected count comes from a separate ProgressData, outside the threads being
		// compared.
		int numberOfDivisions = new ProgressData().getDivisionDescriptor().getNumberOfDivisions();
		// The clash depends on timing, so it is tried 200 times, each time with a fresh
		// ProgressData.
		for (int i = 0; i < 200; i++)
		{
			final ProgressData progress = new ProgressData();
			// Both threads wait here and are released together, so their getCurrentDivision calls
			// start as close to the same moment as possible.
			final CyclicBarrier together = new CyclicBarrier(2);
			Thread other = new Thread(() -> {
				await(together);
				progress.getCurrentDivision();
			});
			other.start();
			await(together);
			progress.getCurrentDivision();
			other.join();
			// If both threads had filled the list, it would hold each division twice.
			assertEquals(numberOfDivisions, progress.getDivisions().length);
		}
	}

	/**
	 * Wraps the barrier's checked exceptions in a RuntimeException so the wait can be used inside
	 * the lambda.
	 */
	private static void await(CyclicBarrier barrier)
	{
		try
		{
			barrier.await();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
