package com.ralriren.msm.gui.turbogui.minimap;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.geom.BufferUtils;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.Border;
import com.ralriren.msm.gui.turbogui.listeners.ILeftMouseDownListener;
import com.ralriren.msm.gui.turbogui.listeners.IRightMouseDownListener;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.ImageUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Minimap widget displays an overhead profile of the heightmap.
 *
 */
public class MiniMap extends BaseWidget implements IResizableWidget {

	/**
	 * The width of the minimap
	 */
	private float width;

	/**
	 * The height of the minimap
	 */
	private float height;

	/**
	 * The number of sections
	 */
	private int sections = 0;

	/**
	 * The root scene graph node
	 */
	private Node node;

	/**
	 * Array of quads, each with its own texture.
	 */
	private Quad[] quads;

	/**
	 * Array of texturestates
	 */
	private TextureState[] textureStates;

	/**
	 * Left-mouse-down listener
	 */
	protected ILeftMouseDownListener leftMouseDownListener;

	/**
	 * Right-mouse-down listener
	 */
	protected IRightMouseDownListener rightMouseDownListener;

	/**
	 * The maximum width for one texture. The larger minimaps are built up from
	 * several textures.
	 */
	private int maxTextureWidth = 512;

	/**
	 * The ground color
	 */
	private ColorRGBA groundColor = new ColorRGBA( 0.68235294f, 0.48235294f, 0.15294118f, 1.0f );

	/**
	 * The sky color
	 */
	private ColorRGBA skyColor = new ColorRGBA( 0.59607843f, 0.81176471f, 0.95294118f, 1.0f );

	/**
	 * Temporary buffer for image data. Reused to prevent unnecessary
	 * allocations.
	 */
	private ByteBuffer tempData;

	/**
	 * Temporary array of images. Reused to prevent unnecessary allocations.
	 */
	private Image[] tempImages;

	/**
	 * Creates a new MiniMap
	 *
	 * @param name
	 * @param defaultWidth
	 *            the default width
	 * @param defaultHeight
	 *            the default height
	 * @param defaultMaxTextureWidth
	 *            the default maximum texture width
	 */
	public MiniMap(final String name, final float defaultWidth, final float defaultHeight,
			final int defaultMaxTextureWidth) {
		// Builds the border and the quads at once, but they stay untextured until update is
		// called.
		super( name );

		this.maxTextureWidth = defaultMaxTextureWidth;
		this.width = defaultWidth;
		this.height = defaultHeight;

		// The node must exist before init, because init detaches and re-attaches its children.
		this.node = new Node();
		attachChild( this.node );

		init( defaultWidth, defaultHeight, defaultMaxTextureWidth );

		setActivatable( true );
		setFocusable( false );
	}

	/**
	 * Initializes the minimap as if it would use the given size.
	 *
	 * @param defaultWidth
	 *            the default width
	 * @param defaultHeight
	 *            the default height
	 * @param defaultMaxTextureWidth
	 *            the default maximum texture width
	 */
	private void init(final float defaultWidth, final float defaultHeight, final int defaultMaxTextureWidth) {
		// how many sections we need to make (one section each one texture can take up)
		this.sections = (int)( defaultWidth / defaultMaxTextureWidth );

		// take is 'ceil'.
		if ( defaultWidth / defaultMaxTextureWidth - this.sections > 0 ) {
			this.sections++;
		}

		// Removes the previous border and quads, so calling setSize again does not stack a second
		// set under the node.
		this.node.detachAllChildren();

		final Border border = new Border( "corner", "edge", "combobox" );
		// The border is 8 units larger than the map in each direction, 4 per side, so it frames
		// the quads instead of covering them.
		border.construct( defaultWidth + 8, defaultHeight + 8, 0.1f );
		this.node.attachChild( border );

		// create the quads, one for each section.
		this.quads = new Quad[this.sections];
		this.textureStates = new TextureState[this.sections];

		for ( int i = 0; i < this.sections; i++ ) {
			// the last section only takes up what is left over, unless the width divides evenly
			final float thisWidth = i != this.sections - 1 || defaultWidth % defaultMaxTextureWidth == 0
					? defaultMaxTextureWidth : defaultWidth % defaultMaxTextureWidth;
			final Quad quad = new Quad( getName() + ":Quad" + i, thisWidth, defaultHeight );

			final TextureState textureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
			// Stays disabled until update gives it an image.
			textureState.setEnabled( false );
			quad.setRenderState( textureState );

			// The node is centred on the origin, so the quads are laid left to right from
			// -width/2. For example, with width 1200, section 2 is centred at -600 + 1024 + 88 =
			// 512 and spans 424..600.
			quad.setLocalTranslation( -defaultWidth * 0.5f + i * defaultMaxTextureWidth + thisWidth * 0.5f, 0, 0 );
			this.node.attachChild( quad );

			this.quads[i] = quad;
			this.textureStates[i] = textureState;
		}
	}

