/*
 * Runs a side-view track editor on top of a running race state. It owns a GUI of sliding panels, a
 * minimap and three scene nodes of flat highlight quads, and it edits the track's one-row height
 * map and feature map column by column. Mouse and key events arrive through GlobalGuiListener,
 * which turns screen positions into world x and calls the selection, height, clipboard and undo
 * methods. Each edit first pushes the current heights onto the undo stack and ends in reconstruct,
 * which rebuilds the track, finish line, highlights, preview and minimap. setInEdit switches
 * between editing and playing: it swaps the game camera's target and slack, pauses or unpauses the
 * race state by event, slides panels in or out and, on leaving, places the bike from the minimap
 * marker.
 */
package com.ralriren.msm.states.editor;

import com.jme.bounding.BoundingBox;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.intersection.TrianglePickResults;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Geometry;
import com.jme.scene.Line;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.CullState;
import com.jme.scene.state.LightState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.geom.BufferUtils;
import com.ralriren.TransformationCoupler;
import com.ralriren.TransformationProvider;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.IGuiListener;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.gui.widget.utils.Panel;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.Game;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.Rectangle;
import com.ralriren.msm.gui.turbogui.checkbox.CheckBox;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.listeners.ICheckBoxChanged;
import com.ralriren.msm.gui.turbogui.listeners.ILeftMouseDownListener;
import com.ralriren.msm.gui.turbogui.listeners.IRightMouseDownListener;
import com.ralriren.msm.gui.turbogui.listeners.IValueChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.BuyMenuButton;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.minimap.MiniMap;
import com.ralriren.msm.gui.turbogui.panel.BorderPanel;
import com.ralriren.msm.gui.turbogui.panel.FilePanel;
import com.ralriren.msm.gui.turbogui.slider.Slider;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.states.StandardState;
import com.ralriren.msm.states.editor.challenge.BackflipChallenge;
import com.ralriren.msm.states.editor.challenge.ChallengePanel;
import com.ralriren.msm.states.editor.challenge.DoubleBackflipChallenge;
import com.ralriren.msm.states.editor.challenge.FrontflipChallenge;
import com.ralriren.msm.states.editor.challenge.IChallenge;
import com.ralriren.msm.states.editor.challenge.StoppieChallenge;
import com.ralriren.msm.states.editor.challenge.TimeChallenge;
import com.ralriren.msm.states.editor.challenge.WheelieChallenge;
import com.ralriren.msm.states.editor.interpolation.CubicInterpolator;
import com.ralriren.msm.states.editor.interpolation.IInterpolator;
import com.ralriren.msm.states.editor.interpolation.LinearInterpolator;
import com.ralriren.msm.states.editor.interpolation.SineInterpolator;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.track.challenges.IAchievedListener;
import com.ralriren.msm.utils.ProviderFollowingCameraNode;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.Utils;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialTranslationController;
import com.ralriren.utils.folders.SystemFolder;
import com.ralriren.utils.math.Vector3d;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Logger;

public class EditorState extends StandardState
{

/**
 * GUI root for every widget; its node is attached under rootNode at the end of initGui.
 */
GuiHandler gui;

/**
 * Race state being edited; it supplies the track, bikes, camera node and race time, and it is
 * paused or unpaused through global events that carry its name.
 */
GameState gameState;

private static Logger logger = Logger.getLogger(EditorState.class.getName());

InputHandler input;

private static float buttonSlideTime = 5;

/**
 * Static copy of the race state's name, sent as the "stateName" value of the Pause and Unpause
 * events; being static, every instance shares the name from the last one constructed.
 */
private static String gameStateName;

/**
 * Fade colours for highlights and labels; the first has alpha 0, so fading to it makes a quad or
 * label invisible, and every new Highlight starts at it.
 */
private static ColorRGBA noAlphaColor = new ColorRGBA(1.0f, 0.5f, 0.5f, 0.0f);
private static ColorRGBA fullAlphaColor = new ColorRGBA(1.0f, 1.0f, 1.0f, 1.0f);
private static ColorRGBA mouseOverColor = new ColorRGBA(1.0f, 0.5f, 0.5f, 0.9f);
private static ColorRGBA selectedColor = new ColorRGBA(1.0f, 0.2f, 0.2f, 0.9f);
private static ColorRGBA previewColor = new ColorRGBA(0.2f, 0.2f, 1.0f, 0.7f);
private static ColorRGBA previewNotValidColor = new ColorRGBA(0.7f, 0.7f, 0.8f, 0.7f);

/**
 * Offset of one display height in y, added to a panel's home position to park it off screen. It is
 * static and read from DisplaySystem when the class loads, so the display must exist before
 * EditorState is first used; displayModeChanged rescales it.
 */
private static Vector3f panelHideVector = new Vector3f(0,
                                                       DisplaySystem.getDisplaySystem().getHeight(),
                                                       0);

/**
 * Same role for the play button and play bar, offset by one display width in x.
 */
private static Vector3f buttonHideVector = new Vector3f(DisplaySystem.getDisplaySystem().getWidth(),
                                                        0,
                                                        0);

private static float fadeTime = 0.2f;
/**
 * A negative move time makes mouseOverTrackAtWorldPos snap the hover highlight and height label
 * instead of animating them.
 */
private static float moveTime = -1.0f;
private static float moveDamping = 0.7f;
/**
 * World units per second that stateUpdate moves the camera target while the mouse sits at a screen
 * edge.
 */
private static float scrollSpeed = 50;

private static float editPanelMoveTime = 4.8f;
private static float editPanelRemoveTime = 0.2f;

private static float bikeMarkerMoveTime = 0.8f;
private static float bikeMarkerMoveDamping = 0.6f;

/**
 * True while editing; selection, highlights and most mutators check it and return early otherwise.
 * It is set only through setInEdit.
 */
private boolean inEdit = false;

private IControllerListener fadeAndRemove = new FadeAndRemove();

private MenuButton editButton;

private MenuButton restartButton;

private MenuButton playButton;

private MenuButton undoButton;
private MenuButton redoButton;

private Label heightLabel;

/**
 * Camera target while editing; it is created on the first entry to edit, stateUpdate moves it by
 * edge scrolling and sets its height, and minimap clicks and Home/End jump it.
 */
private TransformationCoupler mouseCameraFollower;

/**
 * Race camera provider captured when edit mode is left.
 */
private TransformationProvider bikeCameraFollower;

private ProviderFollowingCameraNode gameStateCameraNode;

private Panel editPanel;

private Panel playPanel;

/**
 * Home positions that the slide animations return to; displayModeChanged scales them together with
 * the hide offsets.
 */
private Vector3f editPanelPosition = new Vector3f();

private Vector3f childPanelPosition = new Vector3f();

private Vector3f playPanelPosition = new Vector3f();


private Vector3f playButtonPosition = new Vector3f();

private Label tipLabel;

/**
 * Height limits in raw height-map units; 0.025 times them gives maxHeight and minHeight, which are
 * ±16 world units and are enforced by clampHeight. The end sliders map their 0–1 value linearly
 * onto this 1280-unit range.
 */
private int maxIntHeight = 640;
private int minIntHeight = -640;

private double maxHeight = maxIntHeight * 0.025d;
private double minHeight = minIntHeight * 0.025d;

private Label lengthLabel;

private MiniMap miniMap;

private Vector3f miniMapPosition = new Vector3f();

/**
 * Set in initGui to 1.5 minimap heights downward; added to miniMapPosition to park the minimap.
 */
private Vector3f miniMapHideVector = new Vector3f();

private Rectangle cameraMarker;

private Image bikeMarker;

private FilePanel filePanel;

/**
 * Buttons that updateButtons enables when at least one column is selected; the second list (Mirror
 * and every interpolator's Apply) needs three or more.
 */
private ArrayList<MenuButton> enabledWhenStripChosen = new ArrayList<MenuButton>();
private ArrayList<MenuButton> enabledWhen3StripsChosen = new ArrayList<MenuButton>();

/**
 * One child panel with parameter sliders is built for each interpolator. activeInterpolator
 * indexes this array, with -1 meaning no panel is open, and updatePreview and applyInterpolation
 * act only when it is 0 or more.
 */
private IInterpolator[] interpolators = new IInterpolator[]
      {
      new LinearInterpolator(),
      new CubicInterpolator(),
      new SineInterpolator()
      };

/**
 * Challenge types offered by the challenges panel; its lists are filled from this array and from
 * the track each time the panel opens.
 */
private IChallenge[] challenges = new IChallenge[]
      {
      new TimeChallenge(),
      new WheelieChallenge(),
      new StoppieChallenge(),
      new BackflipChallenge(),
      new FrontflipChallenge(),
      new DoubleBackflipChallenge()
      };

private int activeInterpolator = -1;

/**
 * Camera speed and slack read from the game camera in onActivate and written back when edit mode
 * is left, because entering edit replaces them with editor values.
 */
private Vector3f cameraSpeed;
private Vector3f cameraSlackMin;
private Vector3f cameraSlackMax;

/**
 * One left and one right end-height slider per interpolator panel; updateHeightSliders moves all
 * of them to the selection's first and last heights.
 */
private ArrayList<Slider> leftHeightSliders = new ArrayList<Slider>();
private ArrayList<Slider> rightHeightSliders = new ArrayList<Slider>();

/**
 * Widgets whose size and position displayModeChanged scales. previousScreenWidth and
 * previousScreenHeight hold the size these were last laid out for, which gives the scale ratio.
 */
private ArrayList<IResizableWidget> widgetsToResize = new ArrayList<IResizableWidget>();
private int previousScreenWidth;
private int previousScreenHeight;

/**
 * Order matters here: initGui expects rootNode's cull setup, createHighlightNodes must run before
 * the height label is attached to highlightNode, and the undo and redo stacks are created last
 * because they are first touched by later edits or by updateButtons in onActivate.
 */
public EditorState(GameState gameState, GameSettings settings, URL shaderRoot)
{
super("EditorState", settings, shaderRoot);
this.gameState = gameState;
gameStateName = gameState.getName();

initRootNode();

initGui();

createHighlightNodes();

// Hover height label, placed in 3D beside the hover highlight. It lives in highlightNode, so it
// leaves the scene with the other highlights when edit mode ends.
heightLabel = new Label("heightLabel", "", 6, 2, "menufont", null);
heightLabel.setRenderQueueMode(Renderer.QUEUE_TRANSPARENT);
heightLabel.getMover().setDamping(moveDamping);
heightLabel.getFader().setColor(fullAlphaColor);
highlightNode.attachChild(heightLabel.getSpatial());

getRootNode().updateRenderState();

undo = new Stack<int[]>();
redo = new Stack<int[]>();
}

/**
 * Turns off culling for everything under rootNode, both through the scene-element cull mode and
 * through a CullState that children inherit.
 */
private void initRootNode()
{
rootNode.setCullMode(SceneElement.CULL_NEVER);
CullState cullState = DisplaySystem.getDisplaySystem().getRenderer().createCullState();
cullState.setCullMode(0);
cullState.setEnabled(true);
rootNode.setRenderState(cullState);
}

/**
 * Builds every widget once: the play bar, the edit panel with its button rows, one child panel per
 * interpolator, the special, challenges and save/load child panels, and the minimap with its
 * camera and bike markers. Child panels are added to the edit panel but parked at
 * childPanelPosition plus panelHideVector; showChildPanel and hideChildPanel later slide them
 * between those two spots. Each position recorded here becomes the home that later slides return
 * to.
 */
private void initGui()
{
input = new InputHandler();

DisplaySystem display = DisplaySystem.getDisplaySystem();
// Remembered so that displayModeChanged can compute scale ratios from the size the widgets were
// built for.
previousScreenWidth = display.getWidth();
previousScreenHeight = display.getHeight();

URL cursorUrl = ResourceManager.findUrl("cursor", new String[]
      {"images", "images/gui"}, new String[]
            {"png", "tga", "jpg"});


gui = new GuiHandler(new Vector2f(display.getWidth(), display.getHeight()),
                     input,
                     cursorUrl, new Vector3f(4, 31, 0));

// GUI node setup: drawn in the ortho queue, never culled, and given an empty light state with
// REPLACE combine so that scene lights do not shade the widgets.
CullState cs = DisplaySystem.getDisplaySystem().getRenderer().createCullState();
cs.setCullMode(0);
cs.setEnabled(true);
gui.getNode().setRenderState(cs);
gui.getNode().setRenderQueueMode(Renderer.QUEUE_ORTHO);
gui.getNode().setCullMode(SceneElement.CULL_NEVER);
gui.getNode().setLightCombineMode(LightState.REPLACE);
LightState ls = DisplaySystem.getDisplaySystem().getRenderer().createLightState();
ls.detachAll();
ls.setEnabled(true);
gui.getNode().setRenderState(ls);

GlobalGuiListener listener = new GlobalGuiListener(this);
gui.setListener(listener);

// Full-width play bar, 8% of the display height. It stays in place while playing and is slid aside
// by buttonHideVector during editing.
playPanel = new Panel("PlayPanel", display.getWidth(), display.getHeight() * 0.08f, gui);
playPanel.getMover().setDamping(0.14f);
gui.addWidget(playPanel, new Vector2f(0.5f, 0.9f), true, true);
widgetsToResize.add(playPanel);

VariableColumnLayout playLayout = new VariableColumnLayout();
playPanel.setLayout(playLayout);
// Column weights 4.5 : 1.1 : 1.1 give the empty first cell most of the width, so Restart and Edit
// sit at the right, each taking about 1.1/6.7 ≈ 16%.
playLayout.setColumns(4.5f, 1.1f, 1.1f);

playLayout.add(null);

restartButton = new MenuButton("RestartButton", "Restart", playPanel.getWidth() * 0.15f, playPanel.getHeight());
restartButton.getMover().setDamping(0.14f);
playPanel.addWidget(restartButton, new Vector2f(0.6f, 0.5f), true, true);
playLayout.add(restartButton);

// Restart enters edit mode and leaves it again at once. This reuses the setInEdit(false) path,
// which restores the race camera, places the bike at the minimap marker and restarts challenge
// monitoring.
restartButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
setInEdit(true);
setInEdit(false);
}
});

