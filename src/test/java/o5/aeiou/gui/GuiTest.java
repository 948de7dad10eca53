/*
 * Checks the table layout, first in Gui's real window and then in Layout alone. The window test
 * starts its own Xvfb server, runs Probe in a child JVM with DISPLAY pointing at it, and compares
 * Probe's printed geometry with the expected bounds. layOut builds a panel from an XML table and
 * prints each component's name and bounds without showing any window.
 */
package o5.aeiou.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * Gui.main opens its window on an X server of its own (Xvfb, package xvfb) with the two
 * labels laid out by the table layout.
 */
public class GuiTest {

	/** Runs Gui.main in a JVM on the Xvfb display and prints the laid-out components. */
	public static class Probe {
		/**
		 * Polls at most 100 times, 50 ms apart (about 5 seconds), for a showing frame with the
		 * expected title; the exit status, 0 after printing or 1 if none appears, is what the test
		 * checks.
		 */
		public static void main(String[] args) throws Exception {
			Gui.main(new String[0]);
			for (int i = 0; i < 100; i++) {
				Frame[] frames = Frame.getFrames();
				for (int j = 0; j < frames.length; j++) {
					if (frames[j].isShowing() && "JAMv2 GUI Test".equals(frames[j].getTitle())) {
						Container pane = ((JFrame)frames[j]).getContentPane();
						System.out.println("pane " + pane.getWidth() + "x" + pane.getHeight());
						Component[] c = pane.getComponents();
						for (int k = 0; k < c.length; k++) {
							System.out.println(c[k].getName() + " " + c[k].getX() + "," + c[k].getY()
									+ " " + c[k].getWidth() + "x" + c[k].getHeight());
						}
						// An explicit exit is needed because the AWT event thread would keep the
						// child JVM running once the window is open.
						System.exit(0);
					}
				}
				Thread.sleep(50);
			}
			System.exit(1);
		}
	}

	@Test
	public void opensWindowWithTwoLabelsLaidOut() throws Exception {
		// With -displayfd 1 Xvfb picks a free display and writes its number to its standard
		// output, which is read next; -nolisten tcp opens no TCP socket.
		Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
		try {
			// Blocks until Xvfb has printed the display number.
			String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
			// The same java binary and class path let the child load Probe, Gui and the test
			// classes.
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), Probe.class.getName());
			pb.environment().put("DISPLAY", ":" + display);
			// Merging stderr into the captured text puts any stack trace of the child into the
			// compared string, so a failure shows it.
			pb.redirectErrorStream(true);
			Process probe = pb.start();
			StringBuffer out = new StringBuffer();
			BufferedReader r = new BufferedReader(new InputStreamReader(probe.getInputStream()));
			// The output is read to its end before waitFor, so the child never blocks on a full
			// pipe.
			for (String line; (line = r.readLine()) != null; ) {
				out.append(line).append('\n');
			}
			assertEquals(0, probe.waitFor());
			assertEquals("pane 600x400\nLabel1 10,0 290x30\nLabel2 300,30 300x370\n", out.toString());
		} finally {
			// Destroyed in finally so the X server does not outlive a failed test.
			xvfb.destroy();
		}
	}

	/** Lays out the cells A..E of the table on a panel of 600x400. */
	private static String layOut(String table) throws Exception {
		// Labels are keyed "A" to "E", the texts of the cells; each table uses some of them.
		Map components = new HashMap();
		for (char c = 'A'; c <= 'E'; c++) {
			components.put(String.valueOf(c), new JLabel());
		}
		JPanel panel = new Layout(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(table.getBytes("UTF-8"))).getDocumentElement(), components).getPanel();
		// setSize followed by doLayout computes the bounds without a display.
		panel.setSize(600, 400);
		panel.doLayout();
		StringBuffer out = new StringBuffer();
		Component[] c = panel.getComponents();
		for (int k = 0; k < c.length; k++) {
			out.append(c[k].getName() + " " + c[k].getX() + "," + c[k].getY() + " " + c[k].getWidth() + "x" + c[k].getHeight() + "\n");
		}
		return out.toString();
	}

	@Test
	public void columnsWithoutWidthShareTheWidthOfTheFirstRow() throws Exception {
		// Two cells with no width split 600 into 300 each, and the single row takes all 400 of the
		// height. With three rows each row is 400/3 = 133 high, giving tops 0, 133 and 266; E,
		// alone in the last row, still gets the first column's 300.
		assertEquals("A 0,0 300x400\nB 300,0 300x400\n",
				layOut("<TABLE><TR><TD>A</TD><TD>B</TD></TR></TABLE>"));
		// the last row has fewer cells than the first
		assertEquals("A 0,0 300x133\nB 300,0 300x133\nC 0,133 300x133\nD 300,133 300x133\nE 0,266 300x133\n",
				layOut("<TABLE><TR><TD>A</TD><TD>B</TD></TR><TR><TD>C</TD><TD>D</TD></TR><TR><TD>E</TD></TR></TABLE>"));
	}
}