	/**
	 * Redraws the minimap from the given heightmap.
	 *
	 * @param heightMap
	 *            the heightmap
	 * @param max
	 *            the maximum scale of the heightmap, relating to minimum
	 * @param min
	 *            the minimum scale of the heightmap
	 */
	public void update(final ImageHeightMap heightMap, final int max, final int min) {
		// Draws a side profile of heightmap row z = 0 only. Each pixel column is one x sample, and
		// pixel rows go from min height at y = 0 up to max. max must be greater than min, or
		// heightScale below divides by zero.
		final int hmSize = heightMap.getXsize();
		final int width = (int)this.width;
		final int height = (int)this.height;

		// the scaling of the minimap horizontally.
		final double scale = (double)hmSize / this.width;

		// marks the columns that have not yet reached the terrain surface.
		final boolean[] firsts = new boolean[width];
		for ( int i = 0; i < width; i++ ) {
			firsts[i] = true;
		}

		// the scaling of the minimap vertically.
		final double heightScale = 1/((double)(max - min)/this.height);

		// the ground color and bytes.
		final byte[] groundColorData = new byte[4];
		groundColorData[0] = ImageUtils.floatToUnsignedByte( this.groundColor.r * 255 );
		groundColorData[1] = ImageUtils.floatToUnsignedByte( this.groundColor.g * 255 );
		groundColorData[2] = ImageUtils.floatToUnsignedByte( this.groundColor.b * 255 );
		groundColorData[3] = ImageUtils.floatToUnsignedByte( this.groundColor.a * 255 );

		// the sky color and bytes.
		final byte[] skyColorData = new byte[4];
		skyColorData[0] = ImageUtils.floatToUnsignedByte( this.skyColor.r * 255 );
		skyColorData[1] = ImageUtils.floatToUnsignedByte( this.skyColor.g * 255 );
		skyColorData[2] = ImageUtils.floatToUnsignedByte( this.skyColor.b * 255 );
		skyColorData[3] = ImageUtils.floatToUnsignedByte( this.skyColor.a * 255 );

		// temp color data bytes.
		final byte[] colorData = new byte[4];

		// create a new data buffer.
		this.tempData = BufferUtils.createByteBuffer( this.tempData, width * height * 4 );
		// Resets the position so this update writes from byte 0, not after the previous update's
		// data.
		this.tempData.clear();

		// loop for each pixel.
		for ( int y = 0; y < height; y++ ) {
			// the scaled height into the height map.
			final double thisHeightScaled = min + ((double)y / this.height) * (max - min);

			for ( int x = 0; x < width; x++ ) {
				// if this column has already reached the surface, the pixel is sky.
				if ( !firsts[x] ) {
					this.tempData.put( skyColorData );
					continue;
				}

				// the height scaled into the height map.
				double thisHeightScaledZero;

				// if the scale is 1 or above, we use the actual height.
				if ( scale >= 1 ) {
					// Takes the nearest lower sample without averaging. x < width keeps x * scale
					// below hmSize.
					thisHeightScaledZero = heightMap.getTrueHeightAtPoint( (int)(x * scale), 0 );

				} else { // we need to interpolate between height values.
					final double curX = x * scale;
					final int curXInt = (int)curX; // the integer value
					final double curXDecimal = curX - curXInt; // the decimal value.

					final double a = heightMap.getTrueHeightAtPoint( curXInt, 0 );

					// if the next x value is outside range, then we just set it's same as current.
					if ( curXInt >= heightMap.getXsize() - 1 ) {
						thisHeightScaledZero = a;

					} else {
						final double b = heightMap.getTrueHeightAtPoint( curXInt + 1, 0 );

						// final height a + (b - a)*curXDecimal.
						thisHeightScaledZero = a + (b - a) * curXDecimal;
					}
				}

				// A positive value means the terrain rises above this row's height.
				thisHeightScaledZero = thisHeightScaledZero - thisHeightScaled;

				// if this pixel is below the terrain surface.
				if ( thisHeightScaledZero > 0 ) {
					this.tempData.put( groundColorData );

				} else { // we have reached the surface.
					firsts[x] = false; // we won't calculate again anymore.

					// how far this is above the surface, as a multiplier.
					double indenting = -thisHeightScaledZero * heightScale;

					// maximum of 1.
					if ( indenting > 1 ) {
						indenting = 1;
					}

					for ( int i = 0; i < 3; i++ ) {
						float unsignedByte = (float)( ImageUtils.unsignedByteToInt( skyColorData[i] ) * indenting
								+ ImageUtils.unsignedByteToInt( groundColorData[i] ) * ( 1 - indenting ) );

						if ( unsignedByte > 255.0f ) {
							unsignedByte = 255.0f;
						}

						colorData[i] = ImageUtils.floatToUnsignedByte( unsignedByte );
					}

					// The surface pixel is always fully opaque.
					colorData[3] = ImageUtils.floatToUnsignedByte( 255.0f );
					this.tempData.put( colorData );
				}
			}
		}

		// flip the data, so it can be read.
		this.tempData.flip();

		// now split into several images.
		final int imgSize = ImageUtils.getNextPowerOfTwo( height );
		// Splits the image into tiles of maxTextureWidth columns. The loop below indexes quads and
		// textureStates by tile, so there must be no more tiles than sections.
		this.tempImages = ImageUtils.split( new Image( Image.RGBA8888, width, height, this.tempData ), this.maxTextureWidth,
				imgSize, true, this.tempImages );

		for ( int i = 0; i < this.tempImages.length; i++ ) {
			// delete any previous textures
			this.textureStates[i].deleteAll( true );

			final Texture texture = ImageUtils.loadTexture( this.tempImages[i], Texture.MM_NONE, Texture.FM_NEAREST, false );
			this.textureStates[i].setEnabled( true );
			this.textureStates[i].setTexture( texture );
			this.textureStates[i].needsRefresh();

			// set the texture
			this.quads[i].updateRenderState();

			// set the texture coordinates appropriately.
			final FloatBuffer texcoords = this.quads[i].getTextureBuffer( 0, 0 );
			// v is 0 at the bottom vertices and texcoordTop at the top ones, so image row 0, the
			// min height, is drawn lowest.
			float texcoordTop = (float)height / imgSize;
			texcoords.clear();
			texcoords.put( 0 ).put( texcoordTop );
			texcoords.put( 0 ).put( 0 );
			texcoords.put( 1 ).put( 0 );
			texcoords.put( 1 ).put( texcoordTop );
			texcoords.flip();

			// if this is the last, then we need to change the largest u.
			if ( i == this.tempImages.length - 1 ) {
				// this is the new largest u. we just obtain it by calculating the
				// percentage of the last texture's width.
				texcoordTop = ( width - this.maxTextureWidth * i ) / (float)this.maxTextureWidth;

				texcoords.put( 4, texcoordTop );
				texcoords.put( 6, texcoordTop );
			}
		}

		// The texture states and texture coordinates have changed, so render state and bounds are
		// refreshed.
		updateRenderState();
		updateGeometricState( 0, true );
	}