editButton = new MenuButton("EditButton", "Edit", playPanel.getWidth() * 0.15f, playPanel.getHeight());
editButton.getMover().setDamping(0.14f);
playPanel.addWidget(editButton, new Vector2f(0.8f, 0.5f), true, true);
playLayout.add(editButton);

// The Play button lives directly in the GUI, not in the play bar. It starts shifted right by
// buttonHideVector and slides home when editing begins.
playButton = new MenuButton("PlayButton", "Play", 200, 50);
playButton.getMover().setDamping(0.14f);
gui.addWidget(playButton, new Vector2f(0.8f, 0.5f), true, true);

playButtonPosition.set(playButton.getLocalTranslation());
tempVec.set(playButtonPosition).addLocal(buttonHideVector);
playButton.getMover().setPosition(tempVec);

playPanelPosition.set(playPanel.getLocalTranslation());

// Main editor panel; it starts parked one panelHideVector away from its home and slides in through
// showEditPanel.
editPanel = new BorderPanel("EditPanel", display.getWidth() * 0.9f, display.getHeight() * 0.4f, gui, "corner", "edge", "combobox", 0.4f);
editPanel.getMover().setDamping(0.14f);

gui.addWidget(editPanel, new Vector2f(0.5f, 0.82f), true, true);
widgetsToResize.add(editPanel);

editPanelPosition.set(editPanel.getLocalTranslation());
tempVec.set(editPanelPosition).addLocal(panelHideVector);
editPanel.getMover().setPosition(tempVec);

VariableRowLayout editPanelLayout = new VariableRowLayout();
editPanelLayout.setRows(1, 4, 4, 4, 2.6f, 1.9f);
editPanelLayout.setPadding(0.0f, 0.03f);
editPanel.setLayout(editPanelLayout);

// topRows[0] holds the length label, Undo, Redo, Save and Load. topRows[1] holds the
// Challenges/Special column, the Boost/Buy column and the interpolator buttons. topRows[2] holds
// the five adjustment buttons and topRows[3] the tip label.
RowLayout topRows[] = new RowLayout[4];
topRows[0] = new RowLayout(new Vector2f(), 1, 1, 0);
topRows[1] = new RowLayout(new Vector2f(), 1, 1, 0);
topRows[2] = new RowLayout(new Vector2f(), 1, 1, 0);
topRows[3] = new RowLayout(new Vector2f(), 1, 1, 0);
topRows[0].setPadding(0.02f, 0);
topRows[1].setPadding(0.02f, 0);
topRows[2].setPadding(0.02f, 0); //line with adjustment buttons

editPanelLayout.add(null);
editPanelLayout.add(topRows[0]);
editPanelLayout.add(topRows[1]);
editPanelLayout.add(topRows[2]);
editPanelLayout.add(null);
editPanelLayout.add(topRows[3]);

ColumnLayout col = new ColumnLayout();
topRows[1].add(col);
BaseLayout challengesCell = new BaseLayout();
col.add(challengesCell);
BaseLayout specialCell = new BaseLayout(); //special
col.add(specialCell);

col = new ColumnLayout();
topRows[1].add(col);
BaseLayout boostCell = new BaseLayout();
col.add(boostCell);
// Stays null unless buy buttons are shown, which leaves an empty cell under Boost.
BaseLayout buyCell = null;

tipLabel = new Label("ToolTip",
                     "Choose a strip of the track by clicking with the left mouse button." + (" " + "Choose multiple by holding SHIFT."),
                     editPanel.getWidth() * 0.9f, editPanel.getHeight() * 0.05f, "normal_small_black", null);
tipLabel.setHorisontalAlignment(HorisontalAlignment.CENTERED);
editPanel.addWidget(tipLabel, new Vector2f(0.5f, 0.07f), true, true);
topRows[3].add(tipLabel);

// The version setting defaults to "Demo" when missing, so buy buttons appear only when the version
// is Demo and showBuyButtons is "true".
if("Demo".equals(getSettings().get("version", "Demo")) && Boolean.parseBoolean(settings.get("showBuyButtons", "false")))
{

	buyCell = new BaseLayout();
	MenuButton buyButton = new BuyMenuButton("webButton", "Buy now!", 200, 50, 0.99200004f);
	IButtonClickedListener actionListener = new IButtonClickedListener()
	{
		public void onClick(MenuButton clicked, Vector3f position)
		{
			gui.focusWidget(null);
			Game.buy("editor");
		}
	};

	editPanel.addWidget(buyButton, new Vector2f(0.5f, 0.5f), true, true);
	buyButton.addListener(actionListener);
	buyButton.setMouseOverListener(new ToolTipOnMouseOver("Buy the full version of Mad Skills Motocross to enjoy the full potential of the editor", tipLabel));
	buyCell.add(buyButton);
}
col.add(buyCell);

lengthLabel = new Label("LengthLabel", "Track Length: 600", editPanel.getWidth() * 0.3f, editPanel.getHeight() * 0.05f, "normal_small_black", null);
lengthLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
editPanel.addWidget(lengthLabel, new Vector2f(0.15f, 0.90f), true, true);
col = new ColumnLayout();
col.add(lengthLabel);
col.add(null);
topRows[0].add(col);

undoButton = new MenuButton("UndoButton", "Undo", 1, 1);
editPanel.addWidget(undoButton);
undoButton.setEnabled(false);
topRows[0].add(undoButton);
undoButton.setMouseOverListener(new ToolTipOnMouseOver("Undo latest change", tipLabel));
undoButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
undo();
}
});
redoButton = new MenuButton("RedoButton", "Redo", 1, 1);
editPanel.addWidget(redoButton);
redoButton.setEnabled(false);
topRows[0].add(redoButton);
redoButton.setMouseOverListener(new ToolTipOnMouseOver("Redo latest undo", tipLabel));
redoButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
redo();
}
});

// Initial centres for five equal buttons: space = 0.1/5 = 0.02 and fraction = (1 - (4·0.02 +
// 2·0.05))/5 = 0.164 of the panel width. The first centre is 0.05 + 0.082 = 0.132, and each next
// one is 0.184 further on (0.316, 0.5, 0.684, 0.868). The buttons are also added to topRows[2].
int nButtons = 5;
float padding = 0.05f;
float space = 0.1f / nButtons;

float fraction = (1.0f - ((nButtons - 1) * space + padding * 2)) / nButtons;
float width = fraction * editPanel.getWidth();
float height = width * 0.4f;

float x = padding + fraction * 0.5f,
	  y = 0.2f;

MenuButton button = new MenuButton("AddButton", "Add", width, height);
editPanel.addWidget(button, new Vector2f(x, y), true, true);
topRows[2].add(button);
button.setEnabled(false);
enabledWhenStripChosen.add(button);
button.setMouseOverListener(new ToolTipOnMouseOver("Raise the selected parts of the track, hold SHIFT for finer precision (shortcut: + or UP arrow)",
													"This will be enabled when a selection is made",
													tipLabel));
// With Shift or Ctrl held (isMultiSelect), the step is 1 raw unit instead of 10; the keyboard
// shortcut instead uses 2 with Shift.
button.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
if(!isMultiSelect())
{
changeTrackHeight(10);
}
else
{
changeTrackHeight(1);
}
}
});


float nextX = x + (fraction + space);
button = new MenuButton("SubButton", "Subtract", width, height);
editPanel.addWidget(button, new Vector2f(nextX, y), true, true);
topRows[2].add(button);
button.setEnabled(false);
enabledWhenStripChosen.add(button);
button.setMouseOverListener(new ToolTipOnMouseOver("Lower the selected parts of the track, hold SHIFT for finer precision (shortcut: - or DOWN arrow)",
													"This will be enabled when a selection is made",
													tipLabel));
button.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
if(!isMultiSelect())
{
changeTrackHeight(-10);
}
else
{
changeTrackHeight(-1);
}
}
});

x = nextX;
nextX += (fraction + space);
button = new MenuButton("MultButton", "Multiply", width, height);
editPanel.addWidget(button, new Vector2f(nextX, y), true, true);
topRows[2].add(button);
button.setEnabled(false);
enabledWhenStripChosen.add(button);
button.setMouseOverListener(new ToolTipOnMouseOver("Multiply the height of the selected parts of the track, hold SHIFT for finer precision (shortcut: *)",
													"This will be enabled when a selection is made",
													tipLabel));
// Calls the float overload, with factor 2.0, or 1.25 with Shift or Ctrl. Results truncate toward
// zero, so a height of 3 stays 3 under 1.25 (3.75 becomes 3).
button.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
if(!isMultiSelect())
{
changeTrackHeight(2.0f);
}
else
{
changeTrackHeight(1.25f);
}
}
});

x = nextX;
nextX += (fraction + space);
button = new MenuButton("DivButton", "Divide", width, height);
editPanel.addWidget(button, new Vector2f(nextX, y), true, true);
topRows[2].add(button);
button.setEnabled(false);
enabledWhenStripChosen.add(button);
button.setMouseOverListener(new ToolTipOnMouseOver("Divide the height of the selected parts of the track, hold SHIFT for finer precision (shortcut: /)",
													"This will be enabled when a selection is made",
													tipLabel));
// Divide multiplies by 0.5, or by 0.8 for the finer step; for example 7 becomes 3 (3.5), or 5
// (5.6) with the finer factor.
button.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
if(!isMultiSelect())
{
changeTrackHeight(0.5f);
}
else
{
changeTrackHeight(0.8f);
}
}
});

x = nextX;
nextX += (fraction + space);
button = new MenuButton("MirrorButton", "Mirror", width, height);
editPanel.addWidget(button, new Vector2f(nextX, y), true, true);
topRows[2].add(button);
button.setEnabled(false);
enabledWhen3StripsChosen.add(button);
button.setMouseOverListener(new ToolTipOnMouseOver("Mirror the selection (shortcut: Ctrl+M)",
													"This will be enabled when multiple strips are selected",
													tipLabel));
button.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
mirror();
}
});

// From here x is the horizontal position of the interpolator buttons: it starts at 0.2 and grows
// by 0.2 per interpolator. The value left after the loop (0.8 with three interpolators) also sets
// the save/load panel's order.
nextX += (fraction + space);
x = 0.2f;
y = 0.5f;
int interpolatorIndex = 0;
for(final IInterpolator interpolator : interpolators)
{

// Each interpolator's child panel has three rows: a spacer, a 1:7:1 band (left end slider, centre
// parameters and buttons, right end slider) and the tooltip row.
final Panel panel = new BorderPanel(interpolator.getName() + "Panel",
									display.getWidth() * 0.9f, display.getHeight() * 0.4f, gui,
									"corner", "edge", "combobox", 0.4f);
panel.getMover().setDamping(0.14f);

editPanel.addWidget(panel, new Vector2f(0.5f, 0.5f), true, true);
widgetsToResize.add(panel);

VariableRowLayout layout = new VariableRowLayout();
layout.setRows(1, 14.6f, 1.9f);
layout.add(null);
layout.setPadding(0.02f, 0.03f);
panel.setLayout(layout);
VariableColumnLayout colLayout = new VariableColumnLayout();
colLayout.setColumns(1, 7, 1);
colLayout.setPadding(0.02f, 0);
layout.add(colLayout);


ColumnLayout leftColumn = new ColumnLayout();
leftColumn.setPadding(0.4f, 0.0f);
colLayout.add(leftColumn);

VariableRowLayout centerRows = new VariableRowLayout();
centerRows.setPadding(0, 0);
centerRows.setRows(7.5f, 0.5f, 2);
colLayout.add(centerRows);


RowLayout sliderRow = new RowLayout();
ColumnLayout sliderLeft = new ColumnLayout();
ColumnLayout sliderRight = new ColumnLayout();
sliderLeft.setPadding(0.2f, -0.05f);
sliderRight.setPadding(0.2f, -0.05f);
sliderRow.add(sliderLeft);
sliderRow.add(sliderRight);
centerRows.add(sliderRow);


ColumnLayout rightColumn = new ColumnLayout();
rightColumn.setPadding(0.4f, 0.0f);
colLayout.add(rightColumn);

VariableColumnLayout buttonRow = new VariableColumnLayout();
buttonRow.setColumns(1, 1, 1, 1);
buttonRow.setPadding(0.05f, 0);
buttonRow.add(null);
centerRows.add(null);
centerRows.add(buttonRow);

childPanelPosition.set(panel.getLocalTranslation());
tempVec.set(childPanelPosition).addLocal(panelHideVector);
panel.getMover().setPosition(tempVec);
// Orders step down by 50·x per panel, so the three interpolator panels get the edit panel's order
// minus 10, 20 and 30.
panel.setOrder((int) (editPanel.getOrder() - 50.0f * x), true);

Label childTool = new Label(interpolator.getName() + "ToolTipLabel", "Adjust any parameters and click 'Apply'",
							panel.getWidth() * 0.9f, panel.getHeight() * 0.05f,
							"normal_small_black", null);
childTool.setHorisontalAlignment(HorisontalAlignment.CENTERED);
panel.addWidget(childTool, new Vector2f(0.5f, 0.07f), true, true);
layout.add(childTool);


MenuButton imageButton = new MenuButton(interpolator.getName() + "Button", interpolator.getName(), 130, 50);
editPanel.addWidget(imageButton, new Vector2f(x, y), true, true);
topRows[1].add(imageButton);
// Loop-local copy, so each button's listener sets its own interpolator index rather than the
// counter's final value.
final int capturedIndex = interpolatorIndex;
imageButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
showChildPanel(panel);
activeInterpolator = capturedIndex;
updatePreview();
}
});
imageButton.setMouseOverListener(new ToolTipOnMouseOver(interpolator.getTooltip(interpolator.getName()), tipLabel));

// Parameter sliders go two per column: indexes 0 and 1 into the left column, 2 and 3 into the
// right, each preceded by its name label.
String[] parameters = interpolator.getParameters();
int parameterIndex = 0;

final IInterpolator finalInterpolator = interpolator;

