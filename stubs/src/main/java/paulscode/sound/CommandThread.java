/* Stand-in for paulscode SoundSystem's paulscode.sound.CommandThread: written from the game's calls; not paulscode's code. */
package paulscode.sound;

/**
 * The sound system's background thread: every 20 ms, or as soon as it is interrupted, it lets time pass for
 * the sources (ends finished files, moves on to queued files, steps fades, drops finished quick-play sources).
 */
public class CommandThread extends Thread
{
	private final SoundSystem soundSystem;
	private volatile boolean alive = true;

	public CommandThread(SoundSystem soundSystem)
	{
		super("SoundSystem CommandThread");
		setDaemon(true);
		this.soundSystem = soundSystem;
	}

	@Override
	public void run()
	{
		while (alive)
		{
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// woken early by a new command
			}
			if (alive) soundSystem.manageSources();
		}
	}

	/**
	 * Ends the thread.
	 */
	public void kill()
	{
		alive = false;
		interrupt();
	}
}
