/* Stand-in for jME 1.0's com.jme.util.resource.ResourceLocatorTool: written from the game's calls; not jME's code. */
package com.jme.util.resource;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The resource locators registered per resource type (e.g. "texture"). */
public class ResourceLocatorTool
{
	private static final Map<String, List<ResourceLocator>> locators = new HashMap<String, List<ResourceLocator>>();

	public static synchronized void addResourceLocator(String resourceType, ResourceLocator locator)
	{
		List<ResourceLocator> list = locators.computeIfAbsent(resourceType, type -> new ArrayList<ResourceLocator>());
		if (locator != null && !list.contains(locator))
		{
			list.add(locator);
		}
	}

	/** @return the first URL one of the type's locators finds, or null */
	public static synchronized URL locateResource(String resourceType, String resourceName)
	{
		for (ResourceLocator locator : locators.getOrDefault(resourceType, new ArrayList<ResourceLocator>()))
		{
			URL url = locator.locateResource(resourceName);
			if (url != null)
			{
				return url;
			}
		}
		return null;
	}
}
