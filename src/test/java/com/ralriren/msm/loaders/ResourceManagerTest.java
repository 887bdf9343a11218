/*
 * Tests how the shared ResourceManager finds and caches resources for a registered loader: search
 * paths taken in order with suffixes tried within each path, either type name the loader declares,
 * a cache controlled by lookInCache and putInCache, reloading on a ReloadAllResources event, and a
 * properties loader. TextLoader counts its loads and reloads and makes a new object on each load,
 * so identity checks tell cached results from fresh ones. The loader and the manager are static,
 * so registrations and cache contents carry over between tests.
 */
package com.ralriren.msm.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ralriren.event.typesafe.EventManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lookup rules of the ResourceManager, with resources under the test-only folder "rmtest".
 */
public class ResourceManagerTest
{
	/** Loads a text file as "content|loadFile"; every load makes a new object. */
	static class TextLoader extends AbstractLoader<StringBuilder>
	{
		/**
		 * Counted so that a test can see whether a result came from the cache instead of the
		 * loader.
		 */
		int loads;
		int reloads;

		public StringBuilder load(URL url, Properties props) throws java.io.IOException
		{
			loads++;
			InputStream in = url.openStream();
			// The \A delimiter reads the whole stream as one token; an empty file would make
			// next() throw NoSuchElementException.
			String content = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			// loadFile shows the name that reached the loader: "z" for a bare name found as z.txt,
			// and "z.dat" when the suffix was given.
			return new StringBuilder(content + "|" + props.getProperty("loadFile"));
		}

		public boolean canReload()
		{
			return true;
		}

		public void reload(StringBuilder text, URL url, Properties props)
		{
			reloads++;
			text.append("|reloaded");
		}

		public String[] loads()
		{
			// Both type names map to this loader, and the tests load with either of them.
			return new String[] {"rmtext", "RmText"};
		}
	}

	private static TextLoader loader = new TextLoader();
	private static ResourceManager manager = ResourceManager.getInstance();

	@BeforeClass
	public static void register()
	{
		// One path has a trailing slash and one has none, and one suffix has a dot and one has
		// none, so the manager must accept both forms.
		loader.addPath("rmtest/first/");
		loader.addPath("rmtest/second");
		loader.addSuffix("txt");
		loader.addSuffix(".dat");
		manager.registerLoader(loader);
	}

	private static String text(String type, String name) throws Exception
	{
		Properties props = new Properties();
		// Skips the cache lookup so every call reaches the loader whatever earlier tests cached;
		// the result is still stored in the cache.
		props.setProperty("lookInCache", "false");
		return manager.load(type, name, props).toString();
	}

	@Test
	public void pathsComeInOrderAndSuffixesWithinAPath() throws Exception
	{
		assertEquals("first x|x", text("rmtext", "x"));
		assertEquals("second y|y", text("RmText", "y"));
		assertEquals("z txt|z", text("rmtext", "z"));
		assertEquals("z dat|z.dat", text("rmtext", "z.dat"));
		// v resolves in the first path through its .dat suffix, so that path is searched with
		// every suffix before the second path is tried.
		assertEquals("first v dat|v", text("rmtext", "v"));
		// w is found by its bare name, with no suffix added.
		assertEquals("w plain|w", text("rmtext", "w"));
		// a folder is not a match
		assertEquals("second sub|sub", text("rmtext", "sub"));
	}

	@Test
	public void missingNameThrowsFileNotFound() throws Exception
	{
		// A miss gives null from findUrl but FileNotFoundException from load; openStream and
		// loadProps also return null.
		assertNull(ResourceManager.findUrl("nothing", loader.getPaths(), loader.getSuffices()));
		try
		{
			manager.load("rmtext", "nothing", null);
			fail();
		}
		catch (FileNotFoundException e)
		{
		}
		assertNull(ResourceManager.openStream("rmtest/nothing.txt"));
		assertNull(ResourceManager.loadProps("rmtest/nothing.txt"));
	}

	@Test
	public void cacheIsUsedUnlessSwitchedOff() throws Exception
	{
		Object first = manager.load("rmtext", "cached", null);
		int loads = loader.loads;
		// The cached object is returned for the other type name and for empty Properties, and the
		// loader is not called again.
		assertSame(first, manager.load("RmText", "cached", new Properties()));
		assertEquals(loads, loader.loads);

		Properties noLookup = new Properties();
		noLookup.setProperty("lookInCache", "false");
		noLookup.setProperty("putInCache", "false");
		// With no lookup and no storing, a new object comes back and the cached one stays in
		// place.
		Object fresh = manager.load("rmtext", "cached", noLookup);
		assertNotSame(first, fresh);
		assertSame(first, manager.load("rmtext", "cached", null));

		Properties noStore = new Properties();
		noStore.setProperty("lookInCache", "false");
		// With no lookup but with storing, this fresh load replaces the cached y.
		manager.load("rmtext", "y", noStore);
		Object stored = manager.load("rmtext", "y", null);
		noStore.setProperty("putInCache", "false");
		assertNotSame(stored, manager.load("rmtext", "y", noStore));
		assertSame(stored, manager.load("rmtext", "y", null));
		// load adds no defaults to the caller's Properties; only the two keys set here remain.
		assertEquals(2, noStore.size());
	}

	@Test
	public void reloadAllResourcesEventReloadsCachedResources() throws Exception
	{
		EventManager events = new EventManager(ResourceManager.findUrl("rmtest/ReloadEvents.xml"));
		ResourceManager.setEventManager(events);
		// Switched off again at the end, because the manager is shared with the other tests.
		manager.setReloadEnabled(true);
		Object text = manager.load("rmtext", "reloadable", null);
		events.fireEvent("ReloadAllResources");
		events.handleAllEvents();
		// reload changed the cached object in place: "r" is the file's content, "reloadable" comes
		// from loadFile, and "|reloaded" was appended.
		assertEquals("r|reloadable|reloaded", text.toString());
		manager.setReloadEnabled(false);
	}

	@Test
	public void propertiesLoaderReadsTxt() throws Exception
	{
		PropertiesLoader properties = new PropertiesLoader();
		properties.addPath("rmtest/game/");
		manager.registerLoader(properties);
		// The properties loader finds nitro under rmtest/game/ as a .txt file and reads its keys.
		Properties nitro = (Properties) manager.load("properties", "nitro", null);
		assertEquals("120", nitro.getProperty("force"));
	}
}
