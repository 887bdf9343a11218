package com.ralriren.event.typesafe;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * The EventManager class registers listeners for valid events and enqueues
 * fired events to the listeners that care about them. Creates an eventqueue
 * for each listener when it is registered.
 */
public class EventManager
{

	private static final Logger logger = Logger.getLogger(EventManager.class.getName());

	/**
	 * A list of all registered listeners
	 */
	protected Map<String, ArrayList<IEventListener>> registeredListeners;

	/**
	 * All listeners, and their corresponding eventqueue.
	 */
	protected Map<IEventListener, LinkedList<ReceivedEvent>> listenerEventQueue;

	/**
	 * All valid Events declared in a xml file
	 */
	protected Map<String, ValidEvent> validEvents;

	/**
	 * Location of the xml file that contains valid events.
	 */
	protected URL validEventsFile;

	/**
	 * when set = true, all argumenst will be checked that they fullfill
	 * the requirements of there xml declaration.
	 */
	protected boolean checkArgumentTypes = true;

	/**
	 * when set = true, enqueued and handled events are logged.
	 */
	protected boolean loggingEnabled = true;

	/**
	 * Creates an EventManager by parsing all available events in the
	 * specified xml file.
	 *
	 * @param validEventsFile
	 *            URL to the xml file that contains valid events.
	 * @throws EventErrorException
	 */
	public EventManager(final URL validEventsFile) throws EventErrorException
	{
		super();
		this.validEventsFile = validEventsFile;
		validEvents = new HashMap<String, ValidEvent>();
		// Weak keys let an unreferenced listener be collected along with its queue. A registered
		// listener stays a key because registeredListeners holds it strongly. Iteration and
		// compound updates lock on this map.
		listenerEventQueue = Collections.synchronizedMap(new WeakHashMap<IEventListener,
			LinkedList<ReceivedEvent>>());

		// Not synchronized. Registration and firing are expected on one thread.
		registeredListeners = new HashMap<String, ArrayList<IEventListener>>();

		// add valid events from the xml file
		try
		{
			// Any failure, including a duplicate event name, is wrapped, so construction fails
			// instead of producing a manager with a partial event set.
			new ValidEventsXMLParser(this, validEventsFile);
		} catch (final Exception e)
		{
			throw new EventErrorException("Could not parse valid events file: \""
				+ validEventsFile + "\". Remember that upper or lower case matters.", e);
		}
	}

	/**
	 * Registers an IEventListener for a specific event specified by
	 * eventName that it will receive. Only logs a warning if the listener
	 * already exists in the list.
	 *
	 * @param eventName
	 *            Name of the event that the listener cares about.
	 * @param eventListener
	 *            The IEventListener to be added to the list.
	 * @throws EventErrorException
	 */
	public void registerListener(final String eventName, final IEventListener eventListener)
		throws EventErrorException
	{
		// Only events declared in the xml file can be listened for.
		if (!validEvents.containsKey(eventName))
		{
			throw new EventErrorException("\"" + eventName
				+ "\" is not a valid event for this EventManager as specified by "
				+ validEventsFile.toString());
		}

		ArrayList<IEventListener> array = registeredListeners.get(eventName);

		if (array == null)
		{
			array = new ArrayList<IEventListener>();
			array.add(eventListener);
			registeredListeners.put(eventName, array);
		} else if (array.contains(eventListener))
		{
			logger.warning("listener is already in the list for event \"" + eventName + "\"");
		} else
		{
			array.add(eventListener);
		}

		synchronized (listenerEventQueue)
		{
			// One queue per listener, shared by all its events. An existing queue keeps its
			// pending events.
			if (listenerEventQueue.get(eventListener) == null)
			{
				listenerEventQueue.put(eventListener, new LinkedList<ReceivedEvent>());
			}
		}
	}

	/**
	 * Drops only this subscription. The listener's queue and any events already enqueued remain
	 * and are still delivered. Returns true if it was subscribed.
	 */
	public boolean unregisterListenerForEvent(final IEventListener eventListener,
		final String eventName)
	{
		boolean result = false;
		final ArrayList<IEventListener> array = registeredListeners.get(eventName);
		if (array != null)
		{
			result = array.remove(eventListener);
		}
		return result;
	}

