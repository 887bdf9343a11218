/* Stand-in for WinFoldersJava's com.catnapgames.winfolders.WinFoldersJava: written from the game's calls; not its code. */
package com.catnapgames.winfolders;

/**
 * The Java side of the WinFoldersJava native binding, used on Windows only; the game loads the DLL itself
 * (lib/WinFoldersJava-1.0.dll) before calling it.
 */
public class WinFoldersJava
{
	/**
	 * @param csidl a Windows CSIDL folder id (5 = My Documents, 28 = local AppData)
	 * @return the folder's path
	 */
	public static native String getSpecialFolderPath(int csidl);
}
