/*
 * Builds a bordered editor panel in which the user moves challenges between an available list and
 * a chosen list for a track. fillLists loads both lists from a track and a list of default
 * challenges. The >> and << buttons, or a double-click on the available list, move the selected
 * item across. update keeps each transfer button and Edit enabled only while the list it acts on
 * has a selection. The panel attaches no click action to Close or Edit; it exposes them, the
 * chosen items and the chosen selection through getters so other code can act on them.
 */
package com.ralriren.msm.states.editor;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.listeners.IListSelectionChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.BorderPanel;
import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;
import com.ralriren.msm.states.editor.challenge.IChallenge;
import com.ralriren.msm.track.Track1D;

public class ChallengesPanel extends BorderPanel
{
    private MenuButton closeButton;
    /**
     * Font name passed to both lists; the description label gives the same font name directly.
     */
    private String fontFile = "normal_small_black";
    private float charSpacing = 1;
    private ScrollableLabelList<IChallenge> availableChallengesList;
    private ScrollableLabelList<IChallenge> chosenChallengesList;
    private MenuButton editButton;
    private MenuButton removeButton;
    private MenuButton addButton;

    public ChallengesPanel(final DisplaySystem display,  final GuiHandler guiHandler)
    {
        // The panel is 90% of display width and 40% of display height, e.g. 921.6 by 307.2 on a
        // 1024 by 768 display. init reads getWidth and getHeight, so it runs only after this size
        // is set.
        super("ChallengesPanel", display.getWidth()*0.9f, display.getHeight()*0.4f, guiHandler, "corner", "edge", "combobox", 0.4f);
        init(display, guiHandler);
    }