	/**
	 * Removes a listener from all events it listens for.
	 * First calls #handleEvents(eventListener) to deal with any pending
	 * events.
	 *
	 * @param eventListener
	 *            The IEventListener to be removed from the list.
	 * @return True if the listener was removed
	 */
	public boolean unregisterListener(final IEventListener eventListener)
	{
		boolean found = false;
		// Pending events are delivered before the queue is removed, so none are dropped silently.
		handleEvents(eventListener);

		// Listeners are indexed by event name only, so every list must be searched.
		for (final Map.Entry<String, ArrayList<IEventListener>> entry : registeredListeners.entrySet())
		{
			final ArrayList<IEventListener> array = entry.getValue();
			if (array != null)
			{
				if (array.remove(eventListener))
				{
					found = true;
				}
			}
		}
		synchronized (listenerEventQueue)
		{
			listenerEventQueue.remove(eventListener);
		}
		return found;
	}

	/**
	 * Enqueues the event eventName without arguments to all listeners
	 * interested in it.
	 *
	 * @param eventName
	 * @throws EventErrorException
	 *             If eventName is not a valid event.
	 */
	public void fireEvent(final String eventName)
	{
		fireEvent(eventName, null);
	}

	/**
	 * Enqueues the event eventName with a copy of the arguments to all
	 * listeners interested in it.
	 *
	 * @param eventName
	 * @param arguments
	 * @throws EventErrorException
	 *             If eventName is not a valid event.
	 */
	public void fireEvent(final String eventName, final String[][] arguments)
		throws EventErrorException
	{
		final ValidEvent eventType = getValidEvent(eventName);

		// clone arguments
		String[][] argumentsClone = null;
		if (arguments != null)
		{
			// Copies by index so the caller can reuse its array. The array needs two rows, and row
			// 1 must be at least as long as row 0.
			argumentsClone = new String[2][arguments[0].length];
			for (int i = 0; i < arguments[0].length; i++)
			{
				argumentsClone[0][i] = arguments[0][i];
				argumentsClone[1][i] = arguments[1][i];
			}
		} else
		{
			// An empty array rather than null. isValidArguments treats length 0 as "no arguments".
			argumentsClone = new String[0][0];
		}

		fireEvent(eventType, new Event(eventName, argumentsClone));
	}

	/**
	 * Enqueues an event to all listeners interested in it.
	 *
	 * @param event
	 *            The Event Object to be enqueued.
	 * @throws EventErrorException
	 *             If event is not a valid event.
	 */
	public void fireEvent(final Event event) throws EventErrorException
	{
		// will be added to listeners current event queue:
		fireEvent(getValidEvent(event.name), event.getReceivedEvent());
	}

	/**
	 * When called, the listener handles (one by one) all events in its
	 * queue.
	 *
	 * @param listener
	 *            the listener whose queue is handled
	 * @return Returns the number of events that were handled.
	 */
	public int handleEvents(final IEventListener listener)
	{
		// Events are drained under the lock and handled after it is released, so handleEvent may
		// fire or register without deadlock. Events enqueued meanwhile wait for the next call.
		int numberOfEventsHandled = 0;
		ReceivedEvent event = null;
		final ArrayList<ReceivedEvent> eventList = new ArrayList<ReceivedEvent>();
		synchronized (listenerEventQueue)
		{
			final java.util.LinkedList<ReceivedEvent> queue = listenerEventQueue.get(listener);
			if (queue != null)
			{
				while ((event = queue.poll()) != null)
				{
					eventList.add(event);
					numberOfEventsHandled++;
				}
			}
		}
		for (int i = 0; i < eventList.size(); i++)
		{
			event = eventList.get(i);
			listener.handleEvent(event);
			if (loggingEnabled)
			{
				logger.info("Event \"" + event.name + "\" was handled by listener \""
					+ listener.getName() + "\"");
			}
		}
		eventList.clear();
		return numberOfEventsHandled;
	}

	ArrayList<ReceivedEvent> eventList = new ArrayList<ReceivedEvent>();

	// guards against reentrant calls of handleAllEvents
	private boolean handlingAllEvents = false;

