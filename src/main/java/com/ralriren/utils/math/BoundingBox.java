/*
 * Holds a center point and three per-axis extents as public double fields.
 */
package com.ralriren.utils.math;

public class BoundingBox{

    public double xExtent;
    public double yExtent;
    public double zExtent;
    public Vector3d center;

    public void setCenter(Vector3d center){
        this.center = center;
    }

    public Vector3d getCenter(){
        return center;
    }
}
