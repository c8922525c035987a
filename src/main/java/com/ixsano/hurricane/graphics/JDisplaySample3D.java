package com.ixsano.hurricane.graphics;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.event.SampleListener;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * Frame showing the sample in 3D together with the compound color legend
 */
public class JDisplaySample3D extends JFrame implements SampleListener
{
	private Sample3D sample3D;
	private JScrollPane jScrollPane = new JScrollPane(
	        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
	        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	private MyScrollableJPanel jPanelCompoundNames;
	private InputData theData;
	private boolean isSampleLoaded = false;

	private int verticalBlock = 16;

	// Variable related to color management
	private Color[] colors = { new Color(1f, 0.5f, 0f), Color.CYAN, Color.RED,
	        Color.GREEN, Color.MAGENTA, Color.BLUE, Color.YELLOW };

	public JDisplaySample3D(InputData theData)
	{
		this();
		this.theData = theData;
		isSampleLoaded = true;
		this.theData.addSampleListener(this);
	}

	public JDisplaySample3D()
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Component initialization
	private void jbInit() throws Exception
	{
		setTitle("Hurricane Sample Viewer");

		// --- Add icon
		setIconImage(new ImageIcon(JDisplaySample3D.class
		        .getResource("images/Sample3D.gif")).getImage());

		// --- Set the layout for the frame
		getContentPane().setLayout(new BorderLayout());

		// --- Add a 3D window
		GraphicsConfiguration config = SimpleUniverse
		        .getPreferredConfiguration();
		sample3D = new Sample3D(config);
		sample3D.setColors(colors);
		getContentPane().add(sample3D, BorderLayout.CENTER);

		// --- Add a JPanel with a FlowLayout Manager (for positioning)
		// TODO : the panel could be a component with a FlowLayoutManager, but
		// then it is difficult to get a scrollable panel
		jPanelCompoundNames = new MyScrollableJPanel();
		jScrollPane = new JScrollPane(jPanelCompoundNames,
		        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jPanelCompoundNames.setLayout(new MyScrollableFlowLayout());
		getContentPane().add(jScrollPane, BorderLayout.SOUTH);
	}

	// Refresh the legend and the 3D view when the frame is shown
	public void show()
	{
		super.show();
		// Both display calls read theData, which only the InputData constructor sets, together
		// with isSampleLoaded.
		if (isSampleLoaded)
		{
			displayCompoundNamesAndColors();
			displaySample3D();
		}
	}

	public void sampleChanged(SampleChangeEvent event)
	{
		// REMOVED events leave legend and view as they are; every other type rebuilds both.
		if (event.eventType() != SampleChangeEvent.REMOVED)
		{
			isSampleLoaded = true;
			displayCompoundNamesAndColors();
			displaySample3D();
		}
	}

	private void displaySample3D()
	{
		// Cleared first so the previous sample's geometry does not stay in view.
		sample3D.resetSceneGraph();
		theData.getSample().render(sample3D, theData);
		sample3D.showSceneGraph();
	}

	private void displayCompoundNamesAndColors()
	{
		// Components are removed from the last index down so the indexes still to be removed stay
		// valid.
		int componentCount = jPanelCompoundNames.getComponentCount();
		int numberOfCompounds = theData.numberOfCompounds();
		JCompoundColor thisJCC;

		// --- Empty the JPanel
		for (int i = componentCount - 1; i >= 0; i--)
			jPanelCompoundNames.remove(i);

		// --- Add "_minor_" component
		jPanelCompoundNames.add(new JCompoundColor(null, colors[0]));

		// --- Add all other components
		for (int i = 0; i < numberOfCompounds; i++)
		{
			// Index 0 is kept for the "_minor_" entry, so compounds cycle through the other
			// colors: with 7 colors, compounds 0 to 5 get 1 to 6 and compound 6 wraps back to 1.
			int colorIndex = 1 + i % (colors.length - 1);
			thisJCC = new JCompoundColor(theData.getCompoundByIndex(i),
			        colors[colorIndex]);
			jPanelCompoundNames.add(thisJCC);
		}
		// Revalidate so the rebuilt legend is laid out and the scroll pane picks up its new size.
		validate();
	}

	/** A flow layout which wraps its rows to the container width and
	 *  reports the resulting size. The tallest row height is kept in
	 *  verticalBlock, which the scrollable panel uses for its
	 *  viewport height and scroll increments.
	 */
	private class MyScrollableFlowLayout extends FlowLayout
	{
		private Dimension dim = new Dimension();

		public Dimension minimumLayoutSize(Container target)
		{
			return computeSize(target, true);
		}

		public Dimension preferredLayoutSize(Container target)
		{
			return computeSize(target, false);
		}

		private Dimension computeSize(Container target, boolean useMinimumSize)
		{
			synchronized (target.getTreeLock())
			{
				int hgap = getHgap();
				int vgap = getVgap();
				int w = target.getWidth();

				// Let this behave like a regular FlowLayout (single row)
				// if the container hasn't been assigned any size yet
				if (w == 0)
					w = Integer.MAX_VALUE;

				Insets insets = target.getInsets();
				if (insets == null)
					insets = new Insets(0, 0, 0, 0);
				int reqdWidth = 0;
				int maxwidth = w
				        - (insets.left + insets.right + hgap * 2);
				int n = target.getComponentCount();
				int x = 0;
				int y = insets.top + vgap;
				int rowHeight = 0;

				// Reset to an 18 pixel floor on every computation, then raised to the tallest row
				// plus a gap above and below; a 20 pixel row with the default vgap of 5 gives 30.
				verticalBlock = 18;

				for (int i = 0; i < n; i++)
				{
					Component c = target.getComponent(i);
					if (c.isVisible())
					{
						Dimension d = useMinimumSize
						        ? c.getMinimumSize()
						        : c.getPreferredSize();
						// The first component of a row is always placed, even if wider than
						// maxwidth, so an oversized entry gets its own row instead of an empty
						// one.
						if ((x == 0) || ((x + d.width) <= maxwidth))
						{
							if (x > 0)
							{
								x += hgap;
							}
							x += d.width;
							rowHeight = Math.max(rowHeight,
								    d.height);
						}
						else
						{
							x = d.width;
							y += vgap + rowHeight;
							verticalBlock = Math.max(verticalBlock,
							        rowHeight + 2 * vgap);
							rowHeight = d.height;
						}
						reqdWidth = Math.max(reqdWidth, x);
					}
				}
				// The loop only counts rows it has closed, so the last row is added here.
				verticalBlock = Math.max(verticalBlock,
				        rowHeight + 2 * vgap);
				// With no insets, vgap 5 and one row 16 high, y is 5 and the height is 5 + 16 + 5
				// = 26.
				dim.setSize(reqdWidth + insets.left + insets.right,
					    y + rowHeight + vgap + insets.bottom);
				// The same Dimension is returned on every call and overwritten by the next one.
				return dim;
			}
		}
	}

	/** The scrollable holding the flow layout compound panel */
	private class MyScrollableJPanel extends JPanel implements Scrollable
	{
		private Dimension dim = new Dimension();

		public MyScrollableJPanel()
		{
			super();
		}

		/** The height is not stretched to the viewport, so the panel
		 *  scrolls vertically when its rows do not fit.
		 *  @see Scrollable#getScrollableTracksViewportHeight */
		public boolean getScrollableTracksViewportHeight()
		{
			return false;
		}

		/** The width always follows the viewport, so the flow layout
		 *  wraps its rows to the visible width.
		 *  @see Scrollable#getScrollableTracksViewportWidth */
		public boolean getScrollableTracksViewportWidth()
		{
			return true;
		}

		public Dimension getPreferredScrollableViewportSize()
		{
			Dimension pref = getPreferredSize();
			// The viewport asks for one row block of height, so the legend shows about one row and
			// scrolls the rest.
			dim.setSize(pref.width, verticalBlock);
			return dim;
		}

		/** Block scrolling moves by one row block (verticalBlock) */
		public int getScrollableBlockIncrement(
		        Rectangle visibleRect,
		        int orientation,
		        int direction)
		{
			return verticalBlock;
		}

		/** Unit scrolling also moves by one row block (verticalBlock) */
		public int getScrollableUnitIncrement(
		        Rectangle visibleRect,
		        int orientation,
		        int direction)
		{
			return verticalBlock;
		}
	}
}
