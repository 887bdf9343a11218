/*
 * Builds the track selection menu for one division: a division logo, one button row per track and
 * two fixed navigation buttons. A caller passes the division, profile, track mode and the track
 * indices that are newly unlocked or accomplished to buildTrackButtons, which stores copies and
 * builds at once if the panel is enabled, otherwise onActivate builds later from the stored
 * values. startEffects then animates those pending tracks, re-enables their buttons, notifies a
 * controller listener and clears the pending lists. Clicking a track button reports the stored
 * division index and that track's index to the registered IChosenTrackListener.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gameobjects.WidgetFXGameObject;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.statemachine.ChooseTrack;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.utils.controllers.IControllerListener;

import java.util.ArrayList;

public class ChooseTrackPanel extends BaseMenuPanel
{
	
	private ColumnLayout tracksLayout;
	/**
	 * Only the per-track widgets (buttons and check images) go here, so removeButtons can drop
	 * them without touching the logo or the two navigation buttons.
	 */
	private ArrayList<BaseWidget> widgetsToRemove;
	private Image divisionLogo;
	/**
	 * Track indices still waiting for their accomplished or unlocked animation; startEffects
	 * consumes them and sets both to null.
	 */
	private ArrayList<Integer> tracksToAccomplish;
	private ArrayList<Integer> tracksToUnlock;
	private int divisionIndex;
	private DivisionDescriptor divisionDescriptor;
	private Profile profile;
	/**
	 * One layout per track that holds its check image, so startEffects can insert and lay out an
	 * image for a track that becomes accomplished later.
	 */
	private BaseLayout[] accomplishedLayouts;
	
	public ChooseTrackPanel(float width, float height, GuiHandler handler,
							GameSettings settings)
	{
		super("ChooseTrack", width, height, handler, settings);
		widgetsToRemove = new ArrayList<BaseWidget>();
		VariableRowLayout layout = new VariableRowLayout();
		// Three rows from top to bottom: the logo, the track list and the navigation buttons,
		// sized in that ratio.
		layout.setRows(1.1f, 2.55f, 0.45f);
		setLayout(layout);
		initGUI();
	}
	
	private void initGUI()
	{
		divisionLogo = new Image("DivisionLogo");
		addWidget(divisionLogo);
		BaseLayout layout = new BaseLayout();
		layout.add(divisionLogo);
		layout.setPadding(0.6f, 0.0f);
		getLayout().add(layout);
		tracksLayout = new ColumnLayout();
		getLayout().add(tracksLayout);
		BaseLayout buttonLayout = new RowLayout();
		buttonLayout.setPadding(0.05f, 0.2f);
		MenuButton button = new MenuButton("backToMainMenuButton", "Main menu",
										   1.0f, 1.0f);
		addWidget(button);
		button.addListener(new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickedPosition)
			{
				// The button name is sent as the event parameter so a single handler can tell
				// which button was pressed.
				getEventManager().fireEvent("ButtonPressed", 
										new String[][]{{"name"}, {button.getName()}});
			}
		});
		buttonLayout.add(button);
		button = new MenuButton("gotoDivisionsButton", "Change division",
								1.0f, 1.0f);
		addWidget(button);
		button.addListener(new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickedPosition)
			{
				getEventManager().fireEvent("SwitchMenu",
										new String[][]{{"menu"},
										               {"ChooseDivision"}});
			}
		});
		buttonLayout.add(button);
		getLayout().add(buttonLayout);
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
		// Both effects start out bound to the last created button; startEffects re-targets them
		// with setWidget before each use.
		trackUnlockedFX = new WidgetFXGameObject("trackUnlockedFX", button,
									  WidgetFXGameObject.ResizeMode.WidthOfWidget);
		try {
			trackUnlockedFX.load("button_unlocked");
			trackUnlockedFX.setDetachWhenDone(true);
		} catch(Exception e)
		{
		}
		trackAccomplishedFX = new WidgetFXGameObject("trackAccomplishedFX",
											 button,
											 WidgetFXGameObject.ResizeMode.WidthOfWidget);
		try {
			trackAccomplishedFX.load("track_accomplished");
			trackAccomplishedFX.setDetachWhenDone(true);
		} catch(Exception e)
		{
		}
	}
	
	public void buildTrackButtons(int divisionIndex, 
								  DivisionDescriptor divisionDescriptor,
								  Profile profile,
			                      ArrayList<Integer> accomplishedTracks, 
			                      ArrayList<Integer> unlockedTracks, ChooseTrack.ChooseTrackMode chooseTrackMode)
	{
		this.divisionIndex = divisionIndex;
		this.divisionDescriptor = divisionDescriptor;
		this.profile = profile;
		// Shallow copies keep the pending lists stable even if the caller later changes its own
		// lists; onActivate and startEffects read only these copies.
		this.tracksToAccomplish = accomplishedTracks != null ? (ArrayList<Integer>)accomplishedTracks.clone() :
															  null;
		this.tracksToUnlock = unlockedTracks != null ? (ArrayList<Integer>)unlockedTracks.clone() :
			                                               null;
		this.chooseTrackMode = chooseTrackMode;
		// A disabled panel defers the build to onActivate, which also reloads the profile first.
		if (isEnabled())
		{
			buildTrackButtonsNow(divisionIndex, divisionDescriptor, profile, accomplishedTracks, unlockedTracks, chooseTrackMode);
		}
	}

	/**
	 * Decides which progress flag makes a track selectable: Career uses unlocked, any other mode
	 * uses accomplished.
	 */
	private ChooseTrack.ChooseTrackMode chooseTrackMode = ChooseTrack.ChooseTrackMode.Career;
	
	private void buildTrackButtonsNow(final int divisionIndex, 
								      DivisionDescriptor divisionDescriptor,
									  Profile profile,
			                          ArrayList<Integer> accomplishedTracks, 
			                          ArrayList<Integer> unlockedTracks, final ChooseTrack.ChooseTrackMode chooseTrackMode)
	{
		divisionLogo.setImage(divisionDescriptor.getImage(divisionIndex));
		// The track count comes from the descriptor, not from the profile; progress entries beyond
		// it are ignored, and tracks without an entry count as neither unlocked nor accomplished.
		int numberOfTracks = divisionDescriptor.getNumberOfTracks(divisionIndex);
		ProgressData.Division.Track[] tracks = profile
				                  .getData().getProgressData().getDivisions()
				                                              [divisionIndex]
				                                               .getTracks();
		TrackButton button = null;
		//Remove buttons (if any)
		removeButtons();
		trackButtons = new MenuButton[numberOfTracks];
		accomplishedImages = new Image[numberOfTracks];
		accomplishedLayouts = new BaseLayout[numberOfTracks];
		//Create gui elements
		for(int trackIndex = 0; trackIndex < numberOfTracks; trackIndex++)
		{
			//Create track layout
			VariableColumnLayout trackLayout = new VariableColumnLayout();
			// Each row is a spacer, the button, a narrow column for the check image and two
			// trailing columns; the null fills the first column.
			trackLayout.setColumns(3.0f, 6.0f, 0.3f, 1.7f, 1.0f);
			trackLayout.add(null);
			tracksLayout.add(trackLayout);
			//Create button
			TrackButton trackButton = new TrackButton(divisionDescriptor
					                    .getTrack(divisionIndex, trackIndex),
					                    trackIndex, 
					                    Boolean.parseBoolean(
					                            divisionDescriptor
					                                .getTrackProperty(divisionIndex, trackIndex, "challenge", "false")));
			addWidget(trackButton);
			widgetsToRemove.add(trackButton);
			trackLayout.add(trackButton);
			//Set button availability according to progress
			boolean accomplished = false;
			boolean unlocked = false;
			if (trackIndex < tracks.length)
			{
				accomplished = tracks[trackIndex].isAccomplished();
				unlocked = tracks[trackIndex].isUnlocked();
			}
			// A track pending in the matching list stays disabled here so startEffects can reveal
			// it. Example in Career mode: tracks 0, 1 and 2 unlocked with pending unlocks [2]
			// leaves 0 and 1 enabled, and 2 and 3 disabled.
			if (chooseTrackMode == ChooseTrack.ChooseTrackMode.Career) {
				if (unlocked && 
						(unlockedTracks == null || !unlockedTracks.contains(Integer.valueOf(trackIndex))))
				{
					// Overwritten on every selectable track, so focus ends on the highest-index
					// selectable one (track 1 in the example above).
					button = trackButton;
				}
				else
				{
					trackButton.setEnabled(false);
				}
			} else {
				if (accomplished && 
						(accomplishedTracks == null || !accomplishedTracks.contains(Integer.valueOf(trackIndex))))
				{
					button = trackButton;
				}
				else
				{
					trackButton.setEnabled(false);
				}
			}
			trackButtons[trackIndex] = trackButton;
			//Create the image for accomplished tracks; only shown now if already accomplished
			BaseLayout accomplishedLayout = new BaseLayout();
			trackLayout.add(accomplishedLayout);
			accomplishedLayout.setPadding(-1.7f, 0.0f);
			accomplishedLayouts[trackIndex] = accomplishedLayout;
			// Every track gets an image so startEffects can show one later, but it is only
			// attached now for tracks accomplished earlier, not pending ones.
			Image image = new Image("Accomplished", "checkbuttonchecked", 1.0f);
			if (accomplished && 
					(accomplishedTracks == null || 
					 !accomplishedTracks.contains(Integer.valueOf(trackIndex))))
			{
				addWidget(image);
				widgetsToRemove.add(image);
				accomplishedLayout.add(image);
			}
			accomplishedImages[trackIndex] = image;
		}
		//Automatically focus unlocked selectable track
		if (button != null)
		{
			getGuiHandler().focusWidget(button);
		}
		//Update layout
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}
	private float effectTime = 0.50f;
	
	public void onActivate()
	{
		super.onActivate();
		// A null descriptor means buildTrackButtons was never called, so there is nothing to
		// rebuild yet.
		if (divisionDescriptor != null)
		{
			profile = Profile.getCurrentProfile(getSettings());
			buildTrackButtonsNow(divisionIndex, divisionDescriptor, profile, tracksToAccomplish, tracksToUnlock, chooseTrackMode);
		}
	}
	
	public void startEffects(IControllerListener listener)
	{
		final IControllerListener doneListener = listener;
		//Initially fireEvent done listener if it is sure that no more effects will
		//be added
		if ((tracksToUnlock == null || tracksToUnlock.size() <= 0) &&
			(tracksToAccomplish == null || tracksToAccomplish.size() <= 0) &&
			doneListener != null)
		{
			doneListener.controllerTaskFinished(null);
		}
		//Call start effects
		else{
			//Animate accomplished tracks
			if (tracksToAccomplish != null && accomplishedImages != null)
			{
				for(int i = 0; i < tracksToAccomplish.size(); i++)
				{
					// Indices at or beyond the number of built tracks are skipped by the length
					// checks below.
					int trackIndex = tracksToAccomplish.get(i).intValue();
					//Show the accomplished image of the track
					if (trackIndex < accomplishedImages.length)
					{
						Image image = accomplishedImages[trackIndex];
						addWidget(image);
						widgetsToRemove.add(image);
						accomplishedLayouts[trackIndex].add(image);
						accomplishedLayouts[trackIndex].doLayout();
						//Initially, hide image
						image.getFader().setColor(1.0f, 1.0f, 1.0f, 0.0f);
						//Animate image
						image.getFader().fadeTo(new ColorRGBA(1,1,1,1), 1.0f);
						//Play accomplished effect on the image
						trackAccomplishedFX.setWidget(image);
						// A single effect object is shared by every accomplished track and
						// re-targeted to each image in turn.
						getGameObjectHandler().addGameObject(trackAccomplishedFX);
						trackAccomplishedFX.attachToNode(this);
						trackAccomplishedFX.start();
						// When no unlocks follow, the listener is called here, once for each
						// accomplished track and right after the effect starts rather than when it
						// finishes.
						if (listener != null && 
							(tracksToUnlock == null || tracksToUnlock.size() <= 0))
						{
							listener.controllerTaskFinished(null);
						}
					}
					if (trackIndex < trackButtons.length)
					{
						trackButtons[trackIndex].setEnabled(true);
					}
				}
			}
			//Animate unlocked tracks
			if (tracksToUnlock != null && trackButtons != null)
			{
				for(int i = 0; i < tracksToUnlock.size(); i++)
				{
					int trackIndex = tracksToUnlock.get(i).intValue();
					if (trackIndex < trackButtons.length)
					{
						final MenuButton button = trackButtons[trackIndex];
						// Focus is cleared and the button disabled so the player cannot pick the
						// track before the unlock animation ends.
						getGuiHandler().focusWidget(null);
						button.setEnabled(false);
						float delay = 0.01f;
						// With accomplished tracks animating too, the unlock waits 1.0 instead of
						// 0.01 so the two effects do not start together. Example: the effect
						// starts at 1.0 and the button is enabled and focused at 1.5.
						if (tracksToAccomplish != null && tracksToAccomplish.size() > 0)
						{
							delay = 1.0f;
						}
						final ChooseTrackPanel panel = this;
						if (chooseTrackMode == ChooseTrack.ChooseTrackMode.Career) {
							getTaskManager().add(new Runnable()
								{
									public void run() {{
										trackUnlockedFX.setWidget(button);
										getGameObjectHandler().addGameObject(trackUnlockedFX);
										trackUnlockedFX.attachToNode(panel);
										trackUnlockedFX.start();
									}}
								},
								delay);
							getTaskManager().add(new Runnable()
							{
								public void run() {
									button.setEnabled(true);
									getGuiHandler().focusWidget(button);
									if (doneListener != null)
									{
										doneListener.controllerTaskFinished(null);
									}
								}
							},
							delay + 0.5f);
						} else {
							// Outside Career mode no unlock animation runs, the listener is told
							// at once, and the button stays disabled.
							if (doneListener != null)
							{
								doneListener.controllerTaskFinished(null);
							}
						}
					}
				}
			}
		}
		// Clearing the pending lists makes a later onActivate rebuild show those tracks from the
		// profile alone, with no pending state.
		tracksToAccomplish = null;
		tracksToUnlock = null;
	}
	
	public void onDeactivate()
	{
		super.onDeactivate();
		// Drops the per-track widgets when the panel is left; onActivate recreates them.
		removeButtons();
	}
	
	private void removeButtons()
	{
		for(int i = 0; i < widgetsToRemove.size(); i++)
		{
			removeWidget(widgetsToRemove.get(i));
		}
		widgetsToRemove.clear();
		if (tracksLayout != null)
		{
			// Clearing the column removes the track row layouts, which buildTrackButtonsNow adds
			// again on each build.
			tracksLayout.clear();
		}
	}
	
	private MenuButton [] trackButtons;
	private Image [] accomplishedImages;
	private WidgetFXGameObject trackAccomplishedFX;
	private WidgetFXGameObject trackUnlockedFX;
	
	/**
	 * A track button that remembers its index so that a click can report which track was chosen.
	 */
	private class TrackButton extends MenuButton
	{
		
		private int index;
		private boolean challenge = false;
		
		public TrackButton(String text, int index)
		{
			this(text, index, false);
		}
		
		public TrackButton(String text, int index, boolean challenge)
		{
			// The widget name embeds the index, for example "trackButton3".
			super("trackButton" + index, text, 1.0f, 1.0f, 1.24f);
			this.challenge = challenge;
			this.index = index;
			addListener(new IButtonClickedListener()
			{
				public void onClick(MenuButton button, Vector3f clickedPosition)
				{
					chosenTrack(TrackButton.this.index);
				}
			});
			if (isChallenge())
			{
				// Challenge tracks get their own normal and disabled colours, which must be set
				// before the enable toggle below applies them.
				disabled = new ColorRGBA(0.703125f, 0.53515625f, 0.296875f, 1.0f);
				normal = new ColorRGBA(0.9296875f, 0.546875f, 0f, 1.0f);
			}
			setEnabled(false); //Updates color
			// The button ends up enabled; buildTrackButtonsNow disables it afterwards when
			// progress requires.
			setEnabled(true);
		}
		
		public void setChallenge(boolean challenge)
		{
			this.challenge = challenge;
		}
		
		public boolean isChallenge()
		{
			return challenge;
		}
		
	}
	
	//-----------------------------------------------------------------------------
	// Listeners
	//-----------------------------------------------------------------------------
	
	public interface IChosenTrackListener
	{
		/**
		 * Receives the division index stored by the last buildTrackButtons call and the clicked
		 * track's index.
		 */
		public void chosenTrack(int division, int track);
	}
	
	private void chosenTrack(int trackIndex)
	{
		// Without a registered listener a click has no effect.
		if (chosenTrackListener != null)
		{
			chosenTrackListener.chosenTrack(divisionIndex, trackIndex);
		}
	}
	
	private IChosenTrackListener chosenTrackListener;
	
	public void setChosenTrackListener(IChosenTrackListener chosenTrackListener)
	{
		this.chosenTrackListener = chosenTrackListener;
	}
	
}