for(String parameter : parameters)
{
	Slider slider = new Slider(interpolator.getName() + parameter + "Slider", 130, 40,
							   "sliderknobnormal", "sliderknobover", "sliderline", null, null);

	final String finalParamName = parameter;
	Label parameterTip = new Label(interpolator.getName() + parameter + "Label",
								   parameter,
								   130, 50);
	parameterTip.setHorisontalAlignment(HorisontalAlignment.RIGHT);

	switch(parameterIndex)
	{
		case 0:
		case 1:
			sliderLeft.add(parameterTip);
			sliderLeft.add(slider);
			break;
		case 2:
		case 3:
			sliderRight.add(parameterTip);
			sliderRight.add(slider);
			break;
	}

	panel.addWidget(parameterTip);
	panel.addWidget(slider);

	// Each slider starts at the interpolator's current value for its parameter; each change writes
	// the value back by name and redraws the preview.
	slider.setValue(interpolator.getParameterValue(parameter));

	slider.setValueChangedListener(new IValueChangedListener()
	{
	    public void onValueChanged(Slider changedSlider)
	    {
	        finalInterpolator.setParameterValue(finalParamName, changedSlider.getValue());
	        updatePreview();
	    }
	});
	slider.setMouseOverListener(new ToolTipOnMouseOver(interpolator.getTooltip(parameter),
	                                                   childTool));
	parameterIndex++;
}

Slider leftSlider = new Slider(interpolator.getName() + "LeftSlider", 200, 40,
							   "sliderknobnormal", "sliderknobover", "sliderline", null, null, true);
panel.addWidget(leftSlider, new Vector2f(0.0f, 0.5f), true, true);
leftColumn.add(leftSlider);
// Moving an end slider makes the interpolator use slider heights instead of the selection's own
// end heights. A value v maps to -640 + (int)(1280·v), so 0.5 gives 0 and 0.75 gives 320. Any
// later selection or height edit calls setDisregardHeightsliders(true), which switches back.
leftSlider.setValueChangedListener(new IValueChangedListener()
{
public void onValueChanged(Slider changedSlider)
{
    finalInterpolator.setTakeHeightFromHeightMap(false);
	finalInterpolator.setLeftHeight(minIntHeight + (int) ((maxIntHeight - minIntHeight) * changedSlider.getValue()));
	updatePreview();
}
});
leftSlider.setMouseOverListener(new ToolTipOnMouseOver("Changes the height of the left part of the selection", childTool));
leftHeightSliders.add(leftSlider);

Slider rightSlider = new Slider(interpolator.getName() + "RightSlider", 200, 40,
								"sliderknobnormal", "sliderknobover", "sliderline", null, null, true);
panel.addWidget(rightSlider, new Vector2f(1.0f, 0.5f), true, true);
rightColumn.add(rightSlider);
rightSlider.setValueChangedListener(new IValueChangedListener()
{
public void onValueChanged(Slider changedSlider)
{
    finalInterpolator.setTakeHeightFromHeightMap(false);
	finalInterpolator.setRightHeight(minIntHeight + (int) ((maxIntHeight - minIntHeight) * changedSlider.getValue()));
	updatePreview();
}
});
rightSlider.setMouseOverListener(new ToolTipOnMouseOver("Changes the height of the right part of the selection", childTool));
rightHeightSliders.add(rightSlider);

MenuButton applyButton = new MenuButton(interpolator.getName() + "ApplyButton", "Apply", 130, 50);
panel.addWidget(applyButton, new Vector2f(0.4f, 0.2f), true, true);
buttonRow.add(applyButton);
applyButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
applyInterpolation();
}
});
applyButton.setMouseOverListener(new ToolTipOnMouseOver("Apply the interpolation to the track",
 "This will be enabled when you choose more than two strips of the track (hold SHIFT)",
 childTool));
// Stays disabled until updateButtons sees three or more selected columns.
applyButton.setEnabled(false);
enabledWhen3StripsChosen.add(applyButton);

// Close resets activeInterpolator to -1, so updatePreview then draws an empty preview.
MenuButton direct = new MenuButton(interpolator.getName() + "CloseButton", "Close", 130, 50);
panel.addWidget(direct, new Vector2f(0.6f, 0.2f), true, true);
buttonRow.add(direct);
direct.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
hideChildPanel(panel);
activeInterpolator = -1;
updatePreview();
}
});
direct.setMouseOverListener(new ToolTipOnMouseOver("Go back to main editor menu", childTool));

layout.doLayout();

x += 0.2f;
interpolatorIndex++;
}//end foreach


// Special-abilities panel, parked like the other child panels, with an order 350 below the edit
// panel's.
specialPanel = new BorderPanel("SpecialPanel", display.getWidth() * 0.9f, display.getHeight() * 0.4f, gui, "corner", "edge", "combobox", 0.4f);
specialPanel.getMover().setDamping(0.14f);

editPanel.addWidget(specialPanel, new Vector2f(0.5f, 0.5f), true, true);
widgetsToResize.add(specialPanel);

tempVec.set(childPanelPosition).addLocal(panelHideVector);
specialPanel.getMover().setPosition(tempVec);
specialPanel.setOrder(editPanel.getOrder() - 350, true);

MenuButton specialButton = new MenuButton("SpecialButton", "Special", 130, 50);
editPanel.addWidget(specialButton, new Vector2f(0.7f, 0.8f), true, true);
specialCell.add(specialButton);
specialButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
showChildPanel(specialPanel);
}
});
specialButton.setMouseOverListener(new ToolTipOnMouseOver("Choose the special ability to race with", tipLabel));

VariableRowLayout specialLayout = new VariableRowLayout();
// The seven add calls below fill these rows in order: two spacers, the turbo row, a spacer, the
// ability-button row, a spacer and the tip label.
specialLayout.setRows(1, 3.2444446f, 3.2444446f, 1.6222223f, 3.2444446f, 3.2444446f, 1.9f);
specialLayout.setPadding(0.02f, 0.03f);
specialPanel.setLayout(specialLayout);

final Label specialLabel = new Label(getName() + "ToolTipLabel", "Choose special abilities to use when racing this track",
									 1,
									 1,
									 "normal_small_black", null);

specialLayout.add(null);
specialLayout.add(null);

RowLayout partRow = new RowLayout();
specialLayout.add(partRow);

// Toggling the checkbox passes straight to gameState.changeTurbo; Demo builds disable it and show
// only a purchase tooltip.
CheckBox tbCheckBox = new CheckBox("turboCheckBox",
								   1, 1,
								   "turbo charger", true, 0.15f);
tbCheckBox.setCheckedListener(new ICheckBoxChanged()
{
public void onCheckBoxChanged(CheckBox checkBox, boolean checked)
{
gameState.changeTurbo(checked);
}
});
if("Demo".equals(getSettings().get("version", "Demo")))
{
	tbCheckBox.setEnabled(false);
	tbCheckBox.setMouseOverListener(new ToolTipOnMouseOver("", "Purchase the full version, to be able to use the Turbo Charger", specialLabel));

}
partRow.add(null);
partRow.add(tbCheckBox);

if("Demo".equals(getSettings().get("version", "Demo")) && Boolean.parseBoolean(settings.get("showBuyButtons", "false")))
{
	BaseLayout buyCol = new BaseLayout();
	MenuButton buyButton = new BuyMenuButton("webButton", "Get full version", 200, 50, 0.99200004f);
	IButtonClickedListener actionListener = new IButtonClickedListener()
	{
		public void onClick(MenuButton clicked, Vector3f position)
		{
			gui.focusWidget(null);
			Game.buy("abilities");
		}
	};

	specialPanel.addWidget(buyButton, new Vector2f(0.5f, 0.5f), true, true);
	buyButton.addListener(actionListener);
	buyCol.add(buyButton);
	partRow.add(buyCol);
	buyButton.setMouseOverListener(new ToolTipOnMouseOver("Purchase the full version of Mad Skills Motocross, it only takes a couple of minutes",
														specialLabel));
}
else
{
	partRow.add(null);
}
specialPanel.addWidget(tbCheckBox);


specialLayout.add(null);
RowLayout ableRow = new RowLayout();
ableRow.setPadding(0.03f, 0.05f);
specialLayout.add(ableRow);
// One button per ability name, labelled with its first letter capitalised ("jumper" becomes
// "Jumper"). A click sets that ability and slides the panel away. In Demo builds every name other
// than jumper and none is disabled.
for(String str : new String[]
	  {
	  "jumper", "nitro", "glider", "jetpack", "none"
	  })
{
	final String abilityName = str;
	String uppercase = str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
	button = new MenuButton("abilityButton", uppercase, 1, 1);
	specialPanel.addWidget(button);
	ableRow.add(button);
	button.addListener(new IButtonClickedListener()
	{
		public void onClick(MenuButton clicked, Vector3f position)
		{
			gameState.changeSpecialAbility(abilityName);
			hideChildPanel(specialPanel);
		}
	});
	if("Demo".equals(getSettings().get("version", "Demo")) && str != "jumper" && str != "none")
	{
		button.setEnabled(false);
		button.setMouseOverListener(new ToolTipOnMouseOver("", "Purchase the full version, to be able to use the " + str, specialLabel));
	}
}
specialLayout.add(null);


specialLabel.setHorisontalAlignment(HorisontalAlignment.CENTERED);
specialPanel.addWidget(specialLabel, new Vector2f(0.5f, 0.07f), true, true);
specialLayout.add(specialLabel);


specialPanel.doLayout();
// Kept hidden and inactive until the Special button shows it.
specialPanel.disableTemporarily();



//challenges
if(challenges != null && challenges.length > 0)
{
// Built only when the challenge array is non-empty.
challengesPanel = new ChallengesPanel(display, gui);
challengesPanel.getMover().setDamping(0.14f);

editPanel.addWidget(challengesPanel, new Vector2f(0.5f, 0.5f), true, true);
widgetsToResize.add(challengesPanel);

tempVec.set(childPanelPosition).addLocal(panelHideVector);
challengesPanel.getMover().setPosition(tempVec);
challengesPanel.setOrder(editPanel.getOrder() - 350, true);

MenuButton challengeButton = new MenuButton("ChallengesButton", "Challenges", 130, 50);
editPanel.addWidget(challengeButton, new Vector2f(0.7f, 0.8f), true, true);
challengesCell.add(challengeButton);
challengeButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
showChildPanel(challengesPanel);
// The lists are refilled from the track's current challenges each time the panel opens; Close
// writes the chosen ones back to the track.
challengesPanel.fillLists(track, challenges);
}
});
challengeButton.setMouseOverListener(new ToolTipOnMouseOver("Attach challenges to your track", tipLabel));

challengesPanel.getCloseButton().addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
hideChildPanel(challengesPanel);
track.setChallenges(challengesPanel.getChosenChallenges());
}
});

// Edit opens a new ChallengePanel for the selected chosen challenge, or does nothing when none is
// selected. Apply and Cancel both slide it away and then remove it from the edit panel, so every
// edit builds a fresh panel.
challengesPanel.getEditButton().addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
final IChallenge samplePost = challengesPanel.getSelectedChosenChallenge();
if(samplePost == null)
{
return;
}
final ChallengePanel priceControlPanel = new ChallengePanel(display, gui, samplePost);
editPanel.addWidget(priceControlPanel, new Vector2f(0.5f, 0.5f), true, true);
priceControlPanel.getMover().setDamping(0.14f);
priceControlPanel.setOrder(editPanel.getOrder() - 500, true);

// tempVec.set returns tempVec, so the panel starts at the parked position.
priceControlPanel.getMover().setPosition(tempVec.set(childPanelPosition).addLocal(panelHideVector));
priceControlPanel.getApplyButton().addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
hideAndRemoveChildPanel(priceControlPanel);
}
});

priceControlPanel.getCancelButton().addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
hideAndRemoveChildPanel(priceControlPanel);
}
});

showChildPanel(priceControlPanel);
}
});
}


// Boost toggles a boost arrow on the selected columns through makeBoostArrow; it is enabled once
// at least one column is selected.
MenuButton arrow = new MenuButton("boostArrowButton", "Boost", 1, 1);
editPanel.addWidget(arrow);
boostCell.add(arrow);
arrow.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
makeBoostArrow();
}
});
arrow.setMouseOverListener(new ToolTipOnMouseOver("Make a boost arrow on the marked strips",
													"Boost arrows will be enabled when you choose multiple strips of the track",
													tipLabel));
arrow.setEnabled(false);
enabledWhenStripChosen.add(arrow);

// Shared save/load panel whose mode is set by whichever of Save or Load opens it. The name
// "autosave" is forbidden as a user file name, so saves never target the autosave file.
final FilePanel saveLoadPanel = new FilePanel(getName() + ":FilePanel", display.getWidth() * 0.9f, display.getHeight() * 0.4f, gui,
		"corner", "edge", "combobox", 0.4f);

editPanel.addWidget(saveLoadPanel, new Vector2f(), true, true);
widgetsToResize.add(saveLoadPanel);
saveLoadPanel.setSuffix("msmtrack");
saveLoadPanel.getMover().setDamping(0.14f);
saveLoadPanel.setOrder((int) (editPanel.getOrder() - 50.0f * x), true);
saveLoadPanel.getMover().setPosition(tempVec.set(childPanelPosition).addLocal(panelHideVector));
saveLoadPanel.setDirectory(new File(SystemFolder.getUserCreatedContentFolder("tracks")));
saveLoadPanel.addForbiddenFilename("autosave");

// Written by autoSaveToFile after cut, paste and mirror; onActivate reads it back whenever it
// exists.
autoSaveFile = new File(SystemFolder.getUserCreatedContentFolder("tracks"),
						"autosave.msmtrack");

Label tooltip = saveLoadPanel.getFileTipLabel();

MenuButton saveButton = new MenuButton("SaveButton", "Save", 130, 50);
editPanel.addWidget(saveButton, new Vector2f(0.7f, 0.8f), true, true);
topRows[0].add(saveButton);
saveButton.addListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
showChildPanel(saveLoadPanel);
saveLoadPanel.setInSavingMode();
}
});
saveButton.setMouseOverListener(new ToolTipOnMouseOver("Save your track", tipLabel));

