/* Stand-in for jME 1.0's com.jme.scene.state.AlphaState: written from the game's calls; not jME's code. */
package com.jme.scene.state;

/**
 * Blending and alpha-test settings. Blend factors: SB_SRC_ALPHA = 4, DB_ONE = 1,
 * DB_ONE_MINUS_SRC_ALPHA = 5; test functions TF_NEVER = 0 ... TF_GREATER = 4, TF_GEQUAL = 6, TF_ALWAYS = 7.
 */
public abstract class AlphaState extends RenderState
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike jME, which declares every SB_*, DB_* and TF_* constant, this stub has only these two;
	 * other blend factors and test functions are passed as plain ints.
	 */
	public static final int SB_SRC_ALPHA = 4;
	public static final int DB_ONE_MINUS_SRC_ALPHA = 5;

	private boolean blendEnabled, testEnabled;
	private int srcFunction = SB_SRC_ALPHA, dstFunction = DB_ONE_MINUS_SRC_ALPHA;
	/** TF_ALWAYS */
	private int testFunction = 7;
	private float reference;

	public int getType()
	{
		return RS_ALPHA;
	}

	public boolean isBlendEnabled()
	{
		return blendEnabled;
	}

	public void setBlendEnabled(boolean value)
	{
		blendEnabled = value;
		setNeedsRefresh(true);
	}

	public int getSrcFunction()
	{
		return srcFunction;
	}

	public void setSrcFunction(int srcFunction)
	{
		this.srcFunction = srcFunction;
		setNeedsRefresh(true);
	}

	public int getDstFunction()
	{
		return dstFunction;
	}

	public void setDstFunction(int dstFunction)
	{
		this.dstFunction = dstFunction;
		setNeedsRefresh(true);
	}

	public boolean isTestEnabled()
	{
		return testEnabled;
	}

	public void setTestEnabled(boolean value)
	{
		testEnabled = value;
		setNeedsRefresh(true);
	}

	public int getTestFunction()
	{
		return testFunction;
	}

	public void setTestFunction(int function)
	{
		testFunction = function;
		setNeedsRefresh(true);
	}

	public float getReference()
	{
		return reference;
	}

	public void setReference(float reference)
	{
		this.reference = reference;
		setNeedsRefresh(true);
	}
}
