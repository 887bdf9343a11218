/*
 * Shows a time-attack summary for one track: its name, the current profile's personal best, and a
 * list of saved races to pick from before attacking. A caller first stores the division and track
 * indices with setTrack and may flag a new record with setNewRecord. Then onActivate reads the
 * profile's races for those indices, fills the labels and list, and focuses the Attack button. The
 * Back and Attack buttons only fire a "ButtonPressed" event carrying their widget name, so some
 * other event listener decides what happens next. getChosenReplayRaceData hands the selected race
 * to that listener.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.label.AlternatingLabel;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.statemachine.MsmStateMachineException;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.utils.TimeFunctions;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;

public class TimeAttackInfoPanel extends BaseMenuPanel {
	private GameSettings settings;

	/**
	 * Read only in onActivate and its helpers, so setTrack must run before activation for the
	 * panel to show the intended track.
	 */
	private int divisionIndex;
	private int trackIndex;

	private Label trackNameLabel;
	private AlternatingLabel bestTimeLabel;
	private DivisionDescriptor divisionDescriptor;

	private boolean adminReplayAI = false;

	public TimeAttackInfoPanel(float width_, float height_, GuiHandler handler, GameSettings settings) {
		super("TimeAttackInfo", width_, height_, handler, settings);
		this.settings = settings;

		adminReplayAI = adminReplayAI && "InternalTest".equals(settings.get("version", "Demo"));

		VariableRowLayout layout = new VariableRowLayout(width_, height_);
		// Four row weights, matching the four layouts initGUI adds to this layout in order: track
		// name, best-time row, race list, buttons.
		layout.setRows(1.3f, 1.0f, 4.0f, 0.8f);
		setLayout(layout);

		initGUI(handler);

		// Sizing and layout run after initGUI so that every added widget is placed.
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}

	private void initGUI(GuiHandler handler) {
		BaseLayout trackLayout = new BaseLayout();
		getLayout().add(trackLayout);

		trackNameLabel = new Label("trackNameLabel", "", 1.0f, 1.0f, "menufont", null);
		trackLayout.add(trackNameLabel);
		addWidget(trackNameLabel);

		RowLayout rowLayout = new RowLayout();
		getLayout().add(rowLayout);
		rowLayout.setPadding(0.07f, 0.0f);

		BaseLayout labelLayout = new BaseLayout();
		rowLayout.add(labelLayout);

		BaseLayout timeLayout = new BaseLayout();
		rowLayout.add(timeLayout);

		Label bestTextLabel = new Label("bestTextLabel", "Personal best:", 1.0f, 1.0f, "menufont", null);
		labelLayout.add(bestTextLabel);
		addWidget(bestTextLabel);
		bestTextLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);

		bestTimeLabel = new AlternatingLabel("bestTimeLabel", "", 1.0f, 1.0f, "menufontover", null);

		timeLayout.add(bestTimeLabel);
		addWidget(bestTimeLabel);

		BaseLayout listLayout = new BaseLayout();
		getLayout().add(listLayout);
		listLayout.setPadding(0.2f, 0.2f);
		// The list is 60% of the panel's width and 42% of its height, and its row height is 2.25%
		// of the display height.
		raceList = new ScrollableLabelList<RaceData>("RacesList", getWidth() * 0.6f, getHeight() * 0.42f, getGuiHandler(), "normal_small_black", "corner", "edge", "combobox", 0.3f, DisplaySystem.getDisplaySystem().getHeight() * 0.0225f);
		addWidget(raceList);
		listLayout.add(raceList);

		RowLayout buttonRowLayout = new RowLayout();
		getLayout().add(buttonRowLayout);
		buttonRowLayout.setPadding(0.05f, 0.0f);

		MenuButton button = new MenuButton("backToChooseTrackButton", "Back", 1.0f, 1.0f);
		buttonRowLayout.add(button);
		addWidget(button);
		button.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton clicked, Vector3f clickPosition) {
				// The two-row array pairs keys with values: the first row holds the key "name" and
				// the second holds this button's widget name, here "backToChooseTrackButton".
				getEventManager().fireEvent("ButtonPressed", new String[][] { { "name" }, { clicked.getName() } });
			}
		});

		attackButton = new MenuButton("attackButton", "Attack", 1.0f, 1.0f);
		buttonRowLayout.add(attackButton);
		addWidget(attackButton);
		attackButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton clicked, Vector3f clickPosition) {
				// Sends the same event as Back, with "attackButton" as the name, so the receiver
				// tells the two buttons apart by name alone.
				getEventManager().fireEvent("ButtonPressed", new String[][] { { "name" }, { clicked.getName() } });
			}
		});

		if (adminReplayAI) {
			MenuButton makeAIButton = new MenuButton("makeAI", "make AI", 1.0f, 1.0f);
			buttonRowLayout.add(makeAIButton);
			addWidget(makeAIButton);
			// Saves the selected race's replay as the AI file for this track.
			makeAIButton.addListener(new IButtonClickedListener() {
				public void onClick(MenuButton clicked, Vector3f clickPosition) {
					try {
						RaceData data = raceList.getSelected();
						if (data == null) {
							return;
						}
						ReplayParticipant participant = data.loadReplay().getParticipants()[0];

						String trackName = getDivisionDescriptor().getTrack(divisionIndex, trackIndex);
						Track1D track = (Track1D) ResourceManager.getInstance().load("track1D", trackName, null);
						ReplayAI replayAI = new ReplayAI(track, participant);
						File f = new File(SystemFolder.getReplayFolder("AI"));
						File file = new File(f, trackName + ".msmai");
						if (file.exists()) {
							file.delete();
						}
						BinaryExporter.getInstance().save(replayAI, file);
					} catch (IOException e) {
						throw new MsmGameStateException(e);
					}
				}
			});
		}
		// Double-clicking a race acts as clicking Attack; attackButton has to exist before this
		// call.
		raceList.setSimulateClickWidgetOnDoubleClick(attackButton);
	}

	/**
	 * Set by setNewRecord and reset in onDeactivate, so the record notice appears on one
	 * activation only.
	 */
	private boolean newRecord = false;
	private float shavedTime = 0.0f;
	private MenuButton attackButton;
	private ScrollableLabelList<RaceData> raceList;

	private void showInfoOnTrack(int divisionIndex, int trackIndex) {
		String trackName = getDivisionDescriptor().getTrack(divisionIndex, trackIndex);
		trackNameLabel.setText(trackName);

		Profile currentProfile = Profile.getCurrentProfile(settings);
		RaceData rd = null;
		RaceData[] races = currentProfile.getData().getRaces(divisionIndex, trackIndex);
		// The profile has no races for this track, so the best-time label is left blank.
		if (races == null) {
			bestTimeLabel.setText("");
			return;
		}
		// The first entry in the profile's race array is what is shown as the personal best.
		rd = races[0];
		if (!newRecord) {
			String bsh = TimeFunctions.getMinSecHundredths(rd.getPassedFinishlineAtTime());
			bestTimeLabel.setText(bsh);
		} else {
			// Passes three texts for the alternating label to switch between: the best time, "New
			// record", and the improvement with a leading minus sign.
			bestTimeLabel.setText(TimeFunctions.getMinSecHundredths(rd.getPassedFinishlineAtTime()), "New record", "-" + TimeFunctions.getMinSecHundredths(shavedTime));
		}
	}

	/**
	 * Takes effect only if called before onActivate, because the label text is built during
	 * activation.
	 */
	public void setNewRecord(float shavedTime) {
		newRecord = true;
		this.shavedTime = shavedTime;
	}

	public void onActivate() {
		super.onActivate();
		showInfoOnTrack(divisionIndex, trackIndex);
		fillRaceList();
		getGuiHandler().focusWidget(attackButton);
	}

	public void onDeactivate() {
		super.onDeactivate();
		newRecord = false;
		shavedTime = 0.0f;
	}

	private void fillRaceList() {
		// The indices are re-read on each activation, so the list follows the latest setTrack
		// call.
		RaceData[] replays = Profile.getCurrentProfile(getSettings()).getData().getRaces(divisionIndex, trackIndex);
		RaceData selected = raceList.getSelected();
		// Clearing first keeps an earlier track's races from staying in the list when no replays
		// exist.
		raceList.clear();
		if (replays != null) {
			raceList.addItems(replays);
			if (replays.length > 0) {
				// Preselects the first race, the same one the best-time label shows, so Attack has
				// a replay without user input.
				raceList.setSelectedItem(replays[0]);
			}
		}
	}

	public void setTrack(int divisionIndex, int trackIndex) {
		this.divisionIndex = divisionIndex;
		this.trackIndex = trackIndex;
	}

	public RaceData getChosenReplayRaceData() {
		// Returns null when the list is empty or nothing is selected.
		return raceList.getSelected();
	}

	private DivisionDescriptor getDivisionDescriptor() {
		// Loaded once and cached, so the difficulty of the profile that is current at the first
		// call picks the arcade or simulation descriptor from then on.
		if (divisionDescriptor == null) {
			try {

				if (Profile.getCurrentProfile(getSettings()).getDifficulty() == Difficulty.Arcade) {
					divisionDescriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
				} else {
					divisionDescriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "simulation_divisions", null);
				}
			} catch (IOException e) {
				// The IOException is wrapped so that callers of this method don't need to declare
				// it.
				throw new MsmStateMachineException(e);
			}
		}
		return divisionDescriptor;
	}
}
