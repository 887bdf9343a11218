/* Stand-in for SceneMonitor's com.acarter.scenemonitor.SceneMonitor: written from the game's calls; not its code. */
package com.acarter.scenemonitor;

import com.jme.renderer.Renderer;
import com.jme.scene.Node;

/**
 * The debug scene-tree viewer. The game never switches it on; the stand-in shows nothing.
 */
public class SceneMonitor
{
	private static final SceneMonitor monitor = new SceneMonitor();

	public static SceneMonitor getMonitor()
	{
		return monitor;
	}

	public void registerNode(Node node, String name)
	{
	}

	public void updateViewer(float tpf)
	{
	}

	public void renderViewer(Renderer renderer)
	{
	}

	public void showViewer(boolean show)
	{
	}

	public void setViewerUpdateInterval(float seconds)
	{
	}
}
