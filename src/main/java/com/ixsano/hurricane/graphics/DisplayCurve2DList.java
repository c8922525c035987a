/*
 * Draws a list of 2D curves as polylines inside a black plot box with graduated axes, and lets the
 * user pan by left-dragging, zoom X with the mouse wheel and type X limits in a right-click popup.
 * Each paint calls init, which picks data limits and builds two affine maps: data to logical,
 * where the data box spans 0.09–0.91 in X and 0.1–0.9 in Y of a unit square, and logical to
 * pixels. The "Rel" converters add the pixel drag offset on top of that. The mouse handlers only
 * change shared state (dragOffsetX/Y, data_X0/X1, forceSizeX_) and call repaint, so every visible
 * change goes through paintComponent. With a nonzero display time the curves are handed to a
 * DelayedDisplay driven by a Swing Timer instead of being drawn at once.
 */
package com.ixsano.hurricane.graphics;

import com.ixsano.hurricane.tools.SimpleDocumentListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;

public class DisplayCurve2DList extends JPanel
{
    /**
     * Popup row with a checkbox and min/max text fields; it keeps its own parsed copy of both
     * limits in valLimit, which the panel reads when the checkbox fires an action.
     */
    class JLimitEntry extends JPanel
    {
        private JCheckBox jcb;
        private JTextField jtfMin = new JTextField();
        private JTextField jtfMax = new JTextField();
        private boolean useLimit = false;
        /**
         * Parsed limits, index 0 = min and 1 = max; they stay at ±1000 until a field parses or a
         * setter runs.
         */
        private double[] valLimit = { -1000.0, +1000.0 };
        private NumberFormat numFormat = NumberFormat.getInstance();

