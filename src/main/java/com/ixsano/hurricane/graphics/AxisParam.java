/*
 * Computes the graduation layout for one plot axis from a min and max. The constructor runs initX,
 * which picks a round big step and a small-interval count. It then runs paramX, which needs that
 * step to find the first and last graduation indices, the label count and the small step, and
 * leaves them in the public fields for drawing code. formatGrad sets the number of decimals from
 * the big step.
 */
package com.ixsano.hurricane.graphics;

import java.text.NumberFormat;

public class AxisParam {
  public static final int X_AXIS=0;
  public static final int Y_AXIS=1;
  static final int MINGRADLABS_X=2;
  static final int MAXGRADLABS_X=7;
  
  int type_;
  double min_;
  double max_;  
  NumberFormat nf_;
  
  
  // Output - Data
  public int iBig0, iBig1;     // first and last plotted indices
  public double dX;            // axis length
  public double SmallStep;     // small steps
  public int NbLabs;           // final number of labels to plot
  public boolean ShowFirst;    // plot 1st label (possibly outside of axis)
  public boolean ShowLast;     // plot last one
  public boolean GradLab;      // number of labels within the allowed range
  public double Grad_BigStep; // step
  public int Grad_SmallInts;   // number of small intervals between two big ones
  

  // =======================================================================

  public AxisParam(int type, double min, double max) {
    type_=type;
    min_ = min;
    max_ = max;
    nf_ = NumberFormat.getInstance();
    nf_.setGroupingUsed(false);
    
    if(type_==X_AXIS) {
      initX();
      paramX();
    } else {
      initX();
      paramX();
    }
  }
  
  
  
  // =======================================================================
  
  
  
  void initX() {
    boolean ok=false;
    
    double range=max_ - min_;
    
    // Scans decades from 10^4 down to 10^-4 and stops at the first p the range exceeds: above 5p
    // the step is 2p, above 3p it is p, otherwise p/2. A range of 12 stops at p=10 with step 5 and
    // 5 small intervals.
    for( int i = 4; i >= -4  && !ok; i=i-1 ) {
      double p = Math.pow( 10.0, i );
      if( range > 5.0 * p ) {
        ok=true;
        Grad_BigStep=2.0 * p;
        Grad_SmallInts=2;
      } else if( range > 3.0 * p ) {
        ok=true;
        Grad_BigStep=p;
        Grad_SmallInts=10;
      } else if( range > 1 * p ) {
        ok=true;
        Grad_BigStep=p / 2.0;
        Grad_SmallInts=5;
      }
    }
    
    if( ! ok ) {
      Grad_BigStep=range;
      Grad_SmallInts=0;
    }
    
    // Caps the graduation count at 100: a range of 3e6 first gets a step of 2e4, which gives 150
    // steps, so it falls back to one step spanning the whole range.
    if( ( range / Grad_BigStep) > 100.0 ) {
      Grad_BigStep=range;
      Grad_SmallInts=0;
    }
  }
  
  void paramX() {
    
    
    NbLabs = 0;
    
    iBig0 = (int) ( Math.floor( min_ / Grad_BigStep ) );
    // These are exact comparisons. With min 3, max 12 and step 5, iBig0 is 0, and iBig1 is rounded
    // up from 2 to 3. Both ends miss a graduation, so NbLabs is 4 - 2 = 2.
    ShowFirst = ( iBig0 * Grad_BigStep == min_ );
    if( ! ShowFirst ) NbLabs--;
    
    iBig1 = (int)( Math.floor( max_ / Grad_BigStep ) );
    ShowLast = ( iBig1 * Grad_BigStep == max_ );
    if( ! ShowLast ) { iBig1++; NbLabs--; }
    
    NbLabs += iBig1 - iBig0 + 1;
    
    GradLab = ( NbLabs >= MINGRADLABS_X && NbLabs <= MAXGRADLABS_X );
    
    dX = ( max_ - min_ ); // == axis length
    
    if( Grad_SmallInts > 0 ) SmallStep = Grad_BigStep / Grad_SmallInts;
  }
  
  public String formatGrad(double val) {
    nf_.setMinimumFractionDigits(0);
    nf_.setMinimumIntegerDigits(1);
    
    // A step of 0.05 gives two decimals, and steps below 0.001 get four.
    int digits = 0;
    if (Grad_BigStep >= 1.0) {
      digits=0;
    } else if( Grad_BigStep >= 0.1 ) {
      digits=1;
    } else if ( Grad_BigStep >= 0.01 ) {
      digits=2;
    } else if ( Grad_BigStep >= 0.001 ) {
      digits=3;
    } else
      digits=4;
    nf_.setMaximumFractionDigits(digits);
    
    return nf_.format(val);
  }
  
  
}
