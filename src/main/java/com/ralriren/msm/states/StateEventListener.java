/*
 * Turns named events into changes on a GameStateManager's states and keeps an undo history of
 * them. handleEvent wraps each event in a Command, which maps the event name and its arguments
 * onto an Action constant. Recognized commands run at once and are pushed on a stack, while
 * UndoStateChange, DeactivateAllStates and CleanupStateManager are handled directly by name. Undo
 * pops the newest command and runs the inverse built by getUndoCommand, whose Action comes from
 * getUndoAction. The stack is static, so every instance of the listener shares one history.
 */
package com.ralriren.msm.states;

import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateManager;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;

import java.util.Stack;
import java.util.logging.Logger;

/**
 * Listener for events that changes state
 */
public class StateEventListener implements IEventListener
{
    private static final Logger logger;
    /**
     * Commands executed so far, newest on top. Only handleEvent pushes and pops it, and undo
     * commands are never pushed back, so an undo cannot itself be undone and repeated undos walk
     * further back through the history.
     */
    private static final Stack<Command> commandStack;
    /**
     * Target of all state changes. It is null if the public constructor was given null, and
     * handleEvent checks for that before doing anything.
     */
    private GameStateManager gsm;

    static
    {
        logger = Logger.getLogger(StateEventListener.class.getName());
        commandStack = new Stack<Command>();
    }

    /**
     * Blocks no-argument construction from outside the class, so callers have to pass a
     * GameStateManager to the public constructor.
     */
    private StateEventListener()
    {
        // default constructor disabled
    }

    public String getName()
    {
        return "StateEventListener";
    }

    public StateEventListener(final GameStateManager gsm)
    {
        this.gsm = gsm;
    }

    public void handleEvent(final ReceivedEvent event)
    {
        if (gsm == null)
        {
            logger.severe("Received state event even though GameStateManager instance == null, aborting event...");
            return;
        }
        // The raw name is kept for the cases below, which Command does not map to an Action.
        final String name = event.getName();
        logger.info("State action: \"" + event.toString() + "\"");
        // Command leaves action null for any name it does not map, so the null test sends the
        // event on to the named cases. Names that match none of them are ignored.
        final Command command = new Command(event);
        if (command.action != null)
        {
            command.executeCommand(gsm);
            // Pushed only after it has run, so the top of the stack is always the newest applied
            // change.
            commandStack.push(command);
        }
        else if ("UndoStateChange".equals(name))
        {
            // An undo with no history is silently dropped.
            if (commandStack.isEmpty())
            {
                return;
            }
            final Command lastCommand = commandStack.pop();
            // Runs the inverse of the popped command; for example, ActivateState "Menu" is undone
            // by deactivating "Menu".
            lastCommand.getUndoCommand().executeCommand(gsm);
        }
        else if ("DeactivateAllStates".equals(name))
        {
            gsm.deactivateAllChildren();
        }
        else if ("CleanupStateManager".equals(name))
        {
            gsm.cleanup();
        }
    }

    /**
     * Returns false on every call, whatever the listener's state.
     */
    public boolean isRemoveMeFromEventmanager()
    {
        return false;
    }

    /**
     * One state-changing event reduced to an Action and up to two state names, kept so it can
     * later be turned into its inverse.
     */
    private class Command
    {
        /**
         * Stays null when the event name is not one of the seven mapped names; handleEvent relies
         * on this to tell commands from other events.
         */
        private Action action = null;
        /**
         * For two-state actions, arg1 holds the switchFrom argument and arg2 holds switchTo.
         * Single-state actions put stateName in arg1 and leave arg2 null.
         */
        private String arg1 = null;
        private String arg2 = null;

        public Command(final ReceivedEvent event)
        {
            if ("SwitchState".equals(event.getName()))
            {
                action = Action.SWITCH;
                arg1 = event.getArgumentValue("switchFrom");
                arg2 = event.getArgumentValue("switchTo");
            }
            else if ("ActivateState".equals(event.getName()))
            {
                action = Action.ACTIVATE;
                arg1 = event.getArgumentValue("stateName");
            }
            else if ("DeactivateState".equals(event.getName()))
            {
                action = Action.DEACTIVATE;
                arg1 = event.getArgumentValue("stateName");
            }
            else if ("PauseState".equals(event.getName()))
            {
                action = Action.PAUSE;
                arg1 = event.getArgumentValue("stateName");
            }
            else if ("UnpauseState".equals(event.getName()))
            {
                action = Action.UNPAUSE;
                arg1 = event.getArgumentValue("stateName");
            }
            else if ("PauseActivateState".equals(event.getName()))
            {
                action = Action.PAUSE_ACTIVATE;
                arg1 = event.getArgumentValue("switchFrom");
                arg2 = event.getArgumentValue("switchTo");
            }
            else if ("DeactivateUnpauseState".equals(event.getName()))
            {
                action = Action.DEACTIVATE_UNPAUSE;
                arg1 = event.getArgumentValue("switchFrom");
                arg2 = event.getArgumentValue("switchTo");
            }
        }