	/**
	 * @return the leftMouseDownListener
	 */
	public ILeftMouseDownListener getLeftMouseDownListener() {
		return this.leftMouseDownListener;
	}

	/**
	 * @param leftMouseDownListener the leftMouseDownListener to set
	 */
	public void setLeftMouseDownListener(final ILeftMouseDownListener leftMouseDownListener) {
		this.leftMouseDownListener = leftMouseDownListener;
	}

	/**
	 * @return the rightMouseDownListener
	 */
	public IRightMouseDownListener getRightMouseDownListener() {
		return this.rightMouseDownListener;
	}

	/**
	 * @param rightMouseDownListener the rightMouseDownListener to set
	 */
	public void setRightMouseDownListener(final IRightMouseDownListener rightMouseDownListener) {
		this.rightMouseDownListener = rightMouseDownListener;
	}

	@Override
	public void onLeftMouseDown(final Vector3f pos) {
		// if we do have a left mouse down listener, then let's inform it.
		if ( this.leftMouseDownListener != null ) {
			this.leftMouseDownListener.onLeftMouseDown( this, pos );
		}
	}

	@Override
	public void onRightMouseClicked(final Vector3f pos) {
		// if we do have a right mouse down listener, then let's inform it.
		if ( this.rightMouseDownListener != null ) {
			// A right click is passed on as the listener's mouse-down event.
			this.rightMouseDownListener.onRightMouseDown( this, pos );
		}
	}

	@Override
	public void onMouseMove(final Vector3f pos, final boolean isOnWidget) {
		// dragging while active acts like pressing the left mouse button.
		if ( isActive() ) {
			onLeftMouseDown( pos );
		}
	}

	@Override
	public float getWidth() {
		return this.width;
	}

	@Override
	public float getHeight() {
		return this.height;
	}

	/**
	 * Rebuilds the quads with disabled texture states, so the map shows nothing until update is
	 * called again.
	 */
	public void setSize(final float width, final float height) {
		this.width = width;
		this.height = height;
		init( width, height, this.maxTextureWidth );
	}
}
