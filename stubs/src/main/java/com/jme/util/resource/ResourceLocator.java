/* Stand-in for jME 1.0's com.jme.util.resource.ResourceLocator: written from the game's calls; not jME's code. */
package com.jme.util.resource;

import java.net.URL;

/** Finds resources by name. */
public interface ResourceLocator
{
	/** @return the resource's URL, or null if this locator does not find it */
	URL locateResource(String resourceName);
}
