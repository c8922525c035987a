/*
 * Shows a window that plots trajectories as 2D curves, mapped to either X-Z or Y-Z, with controls
 * for the mapping, a per-curve delay and the share of trajectories drawn. A given TrajectoryList,
 * or one filled from a file, is mapped to curves and handed to the DisplayCurve2DList panel. The
 * sliders are read only by refresh, which recomputes the curve cap and resets the panel, while the
 * mapping buttons reset the panel at once. The initial load and Reload read the file in a
 * SwingWorker guarded by isLoadingData; Open reads it on the event thread.
 */
package com.ixsano.hurricane.graphics;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import utilities.SwingWorker;

public class DisplayTrajectoryFrame extends JFrame {
  TrajectoryList tl_;
  DisplayCurve2DList curvePanel_;
  int currentMapping_;
  int displayTimeSec_=0;
  /**
   * Number of curves the panel may draw, derived in refresh from the trajectory-count slider.
   */
  int maxNbCurves_;
  String fileName_=null;
  JLabel status_;
  JSlider slider_,sliderNbTraj_;
  // Flag to indicate whether the document is loading data
  private volatile boolean isLoadingData = false;


  /**
   * Uses a list that is already filled and always builds the standalone window, which exits on
   * close and has the Open and Close buttons.
   */
  public DisplayTrajectoryFrame(TrajectoryList tl) {
    tl_=tl;
    init(true);
  }
  
  public DisplayTrajectoryFrame(String fileName, final boolean isStandalone) {
    tl_=new TrajectoryList();
    fileName_=fileName;
    init(isStandalone);
    if (fileName_!=null)
    {
      // Reading runs off the event thread once init has built the window from the still empty
      // list. The curves appear only when finished() calls refresh.
      SwingWorker valueLoader = new SwingWorker()
      {
        public Object construct()
        {
          isLoadingData = true;
          load( isStandalone );
          return Boolean.TRUE;
        }

        public void finished()
        {
          isLoadingData = false;
          refresh();
        }
      };
      // Set before start as well, so a Reload click that arrives before construct runs is already
      // ignored.
      isLoadingData = true;
      valueLoader.start();
    }
  }
  
  protected void load( boolean isStandalone ) {
    // Try-with-resources closes the reader even when read fails. A missing file ends the program
    // in standalone mode, while other I/O errors are only printed.
    try (FileReader fr=new FileReader(fileName_)) {
      tl_.read(fr);
    } catch(FileNotFoundException fe) {
      fe.printStackTrace();
      if( isStandalone ) System.exit(1);
    } catch(IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  public void init( boolean isStandalone ) {
    // When the file is read in the background, this is still the empty list's count; the refresh
    // after loading recomputes it.
    maxNbCurves_=tl_.getNbTraj();
    currentMapping_=Trajectory.MappingType_XZ;
    updateTitle( isStandalone );
    setSize(800,640);
    setIconImage(new ImageIcon(DisplayTrajectoryFrame.class.getResource("images/hr-icon.gif")).getImage());
    
    if( isStandalone ) {
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          System.exit( 0 );
        }
      });
    }
    
    Container cp=getContentPane();
    cp.setLayout(new BorderLayout());
    
    JPanel jp=new JPanel();
    jp.setLayout(new BorderLayout());
    // in the center (display)
    
    curvePanel_=new DisplayCurve2DList(tl_.mapToCurves(Trajectory.MappingType_XZ));
    jp.add("Center",curvePanel_);
    
    // on bottom
    JPanel jpp=new JPanel(new GridLayout(1,3));
    jp.add("South",jpp);
    
    // Main panel
    cp.add("Center",jp);
    