    private void init(final DisplaySystem display, final GuiHandler guiHandler)
    {
        // Create layout skeleton for top level
        final VariableRowLayout widgetContainerLayout = new VariableRowLayout();
        // Three rows weighted 1, 14.6 and 1.9. The three add calls that follow supply, in order, a
        // null spacer, the body and the description label.
        widgetContainerLayout.setRows(1f, 14.6f, 1.9f);
        widgetContainerLayout.add(null);
        widgetContainerLayout.setPadding(0.02f, 0.03f);
        // Set it as the root layout of the panel
        setLayout(widgetContainerLayout);
        // body
        final VariableRowLayout mainLayout = new VariableRowLayout();
        // The upper row, weight 5, holds the two lists and the transfer buttons; the lower row,
        // weight 1.5, holds Close and Edit.
        mainLayout.setRows(5f, 1.5f);
        // Add it to the Root layout
        widgetContainerLayout.add(mainLayout);
        // Create centered column layout
        final VariableColumnLayout middleLayout = new VariableColumnLayout();
        // Columns weighted 3, 1.5 and 3 hold the left list, the button column and the right list.
        // bottomLayout reuses the same weights so its buttons line up under these columns.
        middleLayout.setColumns(3f, 1.5f, 3f);
        middleLayout.setPadding(0.15f, 0.2f);
        // Add it to the body
        mainLayout.add(middleLayout);
        //** body layout **
        // top left column
        // Create centered layout
        final BaseLayout topLeftLayout = new BaseLayout();
        // Add it to the Column layout
        middleLayout.add(topLeftLayout);
        // top middle column
        // Create row layout for the buttons
        final VariableRowLayout topCenterLayout = new VariableRowLayout();
        topCenterLayout.setRows(1f, 1f, 1f, 1f);
        // The null spacer takes the first of the four rows, so >> and << land in the second and
        // third.
        topCenterLayout.add(null);
        // Add it to the Column layout
        middleLayout.add(topCenterLayout);
        // top right column
        // Create centered layout
        final BaseLayout topRightLayout = new BaseLayout();
        // Add it to the Column layout
        middleLayout.add(topRightLayout);
        // bottom layout
        final VariableColumnLayout bottomLayout = new VariableColumnLayout();
        bottomLayout.setColumns(3f, 1.5f, 3f);
        bottomLayout.setPadding(0.1f, 0.2f);
        // Add it to the Row layout
        mainLayout.add(bottomLayout);
        // bottom left column
        bottomLayout.add(null);
        // bottom middle column
        // Create centered layout
        final BaseLayout bottomMiddleLayout = new BaseLayout();
        bottomMiddleLayout.setPadding(0f, 0.1f);
        // Add it to the Column layout
        bottomLayout.add(bottomMiddleLayout);
        // bottom right column
        // Create centered layout
        final BaseLayout bottomRightLayout = new BaseLayout();
        bottomRightLayout.setPadding(0.55f, 0.1f);
        // Add it to the Column layout
        bottomLayout.add(bottomRightLayout);
        // **Description label**
        final Label descr = new Label(getName()+"ToolTipLabel",
                "Choose challenges to apply to this track by selecting them and clicking 'Add'",
                getWidth() * 0.9f, getHeight() * 0.05f, "normal_small_black", null);
        descr.setHorisontalAlignment(HorisontalAlignment.CENTERED);
        // Add widget to panel
        addWidget(descr, new Vector2f(0.5f, 0.07f), true, true);
        // Add it to the Root layout
        widgetContainerLayout.add(descr);
        //******** bottom middle layout ********
        // **Close button**
        closeButton = new MenuButton(getName()+"CloseButton", "Close", 1f, 1f);
        addWidget(closeButton);
        // Add it to the bottom middle layout
        bottomMiddleLayout.add(closeButton);
        closeButton.setMouseOverListener(
                new ToolTipOnMouseOver("Close and return to editing",  descr)
        );
        //******** top left layout ********

        // **Available challenges list**
        availableChallengesList = new ScrollableLabelList<IChallenge>("availableChallengesList",
                display.getWidth()*3/8f, display.getHeight()*3/12f, guiHandler,
                fontFile,
                "corner", "edge", "combobox", 0.3f*(display.getHeight()/1024f),
                display.getHeight()*0.0325f);
        // Both lists are three-eighths of display width and a quarter of display height, e.g. 384
        // by 192 on 1024 by 768. They also take a value scaled by display height over 1024 (0.3 at
        // 1024 pixels high, 0.225 at 768) and one equal to 3.25% of display height.
        addWidget(availableChallengesList);
        // Add it to the top left layout
        topLeftLayout.add(availableChallengesList);

        //******** top middle layout ********
        // **Add button**
        addButton = new MenuButton(getName()+"AddButton", ">>", 1f, 1f);
        addWidget(addButton);
        // Add it to the Row layout
        topCenterLayout.add(addButton);
        addButton.setMouseOverListener(
                new ToolTipOnMouseOver(
                "Add the selected challenge to the track",
                descr)
        );
        addButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(final MenuButton widget, final Vector3f contactPoint) {
                add();
            }
        });
        // A double-click on an available item acts as a click on >>, moving it to the chosen list.
        availableChallengesList.setSimulateClickWidgetOnDoubleClick(addButton);
        // **Remove button**
        removeButton = new MenuButton(getName()+"RemoveButton", "<<", 1f, 1f);
        addWidget(removeButton);
        // Add it to the Row layout
        topCenterLayout.add(removeButton);
        removeButton.setMouseOverListener(
                new ToolTipOnMouseOver(
                "Remove the selected challenge from the track",
                descr)
        );
        removeButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(final MenuButton widget, final Vector3f contactPoint) {
                remove();
            }
        });

        //******** top right layout ********
        // **Chosen challenges list**
        chosenChallengesList = new ScrollableLabelList<IChallenge>("chosenChallengesList",
                display.getWidth()*3/8f, display.getHeight()*3/12f, guiHandler,
                fontFile,
                "corner", "edge", "combobox", 0.3f*(display.getHeight()/1024f),
                display.getHeight()*0.0325f);
        addWidget(chosenChallengesList);
        // Add it to the top right layout
        topRightLayout.add(chosenChallengesList);

        //******** bottom right layout ********
        // **Edit button**
        editButton = new MenuButton(getName()+"EditButton", "Edit", 1f, 1f);
        addWidget(editButton);
        // Add it to the bottom right layout
        bottomRightLayout.add(editButton);
        editButton.setMouseOverListener(
                new ToolTipOnMouseOver(
                "Edit the parameters of the selected challenge",
                descr)
        );
        // A double-click on a chosen item acts as a click on Edit, whose handling is left to the
        // code that gets the button through getEditButton.
        chosenChallengesList.setSimulateClickWidgetOnDoubleClick(editButton);

        // One listener serves both lists. It ignores which list changed and what was selected, and
        // recomputes all button states.
        final IListSelectionChangedListener<IChallenge> selector =
            new IListSelectionChangedListener<IChallenge>()
            {
                @Override
                public void onSelectionChanged(
                      final ScrollableLabelList<IChallenge> list, final IChallenge selected)
                {
                    update();
                }
            };

        availableChallengesList.setSelectionChangedListener(selector);
        chosenChallengesList.setSelectionChangedListener(selector);

        // Runs last, when the layout tree is complete: the root is sized to the panel and laid out
        // with every widget in place.
        getLayout().setSize(getWidth(), getHeight());
        getLayout().doLayout();
    }

    public void fillLists(final Track1D track, final IChallenge[] chosenDefaultList)
    {
        // Both lists are emptied first, so calling this again rebuilds them instead of appending.
        availableChallengesList.clear();
        chosenChallengesList.clear();
        for (IChallenge challenge : chosenDefaultList)
        {
            if (challenge != null)
            {
                // A track challenge of the same class goes into the chosen list in place of the
                // default, so the track's own instance is shown. For example, defaults [A, B] with
                // the track holding its own B give available [A] and chosen [the track's B]. Null
                // defaults are skipped, and only classes present in the default list appear at
                // all.
                IChallenge chosenChallenge = track.findChallenge(challenge.getClass());
                if (chosenChallenge == null)
                {
                    availableChallengesList.addItem(challenge);
                }
                else
                {
                    chosenChallengesList.addItem(chosenChallenge);
                }
            }
        }
        // Recomputes button states for the new contents, so they do not keep values from before
        // the rebuild.
        update();
    }

    private void add()
    {
        final IChallenge selected = availableChallengesList.getSelected();
        if (selected != null)
        {
            availableChallengesList.removeItem(selected);
            chosenChallengesList.addItem(selected);
            // Selecting the moved item in its new list enables << and Edit at once, so a click on
            // << can send it straight back.
            chosenChallengesList.setSelectedItem(selected);
        }
        // Runs even when nothing was selected, keeping the buttons in step with the selections.
        update();
    }

    private void remove()
    {
        final IChallenge selected = chosenChallengesList.getSelected();
        if (selected != null)
        {
            chosenChallengesList.removeItem(selected);
            availableChallengesList.addItem(selected);
            // Mirror of add: the item goes back to the available list and is selected there.
            availableChallengesList.setSelectedItem(selected);
        }
        update();
    }

    /**
     * Rule: >> is enabled exactly when the available list has a selection, and << and Edit exactly
     * when the chosen list has one. setEnabled is called only when a button's state actually has
     * to change.
     */
    private void update()
    {
        // Update available challenges list
        if (availableChallengesList.getSelected() != null)
        {
            if (!addButton.isEnabled())
            {
                addButton.setEnabled(true);
            }
        }
        else
        {
            if (addButton.isEnabled())
            {
                addButton.setEnabled(false);
            }
        }
        // Update the chosen challenges list
        if (chosenChallengesList.getSelected() != null)
        {
            if (!removeButton.isEnabled())
            {
                removeButton.setEnabled(true);
            }
            if (!editButton.isEnabled())
            {
                editButton.setEnabled(true);
            }
        }
        else
        {
            if (removeButton.isEnabled())
            {
                removeButton.setEnabled(false);
            }
            if (editButton.isEnabled())
            {
                editButton.setEnabled(false);
            }
        }
    }

    public MenuButton getCloseButton()
    {
        return closeButton;
    }

    public MenuButton getEditButton()
    {
        return editButton;
    }

    /**
     * Null when the chosen list has no selection.
     */
    public IChallenge getSelectedChosenChallenge()
    {
        return chosenChallengesList.getSelected();
    }

    public IChallenge[] getChosenChallenges()
    {
        // Returns the current contents of the chosen list as an array.
        return chosenChallengesList.getItems(new IChallenge[0]);
    }

}
