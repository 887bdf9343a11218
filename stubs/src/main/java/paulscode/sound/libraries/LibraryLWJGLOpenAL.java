/* Stand-in for paulscode SoundSystem's paulscode.sound.libraries.LibraryLWJGLOpenAL: written from the game's calls; not paulscode's code. */
package paulscode.sound.libraries;

import paulscode.sound.Library;

/**
 * The LWJGL OpenAL library. No OpenAL device is opened: like the base {@link Library} it keeps the state of sources and listener.
 */
public class LibraryLWJGLOpenAL extends Library
{
}
