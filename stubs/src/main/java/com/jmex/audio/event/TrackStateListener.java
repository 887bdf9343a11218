/* Stand-in for jME 1.0's com.jmex.audio.event.TrackStateListener: written from the game's calls; not jME's code. */
package com.jmex.audio.event;

/** Listens to an audio track's state; the game only names the type. */
public interface TrackStateListener
{
}
