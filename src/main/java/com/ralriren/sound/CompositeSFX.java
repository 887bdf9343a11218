package com.ralriren.sound;

/**
 * CompositeSFX holds multiple tracks, one of which is randomly selected and played each time
 * this sound effect is played.
 */
public class CompositeSFX extends SFX
{
	private String[] tracks;
	protected double[] probabilities = null;
	protected String lastPlayed = null;
	protected double totalProbability = 0;

	/**
	 * Constructs a CompositeSFX with the given TurboSoundSystem.
	 * @param soundSystem
	 */
	public CompositeSFX(TurboSoundSystem soundSystem)
	{
		super(soundSystem, null);
	}


	/**
	 * Sets the SFX tracks of this CompositeSFX.
	 * @param tracks  the list of tracks to be used by this CompositeSFX
	 * @param probabilities  an array of corresponding probabilities for each given track.
	 * If it is null, it is assumed that all probabilities are the same (equal).
	 */
	public void setTracks(String[] tracks, double[] probabilities)
	{
		// Both arrays are kept by reference, so later changes by the caller change what play()
		// picks from.
		this.tracks = tracks;
		// Weights are matched to tracks by index and need not add up to 1.
		this.probabilities = probabilities;
		
		//determine total probability, used to scale the random roll when selecting a track
		this.totalProbability = 0;
		if (probabilities != null)
		for (int i = 0; i < probabilities.length; i++)
		{
			this.totalProbability += probabilities[i];
		}
	}
	/*
	 * Overridden to pick a random track and give it to the superclass's play() method.
	 */
	@Override
	public void play(float pitchVary)
	{
		String trackToPlay = null;
		
		if (probabilities != null)
		{
			//track selection according to the given probabilities
			double roll = Math.random()*totalProbability;
			double sum = 0;
			int i = 0;
			// Weights {1, 3} give a roll in [0, 4): the first track is picked when the roll is at
			// most 1, which is 25% of the time.
			for (; i < getTracks().length; i++)
			{
				sum += probabilities[i];
				//if the number rolled was within the range, then we have picked one!
				if (roll <= sum)
				{
					break;
				}
			}
			trackToPlay = getTracks()[i];
		}
		else
		{
			//this else path uses a totally random algorithm where each selection has equally probability (no weights)
			int selected = (int)(Math.random()*getTracks().length);
			trackToPlay = getTracks()[selected];
		}
		
		
		//now play, overriding the preset SFX track with the track we just selected
		lastPlayed = trackToPlay;
		play(pitchVary, trackToPlay);
	}

	public String[] getTracks()
	{
		return tracks;
	}

	public double[] getProbabilities()
	{
		return probabilities;
	}
	
	public String getLastPlayed()
	{
		return lastPlayed;
	}

}