        /**
         * Used only by getUndoCommand, which fills in the fields itself.
         */
        private Command()
        {
        }

        @Override
        public String toString()
        {
            // Returns null rather than a string for an unmapped event.
            if (action == null)
            {
                return null;
            }
            return "action: \"" + action + "\" arguments: \"" + arg1 + "\" & \"" + arg2 + "\""; 
        }

        public void executeCommand(final GameStateManager gsm)
        {
            // action must be non-null here. handleEvent only calls this after checking that, and
            // undo commands get their action from getUndoAction, which returns a constant for
            // every Action.
            action.executeAction(gsm, arg1, arg2);
        }

        public Command getUndoCommand()
        {
            final Command undoCommand = new Command();
            undoCommand.action = action.getUndoAction();
            // Two-state actions get their names swapped. SWITCH from "Menu" to "Game" is undone by
            // SWITCH from "Game" to "Menu". PAUSE_ACTIVATE pausing "Game" and activating "Pause"
            // is undone by DEACTIVATE_UNPAUSE deactivating "Pause" and unpausing "Game".
            // Single-state actions keep the same name.
            if (undoCommand.action == Action.SWITCH
                    || undoCommand.action == Action.PAUSE_ACTIVATE
                    || undoCommand.action == Action.DEACTIVATE_UNPAUSE)
            {
                undoCommand.arg1 = this.arg2;
                undoCommand.arg2 = this.arg1;
            }
            else
            {
                undoCommand.arg1 = this.arg1;
                undoCommand.arg2 = this.arg2;
            }
            return undoCommand;
        }
    }

