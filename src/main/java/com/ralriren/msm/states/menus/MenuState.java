/*
 * Builds and runs the game's menu screen: one state that owns the logo, every menu panel and a
 * profile panel that sits on the main menu, and that keeps a computer-only "background race" going
 * behind the menus. initGUI creates all panels at sizes taken from the display height, and
 * resizeGui later reapplies the same ratios to a new size. Races are started through the shared
 * GameState, either on activation when a start is pending or at once when a StartNewBackgroundRace
 * event arrives while the state is active. setGlobalEventManager needs initGUI to have run first,
 * because it hands the manager to the profile panel.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.InputHandler;
import com.jme.math.Vector2f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.Game;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.statemachine.MsmStateMachineException;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.sound.SFX;
import com.ralriren.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * This state keeps the menu state of the game.
 */
public class MenuState extends BaseMenuState {

    public MenuState(String stateId, GameSettings settings, URL standardStyleURL, GameState gameState) {
        super(stateId, settings, standardStyleURL);
        this.gameState = gameState;
    }

    public MenuState(String stateId, GameSettings settings, URL standardStyleURL,
	InputHandler input, GameState gameState) {
        super(stateId, settings, standardStyleURL, input);
        this.gameState = gameState;
    }

    @Override
    protected void initGUI() {
	// The state first shows the menu named "Main", which is the name MainMenuPanel registers
	// under.
	setPanelPosition(0.5f, 0.3f);
	setMenuToSwitchToWhenReady("Main");
	textSize = 1.24f;

	DisplaySystem display = DisplaySystem.getDisplaySystem();

	logo = new Image("Logo", "logomenu", display.getHeight()*0.46f);
	getGui().addWidget(logo, new Vector2f(0.5f, 0.76f), true, true);

	// Both menu dimensions come from the height alone, so panels keep a fixed 1.4:1 shape; at a
	// height of 768 they measure about 483.8 by 345.6.
	float menuWidth = display.getHeight()*0.63f;
	float menuHeight = display.getHeight()*0.45f;

	mainMenuPanel = new MainMenuPanel(menuWidth, menuHeight, getGui(), getSettings());
	addMenu(mainMenuPanel);
	// Kept in a local because the video panel below is given this same instance.
	InfoMenuPanel infoMenuPanel = new InfoMenuPanel(menuWidth, menuHeight, getGui(), getSettings());
	addMenu(infoMenuPanel);
	addMenu(new PlayMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new ChooseTimeAttackModeMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new RenameProfileMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new OptionsMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new VideoMenuPanel(menuWidth, menuHeight, getGui(), getSettings(), infoMenuPanel));
	// Preview sounds for the audio panel; a failed load of any one of them turns the whole array
	// into null, so the panel then gets no previews at all.
	SFX[] testSounds = new SFX[4];
	try {
	    testSounds[0] = null;
	    testSounds[1] = (SFX)ResourceManager.getInstance().load("sfx",
		"beep", null);
	    testSounds[2] = (SFX)ResourceManager.getInstance().load("sfx",
		"bikenoise_plus_145384", null);
	    testSounds[3] = (SFX)ResourceManager.getInstance().load("sfx",
		"bikenoise_plus_145384", null);
	} catch (IOException e) {
	    Logger.getLogger(Game.class.getName()).warning("Could not load preview sounds. Exception: " + e);
	    testSounds = null;
	}
	// Each inner pair is a row label and the settings key its volume is stored under; there are
	// four rows and four preview slots.
	addMenu(new AudioMenuPanel(menuWidth, menuHeight, getGui(), getSettings(),
	    new String[][] {{"Music volume:", "GameMusicVolume"},{"Sound effects volume:", "GameSFXVolume"},
	    {"Player engine volume:", "GamePlayerEngineVolume"},{"Opponent engine volume:", "GameOpponentEngineVolume"}},
	    testSounds));
	addMenu(new ControlsMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	// The three configure panels are kept so the arcade and simulation controls panels below can
	// both be given the same instances.
	ConfigureKeyboardMenuPanel configureKeyboard;
	addMenu(configureKeyboard = new ConfigureKeyboardMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	ConfigureGamepadMenuPanel configureGamepad;
	addMenu(configureGamepad = new ConfigureGamepadMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	ConfigureMouseMenuPanel configureMouse;
	addMenu(configureMouse = new ConfigureMouseMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new ArcadeControlsMenuPanel(menuWidth, menuHeight, getGui(), getSettings(), configureGamepad,
	    configureKeyboard, configureMouse));
	addMenu(new SimulationControlsMenuPanel(menuWidth, menuHeight, getGui(), getSettings(), configureGamepad,
	    configureKeyboard, configureMouse));
	addMenu(new ProfileMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new NewProfileMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new ConfirmMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new InGameMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new YouWonMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new YouLostMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	addMenu(new CompletedGameMenuPanel(menuWidth, menuHeight, getGui(), getSettings()));
	// An anonymous subclass with no overrides, registered under the name "Empty".
	addMenu(new BaseMenuPanel("Empty", menuWidth, menuHeight, getGui(), getSettings()) {});

	// Assigned last, so profilePanel stays null while all the menus above are being added.
	profilePanel = new ProfilePanel("ProfilePanel", display.getHeight()*0.2f,
	    display.getHeight()*0.2f, getGui(), settings, textSize);
	mainMenuPanel.addWidget(profilePanel, new Vector2f(-0.3f, 1.8f), true, true);
    }

    @Override
    protected void onActivate() throws IOException {
	// The flag starts out true, so the first activation always starts a race; later ones start one
	// only if an event arrived while the state was inactive.
	if (startNewBackgroundRaceWhenActivated) {
	    startNewBackgroundRace();
	    startNewBackgroundRaceWhenActivated = false;
	}

	super.onActivate();
    }

    /**
     * Picks a random track from the current profile's division and asks the game state to prepare
     * a computer-only race on it.
     */
    private void startNewBackgroundRace() throws IOException {
	DivisionDescriptor divisionsDesc = null;

	ProgressData.Division currentDivision = Profile.getCurrentProfile(getSettings()).getData().getProgressData().getCurrentDivision();

	try {
	    // Arcade profiles read the arcade division list; every other difficulty reads the
	    // simulation list.
	    if (Profile.getCurrentProfile(getSettings()).getDifficulty() == Difficulty.Arcade) {
		divisionsDesc = (DivisionDescriptor)ResourceManager.getInstance().load(
		    DivisionDescriptor.class.getSimpleName().toLowerCase(), "arcade_divisions", null);
	    } else {
		divisionsDesc = (DivisionDescriptor)ResourceManager.getInstance().load(
		    DivisionDescriptor.class.getSimpleName().toLowerCase(), "simulation_divisions", null);
	    }
	} catch (IOException e) {
	    throw new MsmStateMachineException(e);
	}

	int index = -1;
	if (currentDivision != null) {
	    index = currentDivision.getIndex();
	} if (index < 0) {
	    index = 0; // Default to the first division if the user has not passed any divisions.
	}

	int numberOfTracks = divisionsDesc.getNumberOfTracks(index);
	// Math.random() is below 1, so the floor lies in 0..numberOfTracks-1; with 5 tracks and a draw
	// of 0.73, 3.65 floors to track 3.
	int current = (int)Math.floor(Math.random()*numberOfTracks);
	if (current >= numberOfTracks) {
	    current = numberOfTracks-1;
	}

	String track = divisionsDesc.getTrack(index, current);

	// The environment key is only passed when the game state has no parallax yet; otherwise the
	// race is prepared from the track and bike settings alone.
	if (gameState.getParallax() == null) {
	    // The first row holds property names and the second their values, matched by column, for
	    // Utils.getProperties.
	    String[][] settings = {
		{"environment", "track", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline"},
		{divisionsDesc.getEnvironment(index, null), track, "1", "computer", "computer", "-1", "false", "false"}
	    };
	    gameState.prepareNewRace(Utils.getProperties(settings));
	} else {
	    String[][] settings = {
		{"track", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline"},
		{track, "1", "computer", "computer", "-1", "false", "false"}
	    };
	    gameState.prepareNewRace(Utils.getProperties(settings));
	}
    }

    @Override
    protected void resizeGui(Vector2f size) {
	super.resizeGui(size);

	// Same 0.63 and 0.45 height ratios as in initGUI, so panels look alike before and after a
	// resize.
	for (int i = 0; i < menus.size(); i++) {
	    menus.get(i).setSize(size.y*0.63f, size.y*0.45f);
	}

	logo.setSize(size.y*0.46f, size.y*0.46f);
	logo.setPosition(new Vector2f(0.5f*size.x, 0.76f*size.y));

	// The profile panel is taken off and added back at the same relative spot after its size
	// changes, so it is placed again for its new size.
	mainMenuPanel.removeWidget(profilePanel);
	profilePanel.setSize(size.x*0.2f, size.y*0.15f);
	mainMenuPanel.addWidget(profilePanel, new Vector2f(-0.3f, 1.8f), true, true);
    }

    @Override
    protected void setCurrentMenu(BaseMenuPanel menu) {
	super.setCurrentMenu(menu);
	// The guard covers menu switches made before initGUI has assigned profilePanel.
	if (profilePanel != null) {
	    profilePanel.update();
	}
    }

    @Override
    public void setGlobalEventManager(EventManager eventManager) {
	super.setGlobalEventManager(eventManager);
	// profilePanel is dereferenced here, so initGUI must already have run.
	profilePanel.setEventManager(getGlobalEventManager());

	eventManager.registerListener("StartNewBackgroundRace", this);
    }

    @Override
    public void handleEvent(ReceivedEvent event) {
	super.handleEvent(event);

	if ("StartNewBackgroundRace".equals(event.getName())) {
	    // While inactive the start is only recorded and left to onActivate; when active it runs
	    // now and the flag is cleared so activation does not start a second race.
	    if (!isActive()) {
		startNewBackgroundRaceWhenActivated = true;
	    } else {
		startNewBackgroundRaceWhenActivated = false;
		try {
		    startNewBackgroundRace();
		} catch (IOException e) {
		    throw new MsmGameStateException(e);
		}
	    }
	}
    }
    
    /**
     * Package-private and true by default: set when a background race is wanted but the state was
     * not active to start it.
     */
    boolean startNewBackgroundRaceWhenActivated = true;
    private float textSize;
    private ILayout layout;

    private Image logo;
    private MainMenuPanel mainMenuPanel;
    private ProfilePanel profilePanel;

    private GameState gameState;
}