MenuButton loadButton = new MenuButton("LoadButton", "Load", 130, 50);
editPanel.addWidget(loadButton, new Vector2f(0.9f, 0.8f), true, true);
topRows[0].add(loadButton);
// In Demo builds Load gets only a tooltip and no click listener, so it never opens the panel.
if("Demo".equals(getSettings().get("version", "Demo")))
{
	loadButton.setMouseOverListener(new ToolTipOnMouseOver("Buy the game, and you will be able to load your saved tracks", tipLabel));
}
else
{
	loadButton.addListener(new IButtonClickedListener()
	{
		public void onClick(MenuButton clicked, Vector3f position)
		{
			showChildPanel(saveLoadPanel);
			saveLoadPanel.setInLoadingMode();
		}
	});
	loadButton.setMouseOverListener(new ToolTipOnMouseOver("Load a track", tipLabel));
}
saveLoadPanel.setCancelListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
hideChildPanel(saveLoadPanel);
}
});

// save reports failure through the saveFailed field rather than by throwing, so the field is read
// right after the call.
saveLoadPanel.setSaveListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
save(saveLoadPanel.getSelectedFile());
if(saveFailed)
{
tipLabel.setText("Could not save " + saveLoadPanel.getSelectedFile());
}
else
{
tipLabel.setText("Saved " + saveLoadPanel.getSelectedFile());
}
hideChildPanel(saveLoadPanel);
}
});

saveLoadPanel.setLoadListener(new IButtonClickedListener()
{
public void onClick(MenuButton clicked, Vector3f position)
{
if(saveLoadPanel.getSelectedFile() == null)
{
return;
}
load(saveLoadPanel.getSelectedFile());
tipLabel.setText("Loaded " + saveLoadPanel.getSelectedFile());
hideChildPanel(saveLoadPanel);
}
});

saveLoadPanel.getLoadButton().setMouseOverListener(new ToolTipOnMouseOver("Load the selected track",
										"Choose a track to load first",
										tooltip));

saveLoadPanel.getSaveButton().setMouseOverListener(new ToolTipOnMouseOver("Save the track (will overwrite existing files)",
										"Enter a valid file name first",
										tooltip));
saveLoadPanel.getFilenameTextField().setMouseOverListener(new ToolTipOnMouseOver("Enter the file name you would like to save the track as",
                    tooltip));
saveLoadPanel.getCancelButton().setMouseOverListener(new ToolTipOnMouseOver("Cancel", tooltip));

filePanel = saveLoadPanel;

// The minimap spans 96% of the display width and 5% of its height, centred at half that height. It
// starts pushed down by 1.5 of its height and slides home with the edit panel.
float heightFraction = 0.05f;
float miniMapHeight = DisplaySystem.getDisplaySystem().getHeight() * heightFraction;

miniMap = new MiniMap("MiniMap", DisplaySystem.getDisplaySystem().getWidth() * 0.96f, miniMapHeight, 512);
gui.addWidget(miniMap, new Vector2f(0.5f, heightFraction * 0.5f), true, true);
miniMapPosition.set(miniMap.getLocalTranslation());

miniMapHideVector.set(0, -miniMapHeight * 1.5f, 0);
tempVec.set(miniMapPosition).addLocal(miniMapHideVector);
miniMap.getMover().setPosition(tempVec);

// Translucent marker for the camera's view; updateMiniMap sets its width and stateUpdate sets its
// x each frame.
cameraMarker = new Rectangle("CameraMarker", 1, miniMap.getHeight(), new ColorRGBA(1, 1, 1, 1));
cameraMarker.getFader().initRenderStates();
cameraMarker.getFader().setColor(1, 1, 1, 0.3f);
miniMap.addLayer(cameraMarker);

// A left click maps to a fraction of the minimap width, 0 at the left edge and 1 at the right, and
// centres the editor camera there. With a 1.6 aspect the view spans 32 units, so a middle click on
// a 600-unit track puts the target at 300 - 16 = 284.
miniMap.setLeftMouseDownListener(new ILeftMouseDownListener()
{
public void onLeftMouseDown(BaseWidget widget, Vector3f position)
{
if(!inEdit)
{
    return;
}
widget.getSpatial().worldToLocal(position, tempVec);

float ratio = (tempVec.x + miniMap.getWidth() * 0.5f) / miniMap.getWidth();

DisplaySystem ds = DisplaySystem.getDisplaySystem();

float visibleWorldUnits = ((float) ds.getWidth() / ds.getHeight()) * 20.0f;
mouseCameraFollower.getLocalTranslation().x = track.getOriginalLength() * ratio - visibleWorldUnits * 0.5f;
}
});

bikeMarker = new Image("BikeMarkerImage", "bike-thumb", -1f);
bikeMarker.getMover().setDamping(bikeMarkerMoveDamping);
bikeMarker.getMover().setPosition(-miniMap.getWidth() * 0.5f, 0, 0);
miniMap.addLayer(bikeMarker);
miniMap.setRightMouseDownListener(new IRightMouseDownListener()
{
public void onRightMouseDown(BaseWidget widget, Vector3f position)
{

widget.getSpatial().worldToLocal(position, EditorState.this.tempVec);

float ratio = (EditorState.this.tempVec.x + miniMap.getWidth() * 0.5f) / miniMap.getWidth();
if(ratio < 0)
{
	ratio = 0;
}
if(ratio > 0.98f)
{
	ratio = 0.98f;
}

EditorState.this.tempVec.set(EditorState.this.bikeMarker.getLocalTranslation());
EditorState.this.tempVec.x = ratio * miniMap.getWidth() - miniMap.getWidth() * 0.5f;
bikeMarker.getMover().translateTo(EditorState.this.tempVec, bikeMarkerMoveTime, bikeMarkerMoveTime);
}
});

widgetsToResize.add(miniMap);
widgetsToResize.add(cameraMarker);
widgetsToResize.add(bikeMarker);

// One listener serves both buttons and tells them apart by identity.
PlayEditButtonListener disappearButtonListener = new PlayEditButtonListener(editButton, playButton);
editButton.addListener(disappearButtonListener);
playButton.addListener(disappearButtonListener);

getRootNode().attachChild(gui.getNode());

playButton.setMouseOverListener(new ToolTipOnMouseOver("Click 'Play' to instantly try your track", tipLabel));
miniMap.setMouseOverListener(new ToolTipOnMouseOver("Minimap: Left mouse button = move camera, right mouse button = where to start when \"Play\" is pressed",
                                                    tipLabel));
editPanelLayout.doLayout();
filePanel.disableTemporarily(); // hidden until Save/Load: the P key waits for a disabled file panel
editPanel.disableTemporarily(); // the first showEditPanel then keeps the hidden panels disabled
}

/**
 * Disables the panel, slides it to its parked spot and detaches it from the edit panel when the
 * slide ends. Clearing the mover's listeners first drops any earlier detach or remove callback.
 * showChildPanel reattaches it, so hide and show can alternate.
 */
public void hideChildPanel(Panel panel)
{
panel.disableTemporarily();
tempVec.set(childPanelPosition).addLocal(panelHideVector);
panel.getMover().clearListeners();
panel.getMover().translateTo(tempVec, editPanelMoveTime, editPanelRemoveTime);
panel.getMover().add(detachWhenDone);
}

/**
 * Same slide as hideChildPanel, but on arrival the widget is removed from the edit panel for good;
 * it is used for the one-off challenge editing panels.
 */
public void hideAndRemoveChildPanel(Panel panel)
{
panel.disableTemporarily();
tempVec.set(childPanelPosition).addLocal(panelHideVector);
panel.getMover().clearListeners();
panel.getMover().translateTo(tempVec, editPanelMoveTime, editPanelRemoveTime);
panel.getMover().add(new RemoveWidgetFromEditPanelWhenDone(panel));
}

/**
 * Attaches before sliding, so a panel detached by an earlier hide becomes visible again. Clearing
 * the listeners keeps a pending detach from firing mid-slide.
 */
public void showChildPanel(Panel panel)
{
editPanel.attachChild(panel.getSpatial());
panel.enableFromTemporaryDisable();
panel.getMover().clearListeners();
panel.getMover().translateTo(childPanelPosition, editPanelMoveTime, editPanelRemoveTime);
}

protected boolean initGL()
{
return false;
}

/**
 * Rescales the GUI when a display mode change succeeds, is reverted or fails, since any of these
 * can leave a size different from previousScreenWidth and previousScreenHeight.
 */
public void handleEvent(ReceivedEvent event)
{
if(event.is("DisplayModeChanged") || event.is("DisplayChangeReverted") || event.is("DisplayChangeFailed"))
{
displayModeChanged();
}
}

/**
 * Race time restarts at 0 when the start line is crossed.
 */
public void passedStartline()
{
gameState.setRaceTime(0f);
}

/**
 * In the active editor, stops challenge monitoring and engines, then cycles through edit, play and
 * edit again: the middle setInEdit(false) places the bike again, and the last call returns to
 * editing. The time is cut to two decimals, so "12.3456" becomes "12.34" while "12.3" stays as it
 * is.
 */
public void passedFinishline()
{
if(isActive())
{

ArrayList gameBikes = gameState.getBikes();
for(int i = 0; i < gameBikes.size(); i++)
{
BikeGameObject bike = (BikeGameObject) gameBikes.get(i);
if(bike == null)
{
continue;
}
bike.getChallengeMonitorComponent().stopMonitoring();
bike.stopEngine();
}


setInEdit(true);
setInEdit(false);
setInEdit(true);
}

String finishTime = Float.toString(gameState.getRaceTime());
int indexOfDot = finishTime.indexOf('.');
if(indexOfDot > 0)
{
if(finishTime.length() > indexOfDot + 3)
{
finishTime = finishTime.substring(0, indexOfDot + 3);
}
}


showText("Finish time: " + finishTime);
}

/**
 * Scales each registered widget's size and position, every stored home position and the hide
 * offsets by the new-to-old size ratio, then records the new size; 1024×768 to 1280×960 gives 1.25
 * on both axes. The static panelHideVector and buttonHideVector are scaled too, and all instances
 * share them.
 */
private void displayModeChanged()
{
DisplaySystem display = DisplaySystem.getDisplaySystem();

float widthRatio = (float) display.getWidth() / previousScreenWidth;
float heightRatio = (float) display.getHeight() / previousScreenHeight;

Vector2f ratio = new Vector2f(widthRatio, heightRatio);
Vector3f ratio3 = new Vector3f(widthRatio, heightRatio, 1);

for(int i = 0; i < widgetsToResize.size(); i++)
{
IResizableWidget widget = widgetsToResize.get(i);

widget.setSize(widget.getWidth() * widthRatio, widget.getHeight() * heightRatio);
widget.setPosition(widget.getPosition().multLocal(ratio));
}

gui.setMouseLimit(new Vector2f(display.getWidth(), display.getHeight()));

childPanelPosition.multLocal(ratio3);
panelHideVector.multLocal(ratio3);
editPanelPosition.multLocal(ratio3);
playPanelPosition.multLocal(ratio3);
playButtonPosition.multLocal(ratio3);
miniMapPosition.multLocal(ratio3);
miniMapHideVector.multLocal(ratio3);
buttonHideVector.multLocal(ratio3);

previousScreenWidth = display.getWidth();
previousScreenHeight = display.getHeight();
}

private boolean saveFailed = false;

/**
 * Renames an existing file to "<name>.BAK", replacing any older backup, then writes the track with
 * jME's BinaryExporter and sets saveFailed on IOException. On failure the new file is deleted only
 * when a backup was made or no old file existed, and any backup is renamed back to the original
 * name. After a successful save the .BAK copy stays.
 */
private void save(File file)
{
File newFile = new File(file.getPath());
File copy = new File(file.getPath() + ".BAK");
boolean existed = file.exists();
boolean backedUp = false;
saveFailed = false;

if(existed)
{
	//overwriting
	if(copy.exists())
	{
		copy.delete();
	}
	backedUp = file.renameTo(copy);
}

try
{
newFile.createNewFile();
BinaryExporter.getInstance().save(track, newFile);
}
catch(IOException ex)
{
ex.printStackTrace();
saveFailed = true;
if(backedUp || !existed)
{
	newFile.delete();
}
if(backedUp)
{
	copy.renameTo(file);
}
}


}

/**
 * Loads with caching off, so every load re-reads the file. Its challenges, heights and features
 * are then copied into the existing track object rather than replacing it, followed by a rebuild
 * of collision, finish line, highlights, minimap and buttons. An IOException is only printed; the
 * length label is updated either way.
 */
private void load(File file)
{
try
{
Properties resProps = new Properties();
resProps.put("putInCache", "false");
resProps.put("lookInCache", "false");
Track1D loadedTrack = (Track1D) ResourceManager.getInstance().load("track1D", file.toURL(), resProps);
track.setChallenges(loadedTrack.getChallenges());
track.reconstruct(loadedTrack.getOriginalHeightMap(), loadedTrack.getOriginalFeatureMap());
track.reconstructCollisionStructure();
gameState.constructFinishline();
gameState.setStartlineEnabled(true);
updateHighlightHeights();
updateAfterSelection();
updateMiniMap();
updateButtons();
}
catch(IOException ex)
{
ex.printStackTrace();
}
lengthLabel.setText("Track length: " + track.getOriginalHeightMap().getXsize());
}

/**
 * Caps tpf at 1/60 s, so a slow frame scrolls no further than one 60 Hz frame would.
 */
