package com.ixsano.hurricane.graphics;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * Draws one curve of a DisplayCurve2DList per timer event, so the curves appear one at a time.
 * Each call takes the next curve, draws it clipped to clipR_ with its index, and restores the old
 * clip. It stops the panel's timer_ once the curves run out, or once maxNbCurves_ curves have been
 * drawn when that value is positive.
 */
class DelayedDisplay implements ActionListener {
  DisplayCurve2DList c_;
  Iterator i_;
  Curve2D curve_;
  int ic_;
  Rectangle clipR_;
  
  
  public DelayedDisplay(DisplayCurve2DList c, Rectangle clipR) {
    c_=c;
    i_=c_.cl_.iterator();
    ic_=0;
    clipR_=clipR;
  }
  
  
  
  public void actionPerformed(ActionEvent e) {
    Graphics g = c_.getGraphics();
    if(!i_.hasNext()) {
      c_.timer_.stop();
      g.dispose();
      return;
    }
    
    curve_=(Curve2D)i_.next();
    Rectangle oldClipR = g.getClipBounds();
    
    g.setClip(clipR_);
    c_.drawCurve(curve_, ic_, g);
    g.setClip(oldClipR);
    g.dispose();


    ic_++;
    if(!i_.hasNext() || (c_.maxNbCurves_ > 0 && ic_ == c_.maxNbCurves_) )
      c_.timer_.stop();
  }
}
