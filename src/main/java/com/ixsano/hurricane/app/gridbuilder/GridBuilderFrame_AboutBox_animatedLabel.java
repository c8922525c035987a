package com.ixsano.hurricane.app.gridbuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import java.applet.Applet;
import java.applet.AudioClip;

/**
 * simple animation in the about box...
 */
class GridBuilderFrame_AboutBox_animatedLabel extends JLabel implements Runnable
{
  /** The number of a people. These people will be animated one in a row */
  final int nbPeople = 3;
  /**The number of the current People  */
  int people;
  /**The delay between two people */
  int delay;
  /**To run the animation */
  volatile Thread animator;
  /**The music loaded at the beginning */
  AudioClip niceMusic;
  /**To go on the next People */
  AudioClip youpi;
  /**The current Dimension for the offScreenImage  */
  Dimension curDimension;
  /**The Dimension for the offScreenImage  */
  Dimension offDimension;
  /**Image which will be displayed*/
  Image offImage;
  /**Screen for the offScreenImage */
  Graphics offGraphics;
  /**Icons for the peoples */
  ImageIcon peopleIcon[];
  /**The names of the different peoples  */
  String peopleName[];

  /**
   * Initializes (loads) the peoples images on the disk, the delay...
   */
  public void initAnimation()
  {
    // Each person stays on screen for 3000 ms.
    delay=3000;
    curDimension = new Dimension();
    // Both arrays have nbPeople entries, since paint indexes them with people % nbPeople.
    peopleIcon = new ImageIcon[nbPeople];
    peopleName = new String[nbPeople];
    peopleIcon[0] = new ImageIcon(GridBuilderFrame_AboutBox.class.getResource("images/dev_jh.jpg"));
    peopleName[0] = "Alice Martin";

    peopleIcon[1] = new ImageIcon(GridBuilderFrame_AboutBox.class.getResource("images/dev_jlp.jpg"));
    peopleName[1] = "Bob Durand";

    peopleIcon[2] = new ImageIcon(GridBuilderFrame_AboutBox.class.getResource("images/dev_nd.jpg"));
    peopleName[2] = "Carol Petit";

    // The clips are loaded once here, and startAnimation and paint use them without checking for
    // null.
    niceMusic= Applet.newAudioClip(GridBuilderFrame_AboutBox.class.getResource("audio/spacemusic.au"));
    youpi= Applet.newAudioClip(GridBuilderFrame_AboutBox.class.getResource("audio/bubble1.au"));
  }

  /**
   * starts the animation, and launches the music
   */
  public void startAnimation()
  {
    // A new thread is made on each call. run keeps looping only while this thread is still the one
    // in animator.
    animator=new Thread(this);
    animator.start();
    niceMusic.loop();
  }

  /**
   * The method which is called by Java Runtime engine .. used to animate.
   */
  public void run()
  {
    long t=System.currentTimeMillis();
    // stopAnimation sets animator to null. The loop then ends after its current sleep, up to one
    // delay later.
    while (Thread.currentThread()==animator)
    {
      repaint();
      try
      {
        // The target time moves forward by delay, so lateness does not add up. max(0, ...) makes a
        // late tick run at once.
        t+=delay;
        Thread.sleep(Math.max(0, t-System.currentTimeMillis()));
      }
      catch (InterruptedException e)
      {
        break;
      }
      people++;
    }
  }

  /**
   * stop the animation and the music which is looping
   */
  public void stopAnimation()
  {
    animator=null;
    offImage=null;
    offGraphics=null;
    niceMusic.stop();
  }

  /**
   * paints the Icon/name.
   * prepare only the current Icon/Name
   */
  public void paint(Graphics g)
  {
    Dimension d=getSize(curDimension);
    if ((offGraphics==null)||(d.width!=offDimension.width)||(d.height!=offDimension.height))
    {
      offDimension=d;
      offImage=createImage(d.width, d.height);
      offGraphics=offImage.getGraphics();
    }
    offGraphics.setColor(getBackground());
    offGraphics.fillRect(0, 0, d.width, d.height);
    offGraphics.setColor(Color.black);
    // Only the icon goes through the off-screen image. The text is drawn straight onto g on top of
    // it.
    peopleIcon[people%nbPeople].paintIcon(this, offGraphics, 0, 0);
    g.drawImage(offImage, 0, 0, null);
    g.drawString("Made for you by", 75, 20);
    g.drawString(peopleName[people%nbPeople], 85, 40);
    // The sound plays on every paint, including repaints the timer did not ask for.
    youpi.play();
  }
}
