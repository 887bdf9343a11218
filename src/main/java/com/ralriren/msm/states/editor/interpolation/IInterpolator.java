package com.ralriren.msm.states.editor.interpolation;

/**
 * An editor tool that reshapes the selected stretch of track (at least three height-map columns)
 * along a curve from its left end height to its right end height.
 */
public interface IInterpolator
{
	/** @return the name, shown on the tool's button */
	String getName();

	/**
	 * @param key the name of the tool or of one of its parameters
	 * @return the tool tip for it, or null
	 */
	String getTooltip(String key);

	/** @return the names of the parameters, in display order */
	String[] getParameters();

	/** @return the value of the parameter, 0..1 */
	float getParameterValue(String parameterName);

	/** Sets the parameter to a value in 0..1 (clamped); unknown names are ignored. */
	void setParameterValue(String parameterName, float value);

	/** Sets the height of the left end, used unless the heights are taken from the height map. */
	void setLeftHeight(int height);

	/** Sets the height of the right end, used unless the heights are taken from the height map. */
	void setRightHeight(int height);

	/** If true, the end heights are the first and last of the selected column heights. */
	void setTakeHeightFromHeightMap(boolean takeHeightFromHeightMap);

	/**
	 * @param columnHeights the heights of the selected columns, left to right
	 * @return the new height of each selected column (same length)
	 */
	int[] interpolate(int[] columnHeights);
}
