package com.ralriren.msm.loaders;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The registry and cache of the resource loaders.
 * <p>
 * Every resource is a class-path resource. A loader is registered for the type names its
 * {@link ILoader#loads()} returns (case-sensitive); <code>load(type, name, props)</code> looks the
 * name up in each of the loader's paths (in the order they were added) and, within a path, with
 * each of its suffixes (in order; the first is "", so a name with its own extension works too).
 * The first match is loaded. A name that cannot be found throws a {@link FileNotFoundException}.
 * </p>
 * <p>
 * The loader always gets a non-null copy of the caller's properties holding
 * <code>loadFile=&lt;name&gt;</code>. Loaded resources are cached (softly referenced) under their type
 * and name; the properties <code>lookInCache=false</code> and <code>putInCache=false</code> skip the
 * lookup and the storing. When an {@link EventManager} is set and reloading is enabled, the event
 * "ReloadAllResources" (F5) reloads every cached resource whose loader can reload.
 * </p>
 */
public class ResourceManager implements IEventListener
{
	private static final Logger logger = Logger.getLogger(ResourceManager.class.getName());

	/** Suffixes (with the dot) of the track mesh files, in the order they are tried. */
	public static String[] meshFormats = {".jme"};

	/** Suffixes (with the dot) of the track height-map images, in the order they are tried. */
	public static String[] imageFormats = {".tga", ".png"};

	private static ResourceManager instance;
	private static GameSettings settings;

	private final HashMap<String, ILoader<?>> loaders = new HashMap<String, ILoader<?>>();
	private final Map<String, LoadedResource> cache = new LinkedHashMap<String, LoadedResource>();
	private boolean reloadEnabled = false;

	private ResourceManager()
	{
	}

	public static synchronized ResourceManager getInstance()
	{
		if (instance == null)
		{
			instance = new ResourceManager();
		}
		return instance;
	}

	public static void setSettings(GameSettings gameSettings)
	{
		settings = gameSettings;
	}

	/**
	 * Registers the manager for "ReloadAllResources" on the given event manager, which then
	 * dispatches that event to it.
	 */
	public static void setEventManager(EventManager eventManager)
	{
		try
		{
			eventManager.registerListener("ReloadAllResources", getInstance());
		}
		catch (RuntimeException e)
		{
			logger.warning("Resource reloading is not available: " + e.getMessage());
		}
	}

	public void setReloadEnabled(boolean reloadEnabled)
	{
		this.reloadEnabled = reloadEnabled;
	}

	/** Maps every type name of <code>loader.loads()</code> to the loader, replacing earlier ones. */
	public void registerLoader(ILoader<?> loader)
	{
		synchronized (loaders)
		{
			for (String type : loader.loads())
			{
				loaders.put(type, loader);
			}
		}
	}

	/**
	 * Loads the named resource of the given type.
	 *
	 * @throws FileNotFoundException if the name is found in none of the loader's paths
	 * @throws IOException if no loader is registered for the type or the loader fails
	 */
	public Object load(String type, String name, Properties props) throws IOException
	{
		ILoader<?> loader = getLoader(type);
		if (name == null)
		{
			throw new FileNotFoundException("No name given for a resource of type \"" + type + "\"");
		}
		Properties loaderProps = prepare(props, name);
		String key = loader.loads()[0] + ":" + name;
		Object cached = lookUp(key, loaderProps);
		if (cached != null)
		{
			return cached;
		}
		URL url = findUrl(name, loader.getPaths(), loader.getSuffices());
		if (url == null)
		{
			throw new FileNotFoundException("Could not find " + type + " \"" + name + "\" in "
					+ Arrays.toString(loader.getPaths()) + " with suffixes " + Arrays.toString(loader.getSuffices()));
		}
		return loadAndCache(loader, key, url, loaderProps);
	}

	/**
	 * Loads the resource at the given URL with the loader of the given type. Unless the properties
	 * name it, <code>loadFile</code> is the file name without its extension.
	 */
	public Object load(String type, URL url, Properties props) throws IOException
	{
		ILoader<?> loader = getLoader(type);
		if (url == null)
		{
			throw new FileNotFoundException("No URL given for a resource of type \"" + type + "\"");
		}
		String loadFile = props != null ? props.getProperty("loadFile") : null;
		if (loadFile == null)
		{
			loadFile = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
			if (loadFile.lastIndexOf('.') > 0)
			{
				loadFile = loadFile.substring(0, loadFile.lastIndexOf('.'));
			}
		}
		Properties loaderProps = prepare(props, loadFile);
		String key = loader.loads()[0] + ":" + url.toExternalForm();
		Object cached = lookUp(key, loaderProps);
		if (cached != null)
		{
			return cached;
		}
		return loadAndCache(loader, key, url, loaderProps);
	}

	private ILoader<?> getLoader(String type) throws IOException
	{
		ILoader<?> loader;
		synchronized (loaders)
		{
			loader = loaders.get(type);
		}
		if (loader == null)
		{
			throw new IOException("No loader registered for resource type \"" + type + "\"");
		}
		return loader;
	}

	private static Properties prepare(Properties props, String loadFile)
	{
		Properties copy = new Properties();
		if (props != null)
		{
			for (String key : props.stringPropertyNames())
			{
				copy.setProperty(key, props.getProperty(key));
			}
		}
		copy.setProperty("loadFile", loadFile);
		return copy;
	}

	private Object lookUp(String key, Properties props)
	{
		if ("false".equalsIgnoreCase(props.getProperty("lookInCache")))
		{
			return null;
		}
		synchronized (cache)
		{
			LoadedResource entry = cache.get(key);
			return entry != null ? entry.getResource() : null;
		}
	}

	@SuppressWarnings("unchecked")
	private Object loadAndCache(ILoader loader, String key, URL url, Properties props) throws IOException
	{
		Object resource = loader.load(url, props);
		if (resource != null && !"false".equalsIgnoreCase(props.getProperty("putInCache")))
		{
			synchronized (cache)
			{
				cache.put(key, new LoadedResource(loader, url, resource, props));
			}
		}
		return resource;
	}

	/**
	 * Reloads every cached resource whose loader can reload it and drops the entries whose resource
	 * has been collected. Does nothing unless reloading is enabled.
	 */
	@SuppressWarnings("unchecked")
	private void reloadAll()
	{
		if (!reloadEnabled)
		{
			return;
		}
		ArrayList<LoadedResource> entries = new ArrayList<LoadedResource>();
		synchronized (cache)
		{
			Iterator<LoadedResource> it = cache.values().iterator();
			while (it.hasNext())
			{
				LoadedResource entry = it.next();
				if (!entry.isValid())
				{
					it.remove();
				}
				else if (entry.getLoader().canReload())
				{
					entries.add(entry);
				}
			}
		}
		for (LoadedResource entry : entries)
		{
			Object resource = entry.getResource();
			if (resource == null)
			{
				continue;
			}
			try
			{
				entry.getLoader().reload(resource, entry.getFile(), entry.getProps());
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Could not reload " + entry.getFile(), e);
			}
		}
		logger.info("Reloaded " + entries.size() + " resources");
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (event.is("ReloadAllResources"))
		{
			reloadAll();
		}
	}

	public String getName()
	{
		return "ResourceManager";
	}

	public boolean isRemoveMeFromEventmanager()
	{
		return false;
	}

	/** @return the class-path URL of a resource or folder, or null if there is none */
	public static URL findUrl(String path)
	{
		if (path == null)
		{
			return null;
		}
		while (path.startsWith("/"))
		{
			path = path.substring(1);
		}
		ClassLoader classLoader = ResourceManager.class.getClassLoader();
		return classLoader != null ? classLoader.getResource(path) : ClassLoader.getSystemResource(path);
	}

	/**
	 * Finds <code>path/name.suffix</code> for the paths in order and, within a path, for the
	 * suffixes in order ("" means the name as it is; a suffix may come with or without its dot).
	 * Folders do not match. Null paths or suffixes count as {""}.
	 *
	 * @return the first match, or null
	 */
	public static URL findUrl(String name, String[] paths, String[] suffixes)
	{
		if (name == null)
		{
			return null;
		}
		String[] pathList = paths != null ? paths : new String[] {""};
		String[] suffixList = suffixes != null ? suffixes : new String[] {""};
		for (String path : pathList)
		{
			String prefix = (path == null || path.length() == 0) ? "" : (path.endsWith("/") ? path : path + "/");
			for (String suffix : suffixList)
			{
				String file = prefix + name;
				if (suffix != null && suffix.length() > 0)
				{
					file += suffix.startsWith(".") ? suffix : "." + suffix;
				}
				URL url = findUrl(file);
				if (url != null && !isFolder(url))
				{
					return url;
				}
			}
		}
		return null;
	}

	private static boolean isFolder(URL url)
	{
		if (!"file".equals(url.getProtocol()))
		{
			return url.getPath().endsWith("/");
		}
		try
		{
			return new File(url.toURI()).isDirectory();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** @return true if the properties hold the key (logged when they don't) */
	public static boolean expect(String key, Properties props)
	{
		if (props != null && props.getProperty(key) != null)
		{
			return true;
		}
		logger.fine("Expected property \"" + key + "\" is missing");
		return false;
	}

	/** @return the properties of the class-path resource, or null if it is missing or unreadable */
	public static Properties loadProps(String path)
	{
		return loadProps(findUrl(path));
	}

	/** @return the properties at the URL, or null if it is null or unreadable */
	public static Properties loadProps(URL url)
	{
		if (url == null)
		{
			return null;
		}
		try
		{
			InputStream in = url.openStream();
			try
			{
				Properties props = new Properties();
				props.load(in);
				return props;
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			logger.warning("Could not read properties " + url + ": " + e);
			return null;
		}
	}

	/** @return a stream of the class-path resource, or null if it is missing */
	public static InputStream openStream(String path)
	{
		URL url = findUrl(path);
		if (url == null)
		{
			return null;
		}
		try
		{
			return url.openStream();
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
