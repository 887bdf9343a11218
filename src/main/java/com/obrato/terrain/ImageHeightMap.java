/*
 * Builds terrain height data from an image, keeping one colour channel as a row-major int grid of
 * xsize by ysize, with row j starting at index j * xsize. Data comes in through load, or directly
 * through setHeightData. The extend and loop methods then grow the grid. Each of them builds a new
 * array and swaps it in through setHeightData, so heightData, xsize and ysize always change
 * together. Externalizable and clone carry the grid, sizes, step scale and inherited scaling
 * settings, but serialization drops the source URL.
 */
package com.obrato.terrain;

import com.jme.image.Image;
import com.jme.image.util.TGALoader;
import com.jme.math.Vector3f;
import com.jme.util.TextureManager;
import com.jmex.terrain.util.AbstractHeightMap;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class ImageHeightMap extends AbstractHeightMap implements Externalizable
{

	private static final long serialVersionUID = -2796443908164985161L;

	private final static Logger logger = Logger.getLogger(ImageHeightMap.class
		.getName());

  private int xsize;
  private int ysize;
  /**
   * Transient and not written by writeExternal, so a deserialized map has a null file and its
   * no-argument load returns false.
   */
  private transient URL file = null;
  private Vector3f stepScale;

  /**
   * Hands the grid, sizes and step scale to a map of the other package; the height array is passed
   * as the getter returns it.
   */
  public com.ralriren.terrain.ImageHeightMap convert(){
  	com.ralriren.terrain.ImageHeightMap ihm = new com.ralriren.terrain.ImageHeightMap();
  	ihm.setHeightData(getHeightMap(), getXsize(), getYsize());
  	ihm.setStepScale(getStepScale());
  	return ihm;
  }
  
  /**
   * Externalizable needs this public no-argument constructor to rebuild instances before
   * readExternal runs.
   */
  public ImageHeightMap(){
    xsize = 0;
    ysize = 0;
  }
  public ImageHeightMap(URL f) {
    file = f;
  }

  public boolean load(InputStream in, String extension){
    return load(in, extension, 0);
  }

  /**
   * A caught IOException leaves img null, so the null check below turns read failures into a false
   * return.
   */
  public boolean load(InputStream in, String extension, int fromChannel){
    Image img = null;
    try{
    	if(".tga".equals(extension))
    		img = TGALoader.loadImage(in, false, false);
    	else if(".png".equals(extension))
    		img = TextureManager.loadImage(extension, in, false);
    	else{
    		logger.severe("Unsupported image format: " + extension);
    		return false;
    	}
    }catch(IOException e){ e.printStackTrace();}

    if(img == null){ logger.severe("Could not load image " + extension); return false;}
    xsize = img.getWidth();
    ysize = img.getHeight();

    // Each loop steps three bytes per pixel and keeps only the selected byte; a fromChannel
    // outside 0 to 2 leaves every height at zero.
    ByteBuffer b = img.getData();
    heightData = new int[xsize * ysize];
    if(fromChannel == 0){
      for(int i = 0; i < (xsize * ysize); i++){
        heightData[i] = b.get();
        // Bytes are signed in Java, so adding 256 maps them to 0..255, e.g. -56 becomes 200.
        if(heightData[i] < 0) heightData[i] += 256;
        b.get();b.get();
      }
    }
    if(fromChannel == 1){
      for(int i = 0; i < (xsize * ysize); i++){
        b.get();
        heightData[i] = b.get();
        if(heightData[i] < 0) heightData[i] += 256;
        b.get();
      }
    }
    if(fromChannel == 2){
      for(int i = 0; i < (xsize * ysize); i++){
        b.get();
        b.get();
        heightData[i] = b.get();
        if(heightData[i] < 0) heightData[i] += 256;
      }
    }
    return true;
  }

  
  @Override
  public boolean load() {
    if (file == null)
      return false;
    InputStream in = null;
    try {
      in = file.openStream();
      // The extension keeps its dot, so a path like /maps/h.png yields ".png", matching the checks
      // in the three-argument load.
      return load(in, file.getFile().substring(file.getFile().lastIndexOf('.')));
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    return false;
  }
  public int getXsize() {
    return xsize;
  }
  public void setXsize(int xsize) {
    this.xsize = xsize;
  }

  public int getYsize() {
    return ysize;
  }
  public void setYsize(int ysize) {
    this.ysize = ysize;
  }
  
  public void setHeightData(int[] data, int xsize, int ysize){
    heightData = data;
    this.xsize = xsize;
    this.ysize = ysize;
  }
  
  /**
   * Pads the grid by xm, xp, ym and yp cells on each side. The two outermost cells of each margin
   * get valueToFill, and the cells in between blend toward the original edge. Columns are done
   * first, and row margins then span the full new width, so corner cells blend from already filled
   * column margins.
   */
  public void extendHeightMap(int xm, int xp, int ym, int yp, int valueToFill){
    int nx = xsize + xm + xp;
    int ny = ysize + ym + yp;
    int[] ndata = new int[nx * ny];
    for(int j = 0; j < ysize; j++)
      for(int i = 0; i < xsize; i++){
	ndata[(j + ym) * nx + (i + xm)] = heightData[j * xsize + i];
      }

    if(xm > 0){
      setCol(ndata, 0, nx, ny, valueToFill);
      setCol(ndata, 1, nx, ny, valueToFill);
      // With xm = 4, columns 0 and 1 hold the fill value, column 2 uses t = 0 and gets the fill
      // value, and column 3 uses t = 0.5 and gets the midpoint of the fill value and column 4, the
      // first original column.
      for(int i = 2; i < xm; i++)
        for(int j = 0; j < ysize; j++){
  	  ndata[(j + ym) * nx + i] = hermiteInterpolate(ndata[(j + ym) * nx + 0],
					ndata[(j + ym) * nx + 1],
					ndata[(j + ym) * nx + xm],
					ndata[(j + ym) * nx + xm + 1],
					(double)(i - 2) / (xm - 2) );
        }
    }
    if(xp > 0){
      setCol(ndata, nx - 1, nx, ny, valueToFill);
      setCol(ndata, nx - 2, nx, ny, valueToFill);
      // Columns nx - xp up to nx - 3 blend from the last original column (t = 0) toward the fill
      // at column nx - 2.
      for(int i = 0; i < xp - 2; i++)
        for(int j = 0; j < ysize; j++){
	  ndata[(j + ym) * nx + (i + nx - xp)] = hermiteInterpolate(ndata[(j + ym) * nx + (nx - xp - 2)],
							ndata[(j + ym) * nx + (nx - xp - 1)],
							ndata[(j + ym) * nx + nx - 2],
							ndata[(j + ym) * nx + nx - 1],
							(double)(i) / (xp - 2) );
        }
    }
    if(ym > 0){
      setRow(ndata, 0, nx, valueToFill);
      setRow(ndata, 1, nx, valueToFill);
      for(int i = 0; i < nx; i++)
        for(int j = 2; j < ym; j++){
  	  ndata[j * nx + i] = hermiteInterpolate(ndata[0 * nx + i],
						 ndata[1 * nx + i],
						 ndata[ym * nx + i],
						 ndata[(ym + 1) * nx + i], 
						 (double)(j - 2) / (ym - 2) );
        }
    }
    if(yp > 0){
      setRow(ndata, ny - 1, nx, valueToFill);
      setRow(ndata, ny - 2, nx, valueToFill);
      for(int i = 0; i < nx; i++)
        for(int j = 0; j < yp - 2; j++){

	  // When the second-to-last original row is negative, the two fill rows take 0.8 times that
	  // value in this column, so the blend runs toward a scaled depth instead of the fill value.
	  if(ndata[(ny - yp - 2) * nx + i] < 0){
	    ndata[(ny - 2) * nx + i] = (int)(ndata[(ny - yp - 2) * nx + i] * 0.8f);
	    ndata[(ny - 1) * nx + i] = (int)(ndata[(ny - yp - 2) * nx + i] * 0.8f);
	  }
  	  ndata[(j + (ny - yp)) * nx + i] = hermiteInterpolate(ndata[(ny - yp - 2) * nx + i],
							       ndata[(ny - yp - 1) * nx + i],
							       ndata[(ny - 2) * nx + i],
							       ndata[(ny - 1) * nx + i], 
							       (double)(j) / (yp - 2) );

        }
    }
    setHeightData(ndata, nx, ny);
  }

  /**
   * Pads by copying the nearest original edge column or row outward; rows are copied after
   * columns, so each corner takes the value of the original corner cell.
   */
  public void extendHeightMap(int xm, int xp, int ym, int yp){
    int nx = xsize + xm + xp;
    int ny = ysize + ym + yp;
    int[] ndata = new int[nx * ny];
    for(int j = 0; j < ysize; j++)
      for(int i = 0; i < xsize; i++){
	ndata[(j + ym) * nx + (i + xm)] = heightData[j * xsize + i];
      }

    if(xm > 0){
      for(int i = 0; i < xm; i++)
        for(int j = 0; j < ysize; j++)
  	  ndata[(j + ym) * nx + i] =  ndata[(j + ym) * nx + xm];
    }
    if(xp > 0){
      for(int i = 0; i < xp; i++)
        for(int j = 0; j < ysize; j++)
	  ndata[(j + ym) * nx + (nx - xp) + i] =  ndata[(j + ym) * nx + (nx - xp) - 1];
    }
    if(ym > 0){
      for(int i = 0; i < nx; i++)
        for(int j = 0; j < ym; j++)
  	  ndata[j * nx + i] = ndata[ym * nx + i];
    }
    if(yp > 0){
      for(int i = 0; i < nx; i++)
        for(int j = 0; j < yp; j++)
  	  ndata[(j + (ny - yp)) * nx + i] = ndata[(ny - yp - 1) * nx + i];
    }
    setHeightData(ndata, nx, ny);
  }


  /**
   * Repeats the map side by side times times. Because dw is an exact multiple of xsize, x wraps to
   * 0 at the end of every row, e.g. xsize 3 and times 2 give source columns 0,1,2,0,1,2.
   */
  public void loopHoriz(int times){
    int dw = xsize * times;
    int dh = ysize;
    int[] data = new int[dw * dh];
    int[] odata = getHeightMap();
    int x = 0;
    int y = 0;
    for(int j = 0; j < dh; j++){
      int y1 = j * dw;
      for(int i = 0; i < dw; i++){
	data[y1 + i] = odata[j * xsize + x];
	x++;
	if(x >= xsize) x = 0;
      }
    }
    setHeightData(data, dw, dh);    
  }
  
  /**
   * Here xsize is the row width passed in, not the field, so it works on the enlarged array before
   * it is installed.
   */
  private void setRow(int[] data, int row, int xsize, int value){
    for(int i = 0; i < xsize; i++)
      data[row * xsize + i] = value;
  }
  private void setCol(int[] data, int col, int xsize, int ysize, int value){
    for(int j = 0; j < ysize; j++)
      data[j * xsize + col] = value;
  }
  private int cubicInterpolate(double p0, double p1, double p2, double p3, double t) {

       double a, b, c;
       double t2;

     t2 = t*t;
     a = p3 - p2 - p0 + p1;
     b = p0 - p1 - a;
     c = p2 - p0;
     return (int)(a*t*t2 + b*t2 + c*t + p1);

  }


    //function  returns  points  on the  spline  using  a
    //Hermite  spline
    private int hermiteInterpolate( double            p0,
                                   double   p1,
                                   double   p2,
                                   double   p3,
                                   double   time)
    {
        // The tangent terms val1 and val2 are each multiplied by (1 - 1.0), so they evaluate to
        // zero. The result is p1 * (2t³ - 3t² + 1) + p2 * (3t² - 2t³), a smooth ease from p1 at t
        // = 0 to p2 at t = 1, and p0 and p3 have no effect. For example, p1 = 0, p2 = 100 and t =
        // 0.5 give 50.
        double     t            =  time;
        double     t2           =  t * t;
        double     t3           =  t2 * t;
        //"Start" and "End"  control  point weighting
        double     weight_size  =  p2 - p1;
        //Setting  tangent  values  for  position  1  and  position  2
        double     val1         =  ((p1 - p0) * (1 + 0.0)
                                    * (1 - 1.0) / 2)
                                       +  ((weight_size) * (1 - 0.0)
                                          * (1 - 1.0) / 2);
        double     val2         =  (((weight_size) * (1 + 0.0)
                                    * (1 - 1.0) / 2)
                                       +  ((p3 - p2) * (1 - 0.0)
                                          * (1 - 1.0) / 2));
        double     hermiteTime1 =  (2 * t3 - 3 * t2 + 1);
        //influence  of  position  1  on curve
        double     hermiteTime2 =  (t3 - 2 * t2 + t);
        //influence  of  tangent  1  on curve
        double     hermiteTime3 =  (t3 - t2);
        //influence  of  tangent  2  on curve
        double     hermiteTime4 =  ((-2 * t3) + (3 * t2));
        //influence  of  position  2  on curve
        double     finalPosition;
        finalPosition
               =  ((hermiteTime1 * p1) +  (hermiteTime2 * val1) +
		   (hermiteTime3
                      * val2) + (hermiteTime4 * p2));
        // The cast truncates toward zero, so fractional heights are dropped.
        return  (int)finalPosition;
    }

    
	/**
	 * Lazily creates a zero vector, so callers never get null, and later calls return the same
	 * instance.
	 */
	public Vector3f getStepScale() {
		if(stepScale == null)
			stepScale = new Vector3f();
		return stepScale;
	}
	
	public void setStepScale(Vector3f stepScale) {
		this.stepScale = stepScale;
	}
	
	/**
	 * Builds a fresh instance instead of calling super.clone. The height array and step scale are
	 * copied, so edits to the clone do not reach this map, but the URL is shared.
	 */
	@Override
	public ImageHeightMap clone() throws CloneNotSupportedException{
		ImageHeightMap retVal = new ImageHeightMap();
    	int[] ndata = new int[getHeightMap().length];
    	System.arraycopy(getHeightMap(), 0, ndata, 0, getHeightMap().length);
		retVal.setHeightData(ndata, getXsize(), getYsize());
		retVal.setStepScale(new Vector3f(getStepScale()));
		retVal.file = file;
		retVal.size = size;
		retVal.heightScale = heightScale;
		return retVal;
	}
	
    /**
     * readExternal must read these values in exactly this order and with these types; stepScale is
     * written as stored and may be null.
     */
    public void writeExternal(ObjectOutput out) throws IOException{
    	out.writeInt(xsize);
    	out.writeInt(ysize);
    	out.writeObject(stepScale);
    	out.writeObject(heightData);
    	out.writeInt(size);
    	out.writeFloat(heightScale);
    	out.writeFloat(filter);
    }
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
      xsize = in.readInt();
      ysize = in.readInt();
      stepScale = (Vector3f)in.readObject();
      heightData = (int[])in.readObject();
      size = in.readInt();
      heightScale = in.readFloat();
      filter = in.readFloat();
      
    }
}
