/*
 * Collects 2D points in insertion order and updates their bounding box on each add, so the bounds
 * getters only read fields. The package-level iterator returns the points as Point2D.Double.
 */
package com.ixsano.hurricane.graphics;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

public class Curve2D {
  ArrayList data_;
  double xmin_, xmax_, ymin_, ymax_;
  
  public Curve2D(int initialNbPoints) {
    data_=new ArrayList(initialNbPoints);
    xmin_=xmax_=ymin_=ymax_=0.0;
  }
  
  public void add(double x, double y) {
    // The size check lets the first point replace the 0.0 start values.
    if( (x < xmin_ ) || ( data_.size() == 0 ) ) xmin_ = x;
    if( (x > xmax_ ) || ( data_.size() == 0) ) xmax_ = x;
    if( (y < ymin_ ) || ( data_.size() == 0 )) ymin_ = y;
    if( (y > ymax_ ) || ( data_.size() == 0) ) ymax_ = y;
    
    data_.add(new Point2D.Double(x,y));
  }
  
  public int nbPts() {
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
