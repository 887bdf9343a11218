/*
 * Holds an ordered list of track names plus an optional name, filled by appending or inserting at
 * a position, then read back by index or iterated in insertion order.
 */
package com.ralriren.sound;

import java.util.ArrayList;
import java.util.Iterator;

public class CompositeMusicTrack implements Iterable<String>
{
	private ArrayList<String> tracks = new ArrayList<String>();
	private String name;
	
	public void addTrack(String name)
	{
		tracks.add(name);
	}
	
	public void addTrack(String name, int index)
	{
		// Inserting shifts later tracks up by one; an index below zero or above the current count
		// makes ArrayList throw.
		tracks.add(index, name);
	}
	
	public String getTrack(int index)
	{
		// An index at or past the end returns null, e.g. index 3 with three tracks.
		return index < tracks.size() ? tracks.get(index) : null;
	}

	@Override
	public Iterator<String> iterator()
	{
		// The list's own iterator, so remove() through it deletes tracks, and adding a track
		// mid-iteration fails the next step.
		return tracks.iterator();
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
	
}