    JPanel jpcurve=new JPanel();
    jpcurve.setLayout(new BoxLayout(jpcurve,BoxLayout.Y_AXIS));
    jpcurve.setBorder(new TitledBorder("Curve type"));
    ButtonGroup bg=new ButtonGroup();
    // refresh redraws with the mapping chosen here.
    JRadioButton rbxz=new JRadioButton("X Z",currentMapping_==Trajectory.MappingType_XZ);
    JRadioButton rbyz=new JRadioButton("Y Z",currentMapping_==Trajectory.MappingType_YZ);
    bg.add(rbxz);
    bg.add(rbyz);
    rbxz.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        currentMapping_=Trajectory.MappingType_XZ;
        curvePanel_.reset(tl_.mapToCurves(currentMapping_));
        curvePanel_.repaint();
      }
    });
    rbyz.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        currentMapping_=Trajectory.MappingType_YZ;
        curvePanel_.reset(tl_.mapToCurves(currentMapping_));
        curvePanel_.repaint();
      }
    });
    jpcurve.add(rbxz);
    jpcurve.add(rbyz);
    jpp.add(jpcurve);
    
    JPanel jpdelay=new JPanel();
    jpdelay.setLayout(new BoxLayout(jpdelay,BoxLayout.Y_AXIS));
    jpdelay.setBorder(new TitledBorder("Delay (sec)"));
    // Delay slider in whole seconds: ticks every 1 with snapping keep the value an integer. The
    // value reaches the panel only on refresh.
    JSlider s=new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
    s.putClientProperty("JSlider.isFilled", Boolean.TRUE );
    s.setPaintTicks(true);
    s.setMajorTickSpacing(10);
    s.setMinorTickSpacing(1);
    s.setPaintLabels(true);
    s.setSnapToTicks(true);
    // getLabelTable is not null here because setPaintLabels built standard labels from the major
    // spacing set before it. setLabelTable then applies the replaced entries.
    s.getLabelTable().put( 0, new JLabel("0", JLabel.CENTER ));
    s.getLabelTable().put( 10, new JLabel("10", JLabel.CENTER ));
    s.setLabelTable(s.getLabelTable());
    s.setValue(displayTimeSec_);
    slider_=s;
    jpdelay.add(s);
    jpp.add(jpdelay);
    
    
    JPanel jptraj=new JPanel();
    jptraj.setLayout(new BoxLayout(jptraj,BoxLayout.Y_AXIS));
    jptraj.setBorder(new TitledBorder("Trajectories (%)"));
    // Percent of trajectories drawn. The 0 end is labelled 1 because refresh raises any result
    // below one curve to one.
    s=new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
    s.putClientProperty("JSlider.isFilled", Boolean.TRUE );
    s.setPaintTicks(false);
    s.setMajorTickSpacing(25);
    s.setMinorTickSpacing(1);
    s.setPaintLabels(true);
    s.setSnapToTicks(true);
    s.getLabelTable().put( 0, new JLabel("1", JLabel.CENTER ));
    s.getLabelTable().put( 100, new JLabel("All", JLabel.CENTER ));
    s.setLabelTable(s.getLabelTable());
    sliderNbTraj_=s;
    jptraj.add(s);
    jpp.add(jptraj);
    
    JPanel jpbuttons=new JPanel();
    JButton jbr=new JButton("Refresh");
    jbr.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });
    jpbuttons.add(jbr);
    JButton jbrl=new JButton("Reload");
    jbrl.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ignores clicks while a load is running, so Reload does not start a second worker while
        // one is active.
        if( isLoadingData)
          return;
        
        SwingWorker valueLoader = new SwingWorker()
        {
          public Object construct()
          {
            // Without a file name nothing is read, but finished still runs refresh.
            if( fileName_ != null && fileName_.length() > 0 )
            {
              isLoadingData = true;
              load( false );
              return Boolean.TRUE;
            }
            return Boolean.FALSE;
          }

          public void finished()
          {
            isLoadingData = false;
            refresh();
          }
        };
        setLoadingStatus();
        isLoadingData = true;
        valueLoader.start();
      }
    });
    jpbuttons.add(jbrl);
    
    if( isStandalone ) {
      JButton jbl=new JButton("Open ...");
      jbl.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JFileChooser fc=new JFileChooser();
          // Starts the chooser in the current file's location; if the path cannot be made
          // canonical, the dialog is not shown.
          if(fileName_!=null) {
            try {
              File f=new File(fileName_);
              fc.setCurrentDirectory(f.getCanonicalFile());
            } catch (IOException ioe) {
              return;
            }
          }
          if (fc.showOpenDialog(DisplayTrajectoryFrame.this) 
          == JFileChooser.APPROVE_OPTION) {
            // Unlike Reload, this reads on the event thread, so the window waits until the file is
            // loaded.
            fileName_=fc.getSelectedFile().getAbsolutePath();
            DisplayTrajectoryFrame.this.updateTitle( true );
            DisplayTrajectoryFrame.this.load( false );
            DisplayTrajectoryFrame.this.refresh();
          }
        }
      });
      jpbuttons.add(jbl);
      JButton jbq=new JButton("Close");
      jbq.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.exit(0);
        }});
      jpbuttons.add(jbq);
    }
    jpp.add(jpbuttons);
    
    
    status_=new JLabel("");
    setStatus();
    cp.add(status_,"South");
    
    addComponentListener(
	    new ComponentAdapter() {
	      public void componentResized(ComponentEvent e) {
	        if(e.getID()==ComponentEvent.COMPONENT_RESIZED ||
		      e.getID()==ComponentEvent.COMPONENT_MOVED) {
		        DisplayTrajectoryFrame c=(DisplayTrajectoryFrame)e.getSource();
		        c.resizeTexts();
	      }
	     }
    });
    resizeTexts();
  }
  
  public void setStatus() {
    // Counts of 0 and 1 both use the singular form.
    status_.setText(maxNbCurves_ + " Trajector" + (maxNbCurves_>1?"ies":"y")  + "  -  "
    + "#pts (average): " + curvePanel_.avgNbPts());
  }
   
  public void setLoadingStatus(){
    status_.setText( "Loading..." );
  }

  public void resizeTexts() {
    Dimension d=getSize();
    double sz=Math.max(d.getWidth(),d.getHeight());
    // The font size is a twentieth of the larger window side, kept between 6 and 22. An 800x640
    // window gives 40, which is capped to 22.
    int scaledSize=Math.min(Math.max((int)(sz/20.0),6),22);
    Font newF=new Font("SansSerif",Font.BOLD,scaledSize);
  }
  
   void updateTitle( boolean isStandalone ) {
    // Standalone titles get a prefix, and only the file's name, not its path, is appended.
    String theTitle=isStandalone?"Hurricane - ":"";
    theTitle+="Trajectories Display";
    if(fileName_!=null) theTitle+=" - " + (new File(fileName_)).getName();
    setTitle(theTitle);
  }
  
    
  void refresh() {
    // With 37 trajectories at 50 percent the cap is 18, and at 0 percent it is raised to 1. The
    // upper clamp runs last, so an empty list ends at 0.
    maxNbCurves_=(int)(tl_.getNbTraj()*sliderNbTraj_.getValue()/100.0);
    if(maxNbCurves_<1) maxNbCurves_=1;
    if(maxNbCurves_>tl_.getNbTraj()) maxNbCurves_=tl_.getNbTraj();
    curvePanel_.setMaxNbCurves(maxNbCurves_);
    // Builds fresh curves from the list on each call, so a list filled by a load shows up here.
    curvePanel_.reset(tl_.mapToCurves(currentMapping_));
    curvePanel_.setDisplayTime(slider_.getValue());
    setStatus();
    repaint();
  }
}