protected void stateUpdate(float tpf)
{
if(tpf > 1.0f / 60)
{
tpf = 1.0f / 60;
}
this.tpf = tpf;
input.update(tpf);

if(inEdit)
{
if(gameStateCameraNode != null)
{
gameStateCameraNode.updateGeometricState(tpf, true);
}

if(mouseCameraFollower != null)
{
// Edge scrolling stops once the target passes the track length or drops below 0.
if(scrolling > 0)
{
if(mouseCameraFollower.getLocalTranslation().x > track.getOriginalLength())
{
scrolling = 0;
}
}
if(scrolling < 0)
{
if(mouseCameraFollower.getLocalTranslation().x < 0d)
{
scrolling = 0;
}
}

mouseCameraFollower.getLocalTranslation().addLocal(scrolling * tpf, 0, 0);

DisplaySystem ds = DisplaySystem.getDisplaySystem();

float visibleWorldUnits = ((float) ds.getWidth() / ds.getHeight()) * 20.0f;

double y = 0;
int x = 0;

// While scrolling, or with nothing hovered, the camera height comes from the column one view width
// ahead of the target (plus half a step for rounding); otherwise it comes from the hovered column.
// The target sits 5 units above that ground height.
if(mouseOverColumn < 0 || Math.abs(scrolling) > Float.MIN_VALUE)
{
x = track.getColumn(mouseCameraFollower.getLocalTranslation().x + visibleWorldUnits + track.getStepScale().x * 0.5f);
}
else
{
x = mouseOverColumn;
}

y = track.getHeightAt(x);
y += 5;
mouseCameraFollower.getLocalTranslation().y = y;
}
}

// Places the camera marker. For example, camera x 300 on a 600-unit track over a 1000-wide minimap
// gives 500 - 500 = 0, less half the marker's width.
if(cameraMarker != null && gameStateCameraNode != null)
{
float worldUnits = track.getOriginalLength();

float x = gameStateCameraNode.getWorldTranslation().x / worldUnits * miniMap.getWidth() - miniMap.getWidth() * 0.5f - cameraMarker.getWidth() * 0.5f;

tempVec.set(cameraMarker.getLocalTranslation());
tempVec.x = x;
cameraMarker.getMover().setPosition(tempVec);
}

super.stateUpdate(tpf);

}

/**
 * Prepares a one-bike race from fixed properties. With an autosave, the race gets no "track" key
 * and load then overwrites its track; otherwise it asks for the "empty" track and rebuilds it. It
 * then snapshots the camera's speed and slack for restoring when editing ends, unpauses the GUI
 * and enters edit mode.
 */
protected void onActivate() throws IOException
{
if(autoSaveFile.exists())
{
track = gameState.getTrack();


String[] keys = new String[]
					  {
					  "startsequence",
					  "startline",
					  "finishline",
					  "numberOfBikes",
					  "bike0",
					  "cameraFollowBikeNumber",
					  "controlMode"
					  };

String[] values = new String[]
				  {
				  "false",
				  "true",
				  "true",
				  "1",
				  "human",
				  "0",
				  Profile.getCurrentProfile(getSettings()).getDifficulty().getName()
				  };

gameState.prepareNewRace(Utils.getProperties(new String[][]{keys, values}));

load(autoSaveFile);

}
else
{
String[] keys = new String[]
					  {
					  "track",
					  "startsequence",
					  "startline",
					  "finishline",
					  "numberOfBikes",
					  "bike0",
					  "cameraFollowBikeNumber",
					  "controlMode"
					  };

String[] values = new String[]
				  {
				  "empty",
				  "false",
				  "true",
				  "true",
				  "1",
				  "human",
				  "0",
				  Profile.getCurrentProfile(getSettings()).getDifficulty().getName()
				  };

gameState.prepareNewRace(Utils.getProperties(new String[][]{keys, values}));


track = gameState.getTrack();


reconstruct(track.getOriginalHeightMap());
track.reconstructCollisionStructure();

updateMiniMap();
}


gameStateCameraNode = gameState.getCameraNode();
cameraSpeed = gameState.getCameraNode().getCameraSpeed();
cameraSlackMin = gameState.getCameraNode().getCameraSlackMin();
cameraSlackMax = gameState.getCameraNode().getCameraSlackMax();


gui.setPaused(false);
updateButtons();

setInEdit(true);
}

protected void onDeactivate()
{
gui.setPaused(true);
setInEdit(false);
}

/**
 * selected keeps click order, so the lowest column is found by sorting a copy; an empty selection
 * gives 0.
 */
private int getSelectionStart()
{
if(selected.isEmpty())
{
return 0;
}
Integer[] arr = new Integer[selected.size()];
arr = selected.toArray(arr);
Arrays.sort(arr);
return arr[0];
}

/**
 * Highest selected column, found the same way; 0 when nothing is selected.
 */
private int getSelectionEnd()
{
if(selected.isEmpty())
{
return 0;
}
Integer[] arr = new Integer[selected.size()];
arr = selected.toArray(arr);
Arrays.sort(arr);
return arr[arr.length - 1];
}

/**
 * Heights of the selected columns in ascending column order, read from the original map after
 * subtracting its start column; for example, with the map starting at 2 and selection {6, 4}, map
 * indexes 2 and 4 are read. Columns outside the map read 0, and an empty selection yields {0}.
 */
private int[] getSelectedColumnHeights()
{
int[] heights;
if(selected.isEmpty())
{
heights = new int[]{0};
}
else
{
heights = new int[selected.size()];
Integer[] arr = new Integer[selected.size()];
arr = selected.toArray(arr);
Arrays.sort(arr);
for(int i = 0; i < arr.length; i++)
{
int x = arr[i];

ImageHeightMap map = track.getOriginalHeightMap();
int s = track.getOriginalHeightMapStartsAt();
x -= track.getOriginalHeightMapStartsAt();
if(x >= 0 && x < map.getXsize())
{
heights[i] = map.getTrueHeightAtPoint(x, 0);
}
else
{
heights[i] = 0;
}
}
}
return heights;
}

/**
 * Every edit calls this before changing data: it pushes the current heights for undo, then grows
 * the map with zero columns so that it covers the selection.
 */
private void prepareForChange()
{
saveUndoData();
extendTrackToSelection();
}

/**
 * Replaces an empty height map with two zero columns, pins the first column's height to 0 and
 * rebuilds the track and everything derived from it. Every height edit ends here.
 */
private void reconstruct(ImageHeightMap map)
{
if(map.getHeightMap().length <= 0)
{
//empty map
int[] data = new int[2];
map = new ImageHeightMap();
map.setHeightData(data, data.length, track.getOriginalHeightMap().getYsize());
}
map.setHeightAtPoint(0, 0, 0);
track.reconstruct(map, track.getOriginalFeatureMap());
gameState.constructFinishline();
gameState.setStartlineEnabled(true);
updateHighlightHeights();
updateAfterSelection();
updateMiniMap();
}

/**
 * Toggles a boost arrow in the feature map: if the average value over the selected columns is
 * above 128, all are set to 0, otherwise to 255. Values 255, 255 and 0 average 170, so they are
 * cleared. Columns before the map's start are skipped.
 */
public void makeBoostArrow()
{
if(!inEdit)
{
return;
}

if(selected.size() < 1)
{
return;
}

prepareForChange();

ImageHeightMap map = track.getOriginalFeatureMap();

int middleHeight = 0;
for(int i = 0; i < selected.size(); i++)
{
int x = selected.get(i) - track.getOriginalHeightMapStartsAt();
if(x >= 0)
{
middleHeight += map.getTrueHeightAtPoint(x, 0);
}
}
//set to true or false
int value = 255;
if(middleHeight / selected.size() > 128)
{
value = 0;
}

for(int i = 0; i < selected.size(); i++)
{
int x = selected.get(i) - track.getOriginalHeightMapStartsAt();
if(x >= 0)
{
map.setHeightAtPoint(value, x, 0);
}
}
reconstruct(track.getOriginalHeightMap());
}

/**
 * Adds absolute raw units to each selected column, clamped to the world limits, and rebuilds only
 * when a value actually changed; the undo snapshot is pushed either way. Afterwards the
 * interpolators read end heights from the map again and the end sliders are moved to match.
 */
public void changeTrackHeight(int absolute)
{
if(!inEdit)
{
return;
}
boolean changed = false;
prepareForChange();

ImageHeightMap map = track.getOriginalHeightMap();
for(int i = 0; i < selected.size(); i++)
{
int x = selected.get(i) - track.getOriginalHeightMapStartsAt();
if(x >= 0)
{
int old = map.getTrueHeightAtPoint(x, 0);
old = clampHeight(old + absolute);
if(old != map.getTrueHeightAtPoint(x, 0))
{
map.setHeightAtPoint(old, x, 0);
changed = true;
}
}
}
if(changed)
{
reconstruct(map);
}
setDisregardHeightsliders(true);
}

/**
 * Clamps a height in world units to minHeight..maxHeight, ±16.
 */
public double clampHeight(double value)
{
if(value < getMinHeight())
{
return getMinHeight();
}
if(value > getMaxHeight())
{
return getMaxHeight();
}
return value;
}

/**
 * Clamps a raw height by converting it to world units with the track's y step scale and back. With
 * a step scale of 0.05, 400 becomes 20, then 16, then 320; the cast truncates toward zero.
 */
public int clampHeight(int value)
{
return (int) (clampHeight(value * track.getStepScale().y) / track.getStepScale().y);
}

/**
 * Multiplies each selected column by factor, truncating toward zero and clamping. A height of 0
 * never changes, and negatives scale the same way (-5 × 2.0 gives -10). Like the int overload, it
 * rebuilds only on change.
 */
public void changeTrackHeight(float factor)
{
if(!inEdit)
{
return;
}
boolean changed = false;
prepareForChange();
ImageHeightMap map = track.getOriginalHeightMap();
for(int i = 0; i < selected.size(); i++)
{
int x = selected.get(i) - track.getOriginalHeightMapStartsAt();
if(x >= 0)
{
int old = map.getTrueHeightAtPoint(x, 0);
old = clampHeight((int) (factor * old));
if(old != map.getTrueHeightAtPoint(x, 0))
{
map.setHeightAtPoint(old, x, 0);
changed = true;
}
}
}
if(changed)
{
reconstruct(map);
}
setDisregardHeightsliders(true);
}

/**
 * Highlights are positioned at column heights when created, so after heights change they are all
 * rebuilt by clearing the list and re-selecting a copy in its original order; this also leaves
 * latestSelected at the last entry. The hover highlight is moved again only when it is showing.
 */
public void updateHighlightHeights()
{
if(!inEdit)
{
return;
}
selectedNode.detachAllChildren();
selectedHighlights.clear();
ArrayList clone = (ArrayList) selected.clone();
selected.clear();

for(int i = 0; i < clone.size(); i++)
{
selectColumn((Integer) clone.get(i));
}

if(highlightNode.hasChild(mouseOverHighlight))
{
mouseOverTrackAtWorldPos(latestMouseOverXPos);
}
}

/**
 * Sets every end slider to the inverse of the slider mapping, so a height of 320 gives (320 +
 * 640)/1280 = 0.75. Does nothing when nothing is selected.
 */
public void updateHeightSliders()
{
if(selected.size() < 1)
{
return;
}
int[] heights = getSelectedColumnHeights();

int leftHeight = heights[0];
int rightHeight = heights[heights.length - 1];

Slider slider = null;
for(int i = 0; i < leftHeightSliders.size(); i++)
{
slider = leftHeightSliders.get(i);
slider.setValue((float) (leftHeight - minIntHeight) / (maxIntHeight - minIntHeight));
}

for(int i = 0; i < rightHeightSliders.size(); i++)
{
slider = rightHeightSliders.get(i);
slider.setValue((float) (rightHeight - minIntHeight) / (maxIntHeight - minIntHeight));
}
}

/**
 * True makes each interpolator read its end heights from the height map again instead of from the
 * sliders; the sliders are then synced to those heights.
 */
public void setDisregardHeightsliders(boolean value)
{
for(int i = 0; i < interpolators.length; i++)
{
interpolators[i].setTakeHeightFromHeightMap(value);
}
updateHeightSliders();
}

/**
 * Shows the active interpolator's result when three or more columns are selected, drawn from the
 * lowest selected column; otherwise an empty preview clears the old one.
 */
public void updatePreview()
{
if(selected.size() >= 3 && activeInterpolator >= 0 && inEdit)
{
int[] preview = interpolators[activeInterpolator].interpolate(getSelectedColumnHeights());

updatePreview(preview, getSelectionStart());
}
else
{
updatePreview(new int[0], 0);
}
}

/**
 * Draws one flat highlight per height at its column. A height beyond ±16 world units also gets a
 * grey marker at its real height, with the preview marker at the clamped height. With more than
 * two points, one vertex buffer feeds two lines: one at 0.85 of the track width and one shifted
 * back by 0.7 width, which puts it at 0.15.
 */
public void updatePreview(int[] heights, int start)
{
if(!inEdit)
{
return;
}
previewNode.detachAllChildren();
final FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(heights.length);
vertexBuffer.clear();

for(int i = 0; i < heights.length; i++)
{
double height = heights[i] * track.getStepScale().y;
ColorRGBA color = previewColor;

if(height < getMinHeight() || height > getMaxHeight())
{ //not valid point
tempVec = new Vector3f((float) track.getXPosition(start + i), (float) height + 0.1f, track.getActualWidth() * 0.5f);
Highlight invalid = new Highlight(0.2f, track.getActualWidth() * 0.7f);

invalid.getFader().setColor(previewNotValidColor);
invalid.getMover().setPosition(tempVec);

previewNode.attachChild(invalid);

height = clampHeight(height);
}

tempVec = new Vector3f((float) track.getXPosition(start + i), (float) height + 0.1f, track.getActualWidth() * 0.5f);
Highlight highlight = new Highlight(0.2f, track.getActualWidth() * 0.7f);

highlight.getFader().setColor(color);
highlight.getMover().setPosition(tempVec);

previewNode.attachChild(highlight);

tempVec.z = track.getActualWidth() * 0.85f;
BufferUtils.setInBuffer(tempVec, vertexBuffer, i);
}
if(heights.length > 2)
{
Line line = new Line("previewLineNear", vertexBuffer, null, null, null);
line.setDefaultColor(previewColor);
line.setMode(1);
line.setAntialiased(true);
line.setLineWidth(2);
previewNode.attachChild(line);
Line reflect = new Line("previewLineFar", vertexBuffer, null, null, null);
reflect.setDefaultColor(previewColor);
reflect.setMode(1);
reflect.setAntialiased(true);
reflect.setLineWidth(2);
reflect.setLocalTranslation(0, 0, -track.getActualWidth() * 0.7f);
previewNode.attachChild(reflect);
}
}

