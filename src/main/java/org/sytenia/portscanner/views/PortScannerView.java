/*
 * Eclipse view that lists detected serial ports in a two-column tree and refreshes it from a
 * background thread. init starts a ScannerThread that calls scan() about once per second while its
 * scanning flag is set. scan rebuilds the ports list from Serial.list(), reusing Port objects
 * cached by name, then hands the list to the viewer on the UI thread. The Start and Stop menu
 * actions toggle that flag, and dispose cancels the thread.
 */
package org.sytenia.portscanner.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.sytenia.portscanner.Port;
import org.sytenia.portscanner.PortSerial;
import org.sytenia.portscanner.serial.Serial;

public class PortScannerView extends ViewPart
{
	private TreeViewer viewer;
	private ScannerThread thread;

	private Action startScanningAction;
	private Action stopScanningAction;

	/**
	 * Guards replacing the thread field, so init and dispose never interleave their cancel and
	 * start steps.
	 */
	private final Object threadLock = new Object();
	private final List<Port> ports = new ArrayList<Port>();
	/**
	 * Entries are never removed, so a port that vanishes and reappears gets its earlier Port
	 * object back.
	 */
	private final Map<String, Port> serialMap = new HashMap<String, Port>();
	/**
	 * Setting the input again makes the viewer re-read the current contents of ports through the
	 * content provider.
	 */
	private final Runnable runnable = new Runnable() {
		public void run() {
			if( viewer != null ) {
				try {
					viewer.setInput(ports);
					viewer.expandAll();
				} catch(Exception e) {
				}
			}
		}
	};

	/**
	 * The constructor.
	 */
	public PortScannerView()
	{
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        TreeColumn column = new TreeColumn(tree, SWT.NONE);
        column.setText(Messages.PortScannerView_Type);
        column.setResizable(true);
        column.setWidth(150);

        column = new TreeColumn(tree, SWT.NONE);
        column.setText(Messages.PortScannerView_Port);
        column.setResizable(true);
        column.setWidth(150);

        viewer.setColumnProperties(new String[] {"type", "port"});

		viewer.setContentProvider(new PortScannerContentProvider());
		viewer.setLabelProvider(new PortScannerLabelProvider());

		contributeToActionBars();
	}

	@Override
	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);

		// Any previous scanner is cancelled before a new one starts, leaving only the newest
		// running.
		synchronized(threadLock) {
			ScannerThread oldThread = thread;
			thread = null;
			if( oldThread != null ) {
				oldThread.cancel();
			}

			thread = new ScannerThread();
			thread.start();
		}
	}

	@Override
	public void dispose()
	{
		synchronized(threadLock) {
			ScannerThread oldThread = thread;
			thread = null;
			if( oldThread != null ) {
				oldThread.cancel();
			}
		}

		super.dispose();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus()
	{
		if( viewer != null )
			viewer.getTree().setFocus();
	}

	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager manager = bars.getMenuManager();

		// Start and Stop behave as a radio pair: each checks itself and unchecks the other. The
		// thread field is copied to a local so the null check and the call use the same reference
		// even if dispose clears the field.
		startScanningAction = new Action() {
			public void run() {
				startScanningAction.setChecked(true);
				stopScanningAction.setChecked(false);
				ScannerThread t = thread;
				if( t != null ) {
					t.setScanning(true);
				}
			}
		};
		startScanningAction.setText(Messages.PortScannerView_Start);
		startScanningAction.setChecked(true);
        manager.add(startScanningAction);

		stopScanningAction = new Action() {
			public void run() {
				startScanningAction.setChecked(false);
				stopScanningAction.setChecked(true);
				ScannerThread t = thread;
				if( t != null ) {
					t.setScanning(false);
				}
			}
		};
		stopScanningAction.setText(Messages.PortScannerView_Stop);
		stopScanningAction.setChecked(false);
        manager.add(stopScanningAction);
	}

	/**
	 * Runs on the scanner thread. For example, if the list is {"A","B"} and then {"B"}, the second
	 * scan leaves ports as [B], holding the same B object as before.
	 */
	void scan()
	{
		ports.clear();

		final String [] portNames = Serial.list();
		if( portNames != null ) {
			for(String portName : portNames) {
				Port port = serialMap.get(portName);
				if( port == null ) {
					port = new PortSerial(portName);
					serialMap.put(portName, port);
				}

				ports.add(port);
			}
		}

		// viewer is null until createPartControl runs, because the thread starts in init; scans
		// before then skip the UI update.
		if( viewer != null ) {
			Display display = viewer.getControl().getDisplay();
			if( display != null && ! display.isDisposed() ) {
				// syncExec blocks the scanner until the UI thread has applied the list.
				display.syncExec(runnable);
			}
		}
	}

	private final class ScannerThread extends Thread
	{
		/**
		 * Both flags are volatile so changes made on the UI thread are seen by the loop.
		 */
		private volatile boolean running = true;
		private volatile boolean scanning = true;

		public void run()
		{
			while(running) {
				if( scanning )
					scan();

				try {
					// The interrupt from cancel wakes this sleep, so the loop sees running as
					// false without waiting out the full second.
					sleep(1000);
				} catch( InterruptedException e ) {
				}
			}
		}

		void cancel()
		{
			running = false;
			interrupt();
		}

		void setScanning(boolean scanning)
		{
			// Takes effect on the next loop iteration; a scan already in progress still finishes.
			this.scanning = scanning;
		}
	}
}