        JLimitEntry(String title)
        {
            // The "###0" pattern formats whole numbers without grouping separators, so a limit
            // shown as "1234" parses back to 1234; the pattern is only applied when the locale's
            // instance is a DecimalFormat.
            if (numFormat instanceof DecimalFormat) {
                DecimalFormat decimalFormat = (DecimalFormat)numFormat;
                decimalFormat.applyPattern("###0");
            }
            jcb = new JCheckBox(title);
            jcb.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie)
                {
                    // useLimit follows the checkbox state, including changes made through
                    // setSelected by the wheel handler, because setSelected fires an item event
                    // when the state changes.
                    useLimit = (ie.getStateChange() == ItemEvent.SELECTED);
                }
            });
            add(jcb);
            add(jtfMin);
            add(jtfMax);

            jtfMin.getDocument().addDocumentListener(new SimpleDocumentListener()
            {
                public void changedUpdate(DocumentEvent de)
                {
                    // Text that does not parse is ignored, so valLimit keeps its last good value;
                    // NumberFormat.parse reads a leading number, so "12abc" gives 12.
                    try {
                        valLimit[0] = numFormat.parse(jtfMin.getText()).doubleValue();
                    } catch (Exception e) {
                    }
                }
            });
            jtfMax.getDocument().addDocumentListener(new SimpleDocumentListener()
            {
                public void changedUpdate(DocumentEvent de)
                {
                    try {
                        valLimit[1] = numFormat.parse(jtfMax.getText()).doubleValue();
                    } catch (Exception e) {
                    }
                }
            });
            Dimension jtfPrefSize = new Dimension(45, 21);
            jtfMin.setPreferredSize(jtfPrefSize);
            jtfMax.setPreferredSize(jtfPrefSize);
        }

        boolean isChecked()
        {
            return useLimit;
        }

        double getMinValue()
        {
            return valLimit[0];
        }
        double getMaxValue()
        {
            return valLimit[1];
        }
        /**
         * Shows val rounded by the integer pattern, then reparses the field text, so the stored
         * limit equals what is displayed: -10.4 becomes "-10" and then -10.0.
         */
        void setMinValue(double val)
        {
            try {
                jtfMin.setText(numFormat.format(val));
            } catch (Exception e) {
            }
            try {
                valLimit[0] = numFormat.parse(jtfMin.getText()).doubleValue();
            } catch (Exception e) {
            }
        }
        void setMaxValue(double val)
        {
            try {
                jtfMax.setText(numFormat.format(val));
            } catch (Exception e) {
            }
            try {
                valLimit[1] = numFormat.parse(jtfMax.getText()).doubleValue();
            } catch (Exception e) {
            }
        }

        /**
         * Listeners go on the checkbox only, so typing in the text fields applies nothing until
         * the box is clicked.
         */
        void addActionListener(ActionListener listener)
        {
            jcb.addActionListener(listener);
        }

        Object getActionSource()
        {
            return jcb;
        }
    }

    JLimitEntry jlimitX = new JLimitEntry("X Limits");
    JPopupMenu contextMenu = new JPopupMenu("limits");

    /**
     * Curve list that is drawn; reset swaps it.
     */
    Curve2DList cl_;

    /**
     * Animation timer started by the last paint with a nonzero display time; every paint stops it
     * before anything else.
     */
    Timer timer_ = null;
    int displayTimeSec_; //time for the animation

    int maxNbCurves_ = 0; //the max nb of curves (defaults to 0 = all curves are drawn)
    boolean invertDisplayYAxis_ = true; //the measure can consider a "0" at the bottom or at the top
    boolean forceSameScaling_ = true; //set to true so 1 unit on x-axis and y-axis looks the same
    boolean forceOriginY_ = true; //set to true to always have the bottom as the axis 0
    boolean forceSizeX_ = false; //set to true to force the x size from the popup menu limits
    /**
     * dragOrigin holds the mouse position minus the offset at press time, so offset = current
     * position - origin builds on earlier pans; dragOffset is the pixel shift added to every "Rel"
     * coordinate and is zeroed only when the popup limits are applied.
     */
    int dragOriginX = 0;
    int dragOriginY = 0;
    int dragOffsetX = 0;
    int dragOffsetY = 0;

    String Xunit_ = "nm";
    String Yunit_ = "nm";
    static final double Logical_X0 = 0.0;
    static final double Logical_X1 = 1.0;
    static final double Logical_Y0 = 0.0;
    static final double Logical_Y1 = 1.0;
    /**
     * Margins of the data box in logical units: X runs 0.09..0.91 and Y 0.1..0.9, leaving room for
     * ticks and labels.
     */
    static final double Logical_X0_Data = (Logical_X1+Logical_X0)* 0.09; //9% margin for Prints and axis
    static final double Logical_X1_Data = (Logical_X1+Logical_X0)* 0.91;
    static final double Logical_Y0_Data = (Logical_Y1+Logical_Y0)* 0.1; //10% margin for Prints and axis
    static final double Logical_Y1_Data = (Logical_Y1+Logical_Y0)* 0.9;
    /**
     * Tick lengths in logical units: big X-axis ticks are 3% of the height and small ones 1.5%;
     * big Y-axis ticks are 2% of the width and small ones 1%; the Grad offsets are the 0.5% gap
     * between a tick end and its label.
     */
    static final double Offset_Y_H0 = Logical_Y0;
    static final double Offset_Y_H1 = (Logical_Y1+Logical_Y0)* 0.03;
    static final double Offset_Y_B0 = Logical_Y0;
    static final double Offset_Y_B1 = -(Logical_Y1+Logical_Y0)* 0.03;
    static final double Offset_Ys_H0 = Logical_Y0;
    static final double Offset_Ys_H1 = (Logical_Y1-Logical_Y0)* 0.015;
    static final double Offset_Ys_B0 = Logical_Y0;
    static final double Offset_Ys_B1 = -(Logical_Y1-Logical_Y0)* 0.015;
    static final double Offset_X_R0 = Logical_X0;
    static final double Offset_X_R1 = (Logical_X1+Logical_X0)* 0.02;
    static final double Offset_X_L0 = Logical_X0;
    static final double Offset_X_L1 = -(Logical_X1+Logical_X0)* 0.02;
    static final double Offset_Xs_R0 = Logical_X0;
    static final double Offset_Xs_R1 = (Logical_X1+Logical_X0)* 0.01;
    static final double Offset_Xs_L0 = Logical_X0;
    static final double Offset_Xs_L1 = -(Logical_X1+Logical_X0)* 0.01;
    static final double Offset_Y_Grad = (Logical_Y1+Logical_Y0)* 0.005;
    static final double Offset_X_Grad = (Logical_X1+Logical_X0)* 0.005;

    static final double Physical_X0 = 0.0;
    static final double Physical_Y0 = 0.0;
    /**
     * Set by init for the current panel size, as pixel = logical * scale + t.
     */
    double mapLogicalToPhysical_scaleX_;
    double mapLogicalToPhysical_tX_;
    double mapLogicalToPhysical_scaleY_;
    double mapLogicalToPhysical_tY_;

    double mapDataToLogical_scaleX_;
    double mapDataToLogical_tX_;
    double mapDataToLogical_scaleY_;
    double mapDataToLogical_tY_;

    /**
     * Data limits mapped to the box edges before any drag offset is applied.
     */
    double data_X0;
    double data_X1;
    double data_Y0;
    double data_Y1;

    /**
     * Colours for the first twelve curves by index; getCurveColor computes the rest.
     */
    static final Color[] colors_ = {
        Color.WHITE, Color.RED,  Color.BLUE,  Color.DARK_GRAY,
        Color.GREEN, Color.ORANGE,  Color.DARK_GRAY,  Color.PINK,
        Color.CYAN,  Color.ORANGE,  Color.LIGHT_GRAY,  Color.YELLOW
    };

    /**
     * cnv_DataToPhysicalRel_X adds dragOffsetX and cnv_RelToPhys_X removes it, then
     * cnv_PhysicalRelToData_X subtracts it once more, so the result is the data value seen at
     * val's position after panning. Example: 1000 px wide with data 0..100 gives 8.2 px per unit,
     * so after an 82 px drag to the right val 0 becomes -10. minMax 0 writes the min field; any
     * other value writes the max.
     */
    private void setPopupMenuLimit(double val, int minMax)
    {
        double phys = cnv_PhysicalRelToData_X(cnv_RelToPhys_X(cnv_DataToPhysicalRel_X(val)));
        if (minMax == 0) {
            jlimitX.setMinValue(phys);
        } else {
            jlimitX.setMaxValue(phys);
        }
    }

    private void updatePopupMenuLimits(double x0, double x1)
    {
        setPopupMenuLimit(x0, 0);
        setPopupMenuLimit(x1, 1);
    }

    /**
     * Returns the parsed copy, not the field text, so an unparsable field yields its last good
     * value.
     */
    private double getPopupMenuLimit(int minMax)
    {
        return minMax==0 ? jlimitX.getMinValue()
            : jlimitX.getMaxValue();
    }

    /**
     * The constructor only stores the list; limits and transforms are first computed on the first
     * paint.
     */
    public DisplayCurve2DList(Curve2DList cl)
    {
        reset(cl);
        contextMenu.add(jlimitX);
        jlimitX.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (ae.getSource()==jlimitX.getActionSource()) {
                    // Need to compensate for offset and reset to default before applying new offset from menu
                    data_X0 = getPopupMenuLimit(0);
                    data_X1 = getPopupMenuLimit(1);
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                    // forceSizeX_ follows the checkbox, so unticking it lets init reload the X
                    // range from the curves on this repaint.
                    forceSizeX_ = jlimitX.isChecked();
                    repaint();
                }
            }
        });

        addMouseListener(new MouseAdapter()
        {
            // Grab mouse press location to start drag
            public void mousePressed(MouseEvent e)
            {
                // The popup trigger is tested on press, release and drag because platforms report
                // it on different events; a trigger event never starts or ends a pan.
                if (e.isPopupTrigger()) { contextMenu.show(e.getComponent(), e.getX(), e.getY()); return; }
                // Only the left button pans.
                if (!SwingUtilities.isLeftMouseButton(e)) { return; }
                // Storing the position minus the current offset lets a new drag continue from the
                // existing pan instead of snapping back.
                dragOriginX = e.getX() - dragOffsetX;
                dragOriginY = e.getY() - dragOffsetY;
            }

            // Post final offset to graph after end of drag
            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger()) { contextMenu.show(e.getComponent(), e.getX(), e.getY()); return; }
                if (!SwingUtilities.isLeftMouseButton(e)) { return; }
                // Release only copies the panned visible range into the popup fields; data_X0/X1
                // are unchanged and the shift stays in dragOffsetX.
                updatePopupMenuLimits(data_X0, data_X1);
            }
        });

        // Update graph during drag events
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                if (e.isPopupTrigger()) { contextMenu.show(e.getComponent(), e.getX(), e.getY()); return; }
                if (!SwingUtilities.isLeftMouseButton(e)) { return; }
                dragOffsetX = e.getX() - dragOriginX;
                dragOffsetY = e.getY() - dragOriginY;
                repaint();
            }
        });

        // Mouse Scroll wheel for zooming x axis off top plot data
        addMouseWheelListener(new MyMouseWheelAdapter()
        {
            public void mouseWheelMoved(MouseWheelEvent mwe)
            {
                // Each notch scales the half-width by (50 - rotation)/100 around the data midpoint
                // rather than the cursor: rotation 1 on 0..100 gives mid 50 and half-width 49, so
                // 1..99; rotation -1 gives -1..101.
                int wheelRotation = mwe.getWheelRotation();
                double xMidPoint = (data_X1+data_X0)*0.5;
                double xDiff = (data_X1-data_X0)*(50-wheelRotation)/100;
                // init reloads X from the curves whenever forceSizeX_ is false, so the zoom ticks
                // the X limit box; unticking it shows the whole range again.
                data_X1 = xMidPoint + xDiff;
                data_X0 = xMidPoint - xDiff;
                forceSizeX_ = true;
                jlimitX.jcb.setSelected(true);
                // Re-anchoring the drag origin at the cursor keeps a drag that goes on after a
                // wheel event from jumping.
                dragOriginX = mwe.getX() - dragOffsetX;
                dragOriginY = mwe.getY() - dragOffsetY;
                updatePopupMenuLimits(data_X0, data_X1);
                repaint();
            }
        });
    }

    /**
     * Abstract base giving an empty mouseWheelMoved, which the constructor's anonymous subclass
     * overrides.
     */
    abstract class MyMouseWheelAdapter implements MouseWheelListener
    {
        public void mouseWheelMoved(MouseWheelEvent e) { }
    }

    /**
     * Only swaps the list; limits and transforms are recomputed by init at the next paint, and
     * maxNbCurves_ keeps whatever value it already holds.
     */
    public void reset(Curve2DList cl)
    {
        cl_ = cl;
    }

    public void setDisplayTime(int seconds)
    {
        displayTimeSec_ = seconds;
    }

    /**
     * 0 means all curves, because init replaces it with the curve count; a negative value also
     * draws all, since the loops test maxNbCurves_<=0.
     */
    public void setMaxNbCurves(int maxCurves)
    {
        maxNbCurves_ = maxCurves;
    }

    /**
     * Averages over the curves that would be drawn, with integer division: curves of 10, 10 and 11
     * points give 10; an empty list gives 0.
     */
    public int avgNbPts()
    {
        int total = 0;

        //compute number of curves
        int nbCrv = 0;
        // The loop stops at the end of the list or once nbCrv reaches maxNbCurves_.
        for (Iterator it = cl_.iterator() ; it.hasNext() && (maxNbCurves_<=0 || nbCrv!=maxNbCurves_) ; nbCrv++) {
            Curve2D c = (Curve2D)it.next();
            total += c.nbPts();
        }
        return (nbCrv > 0 ? total / nbCrv : 0);
    }

    /**
     * Must run before any converter or drawing call because it sets all eight map fields;
     * paintComponent calls it on each paint with the current panel size. X limits come from the
     * cl_ field and Y limits from the argument, and paintComponent passes cl_.
     */
    public void init(Curve2DList cl)
    {
        Dimension size = getSize();

        if (maxNbCurves_ == 0) { maxNbCurves_ = cl_.nbCurves(); } //default the number of curves to all the curves
        if (!forceSizeX_) {
            data_X0 = cl_.xMin();
            data_X1 = cl_.xMax();
            // A range straddling zero is made symmetric: -3..5 becomes -5..5.
            if (data_X0<0 && data_X1>0) {
                double max = Math.max(Math.abs(data_X0), data_X1);
                data_X0 = -max;
                data_X1 = +max;
            }
        }
        data_Y0 = cl.yMin();
        data_Y1 = cl.yMax();

        double diff = data_Y1 - data_Y0;
        // A bound within 5% of the span is snapped to 0: Y 2..100 has diff 98, and 2 < 4.9 gives
        // 0..100; forceOriginY_ (true by default) then sets the bottom to 0 anyway.
        if (data_Y0>0 && data_Y0<0.05*diff) { data_Y0 = 0; }
        else if (data_Y1<0 && data_Y1>-0.05*diff) { data_Y1 = 0; }
        if (forceOriginY_) { data_Y0 = 0; } //Axis bottom = 0 in curve displays

        //To force a same aspect (1 unit on x-axis and y-axis look the same):
        if (forceSameScaling_) {
            //adjust to keep:
            //(data_X1-data_X0)=x_range   / (Logical_X1_Data-Logical_X0_Data)=x_range_pc
            //(data_Y1-data_Y0)=y_range   / (Logical_Y1_Data-Logical_Y0_Data)=y_range_pc
            //x_range/x_range_pc = y_range/y_range_pc * ratio
            double x_range = data_X1-data_X0;
            double y_range = data_Y1-data_Y0;

            // Calculate ratio to graph data space,
            // actual x, y range to effective graph space (x and y % axis width less borders)
            double graphToDataxRange =  x_range / (Logical_X1_Data-Logical_X0_Data);
            double graphToDatayRange =  y_range / (Logical_Y1_Data-Logical_Y0_Data);
            Dimension dimPanel = getSize(); // Panel width and height
            // Example: a 1000×500 panel with X 0..82 and Y 0..10 gives graphToDataxRange 100,
            // graphToDatayRange 12.5 and ratio 2; since 25 < 100, data_Y1 becomes 100/2*0.8 = 40,
            // which is 10 px per unit on both axes (820/82 and 400/40).
            double panelRatio = dimPanel.getWidth()/dimPanel.getHeight();

            // If data area too wide or tall then change grid limits, so that grid appears consistent
            if (forceSizeX_) {
                // If x data is user limited, the y limits follow from the x range
                data_Y1 = graphToDataxRange/panelRatio * (Logical_Y1_Data-Logical_Y0_Data) + data_Y0;
            } else if (graphToDataxRange > graphToDatayRange*panelRatio) {
                // If the x range dominates then expand the y limits based on panel size
                data_Y1 = graphToDataxRange/panelRatio * (Logical_Y1_Data-Logical_Y0_Data) + data_Y0;
            } else if (graphToDatayRange*panelRatio > graphToDataxRange) {
                // If the y range dominates then expand the x limits based on panel size
                double x_span = graphToDatayRange*panelRatio * (Logical_X1_Data-Logical_X0_Data);
                if (data_X0<0 && data_X1>0) {
                    // keep the x axis centered on 0
                    data_X0 = -x_span/2;
                    data_X1 = x_span/2;
                } else {
                    // Outside the straddling case only the upper bound moves, so data_X0 stays and
                    // the width becomes x_span; when the two ratios are equal, neither branch
                    // changes anything.
                    data_X1 += x_span - x_range;
                }
            }
        }

        //compute transform from Logical to Physical
        mapLogicalToPhysical_scaleX_ = (size.getWidth()  - Physical_X0) / (Logical_X1-Logical_X0);
        mapLogicalToPhysical_tX_ = Physical_X0 - Logical_X0*mapLogicalToPhysical_scaleX_;
        // The negative Y scale flips the axis: logical 0 maps to pixel row height (bottom) and
        // logical 1 to row 0 (top).
        mapLogicalToPhysical_scaleY_ = (Physical_Y0 - size.getHeight()) / (Logical_Y1-Logical_Y0);
        mapLogicalToPhysical_tY_ = size.getHeight() - Logical_Y0*mapLogicalToPhysical_scaleY_;

        //compute transform form Data to Logical
        mapDataToLogical_scaleX_ = (Logical_X1_Data-Logical_X0_Data) / (data_X1-data_X0);
        // data_X0 maps to logical 0.09 and data_X1 to 0.91.
        mapDataToLogical_tX_ = Logical_X0_Data - data_X0*mapDataToLogical_scaleX_;

        //compute transform from Data to Logical so that the y=0 is at the bottom
        if (invertDisplayYAxis_) {
            // With invertDisplayYAxis_, data_Y0 maps to logical 0.9 and data_Y1 to 0.1, which
            // after the pixel flip puts data_Y0 at 10% of the height from the top; otherwise
            // data_Y0 maps to 0.1, near the bottom.
            mapDataToLogical_scaleY_ = -(Logical_Y1_Data-Logical_Y0_Data) / (data_Y1-data_Y0);
            mapDataToLogical_tY_ = Logical_Y1_Data - data_Y0*mapDataToLogical_scaleY_;
        } else {
            mapDataToLogical_scaleY_ = (Logical_Y1_Data-Logical_Y0_Data) / (data_Y1-data_Y0);
            mapDataToLogical_tY_ = Logical_Y0_Data - data_Y0*mapDataToLogical_scaleY_;
        }
    }

    /**
     * The int cast truncates toward zero.
     */
    public int cnv_LogicalToPhysical_X(double x)
    {
        return (int)(x * mapLogicalToPhysical_scaleX_ + mapLogicalToPhysical_tX_);
    }
    /**
     * "Rel" results add the drag offset and are used for everything that moves with the pan: curve
     * points and tick positions along each axis.
     */
    public int cnv_LogicalToPhysicalRel_X(double x)
    {
        return cnv_PhysToRel_X(cnv_LogicalToPhysical_X(x));
    }
    public int cnv_LogicalToPhysical_Y(double y)
    {
        return (int)(y * mapLogicalToPhysical_scaleY_ + mapLogicalToPhysical_tY_);
    }
    public int cnv_LogicalToPhysicalRel_Y(double y)
    {
        return dragOffsetY + cnv_LogicalToPhysical_Y(y);
    }
    public double cnv_DataToLogical_X(double x)
    {
        return (x * mapDataToLogical_scaleX_ + mapDataToLogical_tX_);
    }
    public double cnv_DataToLogical_Y(double y)
    {
        return (y * mapDataToLogical_scaleY_ + mapDataToLogical_tY_);
    }
    public int cnv_DataToPhysicalRel_X(double x)
    {
        return cnv_LogicalToPhysicalRel_X(cnv_DataToLogical_X(x));
    }
    public int cnv_DataToPhysicalRel_Y(double y)
    {
        return cnv_LogicalToPhysicalRel_Y(cnv_DataToLogical_Y(y));
    }

    /**
     * Inverses of the data-to-logical maps, exact apart from floating-point rounding.
     */
    public double cnv_LogicalToData_X(double x)
    {
        return (x - mapDataToLogical_tX_) / mapDataToLogical_scaleX_;
    }
    public double cnv_LogicalToData_Y(double y)
    {
        return (y - mapDataToLogical_tY_) / mapDataToLogical_scaleY_;
    }
    public double cnv_PhysicalToLogical_X(int x)
    {
        return (x - mapLogicalToPhysical_tX_) / mapLogicalToPhysical_scaleX_;
    }
    public double cnv_PhysicalToLogical_Y(int y)
    {
        return (y - mapLogicalToPhysical_tY_) / mapLogicalToPhysical_scaleY_;
    }
    /**
     * Removes the drag offset first, so a Rel pixel maps back to its unshifted logical position.
     */
    public double cnv_PhysicalRelToLogical_X(int relX)
    {
        return (cnv_RelToPhys_X(relX) - mapLogicalToPhysical_tX_) / mapLogicalToPhysical_scaleX_;
    }
    public double cnv_PhysicalRelToLogical_Y(int relY)
    {
        return (relY - dragOffsetY - mapLogicalToPhysical_tY_) / mapLogicalToPhysical_scaleY_;
    }
    public int cnv_RelToPhys_X(int x)
    {
        return x - dragOffsetX;
    }
    public int cnv_RelToPhys_Y(int y)
    {
        return y - dragOffsetY;
    }
    public int cnv_PhysToRel_X(int x)
    {
        return dragOffsetX + x;
    }
    public int cnv_PhysToRel_Y(int y)
    {
        return dragOffsetY + y;
    }
    public double cnv_PhysicalToData_X(int x)
    {
        return cnv_LogicalToData_X(cnv_PhysicalToLogical_X(x));
    }
    public double cnv_PhysicalToData_Y(int y)
    {
        return cnv_LogicalToData_Y(cnv_PhysicalToLogical_Y(y));
    }
    public double cnv_PhysicalRelToData_X(int relX)
    {
        return cnv_LogicalToData_X(cnv_PhysicalRelToLogical_X(relX));
    }
    public double cnv_PhysicalRelToData_Y(int relY)
    {
        return cnv_LogicalToData_Y(cnv_PhysicalRelToLogical_Y(relY));
    }

    /**
     * Each paint stops any running animation, recomputes limits for the current size, fills the
     * data box black, then draws the curves and axes.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        //stop the timer if necessary
        if (timer_ != null) {
            timer_.stop();
            timer_ = null;
        }

        //compute all the transformation matrix
        init(cl_);

        //paint the background section
        g.setColor(Color.BLACK);

        // The Y map is flipped, so the pixel row of Logical_Y1_Data is above that of
        // Logical_Y0_Data; the swaps make the width and height passed to fillRect non-negative.
        int logical_x0 = cnv_LogicalToPhysical_X(Logical_X0_Data);
        int logical_y0 = cnv_LogicalToPhysical_Y(Logical_Y0_Data);
        int logical_x1 = cnv_LogicalToPhysical_X(Logical_X1_Data);
        int logical_y1 = cnv_LogicalToPhysical_Y(Logical_Y1_Data);

        //swap x1 and x0 depending on which one is larger
        if (logical_x1 < logical_x0) { int x = logical_x1; logical_x1 = logical_x0; logical_x0 = x; }
        if (logical_y1 < logical_y0) { int y = logical_y1; logical_y1 = logical_y0; logical_y0 = y; }

        g.fillRect(logical_x0, logical_y0, logical_x1-logical_x0, logical_y1-logical_y0);

        // Display static or dynamic graph
        if (displayTimeSec_ == 0) {
            int nbCrv = 0;
            // The old clip is saved and the clip is restricted to the box, so panned or
            // out-of-range points do not spill out; it is restored before drawAxis so labels
            // outside the box show.
            Rectangle rect_source = g.getClipBounds();
            g.setClip(logical_x0, logical_y0, logical_x1-logical_x0, logical_y1-logical_y0); //clip inside the area
            for (Iterator it = cl_.iterator() ; it.hasNext() && (maxNbCurves_<=0 || nbCrv!=maxNbCurves_) ; nbCrv++) {
                Curve2D c = (Curve2D)it.next();
                drawCurve(c, nbCrv, g);
            }
            g.setClip(rect_source);
            // Axes are drawn after the curves so the white border and ticks sit on top.
            drawAxis(g);
        } else {
            drawAxis(g);

            //paint is done using the clipping
            Rectangle rect_curves = new Rectangle(logical_x0+1, logical_y0+1,
                        logical_x1-logical_x0-1, logical_y1-logical_y0-1);
            // The rectangle starts one pixel inside the border and is one pixel narrower, so it
            // covers only pixels strictly inside the white border just drawn.
            DelayedDisplay dd = new DelayedDisplay(this, rect_curves);
            // The display time is spread over the drawn curves; init has already replaced a zero
            // maxNbCurves_ by the curve count, which is still 0 for an empty list. Example: 10 s
            // and 20 curves give 500 ms per tick.
            timer_ = new Timer((displayTimeSec_ * 1000) / Math.max(1, maxNbCurves_), dd);
            timer_.start();
        }
    }

    /**
     * Arrays are sized by nbPts, and each point becomes a Rel pixel, so drawn curves move with the
     * pan; the colour comes from the curve's index in the list.
     */
    void drawCurve(Curve2D c, int nb, Graphics g)
    {
        int[] nx = new int[c.nbPts()];
        int[] ny = new int[c.nbPts()];
        int i = 0;
        for (Iterator it_pt = c.iterator() ; it_pt.hasNext() ; i++) {
            Point2D.Double p = (Point2D.Double)it_pt.next();
            nx[i] = cnv_DataToPhysicalRel_X(p.getX());
            ny[i] = cnv_DataToPhysicalRel_Y(p.getY());
        }
        g.setColor(getCurveColor(nb));
        g.drawPolyline(nx, ny, c.nbPts());
    }

    protected Color getCurveColor(int nb)
    {
        Color color;
        if (nb < colors_.length) {
           color = colors_[nb];
        } else {
           // Past the palette, the components wrap at 256: nb 12 gives (60, 72, 84).
           color = new Color((nb*5)%256, (nb*6)%256, (nb*7)%256);
        }
        return color;
    }

    /**
     * Draws the white border, sizes the font, then draws X graduations on the top and bottom edges
     * and Y graduations on the left and right edges, using the indices, steps, flags and
     * formatGrad of AxisParam.
     */
    protected void drawAxis(Graphics g)
    {
        //paint the contour
        int logical_x0 = cnv_LogicalToPhysical_X(Logical_X0_Data);
        int logical_y0 = cnv_LogicalToPhysical_Y(Logical_Y0_Data);
        int logical_x1 = cnv_LogicalToPhysical_X(Logical_X1_Data);
        int logical_y1 = cnv_LogicalToPhysical_Y(Logical_Y1_Data);

        //swap x1 and x0 depending on which one is larger
        if (logical_x1 < logical_x0) { int x = logical_x1; logical_x1 = logical_x0; logical_x0 = x; }
        if (logical_y1 < logical_y0) { int y = logical_y1; logical_y1 = logical_y0; logical_y0 = y; }

        g.setColor(Color.WHITE);
        g.drawRect(logical_x0, logical_y0, logical_x1-logical_x0, logical_y1-logical_y0);

        //adjust the font size and its measurement
        int size = logical_x1 - logical_x0;
        if (logical_y1 - logical_y0 < size) { size = logical_y1 - logical_y0; }
        // Font size is the box's shorter side divided by 30 and clamped to 4..18: a box of 820×400
        // gives 13.
        int font_size = (int) (size / 30.0);
        if (font_size < 4) { font_size = 4; }
        if (font_size > 18) { font_size = 18; }
        g.setFont(new Font("SansSerif", Font.BOLD, font_size));
        FontMetrics fm = g.getFontMetrics();

        //paint x axis
        double x0 = cnv_PhysicalRelToData_X(cnv_RelToPhys_X(cnv_LogicalToPhysicalRel_X(Logical_X0_Data)));
        double x1 = cnv_PhysicalRelToData_X(cnv_RelToPhys_X(cnv_LogicalToPhysicalRel_X(Logical_X1_Data)));
        AxisParam axeX = new AxisParam(AxisParam.X_AXIS, x0, x1);

        //paint y axis
        double y0 = cnv_PhysicalRelToData_Y(cnv_RelToPhys_Y(cnv_LogicalToPhysicalRel_Y(Logical_Y0_Data)));
        double y1 = cnv_PhysicalRelToData_Y(cnv_RelToPhys_Y(cnv_LogicalToPhysicalRel_Y(Logical_Y1_Data)));
        // y1 is passed first; with invertDisplayYAxis_ it is the value at Logical_Y1_Data, the
        // lower bound data_Y0 shifted by any pan, so the pair is ordered low to high in that mode.
        AxisParam axeY = new AxisParam(AxisParam.Y_AXIS, y1, y0);

        // Ticks whose logical position lies outside the visible range are skipped; since kept
        // ticks are placed with the Rel converter, they land within the box.
        double l0X = cnv_DataToLogical_X(x0);
        double l1X = cnv_DataToLogical_X(x1);
        // Walks the big-graduation indices; the end indices are drawn only when ShowFirst or
        // ShowLast allows.
        int x = axeX.iBig0;
        while (x <= axeX.iBig1) {
            if (
                ((x == axeX.iBig0) && axeX.ShowFirst) ||
                ((x == axeX.iBig1) && axeX.ShowLast) ||
                (x!=axeX.iBig0 && x!=axeX.iBig1) ) {
                double valX = x * axeX.Grad_BigStep;
                double gLX = cnv_DataToLogical_X(valX);
                if ((gLX >= l0X) && (gLX <= l1X)) {
                    // The tick's X follows the pan while its Y uses plain physical coordinates, so
                    // ticks stay on the borders, pointing out 3% up from the top edge and down
                    // from the bottom edge.
                    g.drawLine(cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y1_Data),
                           cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y1_Data+Offset_Y_H1));
                    g.drawLine(cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y0_Data),
                           cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y0_Data+Offset_Y_B1));
               // Print the label for that line (below and above)
                    if (axeX.GradLab) {
                        String aDisplay = axeX.formatGrad(valX);
                        Rectangle2D aDimension = fm.getStringBounds(aDisplay, g);
                        // Labels are centred on the tick; the top baseline sits 0.5% above the
                        // tick end, and the bottom one adds the string height so the text lies
                        // below its tick.
                        int xValue = (int)(cnv_LogicalToPhysicalRel_X(gLX) - aDimension.getWidth()/2);
                        g.drawString(aDisplay, xValue, cnv_LogicalToPhysical_Y(Logical_Y1_Data+Offset_Y_H1 + Offset_Y_Grad));
                        g.drawString(aDisplay, xValue, (int)(cnv_LogicalToPhysical_Y(Logical_Y0_Data+Offset_Y_B1 - Offset_Y_Grad) + aDimension.getHeight()));
                    }
                }
                // Leaving after the last big graduation is drawn skips minor ticks past it; if
                // ShowLast hides it, those minor ticks are still drawn and x++ ends the loop.
                if (x==axeX.iBig1) { break; }
            }
            // Minor ticks for h = 1..Grad_SmallInts-1 sit at the big value plus h*SmallStep and
            // are half the big length.
            for (int h=1; h<axeX.Grad_SmallInts; h++) {
                double gLX = cnv_DataToLogical_X(x * axeX.Grad_BigStep + h * axeX.SmallStep);
                if ((gLX >= l0X) && (gLX <= l1X)) {
                    g.drawLine(cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y1_Data),
                           cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y1_Data+Offset_Ys_H1));
                    g.drawLine(cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y0_Data),
                           cnv_LogicalToPhysicalRel_X(gLX), cnv_LogicalToPhysical_Y(Logical_Y0_Data+Offset_Ys_B1));
                }
            }
            x++;
        }

        // Both bounds come from the values at logical 0.1 and 0.9 less the pan, so l0Y < l1Y in
        // either Y mode.
        double l0Y = cnv_DataToLogical_Y(y0);
        double l1Y = cnv_DataToLogical_Y(y1);
        int yLY = axeY.iBig0;
        while (yLY <= axeY.iBig1) {
            if (((yLY == axeY.iBig0) && axeY.ShowFirst) ||
               ((yLY == axeY.iBig1) && axeY.ShowLast) ||
               (yLY!=axeY.iBig0 && yLY!=axeY.iBig1)) {
                double valY = yLY * axeY.Grad_BigStep;
                double gLY = cnv_DataToLogical_Y(valY);
                if ((gLY >= l0Y) && (gLY <= l1Y)) {
                    // Y ticks point out from the right and left borders by 2% of the width; their
                    // Y follows the pan.
                    g.drawLine(cnv_LogicalToPhysical_X(Logical_X1_Data), cnv_LogicalToPhysicalRel_Y(gLY),
                           cnv_LogicalToPhysical_X(Logical_X1_Data+Offset_X_R1), cnv_LogicalToPhysicalRel_Y(gLY));
                    g.drawLine(cnv_LogicalToPhysical_X(Logical_X0_Data), cnv_LogicalToPhysicalRel_Y(gLY),
                           cnv_LogicalToPhysical_X(Logical_X0_Data+Offset_X_L1), cnv_LogicalToPhysicalRel_Y(gLY));
                    // Print the label for that line (left and right)
                    if (axeY.GradLab) {
                           String aDisplay = axeY.formatGrad(valY);
                           Rectangle2D aDimension = fm.getStringBounds(aDisplay, g);
                           // The baseline is lowered by half the ascent to centre the text on the
                           // tick; the right label starts 0.5% past the tick, and the left one is
                           // right-aligned by subtracting its width.
                           int yValue = cnv_LogicalToPhysicalRel_Y(gLY)+fm.getAscent()/2;
                           g.drawString(aDisplay, cnv_LogicalToPhysical_X(Logical_X1_Data+Offset_X_R1 + Offset_X_Grad), yValue);
                           g.drawString(aDisplay, (int)(cnv_LogicalToPhysical_X(Logical_X0_Data+Offset_X_L1 - Offset_X_Grad) - aDimension.getWidth()), yValue);
                    }
                }
                // Same early exit as the X loop: no minor ticks past a drawn last graduation.
                if (yLY==axeY.iBig1) { break; }
            }
            // Minor Y ticks, half length, placed like the X ones and filtered by the same visible
            // range.
            for (int h = 1 ; h < axeY.Grad_SmallInts ; h++) {
                double gLY = cnv_DataToLogical_Y(yLY * axeY.Grad_BigStep + h * axeY.SmallStep);
                if ((gLY >= l0Y) && (gLY <= l1Y)) {
                    g.drawLine(cnv_LogicalToPhysical_X(Logical_X1_Data), cnv_LogicalToPhysicalRel_Y(gLY),
                           cnv_LogicalToPhysical_X(Logical_X1_Data+Offset_Xs_R1), cnv_LogicalToPhysicalRel_Y(gLY));
                    g.drawLine(cnv_LogicalToPhysical_X(Logical_X0_Data), cnv_LogicalToPhysicalRel_Y(gLY),
                           cnv_LogicalToPhysical_X(Logical_X0_Data+Offset_Xs_L1), cnv_LogicalToPhysicalRel_Y(gLY));
                }
            }
            yLY++;
        }
    }
}
