/* Stand-in for paulscode SoundSystem's paulscode.sound.codecs.CodecWav: written from the game's calls; not paulscode's code. */
package paulscode.sound.codecs;

/**
 * The .wav codec, as a class to register with SoundSystemConfig.setCodec. Nothing is decoded.
 */
public class CodecWav
{
}
