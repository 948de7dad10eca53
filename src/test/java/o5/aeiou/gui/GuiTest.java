/*
 * Starts a private Xvfb display, runs Gui.main in a child JVM aimed at that display through the
 * Probe main class, and compares the geometry the probe prints with fixed text. The probe exits 0
 * once it has printed a showing frame with the expected title, or 1 after 100 polls of 50 ms.
 */
package o5.aeiou.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Gui.main opens its window on an X server of its own (Xvfb, package xvfb) with the two
 * labels laid out by the table layout.
 */
public class GuiTest {

	/** Runs Gui.main in a JVM on the Xvfb display and prints the laid-out components. */
	public static class Probe {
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
						// The exit is needed to end the child while its window is still open, so
						// that the test's waitFor returns.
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
		// With -displayfd 1, Xvfb chooses a free display number and writes it to its standard
		// output, which the next line reads; -nolisten tcp keeps it off the network.
		Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
		try {
			String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), Probe.class.getName());
			// The number read above becomes DISPLAY ":n", so the child's AWT draws on this Xvfb.
			pb.environment().put("DISPLAY", ":" + display);
			// Merging stderr puts any exception trace of the probe into out, where the assertion
			// shows it.
			pb.redirectErrorStream(true);
			Process probe = pb.start();
			StringBuffer out = new StringBuffer();
			BufferedReader r = new BufferedReader(new InputStreamReader(probe.getInputStream()));
			for (String line; (line = r.readLine()) != null; ) {
				out.append(line).append('\n');
			}
			assertEquals(0, probe.waitFor());
			assertEquals("pane 600x400\nLabel1 10,0 290x30\nLabel2 300,30 300x370\n", out.toString());
		} finally {
			xvfb.destroy();
		}
	}
}
