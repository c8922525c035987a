package utilities;

import javax.swing.SwingUtilities;

/**
 * Stand-in for the old three-method SwingWorker helper, which is served nowhere:
 * start() runs construct() on a new thread, then finished() on the event thread.
 */
public abstract class SwingWorker
{
	private Object value;

	public abstract Object construct();

	public void finished()
	{
	}

	public Object get()
	{
		return value;
	}

	public void start()
	{
		new Thread(new Runnable() {
			public void run()
			{
				value = construct();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { finished(); }
				});
			}
		}).start();
	}
}
