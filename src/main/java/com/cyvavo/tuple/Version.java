/*
 * Four-integer tuple of major, minor, revision and build, printed through Tuple's toString with
 * "." as the middle argument.
 */
package com.cyvavo.tuple;

public class Version extends Quadruple<Integer, Integer, Integer, Integer>
{
	public Version(int major, int minor, int revision, int build)
	{
		super(major, minor, revision, build);
	}
	
	@Override
	public String toString()
	{
		return super.toString("", ".", "");
	}
}
