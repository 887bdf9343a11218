/*
 * Reads race-division settings from a flat Properties table whose keys join a prefix, an index and
 * a field name, such as division0name or track6laps. A division covers a contiguous run of global
 * track indices from its startTrack to its endTrack, and per-track lookups add a division-relative
 * track number to that start. Numeric fields go through Integer.parseInt, so a missing startTrack
 * or endTrack key, or non-numeric text, throws.
 */
package com.ralriren.msm.division;

import java.util.Properties;

public class DivisionDescriptor
{
  
  private Properties description;
  

  public DivisionDescriptor(Properties description)
  {
    this.description = description;
  }
  
  /**
   * Counts divisions by probing division0name, division1name and so on until one is absent. The
   * post-increment leaves counter one past the first missing index, hence the minus one. With
   * names for 0 and 1 only, three probes run and 2 is returned; with none, 0 is returned.
   */
  public int getNumberOfDivisions()
  {
    int counter = 0; 
    while( description.getProperty("division" + counter++ + "name") != null );
    return counter-1;
  }
  
  private String getProperty(int division, String name)
  {
    return description.getProperty("division" + division + name);
  }

  private String getProperty(int division, String name, String defaultValue)
  {
    return description.getProperty("division" + division + name, defaultValue);
  }

  public String getTrackProperty(int division, int track, String name, String defaultValue)
  {
    return description.getProperty("track" + getTrackIndex(division,track) + name, defaultValue);
  }

  public String getName(int division)
  {
    return getProperty(division, "name");
  }

  public String getImage(int division)
  {
    return getProperty(division, "image");
  }
  
  private int getStartTrack(int division)
  {
    return Integer.parseInt(getProperty(division, "startTrack"));
  }

  private int getEndTrack(int division)
  {
    return Integer.parseInt(getProperty(division, "endTrack"));
  }
  
  public int getNumberOfTracks(int division)
  {
    int start = getStartTrack(division);
    int end = getEndTrack(division);
    // Both ends are inclusive, so startTrack 4 and endTrack 6 give 3 tracks.
    return end - start + 1;
  }
  
  public String getTrack(int division, int track)
  {
    return getTrack(getTrackIndex(division, track));
  }
  
  /**
   * Track 0 of a division is its startTrack; for example, startTrack 4 and track 2 give index 6,
   * read through keys such as track6 and track6laps.
   */
  private int getTrackIndex(int division, int track)
  {
    int startTrack = getStartTrack(division);
    int index = startTrack + track; 
    return index;
  }
  
  public String getTrack(int index)
  {
    return description.getProperty("track" + index);
  }
  
  public String getChallengeTrack(int division)
  {
    return getProperty(division, "challengeTrack");
  }
  
  public String getChallengeType(int division)
  {
    return getProperty(division, "challengeType");
  }
  
  public String getEnvironment(int division, String defaultValue)
  {
    return getProperty(division, "environment", defaultValue);
  }
  

  public int getLaps(int division, int track)
  {
    return Integer.parseInt(getTrackProperty(division, track, "laps", "1"));
  }
  
  public int getMessage(int division, int track)
  {
    return Integer.parseInt(getTrackProperty(division, track, "message", "1"));
  }



}
