package com.ralriren.msm.states.game;

import com.jme.system.GameSettings;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.BaseGameState;
import com.ralriren.sound.CompositeMusicTrack;
import com.ralriren.sound.TurboSoundSystem;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Plays music in response to events.
 */
public class MusicPlayer extends BaseGameState implements IEventListener, Updatable {
   private static final Logger logger = Logger.getLogger(MusicPlayer.class.getName());
   /**
    * Every play, fade, pause and pitch call uses this one source name, so a new track always
    * replaces or crossfades the music already playing.
    */
   private static final String sourcename = "bgmusic_93485983045";
   private CompositeMusicTrack musicTrack;

   private EventManager eventManager;

   /**
    * Event names are matched exactly and case-sensitively by checkForEvent.
    */
   private String[] loadEvents = { "LoadMusic" };

   private String[] playEvents = { "PlayMusic" };

   private String[] stopEvents = { "StopMusic" };

   private String[] pauseEvents = { "PauseMusic" };

   private String[] volumeEvents = { "VolumeChanged" };

   private String[] tempVolumeEvents = { "TemporaryVolumeChanged" };

   private String[] pitchEvents = { "ChangePitch" };

   private String[] volumeCategories = { "GameMusicVolume", "GameSFXVolume", "GamePlayerEngineVolume",
         "GameOpponentEngineVolume" };

   /**
    * Holds the volume last set permanently for each category; temporary volume changes scale from
    * it and can restore it.
    */
   private HashMap<String, Float> permCategoryVolumeMap = new HashMap<String, Float>();

   private TurboSoundSystem soundSystem;

   /**
    * Create a new music player, registering to the given event manager.
    * 
    * @param em Pass null to not register to any events.
    */
   public MusicPlayer(EventManager em, GameSettings settings, TurboSoundSystem soundSystem) {
      super(MusicPlayer.class.getSimpleName());
      eventManager = em;
      this.soundSystem = soundSystem;

      // Each category starts at its stored setting, or 1 when unset; a non-numeric setting makes
      // Float.valueOf throw NumberFormatException.
      for (int i = 0; i < volumeCategories.length; i++) {
         String category = volumeCategories[i];
         Float volume = Float.valueOf(settings.get(category, "1"));
         permCategoryVolumeMap.put(category, volume);
         soundSystem.setCategoryVolume(category, volume);
      }

      passManager = null;

      // This relies on eventManager being assigned above, because registerEvents reads the field
      // rather than the parameter.
      if (em != null) {
         registerEvents(loadEvents);
         registerEvents(playEvents);
         registerEvents(stopEvents);
         registerEvents(pauseEvents);
         registerEvents(volumeEvents);
         registerEvents(tempVolumeEvents);
         registerEvents(pitchEvents);
      }
   }

   private void registerEvents(String[] events) {
      if (events == null) return;

      for (String event : events)
         eventManager.registerListener(event, this);
   }

   private boolean checkForEvent(String[] events, ReceivedEvent evt) {
      if (events == null) return false;

      for (String event : events) {
         if (evt.getName().equals(event)) return true;
      }
      return false;
   }

   private String lastPlayedTrackName = null;

   /**
    * Loads the given track and plays it, replacing any current track.
    * 
    * @param track Name of the track resource.
    * @param fadeOut Fade out time.
    * @param fadeIn Fade in time.
    */
   protected void play(String track, float fadeOut, float fadeIn) throws IOException {
      // musicTrack is overwritten even when load returns null, but lastPlayedTrackName only
      // changes once a track has loaded.
      musicTrack = (CompositeMusicTrack) ResourceManager.getInstance().load("music", track, null);
      if (musicTrack != null) {
         play(musicTrack, fadeOut, fadeIn);
         lastPlayedTrackName = track;
      }
   }

   /**
    * Plays the given track. The first part starts directly, or crossfades with the music already playing; the
    * remaining parts are queued.
    * 
    * @param cmt Track to play.
    * @param fadeOut Time in seconds to spend fading out the music already playing.
    * @param fadeIn Time in seconds to spend fading in this track when crossfading.
    */
   protected void play(CompositeMusicTrack cmt, float fadeOut, float fadeIn) {
      // Fade times are in seconds and are converted to milliseconds, so a 0.1 fade becomes 100 ms.
      // A track with no parts does nothing.
      int i = 0;
      for (String filename : cmt) {
         // if loop is 0, it is the first track
         if (i == 0) {
            if (!soundSystem.playing(sourcename)) soundSystem.backgroundMusic(sourcename, filename, true);
            else soundSystem.fadeOutIn(sourcename, filename, (long) (fadeOut * 1000f), (long) (fadeIn * 1000f));
            // The category is set each time the first part starts, so the source follows the
            // GameMusicVolume category volume.
            soundSystem.setVolumeCategory(sourcename, "GameMusicVolume");
         } else {
            soundSystem.queueSound(sourcename, filename);
         }
         ++i;
      }
   }

   /**
    * Stops the current track.
    * 
    * @param fadeTime Fade out time in seconds.
    */
   protected void stop(float fadeTime) {
      // This does nothing when no music is playing. With a fade time of 0 the fade is 0 ms.
      if (soundSystem.playing(sourcename)) soundSystem.fadeOut(sourcename, null, (long) (fadeTime * 1000f));
   }

   /**
    * Pauses the current track.
    */
   protected void pause() {
      if (soundSystem.playing(sourcename)) soundSystem.pause(sourcename);
   }

