/*
 * Positions the components of a Layout panel by re-reading the TABLE element on every
 * layoutContainer call. The setters must supply the column and row counts and the fixed and free
 * size totals first, because the per-column arrays are sized from width. Free rows and columns
 * share the space left after the fixed sizes. Column widths come from the first row, and row spans
 * are tracked per column across rows.
 */
package o5.aeiou.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TableLayout implements LayoutManager {
	Map cc;
	Element layout;
	Layout parentLayout;
	int width, height, freeRows, fixedHeight, freeColumns, fixedWidth;
	Hashtable ht;

	TableLayout(Element layout, Map cc, Layout parentLayout) {
		this.parentLayout = parentLayout;
		this.layout = layout;
		this.cc = cc;
	}

	void setHeightDistribution(int freeRows, int fixedHeight) {
		this.freeRows = freeRows;
		this.fixedHeight = fixedHeight;
	}

	void setWidthDistribution(int freeColumns, int fixedWidth) {
		this.freeColumns = freeColumns;
		this.fixedWidth = fixedWidth;
	}

	void setComponentHashtable(Hashtable ht) {
		this.ht = ht;
	}

	void setTableSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {}

	/**
	 * Answer the preferred layout size.
	 */
	public Dimension preferredLayoutSize(Container parent) { return new Dimension(600, 400); }

	/**
	 * Answer the minimum layout size.
	 */
	public Dimension minimumLayoutSize(Container parent) { return new Dimension(300,  200); }

	/**
	 * Layout the components in the container.
	 */
	public void layoutContainer(Container parent) {

    	NodeList rows = layout.getElementsByTagName("TR");
    	
    	int w = parent.getSize().width;
    	int h = parent.getSize().height;

    	// This is integer division of the leftover space. A 600-wide parent with fixedWidth 0 and
    	// two free columns gives colWidth 300. A 400-high parent with fixedHeight 30 and one free
    	// row gives rowHeight 370.
    	int colWidth = freeColumns > 0 ? (w-fixedWidth) / freeColumns : 0;
    	int rowHeight = freeRows > 0 ? (h-fixedHeight) / freeRows : 0;
    	int y = 0;
    	
    	// remaining row span per column
    	int rowSpanLeft[] = new int[width];
    	int compHeight[] = new int[width];
    	int compWidth[] = new int[width];
    	int compY[] = new int[width];
    	int compX[] = new int[width];
    	
    	for(int i=0; i < width; i++ ) {
    		rowSpanLeft[i] = 0;
    	}
    	
    	Component comps[] = new Component[width];
    	int colToWidth[] = new int[width];
    	
    	int currentRow=-1;
    	for (int r = 0; r < rows.getLength(); r++) {
			Element rowElement = (Element) rows.item(r);

    		String name = rowElement.getAttribute("Name");
    		if( name != null && !name.equals("") ) {
    			String rowName = name;
    		}
    		currentRow++;

    		int curX = 0;
    		int currentCol = 0;

    		String heightAttr = rowElement.getAttribute("HEIGHT");
    		int curHeight;
    		if( heightAttr!=null && !heightAttr.equals("") ) {
    			curHeight = Integer.parseInt(heightAttr);
    		} else {
    			curHeight = rowHeight;
    		}

    		// Column widths are read while y is still 0, which is the first row unless earlier
    		// rows added no height.
    		if( y == 0 ) {
				// get the width array
    			NodeList cols_ = rowElement.getElementsByTagName("TD");
    			for(int cols=0; cols < cols_.getLength(); cols++) {
    				Element colElement = (Element) cols_.item(cols);
    	    		int span = 1;
    	    		String buf = colElement.getAttribute("COLSPAN");
    	    		if( buf!=null && !buf.equals("") ) span = Integer.parseInt(buf);
    	    			    				
    	    		String widthAttr = colElement.getAttribute("WIDTH");
    	    		int widthOut;
    	    		
    	    		if( widthAttr!=null && !widthAttr.equals("") ) {
    	    			widthOut = Integer.parseInt(widthAttr);
    	    		} else {
    	    			widthOut = colWidth * span;
    	    		}

    	    		// A given or computed width is split evenly over the spanned columns, so WIDTH
    	    		// 100 with COLSPAN 2 gives each column 50.
    	    		for(int i=currentCol; i < currentCol+span; i++) {
    		    		colToWidth[i] = widthOut/span;
    	    		}
    	    		currentCol += span;
    			}
    		} // y==0
    		
    		NodeList cols_ = rowElement.getElementsByTagName("TD");
    		currentCol = -1;
    		// cell carried over to the next column while its row span lasts
    		Element pending = null;
    		int next = 0;
    		boolean moreCells = next < cols_.getLength();
    		// The loop keeps going while a cell is being carried, the next column is still covered
    		// from a row above, or this row has cells left. Covered columns are therefore visited
    		// even after the row's own cells run out.
    		while( pending != null || currentCol+1 < width && rowSpanLeft[currentCol+1] > 1 || moreCells ) {
    			currentCol++;
        		if( currentCol >= width )
        			break;

        		Element col_;
        		if( !moreCells ) {
        			if( currentCol < width ) {
        				col_ = pending;
        				pending = null;
        			} else {
        				col_ = null;
        			}
        		} else if( pending == null ) {
        			col_ = (Element) cols_.item(next++);
        			moreCells = next < cols_.getLength();
        		} else {
        			col_ = pending;
        			pending = null;
        		}

	    		int curWidth = 0;
	    		int span = 1;
    			String buf = col_ != null ? col_.getAttribute("COLSPAN") : null;
	    		if( buf!=null && !buf.equals("") ) span = Integer.parseInt(buf);

    			for(int i=currentCol; i < currentCol+span; i++) {
    				curWidth += colToWidth[i];
    			}
    			
    			// Each visited row uses up one row of the column's span.
    			if( rowSpanLeft[currentCol] > 0 )
    				rowSpanLeft[currentCol]--;

    			// The column is still covered from above. This row's height is added to that cell,
    			// and the cell read for this row moves on to the next column.
    			if( rowSpanLeft[currentCol] >= 1 ) {
    				compHeight[currentCol] += curHeight;
    				pending = col_;
    			}

    			if( rowSpanLeft[currentCol] <= 1 && (col_ == null || col_.getFirstChild() != null) ) {
    				// Only a cell that starts fresh in this column sets its bounds. A cell at the
    				// top with LeftPad 10, in a 300-wide column of a row with HEIGHT 30, gets x
    				// 10, y 0, width 290 and height 30.
    				if( col_ != null && rowSpanLeft[currentCol] == 0 ) {
    					if( col_.getFirstChild() != null ) {
    						String iname = col_.getFirstChild().getNodeValue();
    						comps[currentCol] = (Component) cc.get(iname);
    					} else {
    						comps[currentCol] = null;
    					}
    					
    					int leftPad=0, rightPad=0, topPad=0, bottomPad=0;
    					
    					buf = col_.getAttribute("LeftPad");
    					if( buf!=null && !buf.equals("") ) leftPad = Integer.parseInt(buf);
    					buf = col_.getAttribute("RightPad");
    					if( buf!=null && !buf.equals("") ) rightPad = Integer.parseInt(buf);
    					buf = col_.getAttribute("TopPad");
    					if( buf!=null && !buf.equals("") ) topPad = Integer.parseInt(buf);
    					buf = col_.getAttribute("BottomPad");
    					if( buf!=null && !buf.equals("") ) bottomPad = Integer.parseInt(buf);

						compHeight[currentCol] = curHeight - topPad - bottomPad;
						compWidth[currentCol] = curWidth - leftPad - rightPad;
						compY[currentCol] = y + topPad;
						compX[currentCol] = curX + leftPad;
    				}
					buf = col_ != null ? col_.getAttribute("ROWSPAN") : null;
					// ROWSPAN is read only for a fresh cell. Take ROWSPAN 2 over rows 30 and 40
					// high, with no padding and no cell of its own in the second row. The first
					// row sets the counter to 2 and defers setBounds. The second row decrements it
					// to 1, raises the height to 70, and then sets the bounds.
					if( buf!=null && !buf.equals("") && rowSpanLeft[currentCol] == 0 ) rowSpanLeft[currentCol] = Integer.parseInt(buf);
					
					if( rowSpanLeft[currentCol] <= 1 && comps[currentCol] != null ) {
    					comps[currentCol].setBounds(compX[currentCol], compY[currentCol], compWidth[currentCol], compHeight[currentCol]);
					}
    			}
    			// curX advances for every visited column, including covered ones.
    			curX += curWidth;
    		} // columns
    				
    		// A row whose height works out to 0 advances by the shared free row height instead.
    		y += curHeight!=0 ? curHeight : rowHeight;
    	} // rows
	} // layoutContainer
}