	/**
	 * When called, the entire eventQueue gets handled
	 */
	public void handleAllEvents()
	{
		// A listener calling this from handleEvent returns at once, and the outer call finishes
		// its batch.
		if (handlingAllEvents)
			return;
		handlingAllEvents = true;
		try
		{
		// Snapshot of all queues under the lock. Events fired while handling are left for the next
		// call.
		synchronized (listenerEventQueue)
		{
			for (final Map.Entry<IEventListener, LinkedList<ReceivedEvent>> entry : listenerEventQueue
				.entrySet())
			{
				final IEventListener listener = entry.getKey();
				final LinkedList<ReceivedEvent> queue = entry.getValue();
				if (queue != null)
				{
					ReceivedEvent event = null;
					while ((event = queue.poll()) != null)
					{
						// The pair holds the listener weakly, and a collected listener's events
						// are skipped.
						listenerEventList.add(new ListenerEventPair(listener, event));
					}
				}
			}
		}
		for (int i = 0; i < listenerEventList.size(); i++)
		{
			final ListenerEventPair listenerEvent = listenerEventList.get(i);
			final IEventListener listener = listenerEvent.listener.get();
			if (listener != null)
			{
				listener.handleEvent(listenerEvent.event);
				if (loggingEnabled)
				{
					logger.info("Event \"" + listenerEvent.event.name
						+ "\" was handled by listener \"" + listener.getName() + "\"");
				}
			}
		}
		} finally
		{
			// Runs even if a listener throws. The rest of that batch is then discarded and the
			// reentrancy guard is reset.
			listenerEventList.clear();
			handlingAllEvents = false;
		}
	}

	private ArrayList<ListenerEventPair> listenerEventList = new ArrayList<ListenerEventPair>();

	private class ListenerEventPair
	{
		public WeakReference<IEventListener> listener;
		public ReceivedEvent event;

		ListenerEventPair(final IEventListener listener, final ReceivedEvent event)
		{
			this.listener = new WeakReference<IEventListener>(listener);
			this.event = event;
		}
	}

	/**
	 * Enqueues an existing event to all listeners interested in it.
	 * If the argument check succeeded it will be added to all
	 * interested listeners queues.
	 *
	 * @param eventType
	 *            The declaration of the event.
	 * @param event
	 *            The ReceivedEvent Object to be enqueued.
	 * @see #isValidArguments(ValidEvent, ReceivedEvent)
	 * @throws EventErrorException
	 *             If the arguments are not valid.
	 */
	private void fireEvent(final ValidEvent eventType, final ReceivedEvent event)
		throws EventErrorException
	{
		// With checking off, undeclared or malformed arguments are enqueued unchanged.
		if (checkArgumentTypes)
		{
			// will throw an exception if this is an argument that is not
			// defined
			// by the eventType
			if (!isValidArguments(eventType, event))
			{
				throw new EventErrorException("Not valid arguments for event: " + event);
			}
		}
		// A disabled event is still validated but never reaches any queue.
		if (!eventType.enabled)
		{
			return;
		}

		// Fetch all listeners caring about this event:
		event.setEventManager(this);
		int numberOfListenersCaring = 0;

		final ArrayList<IEventListener> eventListeners = registeredListeners.get(event.name);
		if (eventListeners != null)
		{
			// Add the ReceivedEvent object to each listeners eventqueue
			synchronized (listenerEventQueue)
			{
				for (int i = 0; i < eventListeners.size(); i++)
				{
					// The counter always equals i here. registerListener creates a queue for every
					// listed listener, and unregisterListener removes both together.
					final LinkedList<ReceivedEvent> queue = listenerEventQueue.get(eventListeners
						.get(numberOfListenersCaring));
					queue.add(event);
					numberOfListenersCaring++;
				}
			}
		}
		if (loggingEnabled)
		{
			logger.info("Enqueued event \"" + event.name + "\" with arguments \""
				+ Arrays.deepToString(event.arguments) + "\". " + numberOfListenersCaring
				+ " listeners cared.");
		}
	}

	/**
	 * Returns a ValidEvent objeckt matching the eventName.
	 * Throws an EventErrorException if no such event exists.
	 *
	 * @param eventName
	 * @return ValidEvent
	 */
	ValidEvent getValidEvent(final String eventName) throws EventErrorException
	{
		final ValidEvent eventType = validEvents.get(eventName);
		if (eventType == null)
		{
			throw new EventErrorException("\"" + eventName
				+ "\" is not a valid event for this EventManager as specified by "
				+ validEventsFile.toString());
		}
		return eventType;
	}

