/*
 * Widget that draws one line of bitmap-font text sized to a fraction of its height, optionally
 * framed by a border or laid on a textured quad. Every text change rebuilds the inner text node,
 * scales it, optionally trims it to the widget width and realigns it; setSize and
 * setTextSizeFactor rebuild it from the untrimmed text. Fonts and textures come from
 * ResourceManager, and load failures are logged rather than thrown.
 */
package com.ralriren.msm.gui.turbogui.label;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.Border;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Font;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class Label extends BaseWidget implements IResizableWidget{

	private com.ralriren.gui.Label label;
	private Font font;
	private String text;
	private String textBeforeTrim;
	private float width;
	private float height;
	private HorisontalAlignment horisontalAlignment=HorisontalAlignment.CENTERED;
	/**
	 * Used when a constructor receives a null font file, which the two- and four-argument
	 * constructors always pass.
	 */
	private String fontFile = "textfontblack";
	/**
	 * Overwritten by the six-argument constructor even with null, so the chained short
	 * constructors build no background quad.
	 */
	private String backgroundFile = "combobox";


	public Label(String name, float width, float height) {
		this(name, null, width, height, null, null);
	}

	public Label(String name, String text, float width, float height) {
		this(name, text, width, height, null, null);
	}
	
	/**
	 * Uses the given font as is and builds neither border nor quad; setText reads the font, so it
	 * must not be null.
	 */
	public Label(String name, String text, Font font, float width, float height) {
		super(name);
		this.text=text;
		this.width=width;
		this.height=height;
		if(text==null){
			this.text="";
		}
		this.font=font;
		setText(this.text);
	}

	public Label(String name, String text, float width, float height, String fontFile, String borderFile1, String borderFile2, String borderFile3, float borderSize) {
		super(name);
	
		this.text=text;
		this.width=width;
		this.height=height;
		if(text==null){
			this.text="";
		}
		if(fontFile!=null){
			this.fontFile=fontFile;
		}
		border = new Border(borderFile1, borderFile2, borderFile3);
		// The border is built 10% larger than the label, e.g. 110 by 22 for a 100 by 20 label;
		// setSize keeps that ratio.
		border.construct(width*1.1f, height*1.1f, borderSize);
		attachChild(border);
		try {
			Properties properties = new Properties();
			properties.setProperty("textureFlip", "false"); //$NON-NLS-1$
			// If loading throws, the error is logged and setText is not reached, so no text node
			// is built.
			font = (Font) ResourceManager.getInstance().load("font", this.fontFile, properties); //$NON-NLS-1$
			setText(this.text);
		} catch (IOException e) {
			Logger.getLogger( Label.class.getName() ).severe( "Could not create Label. Exception: " + e ); //$NON-NLS-1$
		}
	}
	
	public Label(String name, String text, float width, float height, String fontFile, String backgroundFile) {
		super(name);
		
		this.text=text;
		this.width=width;
		this.height=height;
		if(text==null){
			this.text="";
		}
		if(fontFile!=null){
			this.fontFile=fontFile;
		}
		this.backgroundFile=backgroundFile;
		try {
			Properties properties = new Properties();
			properties.setProperty("textureFlip", "false"); //$NON-NLS-1$
			font = (Font) ResourceManager.getInstance().load("font", this.fontFile, properties); //$NON-NLS-1$
			setText(this.text);
		} catch (IOException e) {
			Logger.getLogger( Label.class.getName() ).severe( "Could not create Label. Exception: " + e ); //$NON-NLS-1$
		}

		if(this.backgroundFile!=null){
			quad = new Quad(getName()+":quad", width, height);
			TextureState securityTS = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
			quad.setRenderState(securityTS);
			try {
				securityTS.setTexture((Texture) ResourceManager.getInstance().load("texture", this.backgroundFile, null));
			} catch (IOException e) {
				Logger.getLogger( Label.class.getName() ).severe( "Could not create Label. Exception: " + e );
			}
			attachChild(quad);
		}
	}
	
	public void setText( String text ) {
		// Drops the previous text node so only the new one stays attached.
		detachChild( label );
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		this.text = text;
		// The untrimmed text is kept so trimming and resizing can start again from the full
		// string.
		this.textBeforeTrim = text;

		label = new com.ralriren.gui.Label(getName()+":label", font, text.length()); //$NON-NLS-1$
		label.setLightCombineMode( LightState.INHERIT );
		label.setUpdateInterval(-1);
		if(!trimToWidth)
			label.setText(text);
		else
			doTrimToWidth();
		attachChild( label );
		// Maps the font's line height onto textSizeFactor of the widget height: height 20, factor
		// 0.8 and line height 32 give scale 0.5. The node is then shifted down by 0.3 of the font
		// base, in scaled units.
		float scale=height*textSizeFactor/font.getLineHeight();
		label.setLocalScale(scale);
		label.setLocalTranslation(0, -(float)font.getBase()*0.3f*scale, 0);

		align();
	}

	private boolean trimToWidth = false;

	public void setTrimToWidth(boolean trim) {
		// Turning trimming off keeps the already trimmed text until the next setText or setSize.
		this.trimToWidth = trim;
		if(trim)
			doTrimToWidth();
	}

	private void doTrimToWidth() {
		this.text = textBeforeTrim;
		float scale=height*textSizeFactor/font.getLineHeight();

		// Drops the last character until the scaled width fits the widget width: at scale 0.5 a
		// string 240 font units wide measures 120 and is cut until it is at most 100 for width
		// 100. An empty string ends the loop, and getText then returns the trimmed text.
		while(text.length() > 0 && font.getWidth(text)*scale > getWantedWidth()) {
			text = text.substring(0, text.length()-1);
		}

		label.setText(text);
	}

	
	private void align(){
		if(horisontalAlignment==HorisontalAlignment.CENTERED){
			label.center();
		}else if(horisontalAlignment==HorisontalAlignment.LEFT){
			// Left and right alignment are given the widget width; any other alignment value
			// leaves the text node where it is.
			label.leftAlign(width);
		}else if(horisontalAlignment==HorisontalAlignment.RIGHT){
			label.rightAlign(width);
		}
		setOrder(getOrder(), true);
	}

	public HorisontalAlignment getHorisontalAlignment() {
		return horisontalAlignment;
	}

	public void setHorisontalAlignment(HorisontalAlignment horisontalAlignment) {
		this.horisontalAlignment = horisontalAlignment;
		align();
	}

	public Font getFont(){
		return font;
	}
	
	public float getWidth(String text){
		// Uses the current text scale, the same measure doTrimToWidth compares against the width.
		return font.getWidth(text)*label.getLocalScale().x;
	}
	
	
	public String getText(){
		return text;
	}
	
	private BoundingBox boundingBox=new BoundingBox();
	private float textSizeFactor = 0.8f;
	private Border border;
	private Quad quad;

	@Override
	public BoundingBox getBoundingBox() {
		// World data is brought up to date first so the base box reflects current transforms.
		updateWorldData(0);
		BoundingBox boundingBox=super.getBoundingBox();
		// Fallback when the base class has no box: the reused field box is centred on the local
		// translation with half the size as extents and no depth, e.g. 50 by 10 for 100 by 20. The
		// same instance is returned each time.
		if(boundingBox==null){
			boundingBox=this.boundingBox;
			boundingBox.getCenter().set(getLocalTranslation());
			boundingBox.xExtent=width*0.5f;
			boundingBox.yExtent=height*0.5f;
			boundingBox.zExtent=0;
		}
		return boundingBox;
	}
	
	public void setSize(float width, float height) {
		this.width=width;
		this.height=height;
		if(border!=null){
			border.construct(width*1.1f, height*1.1f);
		}	
		if(quad!=null){
			quad.resize(width, height);
		}
		// Rebuilt from the untrimmed text so scale and trimming follow the new height and width.
		setText(textBeforeTrim);
		updateModelBound();
	}

	public float getWantedWidth() {
		return width;
	}

	public float getWantedHeight() {
		return height;
	}

	/**
	 * Gets the value to multiply the height with to size the text.
	 * @return the scale
	 */
	public float getTextSizeFactor() {
		return textSizeFactor;
	}

	/**
	 * Sets the value to multiply the height with to size the text.
	 * @param textSizeFactor the scale to set
	 */
	public void setTextSizeFactor(float textSizeFactor) {
		this.textSizeFactor = textSizeFactor;
		// Rebuilds the text node so the new factor takes effect immediately.
		setText(textBeforeTrim);
	}
}
