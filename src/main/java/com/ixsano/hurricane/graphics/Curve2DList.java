/*
 * Collects curves and keeps the union of their bounding boxes, using the bounds each curve has at
 * the moment it is added. Points added to a stored curve later do not change these bounds.
 */
package com.ixsano.hurricane.graphics;

import java.util.ArrayList;
import java.util.Iterator;

public class Curve2DList {
  ArrayList data_;
  double xmin_, xmax_, ymin_, ymax_;
  
  public Curve2DList(int initialNbPoints) {
    data_=new ArrayList(initialNbPoints);
    xmin_=xmax_=ymin_=ymax_=0.0;
  }
  
  public void add(Curve2D c) {
    // The first curve sets all four bounds, even if it has no points, in which case its bounds are
    // 0.0.
    if( (c.xMin() < xmin_ ) || ( data_.size() == 0 ) ) xmin_ = c.xMin();
    if( (c.xMax() > xmax_ ) || ( data_.size() == 0) ) xmax_ = c.xMax();
    if( (c.yMin() < ymin_ ) || ( data_.size() == 0 )) ymin_ = c.yMin();
    if( (c.yMax() > ymax_ ) || ( data_.size() == 0) ) ymax_ = c.yMax();
    
    data_.add(c);
  }
  
  public int nbCurves() {
    return data_.size();
  }
  
  public double xMin() {
    return xmin_;
  }
  
  public double xMax() {
    return xmax_;
  }
  
  public double yMin() {
    return ymin_;
  }
  
  public double yMax() {
    return ymax_;
  }
  
  Iterator iterator() { return data_.iterator(); }
  
}
