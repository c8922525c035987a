package utilities;

import javax.swing.SwingUtilities;

/**
 * Stand-in for the old three-method SwingWorker helper, which is served nowhere:
 * start() runs construct() on a new thread, then finished() on the event thread.
 */
public abstract class SwingWorker
{
	public abstract Object construct();

	public void finished()
	{
	}

	public void start()
	{
		new Thread(new Runnable() {
			public void run()
			{
				construct();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { finished(); }
				});
			}
		}).start();
	}
}
