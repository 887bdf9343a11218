package com.ralriren.msm.track.challenges;

/**
 * Listen to a challenge to see if it's been achieved 
 */
public interface IAchievedListener {

	/**
	 * Called when a challenge has just been achieved. This allows you
	 * to do that extra logic *after* the challenge is finished (such as
	 * displaying a notice!)
	 * 
	 * @param challenge The challenge just achieved
	 */
	public void achievedChallenge(IChallenge challenge);
}