/**
 * Writes the active interpolator's output over the selected range, starting at the lowest selected
 * column, clamping every value and skipping indexes outside the map. It needs three or more
 * selected columns and an open interpolator.
 */
public void applyInterpolation()
{
if(!inEdit)
{
return;
}
if(selected.size() >= 3 && activeInterpolator >= 0)
{
prepareForChange();
int[] interpolated = interpolators[activeInterpolator].interpolate(getSelectedColumnHeights());
int start = getSelectionStart();

ImageHeightMap map = track.getOriginalHeightMap();
for(int i = 0; i < interpolated.length; i++)
{
int x = start + i - track.getOriginalHeightMapStartsAt();
if(x >= 0 && x < map.getXsize())
{
map.setHeightAtPoint(clampHeight(interpolated[i]), x, 0);
}
}
reconstruct(map);
}
else
{
return;
}
}

/**
 * Rounds x to the nearest column by adding half a step before getColumn, and a negative column
 * (off the track) removes the hover. The label shows ten times the world height, so 1.57 shows
 * "15".
 */
public void mouseOverTrackAtWorldPos(double x)
{
if(!inEdit)
{
return;
}
latestMouseOverXPos = x;

int column = track.getColumn(x + track.getStepScale().x * 0.5f);

if(column < 0)
{
removeMouseOver();
return;
} //if over the track

double y = track.getHeightAt(column);
tempVec = new Vector3f((float) track.getXPosition(column), (float) y + 0.1f, track.getActualWidth() * 0.5f);
mouseOverColumn = column;

// The first hover creates the highlight fading in. A detached highlight is reattached at the new
// spot and the label faded in; otherwise both follow the column, snapping because moveTime is
// negative.
if(mouseOverHighlight == null)
{
mouseOverHighlight = new Highlight(0.3f, track.getActualWidth() * 0.7f);
mouseOverHighlight.getFader().fadeTo(mouseOverColor, fadeTime);
mouseOverHighlight.getMover().setPosition(tempVec);
highlightNode.attachChild(mouseOverHighlight);
}
else
{
if(!highlightNode.hasChild(mouseOverHighlight))
{
highlightNode.attachChild(mouseOverHighlight);
mouseOverHighlight.getMover().setPosition(tempVec);
heightLabel.getFader().fadeTo(fullAlphaColor, fadeTime);

tempVec.y += 0.2f;
tempVec.z = 0;
heightLabel.getMover().setPosition(tempVec);
}
else
{
if(moveTime < 0)
{
mouseOverHighlight.getMover().setPosition(tempVec);

tempVec.y += 0.2f;
tempVec.z = 0;
heightLabel.getMover().setPosition(tempVec);
}
else
{
mouseOverHighlight.getMover().translateTo(tempVec, moveTime, moveTime);

tempVec.y += 0.2f;
tempVec.z = 0;
heightLabel.getMover().translateTo(tempVec, moveTime * 1.8f, moveTime * 1.8f);
}
}
}

heightLabel.setText(String.valueOf((int) (y * 10)));


}

public void removeMouseOver()
{
if(!inEdit)
{
return;
}
if(mouseOverHighlight != null)
{
highlightNode.detachChild(mouseOverHighlight);
heightLabel.getFader().fadeTo(noAlphaColor, fadeTime);
}
mouseOverColumn = -1;
}

/**
 * Unselects from a copy, because unselectColumn removes entries from selected.
 */
public void removeSelection()
{
ArrayList clone = (ArrayList) selected.clone();

for(int i = 0; i < clone.size(); i++)
{
unselectColumn((Integer) clone.get(i));
}

tipLabel.setText("Choose a strip of the track by clicking with the left mouse button." + (" " +
																						   "Choose multiple by holding SHIFT."));
}

/**
 * Drag selection: the first call records the pressed column and selects with the caller's mode,
 * and while columnWhereSelectStarted is set, later calls extend in multi-select mode from the
 * latest column. A press off the track leaves it unset.
 */
public void startSelectAtWorldPos(double x, boolean multiSelect)
{
if(!inEdit)
{
return;
}
if(columnWhereSelectStarted < 0)
{
columnWhereSelectStarted = track.getColumn(x + track.getStepScale().x * 0.5f);
if(columnWhereSelectStarted < 0)
{
return;
} //if over the track

selectTrackAtWorldPos(x, multiSelect);
}
else
{
selectTrackAtWorldPos(x, true);
}
}

/**
 * Mouse-up extends the selection once more and ends the drag.
 */
public void endSelectAtWorldPos(double x, boolean multiSelect)
{
selectTrackAtWorldPos(x, true);
columnWhereSelectStarted = -1;
}

private int columnWhereSelectStarted = -1;

/**
 * A point off the track clears the selection. Without multi-select, one column replaces the
 * selection. With it, the columns from latestSelected (exclusive) to the clicked one are added:
 * with latest 5, a click on 9 adds 6–9 and a click on 2 adds 2–4. Clicking the latest column again
 * adds nothing.
 */
public void selectTrackAtWorldPos(double x, boolean multiSelect)
{
if(!inEdit)
{
return;
}
int column = track.getColumn(x + track.getStepScale().x * 0.5f);

if(column < 0)
{
removeSelection();
return;
} //if over the track


if(!multiSelect)
{
removeSelection();
selectColumn(column);
}
else
{ //multiselect
if(latestSelected != column || selected.isEmpty())
{
if(latestSelected < 0 || selected.isEmpty())
{ //empty selection
selectColumn(column);
}
else
{ //non-empty selection, merge
int start = latestSelected;
if(start < column)
{
for(int i = start + 1; i <= column; i++)
{
selectColumn(i + 0);
}
}
else
{ //end < start
for(int i = column; i < start; i++)
{
selectColumn(i + 0);
}
}
}
}
}

tipLabel.setText("Use arrow keys UP and DOWN to raise and lower the ground, hold SHIFT for greater precision");

setDisregardHeightsliders(true);
}

/**
 * Appends zero-height columns until the map plus its start offset reaches length columns; a start
 * of 0, 10 columns and a length of 14 append 4. Nothing happens when the map is already long
 * enough.
 */
private void extendTrack(int length)
{
int amount = length - (track.getOriginalHeightMap().getXsize() + track.getOriginalHeightMapStartsAt());

if(amount > 0)
{
int[] append = new int[amount];
Arrays.fill(append, 0);

appendData(append);
}
}

/**
 * Makes the map reach two past the last selected column, so a last column of 12 gives a length of
 * 14.
 */
private void extendTrackToSelection()
{
if(selected.isEmpty())
{
return;
}
int maxColumn = getSelectionEnd();
extendTrack(maxColumn + 2);
}

private void toggleSelected(int column)
{
if(!inEdit)
{
return;
}
if(!isSelected(column))
{
selectColumn(column);
}
else
{
unselectColumn(column);
}
}

private boolean isSelected(int column)
{
return selected.contains(column);
}

/**
 * selected and selectedHighlights are parallel, so one index removes from both. The highlight
 * fades out and FadeAndRemove detaches it afterwards. latestSelected moves to a selected
 * neighbour, the left one first, or stays unchanged.
 */
private void unselectColumn(int column)
{
if(!inEdit)
{
return;
}
int index = selected.indexOf(column);
if(index < 0)
{
return;
}
Highlight highlight = (Highlight) selectedHighlights.get(index);
highlight.getFader().fadeTo(noAlphaColor, fadeTime);

highlight.getFader().add(fadeAndRemove);
selectedHighlights.remove(index);
selected.remove(index);

if(isSelected(column - 1))
{
latestSelected = column - 1;
}
else if(isSelected(column + 1))
{
latestSelected = column + 1;
}
}

/**
 * Ignores duplicates and negative columns; otherwise adds a flat highlight that fades in at the
 * column's height and makes that column the latest selected.
 */
private void selectColumn(int column)
{
if(!inEdit)
{
return;
}
if(selected.contains(column))
{
return;
}
if(column < 0)
{
return;
}

double y = track.getHeightAt(column);

tempVec = new Vector3f((float) track.getXPosition(column), (float) y + 0.1f, track.getActualWidth() * 0.5f);

Highlight highlight;
highlight = new Highlight(0.4f, track.getActualWidth() * 0.7f);
highlight.getFader().fadeTo(selectedColor, fadeTime);
highlight.getMover().setPosition(tempVec);
selectedHighlights.add(highlight);
selectedNode.attachChild(highlight);

selected.add(column);
latestSelected = column;
}

/**
 * With nothing selected, picks the column after latestSelected, or after the hovered column when
 * latestSelected is not above 0. Without multi-select, the selection becomes the next column. With
 * multi-select it grows right, unless the next column is already selected; then latestSelected is
 * dropped, so 3–5 with 3 latest becomes 4–5 with 4 latest.
 */
private void selectNext(boolean multiSelect)
{
if(!inEdit)
{
return;
}
if(selected.isEmpty())
{
if(latestSelected > 0)
{
selectColumn(latestSelected + 1);
}
else
{
if(mouseOverColumn > 0)
{
selectColumn(mouseOverColumn + 1);
}
}
}
else
{ //non-empty selection
int latest = latestSelected;

if(!multiSelect)
{
removeSelection();
selectColumn(latest + 1);
}
else
{
if(isSelected(latestSelected + 1))
{
toggleSelected(latestSelected);
}
else
{
selectColumn(latestSelected + 1);
}
}
}

setDisregardHeightsliders(true);
}

/**
 * Same rules as selectNext, moving left.
 */
private void selectPrevious(boolean multiSelect)
{
if(!inEdit)
{
return;
}
if(selected.isEmpty())
{
if(latestSelected > 0)
{
selectColumn(latestSelected - 1);
}
else
{
if(mouseOverColumn > 0)
{
selectColumn(mouseOverColumn - 1);
}
}
}
else
{ //non-empty selection
int latest = latestSelected;

if(!multiSelect)
{
removeSelection();
selectColumn(latest - 1);
}
else
{
if(isSelected(latestSelected - 1))
{
toggleSelected(latestSelected);
}
else
{
selectColumn(latestSelected - 1);
}
}
}

setDisregardHeightsliders(true);
}

/**
 * The strip buttons follow whether anything is selected. The three-strip buttons are switched only
 * while the selection is non-empty: on for three or more, off for one or two. Undo and Redo follow
 * their stacks.
 */
private void updateButtons()
{
if(selected.isEmpty())
{
for(int i = 0; i < enabledWhenStripChosen.size(); i++)
{
enabledWhenStripChosen.get(i).setEnabled(false);
}
}
else
{
if(selected.size() >= 3)
{
for(int i = 0; i < enabledWhen3StripsChosen.size(); i++)
{
enabledWhen3StripsChosen.get(i).setEnabled(true);
}
}
else
{
for(int i = 0; i < enabledWhen3StripsChosen.size(); i++)
{
enabledWhen3StripsChosen.get(i).setEnabled(false);
}
}

for(int i = 0; i < enabledWhenStripChosen.size(); i++)
{
enabledWhenStripChosen.get(i).setEnabled(true);
}
}

if(undo.isEmpty())
{
undoButton.setEnabled(false);
}
else
{
undoButton.setEnabled(true);
}
if(redo.isEmpty())
{
redoButton.setEnabled(false);
}
else
{
redoButton.setEnabled(true);
}
}

/**
 * Three overlay nodes under rootNode: highlightNode for the hover quad and height label,
 * selectedNode for selection quads and previewNode for the interpolation preview. setInEdit
 * detaches and reattaches them, so they show only while editing.
 */
private void createHighlightNodes()
{
highlightNode = new Node("highlightNode");
highlightNode.setTextureCombineMode(5);
new SpatialFadeController(highlightNode).initRenderStates();
highlightNode.updateRenderState();
rootNode.attachChild(highlightNode);

selectedNode = new Node("selectedNode");
selectedNode.setTextureCombineMode(5);
new SpatialFadeController(selectedNode).initRenderStates();
selectedNode.updateRenderState();
rootNode.attachChild(selectedNode);

previewNode = new Node("previewNode");
previewNode.setTextureCombineMode(5);
new SpatialFadeController(previewNode).initRenderStates();
previewNode.updateRenderState();
rootNode.attachChild(previewNode);
}

private void scrollLeft()
{
if(!inEdit)
{
return;
}
scrolling = -scrollSpeed;
}

private void scrollRight()
{
if(!inEdit)
{
return;
}
scrolling = scrollSpeed;
}

private void stopScroll()
{
scrolling = 0;
}

/**
 * Home moves the camera target to x 0; End moves it to the finish position when that is positive.
 */
private void scrollToBeginning()
{
if(!inEdit)
{
return;
}
mouseCameraFollower.getLocalTranslation().x = 0;
}

private void scrollToEnd()
{
if(!inEdit)
{
return;
}
float len = track.getFinishPosition();
if(len > 0)
{
mouseCameraFollower.getLocalTranslation().x = len;
}
}

/**
 * Parallel to selected: entry i is the highlight of column selected.get(i).
 */
private ArrayList<Geometry> selectedHighlights = new ArrayList<Geometry>();
/**
 * Selected track columns in the order they were added, not sorted.
 */
private ArrayList<Integer> selected = new ArrayList<Integer>();
/**
 * Column selected most recently; the anchor for range selection and the arrow keys, and -1 before
 * any selection.
 */
private int latestSelected = -1;
/**
 * Shared scratch vector; several methods replace it with a new instance instead of setting it.
 */
private Vector3f tempVec = new Vector3f();
private Vector3d tempVecd = new Vector3d();
/**
 * Last hovered world x, kept so that updateHighlightHeights can move the hover highlight to the
 * new ground height.
 */
private double latestMouseOverXPos = 0;
private Highlight mouseOverHighlight = null;
/**
 * Hovered column, or -1 when none; stateUpdate uses it for the camera height.
 */
