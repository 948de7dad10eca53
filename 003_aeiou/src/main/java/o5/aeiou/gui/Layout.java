/*
 * Builds a Swing panel from a DOM table of TR rows and TD cells, where each cell's text names a
 * component in the supplied map. One pass over all descendant TR elements adds each found
 * component to the panel, counts rows and columns with COLSPAN, and sums fixed sizes. It then
 * passes those counts to the TableLayout. A table-level Width or Height wraps the panel in a
 * scroll pane.
 */
package o5.aeiou.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A helper class for positioning components into a JPanel.
 * Given a component hierarchy, a layout hierarchy, and target JPanel,
 * the text in the leave is interpreted as a reference to the component.
 */
public class Layout {
	protected Element table;
	protected Map components;
		
	public Layout(Element table, Map components) {
		this.table = table;
		this.components = components;
	}

	/**
	 * Get the populated panel.
	 */
	JPanel getPanel() {
		JPanel panel = new JPanel();
		
		// alloc layout. Layout gets cols, rows.
		TableLayout layout = new TableLayout(table, components, this);
		panel.setLayout(layout);
			
		NodeList rows = table.getElementsByTagName("TR");
		// currentRow ends as the last row index; lastCol holds the largest last-column index
		// reached by any row, spans included.
		int currentRow = -1, currentCol = -1, lastCol = -1, col;
		int freeRows = 0, fixedHeight=0, freeCols = 0, fixedWidth = 0;
		Hashtable ht = new Hashtable();
		
		for (int r = 0; r < rows.getLength(); r++) {
			Element rowElement = (Element) rows.item(r);
			String name = rowElement.getAttribute("Name");
			if( name != null ) {
				// row names are not used
			}
			currentRow++;
			
			String height = rowElement.getAttribute("HEIGHT");
			
			// A row without HEIGHT shares the free height; heights "20", "" and "30" give freeRows
			// 1 and fixedHeight 50.
			if( height==null || height.equals("") ) {
				freeRows++;
			} else {
				fixedHeight += Integer.parseInt(height);
			}
			
			NodeList cols = rowElement.getElementsByTagName("TD");
			for (col = 0, currentCol = -1; col < cols.getLength(); col++) {
				currentCol++;
				Element colElement = (Element) cols.item(col);
				int span = 1;
				String buf = colElement.getAttribute("COLSPAN");
				if( buf!=null && !buf.equals("") ) span = Integer.parseInt(buf);
				
				// Only the first row's cells set column widths; later rows just place components.
				if( currentRow==0 ) {
					String width = colElement.getAttribute("WIDTH");

					if( width==null || width.equals("") ) {
						// the first row's cells without width share the free width
						freeCols += span;
					} else {
						fixedWidth += Integer.parseInt(width);
					}
				}

				if( colElement.getFirstChild() != null ) {
					String iname = colElement.getFirstChild().getNodeValue();
					// A cell text missing from the map leaves comp null, so setName throws and
					// only that name is reported while the rest still lays out.
					Component comp = (Component)components.get(iname);

					try {
						comp.setName(iname);
						panel.add(comp);
						ht.put(iname, comp);
					} catch(NullPointerException e) {
						System.err.println("Null component: "+iname);
					}
				}
				// Skips the spanned columns: COLSPAN 3 at column 0 moves currentCol to 2, so the
				// next cell starts at 3.
				currentCol += span-1;
			} // columns
			if( currentCol > lastCol ) lastCol = currentCol;
		} // rows
		String width = table.getAttribute("Width");
        String height = table.getAttribute("Height");

        // A table Width replaces the summed cell widths rather than adding to them.
        if( width!=null && !width.equals("")) {
        	fixedWidth = Integer.parseInt(width);
        }
        if( height!=null && !height.equals("")) {
        	fixedHeight = Integer.parseInt(height);
        }

        // Converts last indices to counts, so rows 0..2 give 3 rows.
        layout.setTableSize(lastCol+1, currentRow+1);
        layout.setComponentHashtable(ht);
        
        layout.setHeightDistribution(freeRows, fixedHeight);
        layout.setWidthDistribution(freeCols, fixedWidth);
		
        // Without either table size the bare panel is returned; otherwise its preferred size is
        // fixed and it scrolls inside a vertical box panel.
        if( (width==null || width.equals("")) && (height==null || height.equals("")) ) {		
        	return panel;
        } else {
			panel.setPreferredSize(new Dimension(fixedWidth, fixedHeight));
        	JScrollPane scrollPane = new JScrollPane(panel,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        	JPanel outFrame = new JPanel();
        	outFrame.setLayout(new BoxLayout(outFrame, BoxLayout.Y_AXIS));
        	outFrame.add(scrollPane);
        	return outFrame;
        }
	}
	
};
