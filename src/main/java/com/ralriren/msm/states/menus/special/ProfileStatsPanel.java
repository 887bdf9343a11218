/*
 * Builds a menu panel that shows the current profile's name and, inside a scrollable list, reward
 * stars, division images, track names, completion checks and best times for each difficulty. The
 * constructor loads a font and lays out three stacked areas: the name label, a scroll area over a
 * translucent background, and a back button. Each time the panel is activated, onActivate calls
 * fillStats, which removes the widgets from the previous fill, clears the scroll list and rebuilds
 * it from the profile. Every widget it creates is both registered with addWidget and recorded in
 * widgetsToClear, so the next rebuild can remove it.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.Rectangle;
import com.ralriren.msm.gui.turbogui.ScrollableColumnLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.scrollbar.ScrollBar;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProfileData;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.profile.RewardData;
import com.ralriren.msm.statemachine.MsmStateMachineException;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.utils.TimeFunctions;
import com.ralriren.utils.Font;

import java.io.IOException;
import java.util.ArrayList;

public class ProfileStatsPanel extends BaseMenuPanel {

	public ProfileStatsPanel(float width, float height, GuiHandler guiHandler, GameSettings gameSettings) {
		super("ProfileStats", width, height, guiHandler, gameSettings);

		// TODO Hardcoded!!!
		try {
			font = (Font)ResourceManager.getInstance().load("font", "kimberley_italic_gradient", null);
		} catch( IOException e ) {
			// TODO Handle this
		}
		
		VariableRowLayout variableRowLayout = new VariableRowLayout(width, height);
		// Row weights 0.5, 2.5 and 0.5 give the name, scroll and button areas 1/7, 5/7 and 1/7 of
		// the height, in the order initGUI adds them.
		variableRowLayout.setRows(0.5f, 2.5f, 0.5f);
		setLayout(variableRowLayout);

		initGUI(guiHandler);

		// Sizing and laying out must come after initGUI, so that the children it added get
		// positions and sizes.
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}

	private void initGUI(GuiHandler guiHandler) {
		nameLabel = new Label("nameLabel", "", 1.0f, 1.0f, "textfont", null);
		addWidget(nameLabel);
		getLayout().add(nameLabel);

		BaseLayout scrollArea = new BaseLayout();
		getLayout().add(scrollArea);

		Rectangle listBackgroundRectangle = new Rectangle("", 1.0f, 1.0f);
		// The fader's render states are set up before its colour is set; white at 0.35 alpha gives
		// a translucent panel behind the list.
		listBackgroundRectangle.getFader().initRenderStates();
		listBackgroundRectangle.getFader().setColor(new ColorRGBA(1, 1, 1, 0.35f));
		scrollArea.add(listBackgroundRectangle);
		addWidget(listBackgroundRectangle);

		ScrollBar scrollBar = new ScrollBar("scrollBar", "scrollbar_yellow");
		// The list and its background share scrollArea, so the background fills the same region
		// the list scrolls in.
		scrollLayout = new ScrollableColumnLayout(10);
		scrollLayout.setScrollBar(scrollBar);
		scrollArea.add(scrollLayout);
		addWidget(scrollLayout.getScrollBar());

		BaseLayout buttonArea = new BaseLayout();
		getLayout().add(buttonArea);
		buttonArea.setPadding(0.7f, 0.2f);

		MenuButton backButton = new MenuButton("backToMainMenuButton", "Back", 1.0f, 1.0f);
		addWidget(backButton);
		buttonArea.add(backButton);
		backButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton button, Vector3f clickPoint) {
				// The event carries a name/value pair as two parallel arrays, where the value is
				// the button's name, "backToMainMenuButton".
				getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"},{button.getName()}});
			}
		});
	}
	
	/**
	 * Rebuilds the whole list from the profile that getSettings currently selects, then lays out
	 * the panel again.
	 */
	private void fillStats() {
		final Profile profile = Profile.getCurrentProfile(getSettings());
		nameLabel.setText(profile.getName());
		
		// Widgets from the previous fill are unregistered before scrollLayout.clear() drops them
		// from the list.
		for( BaseWidget baseWidget : widgetsToClear ) {
			removeWidget(baseWidget);
		}
		
		scrollLayout.clear();
		
		int numberOfDifficulties = 0;
		
		// The setting is read as a string; if it is absent, the default "true" means both
		// difficulties are shown, and any value other than "true" (case ignored) shows Arcade
		// only.
		if( Boolean.parseBoolean(getSettings().get("simulationModeAvailable", "true")) ) {
			// All available
			numberOfDifficulties = 2;
		} else {
			// Only arcade
			numberOfDifficulties = 1;
		}
		
		for( int i = 0 ;
			 i < numberOfDifficulties ;
			 i++ ) {
			Difficulty difficulty;
			// Index 0 always maps to Arcade and index 1 to Simulation, so with one difficulty only
			// Arcade is listed.
			if( i == 0 ) {
				difficulty = Difficulty.Arcade;
			} else {
				difficulty = Difficulty.Simulation;
			}
			
			Label difficultyLabel = new Label("", difficulty.getName(), 1.0f, 1.0f, "menufont", null);
			addWidget(difficultyLabel);
			scrollLayout.add(difficultyLabel);
			widgetsToClear.add(difficultyLabel);
			difficultyLabel.setHorisontalAlignment(HorisontalAlignment.CENTERED);

			ProfileData pd = profile.getData(difficulty);
			// Each difficulty section is a centred heading, then its reward rows, then one block
			// per division.
			makeRewardLabels(pd);
			makeTrackLabels(difficulty, pd);
		}

				
		getLayout().doLayout();
	}
	
	/**
	 * For each division in the progress data, this adds an image row, then one four-column row per
	 * track: name, check image, best time and an empty cell, with widths in the ratio 5:1:2:3.
	 */
	private void makeTrackLabels(Difficulty difficulty, ProfileData pd) {
		ProgressData.Division[] divisions = pd.getProgressData().getDivisions();
		DivisionDescriptor divisionDescriptor = getDivisionDescriptor(difficulty);

		for( ProgressData.Division division : divisions ) {
			ProgressData.Division.Track[] tracks = division.getTracks();
			int di = division.getIndex();
			
			BaseLayout divisionRow = new BaseLayout();
			scrollLayout.add(divisionRow);
			// A negative vertical padding is passed for the division image row.
			divisionRow.setPadding(0, -1.0f);
			
			// Division and track indices come from the progress data and are used as lookups into
			// the descriptor loaded for this difficulty.
			Image divisionImage = new Image("", divisionDescriptor.getImage(di), 1.0f, true);
			addWidget(divisionImage);
			divisionRow.add(divisionImage);
			widgetsToClear.add(divisionImage);
			
			for( ProgressData.Division.Track track : tracks ) {
				BaseLayout trackName = new BaseLayout();
				BaseLayout bestTime = new BaseLayout();
				BaseLayout checked = new BaseLayout();
				BaseLayout checkImageCell = new BaseLayout();
				
				VariableColumnLayout variableColumnLayout = new VariableColumnLayout();
				variableColumnLayout.setColumns(5f, 1f, 2f, 3f);
				variableColumnLayout.add(trackName);
				variableColumnLayout.add(checkImageCell);
				variableColumnLayout.add(bestTime);
				variableColumnLayout.add(checked);
				scrollLayout.add(variableColumnLayout);
				
				int ti = track.getIndex();
				Label nameLabel = new Label("", divisionDescriptor.getTrack(di, ti), font, 1.0f, 1.0f);
				addWidget(nameLabel);
				trackName.add(nameLabel);
				widgetsToClear.add(nameLabel);
				nameLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);

				// The check cell stays empty for tracks that are not accomplished, so the columns
				// still line up.
				if( track.isAccomplished() ) {
					Image checkedImage = new Image("", "checkbuttonchecked", 1.0f, true);
					addWidget(checkedImage);
					checkImageCell.add(checkedImage);
					widgetsToClear.add(checkedImage);
				}
				
				String bestTimeString = "N/A";
				RaceData[] races = pd.getRaces(di, ti);
				// Only the first stored race is used; with no race list, or an empty one, the cell
				// shows "N/A".
				if( races != null && races.length > 0 ) {
					bestTimeString = TimeFunctions.getMinSecHundredths(races[0].getPassedFinishlineAtTime());
				}
				
				Label bestTimeLabel = new Label("", bestTimeString, font, 1.0f, 1.0f);
				addWidget(bestTimeLabel);
				bestTime.add(bestTimeLabel);
				widgetsToClear.add(bestTimeLabel);
				bestTimeLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
			}
		}
	}
	
	/**
	 * Adds one row per reward identifier with five star slots, then a "Most in one race" row split
	 * over two star rows.
	 */
	private void makeRewardLabels(ProfileData pd) {
		RewardData rd = pd.getRewardData();
		
		// Stars shown per row in the "Most in one race" entry
		int mostStarsOnOneRace = 15;
		
		for( String identifier : rd.getAvailableRewardsIdentifiers() ) {
			VariableColumnLayout variableColumnLayout = new VariableColumnLayout();
			// The null middle cell is a 1-weight spacer between the 5-weight title and star
			// columns.
			variableColumnLayout.setColumns(5, 1, 5);
			BaseLayout titleAndImage = new BaseLayout();
			RowLayout stars = new RowLayout();
			VariableColumnLayout starsColumn = new VariableColumnLayout();
			starsColumn.setColumns(2f, 1f);
			starsColumn.add(stars);
			VariableRowLayout starsRow = new VariableRowLayout();
			// The star row takes the top 3.4/4.4 of the cell and only the left 2/3 of its width.
			starsRow.setRows(3.4f, 1);
			starsRow.add(starsColumn);
			variableColumnLayout.add(titleAndImage);
			variableColumnLayout.add(null);
			variableColumnLayout.add(starsRow);
			scrollLayout.add(variableColumnLayout);
	
			Label rewardNameLabel = new Label("", identifier, font, 1.0f, 1.0f);
			addWidget(rewardNameLabel);
			titleAndImage.add(rewardNameLabel);
			widgetsToClear.add(rewardNameLabel);
			rewardNameLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);
	
			int numberOfStars = rd.getNumberOfStars(identifier);
	
			for( int i = 0 ; i < numberOfStars ; i++ ) {
				Image starOnImage = new Image("", "star_on", 1.0f, true);
				addWidget(starOnImage);
				stars.add(starOnImage);
				widgetsToClear.add(starOnImage);
			}
			// The off stars pad up to five slots; for example, 2 earned stars give 2 on and 3 off.
			// With 5 or more earned, no off stars are added.
			for( int i = numberOfStars ; i < 5 ; i++ ) {
				Image starOnImage = new Image("", "star_off", 1.0f, true);
				addWidget(starOnImage);
				stars.add(starOnImage);
				widgetsToClear.add(starOnImage);
			}

		}
		int mostStarsInOneRace = rd.getMostStarsInOneRace();
		VariableColumnLayout variableColumnLayout = new VariableColumnLayout();
		variableColumnLayout.setColumns(5, 1, 5);
		BaseLayout titleAndImage = new BaseLayout();
		ColumnLayout stars = new ColumnLayout();
		RowLayout firstRowStars = new RowLayout();
		firstRowStars.setPadding(-0.2f, -0.2f);
		VariableColumnLayout firstRowStarsColumn = new VariableColumnLayout();
		firstRowStarsColumn.setColumns(3f, 1f);
		firstRowStarsColumn.add(firstRowStars);
		VariableRowLayout firstRowStarsRow = new VariableRowLayout();
		firstRowStarsRow.setRows(3.4f, 1);
		firstRowStarsRow.add(firstRowStarsColumn);
		RowLayout secondRowStars = new RowLayout();
		secondRowStars.setPadding(-0.2f, -0.2f);
		VariableColumnLayout secondRowStarsColumn = new VariableColumnLayout();
		secondRowStarsColumn.setColumns(3f, 1f);
		secondRowStarsColumn.add(secondRowStars);
		VariableRowLayout secondRowStarsRow = new VariableRowLayout();
		secondRowStarsRow.setRows(3.4f, 1);
		secondRowStarsRow.add(secondRowStarsColumn);
		// Both star rows are stacked in one ColumnLayout, which fills the right-hand column.
		stars.add(firstRowStarsRow);
		stars.add(secondRowStarsRow);
		variableColumnLayout.add(titleAndImage);
		variableColumnLayout.add(null);
		variableColumnLayout.add(stars);
		scrollLayout.add(variableColumnLayout);

		Label rewardNameLabel = new Label("", "Most in one race", font, 1.0f, 1.0f);
		addWidget(rewardNameLabel);
		titleAndImage.add(rewardNameLabel);
		widgetsToClear.add(rewardNameLabel);
		rewardNameLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);
		
		// The four loops split the count over two rows of 15. For example, 18 gives 15 on in row
		// one, then 3 on and 12 off in row two. A count of 7 gives 7 on and 8 off, then 15 off.
		// Counts up to 30 always produce 30 images.
		for( int i = 0 ; i < mostStarsOnOneRace && i < mostStarsInOneRace ; i++ ) {
			Image starOnImage = new Image("", "star_on", 1.0f, true);
			addWidget(starOnImage);
			firstRowStars.add(starOnImage);
			widgetsToClear.add(starOnImage);
		}
		for( int i = mostStarsInOneRace ; i < mostStarsOnOneRace ; i++ ) {
			Image starOnImage = new Image("", "star_off", 1.0f, true);
			addWidget(starOnImage);
			firstRowStars.add(starOnImage);
			widgetsToClear.add(starOnImage);
		}
		for( int i = mostStarsOnOneRace ; i < mostStarsInOneRace ; i++ ) {
			Image starOnImage = new Image("", "star_on", 1.0f, true);
			addWidget(starOnImage);
			secondRowStars.add(starOnImage);
			widgetsToClear.add(starOnImage);
		}
		for( int i = Math.max(mostStarsInOneRace, mostStarsOnOneRace) ; i < mostStarsOnOneRace*2 ; i++ ) {
			Image starOnImage = new Image("", "star_off", 1.0f, true);
			addWidget(starOnImage);
			secondRowStars.add(starOnImage);
			widgetsToClear.add(starOnImage);
		}
	}

	private Label nameLabel;
	private ScrollableColumnLayout scrollLayout;
	
	private ArrayList<BaseWidget> widgetsToClear = new ArrayList<BaseWidget>();
	private Font font;
	
	/**
	 * Refilling on each activation makes the list reflect the profile and settings as they are at
	 * that moment.
	 */
	@Override
	public void onActivate() {
		super.onActivate();
		fillStats();
	}
	
	/**
	 * Picks the descriptor resource by difficulty, where anything other than Arcade uses the
	 * simulation set. An IOException is rethrown wrapped in MsmStateMachineException, which must
	 * be unchecked because the method declares no throws.
	 */
	private DivisionDescriptor getDivisionDescriptor(Difficulty difficulty) {
		DivisionDescriptor rc = null;
		
		String resourceName = null;
		if( difficulty == Difficulty.Arcade ) {
			resourceName = "arcade_divisions";
		} else {
			resourceName = "simulation_divisions";
		}
		
		try {
			rc = (DivisionDescriptor)ResourceManager.getInstance().load("divisiondescriptor", resourceName, null);
		} catch( IOException e ) {
			throw new MsmStateMachineException(e);
		}
		
		return rc;
	}
}