private int mouseOverColumn = -1;
private Node selectedNode = null;
private Node highlightNode = null;
private Node previewNode = null;
private Track1D track;
private float tpf = 0.016f;

/**
 * Signed edge-scroll speed in world units per second; 0 when still.
 */
private float scrolling = 0;

private IControllerListener detachWhenDone = new DetachWhenDone();

private IAchievedListener challengeListener = new ChallengeListener();

/**
 * Leaving edit captures the camera's provider, restores the race camera settings saved in
 * onActivate, fires "RaceStarted", hides the editor and unpauses the race state. It then turns the
 * bike marker's minimap x into a track position, places the bikes and enables controls and
 * challenge monitoring last. Entering edit sets a tighter editor camera, shows the panels, pauses
 * the race state and rebuilds.
 */
public void setInEdit(boolean inEdit)
{
this.inEdit = inEdit;
if(!inEdit)
{
gui.setHandleSpecialKeys(false);
rootNode.detachChild(highlightNode);
rootNode.detachChild(selectedNode);
rootNode.detachChild(previewNode);
if(gameStateCameraNode != null)
{
bikeCameraFollower = gameStateCameraNode.getTransformationProvider();
}
stopScroll();
if(gameState != null)
{
gameState.getCameraNode().setTransformationProvider(gameState.getCameraFollowProvider());
gameState.getCameraNode().setCameraSlackMin(cameraSlackMin);
gameState.getCameraNode().setCameraSlackMax(cameraSlackMax);
gameState.getCameraNode().setCameraSpeed(cameraSpeed);
gameState.getEventManager().fireEvent("RaceStarted");
}
hideEditPanel();
if(track != null)
{
track.reconstructCollisionStructure();
}
tempVec.set(playButtonPosition).addLocal(buttonHideVector);
playButton.getMover().translateTo(tempVec, editPanelMoveTime, editPanelMoveTime);
playPanel.getMover().translateTo(playPanelPosition, editPanelMoveTime, editPanelMoveTime);
getGlobalEventManager().fireEvent("UnpauseState", new String[][]{{"stateName"}, {gameStateName}});

ArrayList gameBikes = gameState.getBikes();

//convert the bike marker's minimap position into a track position
tempVecd.set(bikeMarker.getSpatial().getLocalTranslation());
// A marker at local x 0 on a 1000-wide minimap over a 600-unit track gives (0 + 500)/1000·600 =
// 300. A reset spot is then sought from 292, and the result is moved back 16 units.
tempVecd.x += (double) (miniMap.getWidth() * 0.5f);
tempVecd.x = tempVecd.x / miniMap.getWidth() * track.getOriginalLength();
tempVecd = track.findGoodResetSpot(tempVecd.x - 8.0, 8.0, 20.5, tempVecd);
tempVecd.subtractLocal(16.0, 0.0, 0.0);

// Below 25 units the race's own start placement is used alone; further on, each bike is also reset
// at the found spot.
if(tempVecd.x < 25.0)
{
gameState.resetBikePositions();
}
else
{
gameState.resetBikePositions();
for(int i = 0; i < gameBikes.size(); i++)
{
BikeGameObject bike = (BikeGameObject) gameBikes.get(i);
if(bike != null)
{
bike.getBikeParticleSystem().reset(tempVecd, true);
}
}
}

gameState.setControlEnabled(true, true);
track.reconstructChallenges();

for(int i = 0; i < gameBikes.size(); i++)
{
BikeGameObject bike = (BikeGameObject) gameBikes.get(i);
if(bike != null && bike.getChallengeMonitorComponent() != null)
{
bike.getChallengeMonitorComponent().startMonitoring();
bike.getChallengeMonitorComponent().setAchievedListener(challengeListener);
}
}
}
else
{
gui.setHandleSpecialKeys(true);
rootNode.attachChild(highlightNode);
rootNode.attachChild(selectedNode);
rootNode.attachChild(previewNode);
// Created on the first entry only, starting at the race follow provider's position.
if(mouseCameraFollower == null && gameState.getCameraFollowProvider() != null)
{
mouseCameraFollower = new TransformationCoupler();
mouseCameraFollower.setLocalTranslation(gameState.getCameraFollowProvider().getLocalTranslation());
}
gameState.getCameraNode().setTransformationProvider(mouseCameraFollower);
// Editor camera settings: slack from 12 units below to 1 above, with its own speed. The race
// values are restored when editing ends.
gameState.getCameraNode().setCameraSlackMax(new Vector3f(0, 1, 0));
gameState.getCameraNode().setCameraSlackMin(new Vector3f(0, -12, 0));
gameState.getCameraNode().setCameraSpeed(new Vector3f(18, 9.599999f, 0));
showEditPanel();
tempVec.set(playPanelPosition).addLocal(buttonHideVector);
playPanel.getMover().translateTo(tempVec, editPanelMoveTime, editPanelMoveTime);
playButton.getMover().translateTo(playButtonPosition, editPanelMoveTime, editPanelMoveTime);
getGlobalEventManager().fireEvent("PauseState", new String[][]{{"stateName"}, {gameStateName}});
// Rebuilt on entry so that highlights and minimap match the current heights.
reconstruct(track.getOriginalHeightMap());
}
}

/**
 * Enables the panel, drops any pending detach from an earlier hide, slides the panel and the
 * minimap home and attaches both to the GUI node.
 */
private void showEditPanel()
{
editPanel.enableFromTemporaryDisable();
editPanel.getMover().clearListeners();
editPanel.getMover().translateTo(editPanelPosition, editPanelMoveTime, editPanelMoveTime);
gui.getNode().attachChild(editPanel.getSpatial());

miniMap.setEnabled(true);
miniMap.getMover().clearListeners();
miniMap.getMover().translateTo(miniMapPosition, editPanelMoveTime, editPanelMoveTime);
gui.getNode().attachChild(miniMap.getSpatial());
}

/**
 * Disables the panel and slides it away, detaching it when the slide ends; the minimap is not
 * moved here.
 */
private void hideEditPanel()
{
editPanel.disableTemporarily();
tempVec.set(editPanelPosition).addLocal(panelHideVector);
editPanel.getMover().translateTo(tempVec, editPanelMoveTime, editPanelRemoveTime);
editPanel.getMover().add(detachWhenDone);
}

private void updateAfterSelection()
{
updateButtons();
updatePreview();
}

/**
 * Redraws the minimap over the raw range -640..768 and sizes the camera marker to twice the
 * aspect×20 view span relative to track length. A 1.6 aspect on a 600-unit track gives 64/600 ≈
 * 0.107 of the minimap width.
 */
private void updateMiniMap()
{
miniMap.update(track.getOriginalHeightMap(), (int) (maxIntHeight * 1.2f), minIntHeight);

DisplaySystem ds = DisplaySystem.getDisplaySystem();

//share of the track that the camera shows
float visibleShare = (float) ds.getWidth() / ds.getHeight() * 20.0f * 2.0f / track.getOriginalLength();
float markerWidth = miniMap.getWidth() * visibleShare;
cameraMarker.setWidth(markerWidth);
}

/**
 * Shift or Ctrl counts as multi-select for mouse and arrow selection, and it picks the finer step
 * of the adjustment buttons.
 */
private boolean isMultiSelect()
{
return gui.isKeyDown(KeyInput.KEY_LSHIFT) || gui.isKeyDown(KeyInput.KEY_RSHIFT)
	   || gui.isKeyDown(KeyInput.KEY_LCONTROL) || gui.isKeyDown(KeyInput.KEY_RCONTROL);
}

private boolean isCtrlDown()
{
return gui.isKeyDown(KeyInput.KEY_LCONTROL) || gui.isKeyDown(KeyInput.KEY_RCONTROL);
}

private boolean isShiftDown()
{
return gui.isKeyDown(KeyInput.KEY_LSHIFT) || gui.isKeyDown(KeyInput.KEY_RSHIFT);
}

/**
 * Receives the input the widgets left unhandled. It converts screen positions to world x and
 * drives the editor through ed; outside edit mode, only the E and R keys act.
 */
private class GlobalGuiListener implements IGuiListener
{
private TrianglePickResults pickResult = new TrianglePickResults();
private Ray ray = new Ray();
private EditorState ed;

public GlobalGuiListener(EditorState editorState)
{
super();
ed = editorState;
}

public void onLeftMouseDown(Vector3f position, boolean handled)
{
if(!inEdit)
{
return;
}
if(!handled && gameState != null && gameState.getTrack() != null)
{
// Presses with y below 60% of the display height, or during a drag, select on the track; other
// unhandled presses clear the selection.
if(position.y < (DisplaySystem.getDisplaySystem().getHeight() * 0.6f) || ed.columnWhereSelectStarted >= 0)
{
float worldX = getWorldCoordX(position);
ed.startSelectAtWorldPos(worldX, isMultiSelect());
}
else
{
ed.removeSelection();
}
updateAfterSelection();
}
}

public void onLeftMouseUp(Vector3f position, boolean handled)
{
if(!inEdit)
{
return;
}
if(!handled && gameState != null && gameState.getTrack() != null)
{
float worldX = getWorldCoordX(position);

ed.endSelectAtWorldPos(worldX, isMultiSelect());
updateAfterSelection();
}
}

public void onLeftMouseClicked(Vector3f position, boolean handled)
{ }

public void onRightMouseClicked(Vector3f position, boolean handled)
{ }


public void onRightMouseDown(Vector3f position, boolean handled)
{ }


public void onRightMouseUp(Vector3f position, boolean handled)
{ }

public void onMiddleMouseDown(Vector3f position, boolean handled)
{ }

public void onMiddleMouseUp(Vector3f position, boolean handled)
{ }


public void onMiddleMouseClicked(Vector3f position, boolean handled)
{ }


/**
 * Outside edit mode, E enters it and R restarts the run by entering and leaving. In edit mode keys
 * match the buttons, except that Shift gives a step of 2 for + and -, and Z, X, C, V, Y and M need
 * Ctrl. Any consumed key refreshes the buttons and the preview.
 */
public boolean onKeyDown(int keyCode, char character, boolean handled)
{
boolean consumed = false;

if(!inEdit)
{
if(!handled && gameState != null && gameState.getTrack() != null)
{
switch(keyCode)
{
case KeyInput.KEY_E:
setInEdit(true);
consumed = true;
break;
case KeyInput.KEY_R:
setInEdit(true);
setInEdit(false);
consumed = true;
break;
}
}

return consumed;

}//------------------------IN-EDIT MODE FROM HERE

if(!handled && gameState != null && gameState.getTrack() != null)
{

switch(keyCode)
{
case KeyInput.KEY_ADD:
case KeyInput.KEY_UP:
if(!isShiftDown())
{
ed.changeTrackHeight(10);
}
else
{
ed.changeTrackHeight(2);
}
consumed = true;
break;

case KeyInput.KEY_SUBTRACT:
case KeyInput.KEY_DOWN:
if(!isShiftDown())
{
ed.changeTrackHeight(-10);
}
else
{
ed.changeTrackHeight(-2);
}
consumed = true;
break;
case KeyInput.KEY_MULTIPLY:
if(!isShiftDown())
{
ed.changeTrackHeight(2.0f);
}
else
{
ed.changeTrackHeight(1.25f);
}
consumed = true;
break;
case KeyInput.KEY_RIGHT:
ed.selectNext(isMultiSelect());
consumed = true;
break;
case KeyInput.KEY_LEFT:
ed.selectPrevious(isMultiSelect());
consumed = true;
break;

case KeyInput.KEY_DIVIDE:
if(!isShiftDown())
{
ed.changeTrackHeight(0.5f);
}
else
{
ed.changeTrackHeight(0.8f);
}
consumed = true;
break;
case KeyInput.KEY_END:
ed.scrollToEnd();
consumed = true;
break;

case KeyInput.KEY_HOME:
ed.scrollToBeginning();
consumed = true;
break;

case KeyInput.KEY_Z:
if(isCtrlDown())
{
ed.undo();
consumed = true;
}
break;
case KeyInput.KEY_X:
if(isCtrlDown())
{
ed.cut();
consumed = true;
}
break;
case KeyInput.KEY_C:
if(isCtrlDown())
{
ed.copy();
consumed = true;
}
break;
case KeyInput.KEY_V:
if(isCtrlDown())
{
ed.paste();
consumed = true;
}
break;
case KeyInput.KEY_Y:
if(isCtrlDown())
{
ed.redo();
consumed = true;
}
break;
case KeyInput.KEY_M:
if(isCtrlDown())
{
ed.mirror();
consumed = true;
}
break;

case KeyInput.KEY_P:
if(!filePanel.isEnabled())
{
setInEdit(false); //leave edit mode
consumed = true;
}
break;
}
}

if(consumed)
{
updateAfterSelection();
}

return consumed;
}

public boolean onKeyUp(int keyCode, char character, boolean handled)
{
return false;
}

public boolean onKeyTyped(int keyCode, char character, boolean handled)
{
return false;
}

/**
 * During a drag, movement extends the selection. Below 60% of the display height it updates the
 * hover and scrolls while within 2% of the mouse-limit width of either edge, which is 25.6 pixels
 * at 1280. Elsewhere, hover and scrolling stop.
 */
public void onMouseMove(Vector3f position, boolean handled)
{
if(!inEdit)
{
return;
}
if(!handled && gameState != null && gameState.getTrack() != null)
{
if(ed.columnWhereSelectStarted >= 0)
{
//select to mouse pos if
float worldX = getWorldCoordX(position);
ed.startSelectAtWorldPos(worldX, isMultiSelect());
updateAfterSelection();
}

if(position.y < 0.6f * DisplaySystem.getDisplaySystem().getHeight())
{
//update mouse over pos
float worldX = getWorldCoordX(position);

ed.mouseOverTrackAtWorldPos(worldX);

float t = (ed.gui.getMouseLimit().x * 0.02f);

if(position.x > ed.gui.getMouseLimit().x - t)
{
ed.scrollRight();
}
else if(position.x < 0 + t)
{
ed.scrollLeft();
}
else
{
ed.stopScroll();
}
}
else
{
ed.removeMouseOver();
ed.stopScroll();
}
}
else
{
ed.stopScroll();
}
}

public void onFocus(IWidget widget)
{ }

public void onBlur(IWidget widget)
{ }

public void onActivate(IWidget widget)
{ }

public void onDeactivate(IWidget widget)
{ }


/**
 * Unprojects the screen point at depth 1.0 and keeps only world x, since the track is edited along
 * x alone.
 */
private float getWorldCoordX(Vector3f screenPos)
{
tempScreenPos.set(screenPos.x, screenPos.y);
DisplaySystem.getDisplaySystem().getWorldCoordinates(tempScreenPos, 1.0f, tempWorldCoords);

return tempWorldCoords.x;
}

private Vector2f tempScreenPos = new Vector2f();
private Vector3f tempWorldCoords = new Vector3f();

public void onLeftMouseDoubleClicked(Vector3f position, boolean handled)
{ }


public void onMiddleMouseDoubleClicked(Vector3f position, boolean handled)
{ }


public void onRightMouseDoubleClicked(Vector3f position, boolean handled)
{ }

}

