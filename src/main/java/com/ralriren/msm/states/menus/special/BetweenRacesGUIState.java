/*
 * Builds the menu state shown between races and fills it with its panels: race results,
 * time-attack info, division choice, track choice, message, profile stats, two upsell panels and a
 * blank panel named "Empty". Every panel is sized from the display height alone, and resizeGui
 * applies the same factors again when the game size changes. The getters give callers the panels
 * they need to fill and show.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.input.InputHandler;
import com.jme.math.Vector2f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.states.menus.BaseMenuState;
import com.ralriren.msm.states.menus.TimeAttackInfoPanel;

public class BetweenRacesGUIState extends BaseMenuState {

	private GameState gameState;

	/**
	 * Both factors multiply the display height, never its width, so a 600-pixel-high display gives
	 * 600x540 panels. They are zero until initGUI runs, so resizeGui before initGUI would size
	 * every menu to zero.
	 */
	private float widthFactor;
	private float heightFactor;

	private RaceResultsPanel raceResultsPanel;
	private ChooseDivisionPanel chooseDivisionPanel;
	private ChooseTrackPanel chooseTrackPanel;
	private TimeAttackInfoPanel timeAttackInfoPanel;
	private MessagePanel messagePanel;
	private ProfileStatsPanel statsPanel;
	private Upsell1Panel upsellPanel;
	private UpsellQuitPanel upsellQuitPanel;

	public BetweenRacesGUIState(String name, GameSettings gameSettings, GameState gameState) {
		super(name, gameSettings, null);
		this.gameState = gameState;
	}

	public BetweenRacesGUIState(String name, GameSettings gameSettings, InputHandler input, GameState gameState) {
		super(name, gameSettings, null, input);
		this.gameState = gameState;
	}

	protected void initGUI() {
		widthFactor = 1;
		heightFactor = 0.9f;

		// The name must match the blank panel registered last in this method.
		setMenuToSwitchToWhenReady("Empty");

		// panels are sized relative to the display height
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		float width = display.getHeight() * widthFactor;
		float height = display.getHeight() * heightFactor;

		addMenu(raceResultsPanel = new RaceResultsPanel(width, height, getGui(), getSettings()));
		addMenu(timeAttackInfoPanel = new TimeAttackInfoPanel(width, height, getGui(), getSettings()));
		addMenu(chooseDivisionPanel = new ChooseDivisionPanel(width, height, getGui(), getSettings()));
		addMenu(chooseTrackPanel = new ChooseTrackPanel(width, height, getGui(), getSettings()));
		addMenu(messagePanel = new MessagePanel(width, height, getGui(), getSettings()));
		addMenu(statsPanel = new ProfileStatsPanel(width, height, getGui(), getSettings()));
		addMenu(upsellPanel = new Upsell1Panel(width, height, getGui(), getSettings()));
		addMenu(upsellQuitPanel = new UpsellQuitPanel(width, height, getGui(), getSettings()));

		// The empty braces make an anonymous subclass, so this panel has only what BaseMenuPanel
		// itself draws.
		addMenu(new BaseMenuPanel("Empty", width, height, getGui(), getSettings()) {
		});
	}

	protected void resizeGui(Vector2f gameSize) {
		super.resizeGui(gameSize);

		// This covers every menu the base class holds, including the "Empty" panel, and uses
		// gameSize.y for both sides to match initGUI: a height of 720 gives 720x648.
		for (int i = 0; i < menus.size(); i++) {
			menus.get(i).setSize(gameSize.y * widthFactor, gameSize.y * heightFactor);
		}
	}

	public RaceResultsPanel getRaceResultsPanel() {
		return raceResultsPanel;
	}

	public ChooseDivisionPanel getChooseDivisionPanel() {
		return chooseDivisionPanel;
	}

	public ChooseTrackPanel getChooseTrackPanel() {
		return chooseTrackPanel;
	}

	public MessagePanel getMessagePanel() {
		return messagePanel;
	}

	public TimeAttackInfoPanel getTimeAttackInfoPanel() {
		return timeAttackInfoPanel;
	}

}
