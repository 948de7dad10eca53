package o5.aeiou.gui;

import java.io.StringBufferInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Example code for Layout test (testing)
 *
 */
public abstract class Gui {

	/**
	 * Runs the target in a new thread.
	 */
	public static void startThread(Runnable target) {
		new Thread(target).start();
	}
	
	/**
	 * Entry point for testing purposes.
	 */
	public static void main(String[] ar) throws Exception {
		// Example usage for the GUI Layout.
		final JFrame frame = new JFrame("JAMv2 GUI Test");

		Map components = new HashMap();
		components.put("Label1", new JLabel("Label 1"));
		components.put("Label2", new JLabel("Label 2"));

		// Label1 sits in a row 30 pixels high with a 10-pixel left pad; the second row takes the
		// remaining height. Each cell's text is a key into components.
		Document table = DocumentBuilderFactory.newInstance().
									newDocumentBuilder().parse(new StringBufferInputStream(
								"<TABLE><TR HEIGHT=\"30\"><TD LeftPad=\"10\">Label1</TD><TD></TD></TR><TR><TD></TD><TD>Label2</TD></TR></TABLE>"));
		Layout layout = new Layout(table.getDocumentElement(), components);
		frame.setContentPane(layout.getPanel());
		frame.pack();
		frame.show();
	} // main
} // class
