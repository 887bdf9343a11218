/*
 * Tests the event manager built from an XML declaration of events. Fired events wait in a queue
 * until they are handled; only declared events and arguments are accepted; a disabled event is
 * dropped; and a declaration that names an event twice makes construction fail. Most tests
 * register the shared listener, which appends each delivered event to received, so the assertions
 * can read the delivery order from that list. The args helper packs name/value pairs into the
 * two-row array that Event takes, and expectRefusal passes only when the call throws
 * EventErrorException.
 */
package com.ralriren.event.typesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class EventManagerTest
{
	private EventManager manager;
	/**
	 * Filled by the shared listener in delivery order; JUnit makes a new test object for each test
	 * method, so the list starts empty every time.
	 */
	private final List<ReceivedEvent> received = new ArrayList<ReceivedEvent>();
	private final IEventListener listener = new IEventListener()
	{
		public void handleEvent(ReceivedEvent event)
		{
			received.add(event);
		}

		public String getName()
		{
			return "testListener";
		}

		public boolean isRemoveMeFromEventmanager()
		{
			return false;
		}
	};

	@Before
	public void setUp()
	{
		// Each test builds its own manager, so queued events and registered listeners never carry
		// over from one test to the next.
		manager = new EventManager(getClass().getResource("/events/TestEvents.xml"));
		manager.setLoggingEnabled(false);
	}

	@Test
	public void declaredEventReachesItsListenerWithArguments()
	{
		manager.registerListener("SwitchMenu", listener);
		manager.registerListener("Quit", listener);
		manager.fireEvent(args("SwitchMenu", "menu", "Options"));
		manager.fireEvent("Quit");
		// fireEvent only queues, so nothing reaches a listener until handleAllEvents runs.
		assertTrue(received.isEmpty());
		manager.handleAllEvents();
		assertEquals(2, received.size());
		assertTrue(received.get(0).is("SwitchMenu"));
		assertEquals("Options", received.get(0).getArgumentValue("menu"));
		// noTransition was not passed, so the two-argument getter returns the default it was
		// given.
		assertEquals("false", received.get(0).getArgumentValue("noTransition", "false"));
		assertTrue(received.get(1).is("Quit"));
	}

	@Test
	public void disabledEventIsDropped()
	{
		// Registering for Muted does not throw, unlike an undeclared name, yet firing it delivers
		// nothing.
		manager.registerListener("Muted", listener);
		manager.fireEvent("Muted");
		manager.handleAllEvents();
		assertTrue(received.isEmpty());
	}

	@Test
	public void undeclaredEventsAndArgumentsAreRefused()
	{
		expectRefusal(new Runnable() { public void run() { manager.registerListener("NoSuchEvent", listener); } });
		expectRefusal(new Runnable() { public void run() { manager.fireEvent("NoSuchEvent"); } });
		expectRefusal(new Runnable() { public void run() {
			// colour is not an argument of SwitchMenu, and in the next call Quit does not take a
			// menu argument.
			manager.fireEvent(args("SwitchMenu", "menu", "Main", "colour", "red")); } });
		expectRefusal(new Runnable() { public void run() {
			manager.fireEvent(args("Quit", "menu", "Main")); } });
	}

	@Test
	public void missingRequiredOrBadlyTypedArgumentIsRefused()
	{
		// SwitchMenu fired without its menu argument is refused, and "loud" is refused as a value
		// for volume.
		expectRefusal(new Runnable() { public void run() { manager.fireEvent("SwitchMenu"); } });
		expectRefusal(new Runnable() { public void run() {
			manager.fireEvent(args("VolumeChanged", "volume", "loud")); } });
	}

	@Test
	public void listenerRemovedWhileAnotherHandlesItsEventsTakesNoneOfThem()
	{
		final List<ReceivedEvent> removedReceived = new ArrayList<ReceivedEvent>();
		final IEventListener removed = new IEventListener()
		{
			public void handleEvent(ReceivedEvent event)
			{
				removedReceived.add(event);
			}

			public String getName()
			{
				return "gameObject";
			}

			public boolean isRemoveMeFromEventmanager()
			{
				return false;
			}
		};
		// as a game state that detaches a game object while it handles its own events
		IEventListener remover = new IEventListener()
		{
			public void handleEvent(ReceivedEvent event)
			{
				received.add(event);
				manager.unregisterListener(removed);
			}

			public String getName()
			{
				return "gameState";
			}

			public boolean isRemoveMeFromEventmanager()
			{
				return false;
			}
		};
		manager.registerListener("Quit", remover);
		manager.registerListener("SwitchMenu", remover);
		manager.registerListener("VolumeChanged", removed);
		manager.fireEvent("Quit");
		manager.fireEvent(args("SwitchMenu", "menu", "Main"));
		manager.fireEvent(args("VolumeChanged", "volume", "0.5"));
		// Only remover's queued events are handled here, Quit and then SwitchMenu, and each of
		// them unregisters removed; the second unregister finds removed already gone and must not
		// fail.
		manager.handleEvents(remover);
		assertEquals(2, received.size());
		assertTrue(received.get(1).is("SwitchMenu"));
		assertEquals(1, removedReceived.size());
		assertTrue(removedReceived.get(0).is("VolumeChanged"));
	}

	@Test(expected = EventErrorException.class)
	public void eventDeclaredTwiceIsRefused()
	{
		new EventManager(getClass().getResource("/events/TestEventsTwice.xml"));
	}

	private static Event args(String name, String... namesAndValues)
	{
		// Row 0 holds the argument names and row 1 their values, so args("SwitchMenu", "menu",
		// "Options") gives {{"menu"}, {"Options"}}; an odd name left at the end is dropped by the
		// integer division.
		String[][] arguments = new String[2][namesAndValues.length / 2];
		for (int i = 0; i < namesAndValues.length / 2; i++)
		{
			arguments[0][i] = namesAndValues[2 * i];
			arguments[1][i] = namesAndValues[2 * i + 1];
		}
		return new Event(name, arguments);
	}

	private void expectRefusal(Runnable call)
	{
		try
		{
			call.run();
			// Reached only when run() returned normally; fail throws an AssertionError, which the
			// catch below does not swallow.
			fail("expected an EventErrorException");
		} catch (EventErrorException e)
		{
			// refused as it should be
		}
	}
}