/**
 * Play leaves edit mode and Edit enters it; other buttons are ignored.
 */
private class PlayEditButtonListener implements IButtonClickedListener
{
MenuButton editButton;
MenuButton playButton;
PlayEditButtonListener(MenuButton editButton, MenuButton playButton)
{
this.editButton = editButton;
this.playButton = playButton;
}

public void onClick(MenuButton clicked, Vector3f position)
{
if(clicked == playButton)
{
setInEdit(false);
}
else if(clicked == editButton)
{
setInEdit(true);
}
}
}

/**
 * Flat quad used for every track marker. It is rotated -90° about x so it lies in the x–z plane,
 * starts transparent at noAlphaColor so callers fade it in, and carries its own fade and move
 * controllers and a bounding box.
 */
private class Highlight extends Quad
{
SpatialFadeController fader;
SpatialTranslationController mover;
public Highlight(float width, float height)
{
super("highlight", width, height);


this.setLocalRotation(new Quaternion(new float[]
      {
      (float) -Math.PI / 2.0f, 0, 0
      }));


SpatialFadeController loc1 = (new SpatialFadeController(this));
loc1.initRenderStates();
loc1.setColor(noAlphaColor);

SpatialTranslationController loc2 = new SpatialTranslationController(this);
loc2.setDamping(moveDamping);
loc2.setSnapToWholePixels(false);

this.setModelBound(new BoundingBox());
this.updateModelBound();

fader = loc1;
mover = loc2;
}

public SpatialFadeController getFader()
{
return fader;
}

public SpatialTranslationController getMover()
{
return mover;
}
}

/**
 * Detaches the controlled spatial once its fade ends; it is used for unselected highlights, and
 * DetachWhenDone does the same for panels and labels.
 */
private class FadeAndRemove implements IControllerListener
{
public void controllerTaskFinished(AbstractSpatialController controller)
{
Spatial remove = controller.getSpatial();

if(remove.getParent() != null)
{
remove.getParent().detachChild(remove);
}
}
}

private class DetachWhenDone implements IControllerListener
{
public void controllerTaskFinished(AbstractSpatialController controller)
{
Spatial remove = controller.getSpatial();

if(remove.getParent() != null)
{
remove.getParent().detachChild(remove);
}
}
}

/**
 * Removes the panel from the edit panel when its slide ends.
 */
private class RemoveWidgetFromEditPanelWhenDone implements IControllerListener
{
private BaseWidget widget;

public RemoveWidgetFromEditPanelWhenDone(BaseWidget widget)
{
this.widget = widget;
}

public void controllerTaskFinished(AbstractSpatialController controller)
{
editPanel.removeWidget(widget);
}

}

public double getMaxHeight()
{
return maxHeight;
}

/**
 * With an interval of 1, every call saves; the counter resets after each save.
 */
private int autoSaveInterval = 1;
private int autoSaveCount = 0;
private File autoSaveFile = null;
private ChallengesPanel challengesPanel;
private BorderPanel specialPanel;

/**
 * Saves to the autosave file every autoSaveInterval calls and refreshes the length label; a null
 * file skips both.
 */
private void autoSaveToFile()
{

if(autoSaveFile == null)
{
return;
}

autoSaveCount++;
if(autoSaveCount >= autoSaveInterval)
{
autoSaveCount = 0;
save(autoSaveFile);
}

lengthLabel.setText("Track length: " + track.getOriginalHeightMap().getXsize());
}

//// ------------------ CLIPBOARD AND UNDO
private int[] clipboard;
/**
 * Snapshots of the whole height array; undo holds at most undoLimit (80) and drops the oldest.
 */
private Stack<int[]> undo;
private Stack<int[]> redo;
private static final int undoLimit = 80;

/**
 * Pushes a copy of the current heights before an edit; any new edit clears redo.
 */
private void saveUndoData()
{
int[] data = getUndoData();
undo.add(data);
if(undo.size() > undoLimit)
{
undo.removeElementAt(0);
}
redo.clear();
}

/**
 * The copy keeps later edits to the live array from changing the snapshot.
 */
private int[] getUndoData()
{
int[] arr = track.getOriginalHeightMap().getHeightMap();
int[] newArr = new int[arr.length];
System.arraycopy(arr, 0, newArr, 0, newArr.length);
return newArr;
}

/**
 * Moves the selected range to the clipboard and rebuilds from the remaining heights; with 10
 * columns, start 3 and 4 selected, indexes 3–6 are copied and 0–2 and 7–9 kept. The range starts
 * at the lowest selected column, its length is the number of selected columns, and both are
 * clamped to the map. prepareForChange runs before reconstruct, so undo holds the pre-cut heights.
 */
public void cut()
{
int cnt = selected.size();
if(cnt <= 0)
{
return;
}
int start = getSelectionStart() - track.getOriginalHeightMapStartsAt();
if(start < 0)
{
start = 0;
}
if(start >= track.getOriginalHeightMap().getXsize())
{
start = track.getOriginalHeightMap().getXsize() - 1;
}
if(start + cnt > track.getOriginalHeightMap().getXsize())
{
cnt = track.getOriginalHeightMap().getXsize() - start;
}

clipboard = new int[cnt];

System.arraycopy(track.getOriginalHeightMap().getHeightMap(), start, clipboard, 0, cnt);

int[] cut = new int[track.getOriginalHeightMap().getHeightMap().length - cnt];
if(start > 0)
{
System.arraycopy(track.getOriginalHeightMap().getHeightMap(), 0, cut, 0, start);
}
System.arraycopy(track.getOriginalHeightMap().getHeightMap(), start + cnt, cut, start, cut.length - start);

ImageHeightMap map = new ImageHeightMap();
map.setHeightData(cut, cut.length, track.getOriginalHeightMap().getYsize());

prepareForChange();
reconstruct(map);
autoSaveToFile();
}

/**
 * With several columns selected, the clipboard overwrites from the lowest one; with one selected,
 * it is inserted after it. The map is first extended so the clipboard fits. Nothing happens with
 * an empty clipboard, no selection or a selection before the map's start.
 */
public void paste()
{
int start = getSelectionStart() - track.getOriginalHeightMapStartsAt();
if(clipboard == null || clipboard.length <= 0 || selected.size() <= 0 || start < 0)
{
return;
}

extendTrack(getSelectionStart() + clipboard.length);

prepareForChange();
if(selected.size() > 1)
{
applyData(clipboard, start);
}
else
{
insertData(clipboard, start);
}
autoSaveToFile();
}

/**
 * Uses the same range rules as cut but leaves the track unchanged.
 */
public void copy()
{
int cnt = selected.size();
if(cnt <= 0)
{
return;
}

int start = getSelectionStart() - track.getOriginalHeightMapStartsAt();

if(start < 0)
{
start = 0;
}
if(start >= track.getOriginalHeightMap().getXsize())
{
start = track.getOriginalHeightMap().getXsize() - 1;
}
if(start + cnt > track.getOriginalHeightMap().getXsize())
{
cnt = track.getOriginalHeightMap().getXsize() - start;
}

clipboard = new int[cnt];

System.arraycopy(track.getOriginalHeightMap().getHeightMap(), start, clipboard, 0, cnt);
}

/**
 * Reverses the heights of the range in place: [1, 2, 3] starting at index 2 becomes [3, 2, 1]
 * there.
 */
public void mirror()
{
int cnt = selected.size();
if(cnt <= 0)
{
return;
}
int start = getSelectionStart() - track.getOriginalHeightMapStartsAt();
if(start < 0)
{
start = 0;
}
prepareForChange();

if(start >= track.getOriginalHeightMap().getXsize())
{
start = track.getOriginalHeightMap().getXsize() - 1;
}
if(start + cnt > track.getOriginalHeightMap().getXsize())
{
cnt = track.getOriginalHeightMap().getXsize() - start;
}


int[] flipped = new int[cnt];
for(int i = 0; i < cnt; i++)
{
flipped[i] = track.getOriginalHeightMap().getHeightMap()[cnt - 1 - i + start];
}

applyData(flipped, start);

autoSaveToFile();

setDisregardHeightsliders(true);
}

/**
 * The current heights go to undo, and the popped snapshot is copied into the map so that the
 * stack's array never becomes the live one. The map takes the snapshot's length with one row.
 */
public void redo()
{
if(redo.isEmpty())
{
return;
}
undo.push(getUndoData());
int[] arr = redo.pop();
if(arr != null)
{
ImageHeightMap map = track.getOriginalHeightMap();
int[] newArr = new int[arr.length];
System.arraycopy(arr, 0, newArr, 0, arr.length);
map.setHeightData(newArr, newArr.length, 1);
reconstruct(map);
}
}

/**
 * Mirror of redo: the current heights go to redo and a copy of the popped undo snapshot replaces
 * the map.
 */
public void undo()
{
if(undo.isEmpty())
{
return;
}
redo.push(getUndoData());
int[] arr = undo.pop();
if(arr != null)
{
ImageHeightMap map = track.getOriginalHeightMap();
int[] newArr = new int[arr.length];
System.arraycopy(arr, 0, newArr, 0, arr.length);
map.setHeightData(newArr, newArr.length, 1);
reconstruct(map);
}
}

/**
 * Overwrites heights from start in place; callers must make sure the array fits.
 */
private void applyData(int[] arr, int start)
{
ImageHeightMap map = track.getOriginalHeightMap();

System.arraycopy(arr, 0, map.getHeightMap(), start, arr.length);

reconstruct(map);
}

/**
 * Inserts before the final column, so the last column stays last: [a, b, c, d] plus [x] becomes
 * [a, b, c, x, d].
 */
private void appendData(int[] newData)
{
int index = track.getOriginalHeightMap().getHeightMap().length - 2;

insertData(newData, index);
}


/**
 * Places newData right after index: [a, b, c, d] with [x, y] at 1 gives [a, b, x, y, c, d]. Does
 * nothing when index is the last column or beyond it.
 */
private void insertData(int[] newData, int index)
{
int[] oldData = track.getOriginalHeightMap().getHeightMap();
if(index + 1 >= oldData.length)
{
return;
}

int[] combined = new int[oldData.length + newData.length];

if(index > 0)
{
System.arraycopy(oldData, 0, combined, 0, index + 1);
}
System.arraycopy(newData, 0, combined, index + 1, newData.length);
System.arraycopy(oldData, index + 1, combined, index + 1 + newData.length, combined.length - (index + 1 + newData.length));


ImageHeightMap newMap = new ImageHeightMap();

newMap.setHeightData(combined, track.getOriginalHeightMap().getXsize() + newData.length, track.getOriginalHeightMap().getYsize());

reconstruct(newMap);
}

public double getMinHeight()
{
return minHeight;
}

public boolean isInEdit()
{
return inEdit;
}


/**
 * Transient centred message at 30% of the display height; it fades in over 5 s, fades out over 5 s
 * and then detaches.
 */
public void showText(String text)
{
Label iamgeLabel = new Label("label", text,
							   DisplaySystem.getDisplaySystem().getWidth(),
							   DisplaySystem.getDisplaySystem().getHeight() * 0.03f,
							   "normal_small_white", null);
iamgeLabel.setHorisontalAlignment(HorisontalAlignment.CENTERED);
iamgeLabel.getFader().initRenderStates();
iamgeLabel.setZOrder(-10000, true);
iamgeLabel.setLocalTranslation(DisplaySystem.getDisplaySystem().getWidth() / 2, DisplaySystem.getDisplaySystem().getHeight() * 0.30f, 0);

gui.getNode().attachChild(iamgeLabel);

iamgeLabel.getFader().fadeTo(fullAlphaColor, 5.0f);
iamgeLabel.getFader().addFadeToQueue(noAlphaColor, 5.0f);

iamgeLabel.getFader().add(detachWhenDone);
}

/**
 * Shows the same kind of message at 20% height for each challenge a monitored bike achieves.
 */
private class ChallengeListener implements IAchievedListener
{

public void achievedChallenge(com.ralriren.msm.track.challenges.IChallenge challenge)
{
Label iamgeLabel = new Label("challenge label", "Achieved " + challenge.getName(),
							   DisplaySystem.getDisplaySystem().getWidth(),
							   DisplaySystem.getDisplaySystem().getHeight() * 0.03f,
							   "normal_small_white", null);
iamgeLabel.setHorisontalAlignment(HorisontalAlignment.CENTERED);
iamgeLabel.getFader().initRenderStates();
iamgeLabel.setZOrder(-10000, true);
iamgeLabel.setLocalTranslation(DisplaySystem.getDisplaySystem().getWidth() / 2, DisplaySystem.getDisplaySystem().getHeight() * 0.20f, 0);

gui.getNode().attachChild(iamgeLabel);

iamgeLabel.getFader().fadeTo(fullAlphaColor, 5.0f);
iamgeLabel.getFader().addFadeToQueue(noAlphaColor, 5.0f);

iamgeLabel.getFader().add(detachWhenDone);

}

}
}