   protected void setPitch(float factor, float time) {
      soundSystem.setPitch(sourcename, factor);

   }

   public void handleEvent(ReceivedEvent ev) {
      if (checkForEvent(playEvents, ev)) {

         // fade out and fade in each take half of the given fadeTime
         String track = ev.getArgumentValue("track");
         String fadeTime = ev.getArgumentValue("fadeTime");
         // The default fade of 0.2 s gives 0.1 s out and 0.1 s in. A non-numeric fadeTime throws
         // NumberFormatException.
         float f = Float.parseFloat((fadeTime != null) ? fadeTime : "0.2") * 0.5f;

         // if a track is specified...
         if ((track != null && !track.equals(lastPlayedTrackName))) {
            // play it
            try {
               // A PlayMusic event naming the track that was last played changes nothing, so
               // repeating the event does not restart the music.
               play(track, f, f);
            } catch (IOException e) {
               logger.warning(ev.getName() + " was fired with track argument \"" + track
                     + "\". Cannot load that track. Exception: " + e);
               // Clearing the name lets a later event with the same track try the load again.
               lastPlayedTrackName = null;
            }
         }

         // else if no track was specified, but event is firing, and we already have a track loaded...
         else if (musicTrack != null) {
            // if the music is already playing, there is nothing to do
            if (soundSystem.playing(sourcename)) return;
            else play(musicTrack, 0, f);
         } else {
            // else event is firing without track, and musicTrack is null; we're in an undefined state
            logger.warning(ev.getName()
                  + " was fired without any argument, even though no previous track was set. Cannot play because of unspecified music track.");
         }
      }

      else if (checkForEvent(loadEvents, ev)) {
         // Nothing right now

      } else if (checkForEvent(stopEvents, ev) && musicTrack != null) {
         // The stop, pause, volume, temporary volume and pitch events are ignored until a track
         // has been set. A missing fadeTime stops with no fade.
         String fadeTime = ev.getArgumentValue("fadeTime");
         float f = Float.parseFloat((fadeTime != null) ? fadeTime : "0");
         stop(f);
      } else if (checkForEvent(pauseEvents, ev) && musicTrack != null) {
         pause();

      } else if (checkForEvent(volumeEvents, ev) && musicTrack != null) {
         String category = ev.getArgumentValue("category");
         // The volume argument is required; when it is absent, Float.parseFloat throws
         // NullPointerException.
         float volume = Float.parseFloat(ev.getArgumentValue("volume"));
         // Update hashmap to know what the set volume is
         permCategoryVolumeMap.put(category, volume);
         // This is the new permanent level, and later temporary changes are measured against it.
         soundSystem.setCategoryVolume(category, volume);

      } else if (checkForEvent(tempVolumeEvents, ev) && musicTrack != null) {
         String category = ev.getArgumentValue("category");
         float volume = Float.parseFloat(ev.getArgumentValue("volume"));
         // The category must be one already in the map, such as the four filled in the
         // constructor; otherwise unboxing null throws NullPointerException.
         float permVolume = permCategoryVolumeMap.get(category);
         String time = ev.getArgumentValue("time");
         float timeInt = Float.parseFloat((time != null) ? time : "0");
         // if volume is under 0, reset to the volume stored in the hashmap
         if (volume < 0) {
            // A negative volume restores the permanent level. Without a time the change is
            // immediate.
            if (time == null) soundSystem.setCategoryVolume(category, permVolume);
            else soundSystem.setCategoryVolume(category, permVolume, timeInt);
         } else {
            // Other volumes multiply the permanent level: a permanent 0.8 with volume 0.5 gives
            // 0.4.
            if (time == null) soundSystem.setCategoryVolume(category, permVolume * volume);
            else soundSystem.setCategoryVolume(category, permVolume * volume, timeInt);
         }

      } else if (checkForEvent(pitchEvents, ev) && musicTrack != null) {
         // The factor argument is required. The time is parsed, but setPitch applies the factor
         // straight away.
         float factor = Float.parseFloat(ev.getArgumentValue("factor"));
         String time = ev.getArgumentValue("time");
         setPitch(factor, Float.parseFloat((time != null) ? time : "0"));
      }
   }

   @Override
   public String getName() {
      return name;
   }

   /**
    * Returning false keeps this listener registered until cleanup removes it.
    */
   public boolean isRemoveMeFromEventmanager() {
      return false;
   }

   private boolean paused = false;

   /**
    * This acts only when the state changes. Resuming restarts the source only if it is not already
    * playing.
    */
   public void setPaused(boolean paused) {
      if (this.paused != paused) {
         if (paused) {
            if (soundSystem.playing(sourcename)) soundSystem.pause(sourcename);
         } else {
            if (!soundSystem.playing(sourcename)) soundSystem.play(sourcename);
         }
      }
      this.paused = paused;
   }

   public boolean isPaused() {
      // With no track set, the player counts as paused whatever the flag says.
      return (musicTrack == null || paused);
   }

   @Override
   protected void onActivate() throws IOException {

   }

   @Override
   public void cleanup() {
      // The listener is only registered when a manager was given, so there is nothing to remove
      // otherwise.
      if (eventManager != null) eventManager.unregisterListener(this);
   }

   @Override
   protected void stateUpdate(float tpf) {}

   @Override
   protected void stateRender(float tpf) {}

   public CompositeMusicTrack getMusicTrack() {
      return musicTrack;
   }

   public void setMusicTrack(CompositeMusicTrack musicTrack) {
      this.musicTrack = musicTrack;
   }
}
