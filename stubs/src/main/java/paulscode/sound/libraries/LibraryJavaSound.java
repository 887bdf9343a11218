/* Stand-in for paulscode SoundSystem's paulscode.sound.libraries.LibraryJavaSound: written from the game's calls; not paulscode's code. */
package paulscode.sound.libraries;

import paulscode.sound.Library;

/**
 * The JavaSound library. No line is opened: like the base {@link Library} it keeps the state of sources and listener.
 */
public class LibraryJavaSound extends Library
{
}
