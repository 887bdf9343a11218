package com.ralriren.game;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Watches the frame times of the game loop: tells whether the frame rate has
 * settled (e.g. after loading a race, before a countdown) and records the
 * frame statistics of a race. The game loop holds the target frame rate and
 * calls {@link #frame(float)} once per frame with the time of the frame.
 */
public class FrameRateManager {

	private static final Logger logger = Logger.getLogger(FrameRateManager.class.getName());

	/** Number of frames whose times must agree for the rate to count as stable */
	static final int STABLE_FRAMES = 20;

	/** How far (relative to their mean) these frame times may differ */
	static final float STABLE_DEVIATION = 0.3f;

	/** After this many frames the rate counts as stable anyway */
	static final int MAX_WAIT_FRAMES = 180;

	/** Frames per second the loop keeps to; zero or less for no limit */
	private final int targetFrameRate;

	private boolean stable = true;
	private final float[] recent = new float[STABLE_FRAMES];
	private int recentCount;
	private int framesWaited;

	/** The file the race statistics are added to */
	private final File statsFile;
	private Writer statsWriter;
	private long statsStart;
	private int statsFrames;
	private double statsTime;
	private float statsLongestFrame;
	private int statsSlowFrames;

	/**
	 * @param targetFrameRate
	 *            frames per second the loop keeps to, zero or less for no
	 *            limit
	 * @param statsFile
	 *            where the statistics of each race are added
	 */
	public FrameRateManager(int targetFrameRate, File statsFile) {
		this.targetFrameRate = targetFrameRate;
		this.statsFile = statsFile;
	}

	/**
	 * Takes note of one frame that took tpf seconds.
	 */
	public void frame(float tpf) {
		if (statsWriter != null) {
			statsFrames++;
			statsTime += tpf;
			statsLongestFrame = Math.max(statsLongestFrame, tpf);
			if (targetFrameRate > 0 && tpf > 1.5f / targetFrameRate) {
				statsSlowFrames++;
			}
		}
		if (!stable) {
			recent[recentCount % STABLE_FRAMES] = tpf;
			recentCount++;
			framesWaited++;
			stable = framesWaited >= MAX_WAIT_FRAMES || (recentCount >= STABLE_FRAMES && recentAgree());
		}
	}

	private boolean recentAgree() {
		float mean = 0;
		for (float t : recent) {
			mean += t;
		}
		mean /= STABLE_FRAMES;
		for (float t : recent) {
			if (Math.abs(t - mean) > STABLE_DEVIATION * mean) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the frame times have settled since the last
	 * {@link #resetVariableFrameRate(boolean)}.
	 */
	public boolean isStable() {
		return stable;
	}

	/**
	 * Starts watching the frame rate afresh.
	 * 
	 * @param stable
	 *            false to report an unstable rate until the frame times have
	 *            settled, true to report it stable right away
	 */
	public void resetVariableFrameRate(boolean stable) {
		this.stable = stable;
		recentCount = 0;
		framesWaited = 0;
	}

	/**
	 * Starts the statistics of a race; a race still being recorded is ended.
	 * 
	 * @throws IOException
	 *             if the statistics file cannot be opened
	 */
	public void startRecordingStats() throws IOException {
		stopRecordingStatsAsynch();
		if (statsFile == null) {
			return;
		}
		statsWriter = new BufferedWriter(new FileWriter(statsFile, true));
		statsStart = System.currentTimeMillis();
		statsFrames = 0;
		statsTime = 0;
		statsLongestFrame = 0;
		statsSlowFrames = 0;
	}

	/**
	 * Ends the statistics of the race and writes them on a background thread.
	 */
	public void stopRecordingStatsAsynch() {
		final Writer writer = statsWriter;
		if (writer == null) {
			return;
		}
		statsWriter = null;
		final String line = String.format(Locale.US,
				"%tF %<tT: %d frames in %.1f s, average %.1f fps, longest frame %.3f s, %d frames slower than 1.5/%d s%n",
				new Date(statsStart), statsFrames, statsTime, statsTime > 0 ? statsFrames / statsTime : 0,
				statsLongestFrame, statsSlowFrames, targetFrameRate);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					writer.write(line);
					writer.close();
				} catch (IOException e) {
					logger.warning("Could not write frame rate statistics to " + statsFile + ": " + e);
				}
			}
		}, "FrameRateStats");
		thread.start();
	}
}