    /**
     * Each constant carries its own executeAction and names its inverse through getUndoAction.
     * ACTIVATE/DEACTIVATE, PAUSE/UNPAUSE and PAUSE_ACTIVATE/DEACTIVATE_UNPAUSE are inverse pairs,
     * and SWITCH is its own inverse.
     */
    private static enum Action
    {
        SWITCH
        {
            @Override
            public void executeAction(final GameStateManager gsm, final String switchFrom, final String switchTo)
            {
                String switchToName = switchTo;
                String switchFromName = switchFrom;
                GameState stateTo = null;
                GameState stateFrom = null;
                logger.info("switchTo = \"" + switchToName + "\" switchFrom = \"" + switchFromName + "\"");
                // A missing from-state is only logged and does not stop the switch, so the target
                // is still activated.
                if (switchFromName != null)
                {
                    stateFrom = gsm.getChild(switchFromName);
                    if (stateFrom == null)
                    {
                        logger.severe(
                                "Could not find state: "
                                        + switchFromName + ". Action was: "
                                        + toString() + " from \""
                                        + switchFrom + "\" to \"" + switchTo + "\""
                        );
                    }
                }
                if (switchToName != null)
                {
                    stateTo = gsm.getChild(switchToName);
                    if (stateTo == null)
                    {
                        logger.severe(
                                "Could not find state: "
                                        + switchToName + ". Action was: "
                                        + toString() + " from \""
                                        + switchFrom + "\" to \"" + switchTo + "\""
                        );
                        // A missing target aborts before anything changes, so the from-state stays
                        // active.
                        return;
                    }
                }
                // States change only after both lookups are done. When either name is null, only
                // the other side is touched, and when both are null nothing changes.
                if (stateFrom != null)
                {
                    stateFrom.setActive(false);
                }
                if (stateTo != null)
                {
                    stateTo.setActive(true);
                }
            }

            // This text is what the log messages above print through toString().
            @Override
            public String toString()
            {
                return "Switch active state";
            }

            @Override
            public Action getUndoAction()
            {
                return Action.SWITCH;
            }

        },
        ACTIVATE
        {
            @Override
            public void executeAction(final GameStateManager gsm, final String arg1, final String arg2)
            {
                String stateName = arg1;
                GameState gse;
                // getChild returns null when no child has this name; the error is only logged and
                // nothing changes.
                if ((gse = gsm.getChild(stateName)) != null)
                {
                    gse.setActive(true);
                }
                else
                {
                    logger.severe("Could not find state: " + stateName + ". Action was: " + toString() + " \"" + arg1 + "\"");
                }
            }

            @Override
            public String toString()
            {
                return "Activate state named";
            }

            @Override
            public Action getUndoAction()
            {
                return Action.DEACTIVATE;
            }

        },
        DEACTIVATE
        {
            @Override
            public void executeAction(final GameStateManager gsm, final String arg1, final String arg2)
            {
                String stateName = arg1;
                GameState gse;
                if ((gse = gsm.getChild(stateName)) != null)
                {
                    gse.setActive(false);
                }
                else
                {
                    logger.severe("Could not find state: "
                            + stateName + ". Action was: "
                            + toString() + " \"" + arg1 + "\"");
                }
            }

            @Override
            public String toString()
            {
                return "Deactivate state named";
            }

            @Override
            public Action getUndoAction()
            {
                return Action.ACTIVATE;
            }

        },
        PAUSE
        {
            @Override
            public void executeAction(final GameStateManager gsm, final String arg1, final String arg2)
            {
                String stateName = arg1;
                GameState gse;
                if ((gse = gsm.getChild(stateName)) != null)
                {
                    // Only states implementing Updatable carry a pause flag. Any other GameState
                    // is logged and left unchanged.
                    if (gse instanceof Updatable)
                    {
                        ((Updatable) gse).setPaused(true);
                    }
                    else
                    {
                        String type = gse.getClass().getCanonicalName();
                        logger.severe("Cannot pause state \""
                                + stateName + "\" since it is not an instance of Updatable. It is an instance of \""
                                + type + "\"");
                    }
                }
                else
                {
                    logger.severe("Could not find state: " + stateName + ". Action was: " + toString() + " \"" + arg1 + "\"");
                }
            }

            @Override
            public String toString()
            {
                return "Pause state named";
            }

            @Override
            public Action getUndoAction()
            {
                return Action.UNPAUSE;
            }

        },
        UNPAUSE
        {
            @Override
            public void executeAction(final GameStateManager gsm, final String arg1, final String arg2)
            {
                String stateName = arg1;
                GameState gse;
                if ((gse = gsm.getChild(stateName)) != null)
                {
                    if (gse instanceof Updatable)
                    {
                        ((Updatable) gse).setPaused(false);
                    }
                    else
                    {
                        String type = gse.getClass().getCanonicalName();
                        logger.severe(
                                "Cannot unpause state \""
                                        + stateName + "\" since it is not an instance of Updatable. It is an instance of \""
                                        + type + "\""
                        );
                    }
                }
                else
                {
                    logger.severe("Could not find state: " + stateName + ". Action was: " + toString() + " \"" + arg1 + "\"");
                }
            }

            @Override
            public String toString()
            {
                return "Unpause state named";
            }

            @Override
            public Action getUndoAction()
            {
                return Action.PAUSE;
            }

        },
        PAUSE_ACTIVATE
        {
            @Override
            public void executeAction(final GameStateManager gsm, final String arg1, final String arg2)
            {
                // Pauses arg1 and then activates arg2 as two independent steps. A failure in
                // either step is only logged and does not stop the other, and null fills each
                // call's unused second argument.
                Action.PAUSE.executeAction(gsm, arg1, null);
                Action.ACTIVATE.executeAction(gsm, arg2, null);
            }

            @Override
            public String toString()
            {
                return "Pause state and activate another";
            }

            @Override
            public Action getUndoAction()
            {
                return Action.DEACTIVATE_UNPAUSE;
            }

        },
        DEACTIVATE_UNPAUSE
        {
            @Override
            public void executeAction(final GameStateManager gsm, final String arg1, final String arg2)
            {
                // Mirror of PAUSE_ACTIVATE: deactivates arg1, then unpauses arg2, and each step
                // logs its own failure.
                Action.DEACTIVATE.executeAction(gsm, arg1, null);
                Action.UNPAUSE.executeAction(gsm, arg2, null);
            }

            @Override
            public String toString()
            {
                return "Deactivate state and unpause another";
            }

            @Override
            public Action getUndoAction()
            {
                return Action.PAUSE_ACTIVATE;
            }

        };

        /**
         * Separate from the listener's logger and named after this enum; the constants' methods
         * log through this one.
         */
        protected static final Logger logger;

        static
        {
            logger = Logger.getLogger(Action.class.getCanonicalName());
        }

        public abstract Action getUndoAction();
        /**
         * Single-state actions read only arg1 and ignore arg2.
         */
        public abstract void executeAction(final GameStateManager gsm, final String arg1, final String arg2);
    }
}