	/**
	 * Checks that the event arguments (Strings) names and value types
	 * fullfill what the event declaration says.
	 * Returns false if the event has arguments but the declaration has none,
	 * and throws an EventErrorException for other mismatches.
	 *
	 * @param eventType
	 * @param event
	 * @return true = valid argumens.
	 * @throws EventErrorException
	 */
	boolean isValidArguments(final ValidEvent eventType, final ReceivedEvent event)
	{
		// Returns false only when the declaration has no arguments but the event has some. Every
		// other mismatch throws.
		boolean validArguments = true;
		// check that all event arguments are legitimate for this type
		if (eventType.arguments == null && event.arguments != null && event.arguments.length != 0)
		{
			return false;
		}
		if (event.arguments != null && event.arguments.length > 0)
		{
			// run though the fired events argument names
			for (final String firedArgumentName : event.arguments[0])
			{
				// run though the declared arguments
				boolean foundMatchingTypeArgument = false;
				// Not null here, because the undeclared case returned above.
				for (final ValidEvent.Argument declaredArgumentType : eventType.arguments)
				{
					if (declaredArgumentType.name.equals(firedArgumentName))
					{
						foundMatchingTypeArgument = true;
						break;
					}
				}
				if (!foundMatchingTypeArgument)
				{
					throw new EventErrorException("\"" + firedArgumentName
						+ "\" is not a valid argument name for event \"" + eventType.name + "\"");
				}
			}
		}

		// check that all required arguments are given and of correct type
		if (eventType.arguments == null)
		{
			// don't check if there are no arguments set in xml
			return true;
		}
		for (ValidEvent.Argument declaredArgument : eventType.arguments)
		{
			// A required argument must be present. An optional one may be absent and is then not
			// type-checked.
			String value = event.getArgumentValue(declaredArgument.name);
			if (declaredArgument.required && value == null)
			{
				throw new EventErrorException("Argument \"" + declaredArgument.name
					+ "\" missing for event \"" + eventType.name + "\"");
			} else if (value != null)
			{
				try
				{
					// Parsed only to validate, and the result is discarded. Bad text for Integer
					// or Decimal throws NumberFormatException, while Boolean accepts any text.
					declaredArgument.type.getValue(value);
				} catch (RuntimeException e)
				{
					throw new EventErrorException("\"" + value + "\" cannot be parsed to the type \""
						+ declaredArgument.type + "\" for argument \"" + declaredArgument.name + "\" of event \"" + eventType.name + "\"", e);
				}
			}
		}

		return validArguments;
	}

	public boolean isCheckArgumentTypes()
	{
		return checkArgumentTypes;
	}

	public void setCheckArgumentTypes(boolean checkArgumentTypes)
	{
		this.checkArgumentTypes = checkArgumentTypes;
	}

	public boolean isLoggingEnabled()
	{
		return loggingEnabled;
	}

	public void setLoggingEnabled(boolean loggingEnabled)
	{
		this.loggingEnabled = loggingEnabled;
	}

	private ArrayList<IEventListener> toBeRemoved = new ArrayList<IEventListener>();

	/**
	 * Flagged listeners are gathered first and unregistered after the loop, because
	 * unregisterListener removes from the lists being walked. A listener in several lists is
	 * gathered several times, and later calls find nothing. Pending events are still delivered
	 * first.
	 */
	public void handleRemoveRequests()
	{
		for (final Map.Entry<String, ArrayList<IEventListener>> entry : registeredListeners.entrySet())
		{
			if (entry != null)
			{
				final ArrayList<IEventListener> value = entry.getValue();
				if (value != null)
				{
					for (int i = 0; i < value.size(); i++)
					{
						if (value.get(i).isRemoveMeFromEventmanager())
						{
							toBeRemoved.add(value.get(i));
						}
					}
				}
			}
		}
		for (int i = 0; i < toBeRemoved.size(); i++)
		{
			unregisterListener(toBeRemoved.get(i));
		}
		toBeRemoved.clear();
	}

	public boolean cleanedUp = false;

