/*
 * Opens the port scanner view on a Shell and checks it by running the UI event loop until the
 * background scanner's refreshes reach the tree. The site is a dynamic proxy whose action bars
 * return the shared menu manager, through which the tests reach the start and stop actions. Ports
 * appear and vanish by starting and destroying stubs/serial-ports.sh processes. Each test relies
 * on open's order, init then createPartControl, and on close's order: view, then scanner thread,
 * then shell, then processes.
 */
package org.sytenia.portscanner.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The view on a Shell, with the stand-in ports from stubs/; the site does only the workbench's part
 * that the view uses: its action bars' menu manager.
 */
public class PortScannerViewTest
{
	private final Display display = Display.getDefault();
	private final MenuManager menu = new MenuManager();
	/**
	 * Every script process started by device(), so that close can end each one after the test.
	 */
	private final List<Process> devices = new ArrayList<Process>();
	private Shell shell;
	private PortScannerView view;

	@Before
	public void open() throws Exception
	{
		ClassLoader loader = getClass().getClassLoader();
		// Any proxy method other than getMenuManager answers null.
		IActionBars bars = (IActionBars) Proxy.newProxyInstance(loader, new Class<?>[] {IActionBars.class}, (p, m, a) -> m.getName().equals("getMenuManager") ? menu : null);
		IViewSite site = (IViewSite) Proxy.newProxyInstance(loader, new Class<?>[] {IViewSite.class}, (p, m, a) -> m.getName().equals("getActionBars") ? bars : null);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		view = new PortScannerView();
		view.init(site);
		view.createPartControl(shell);
		shell.open();
	}

	@After
	public void close() throws Exception
	{
		view.dispose();
		// Waits until no ScannerThread is left before the shell and its tree are disposed.
		waitFor(() -> scanners().isEmpty());
		shell.dispose();
		for(Process device : devices) {
			device.destroy();
			// Waiting until the script has exited keeps its ports from leaking into the next test.
			device.waitFor();
		}
	}

	@Test
	public void listsPortsAndFollowsThem() throws Exception
	{
		device(90);
		Process gone = device(92);
		// Two processes give four ports because the test expects each script run with n to list
		// both n and n+1.
		waitFor(() -> rows().containsAll(List.of("Serial /dev/ttyUSB90", "Serial /dev/ttyUSB91", "Serial /dev/ttyUSB92", "Serial /dev/ttyUSB93")));
		// The row's element is kept so that the later check can show a refresh reused it rather
		// than building a new one.
		Object kept = item("/dev/ttyUSB90").getData();

		gone.destroy();
		waitFor(() -> !rows().contains("Serial /dev/ttyUSB92"));
		// Port 93 belongs to the same process as port 92, so it must go at the same time.
		assertFalse(rows().contains("Serial /dev/ttyUSB93"));
		assertSame(kept, item("/dev/ttyUSB90").getData());
	}

	@Test
	public void stopPausesAndStartResumes() throws Exception
	{
		// The menu holds start at index 0 and stop at index 1.
		IAction start = action(0), stop = action(1);
		stop.run();
		assertTrue(stop.isChecked());
		assertFalse(start.isChecked());
		// The 1500 ms lets any refresh already under way land first, and the 2500 ms after the
		// device starts shows that no scan adds it while stopped.
		pump(1500);
		device(94);
		pump(2500);
		assertFalse(rows().contains("Serial /dev/ttyUSB94"));

		start.run();
		assertTrue(start.isChecked());
		assertFalse(stop.isChecked());
		waitFor(() -> rows().contains("Serial /dev/ttyUSB94"));
	}

	@Test
	public void disposeEndsTheScannerThread() throws Exception
	{
		// Exactly one scanner thread runs while the view is open.
		assertEquals(1, scanners().size());
		view.dispose();
		waitFor(() -> scanners().isEmpty());
	}

	private Process device(int n) throws Exception
	{
		Process device = new ProcessBuilder("stubs/serial-ports.sh", String.valueOf(n)).inheritIO().start();
		devices.add(device);
		return device;
	}

	private IAction action(int index)
	{
		return ((ActionContributionItem) menu.getItems()[index]).getAction();
	}

	private List<Thread> scanners()
	{
		// Matches threads by class name, so any nested class named ScannerThread counts.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("$ScannerThread")).collect(Collectors.toList());
	}

	private TreeItem[] items()
	{
		// The tree is taken to be the shell's first child, which the view creates.
		return ((Tree) shell.getChildren()[0]).getItems();
	}

	private List<String> rows()
	{
		List<String> rows = new ArrayList<String>();
		for(TreeItem item : items()) {
			// A row reads as "Type Port", for example "Serial /dev/ttyUSB90".
			rows.add(item.getText(0) + " " + item.getText(1));
		}
		return rows;
	}

	private TreeItem item(String port)
	{
		for(TreeItem item : items()) {
			// The match is on column 1, the port path.
			if( item.getText(1).equals(port) )
				return item;
		}
		throw new AssertionError(port + " is not listed");
	}

	/** Runs the UI event loop for the given time, so that the scanner's refreshes reach the tree. */
	private void pump(long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is waiting, so the loop sleeps 20 ms
			// instead of spinning.
			if( ! display.readAndDispatch() )
				Thread.sleep(20);
		}
	}

	private void waitFor(BooleanSupplier condition) throws Exception
	{
		// At most 100 rounds of 50 ms each, about 5 s, stopping as soon as the condition holds;
		// the final assert fails the test if it never does.
		for(int i = 0; i < 100 && ! condition.getAsBoolean(); i++) {
			pump(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