	/**
	 * Prints the registered listeners and removes all keys and values of
	 * all collections. Should be called before this object is removed.
	 */
	public void cleanUp()
	{
		// Only the first call does anything.
		if (cleanedUp)
		{
			return;
		}
		cleanedUp = true;
		String str = "Listeners registered in eventmanager: " + "\n";
		int counter = 0;
		for (final Map.Entry<String, ArrayList<IEventListener>> entry : registeredListeners.entrySet())
		{
			if (entry != null && entry.getValue() != null)
			{
				for (final IEventListener listener : entry.getValue())
				{
					str += (counter++) + ": " + listener.getName() + "\n";
				}
			}
		}
		str += "Listeners registered in listenerEventQueue: " + "\n";
		int queueCounter = 0;
		synchronized (listenerEventQueue)
		{
			for (final Map.Entry<IEventListener, LinkedList<ReceivedEvent>> entry : listenerEventQueue
				.entrySet())
			{
				if (entry != null && entry.getKey() != null)
				{
					final IEventListener listener = entry.getKey();
					if (listener != null)
					{
						str += (queueCounter++) + ": " + listener.getName() + "\n";
					}
				}
			}
		}
		str += "registeredListeners.size() = " + counter + "\n";
		str += "listenerEventQueue.size() =  " + queueCounter + "\n";
		str += "eventList.size() =           " + eventList.size() + "\n";
		str += "listenerEventList.size() =   " + listenerEventList.size() + "\n";
		System.out.println("EventManager:" + "\n" + str);

		// Declared events are kept, so firing after this validates but reaches no listener.
		registeredListeners.clear();
		eventList.clear();
		listenerEventList.clear();
		listenerEventQueue.clear();
	}

	/**
	 * An event declaration read from the valid events xml.
	 */
	protected class ValidEvent
	{
		ValidEvent()
		{
			super();
		}

		String name = null;
		Argument[] arguments = null;
		boolean enabled;

		ValidEvent(final String eventName, final Argument[] arguments, final boolean enabled)
		{
			this.name = eventName;
			this.arguments = arguments;
			this.enabled = enabled;
		}

		/**
		 * A value object for a componet of an event. Includes:
		 * name, type, required
		 */
		public class Argument
		{
			Argument()
			{
			}

			String name;
			ArgumentType type;
			boolean required;

			Argument(final String name, final String type, final boolean required)
				throws SAXException
			{
				super();
				this.name = name;
				// The xml type text must match a constant name exactly, case included. Unknown
				// text throws IllegalArgumentException, not SAXException.
				this.type = ArgumentType.valueOf(type);
				this.required = required;
			}

		}

	}

	/**
	 * getValue turns an argument's text into the declared type. Integer and Decimal throw on
	 * malformed text.
	 */
	protected static enum ArgumentType
	{
		Integer
		{
			@Override
			Object getValue(String value)
			{
				return new java.lang.Integer(value);
			}
		},
		Decimal
		{
			@Override
			Object getValue(String value)
			{
				return new java.lang.Double(value);
			}
		},
		Boolean
		{
			@Override
			Object getValue(String value)
			{
				return java.lang.Boolean.valueOf(value);
			}
		},
		String
		{
			@Override
			Object getValue(String value)
			{
				return value;
			}
		};

		abstract Object getValue(String value);
	}

	/* parsing: */

	private ValidEvent eventXML = null;

	/**
	 * Parse callbacks arrive as startEvent, any number of startArgument, then endEvent.
	 * argumentsXML is reused and cleared for each event.
	 */
	void startEvent(String eventName, boolean enabled)
	{
		eventXML = new ValidEvent();
		eventXML.name = eventName;
		eventXML.enabled = enabled;
		if (argumentsXML == null)
		{
			argumentsXML = new ArrayList<ValidEvent.Argument>();
		} else
		{
			argumentsXML.clear();
		}
	}

	private ArrayList<ValidEvent.Argument> argumentsXML;

	void startArgument(String name, String type, boolean required) throws SAXException
	{
		argumentsXML.add(eventXML.new Argument(name, type, required));

	}

	void endEvent() throws SAXException
	{
		if (argumentsXML.size() > 0)
		{
			// toArray copies, so clearing argumentsXML for the next event leaves this one intact.
			// No arguments are stored as null, which skips the type checks.
			eventXML.arguments = argumentsXML.toArray(new ValidEvent.Argument[] {});
		}else
		{
			eventXML.arguments = null;
		}
		// A repeated name aborts parsing, and the constructor wraps the failure.
		if (validEvents.containsKey(eventXML.name))
		{
			throw new SAXException("\"" + eventXML.name + "\" is declared more than once in "
				+ validEventsFile.toString());
		} else
		{
			validEvents.put(eventXML.name, eventXML);
		}
		// deref:
		eventXML = null;
	}

	void endParsing()
	{
		// Parse state is dropped once parsing ends. Any further startArgument or endEvent would
		// fail on null.
		argumentsXML = null;
		eventXML = null;
	}

}
