/*
 * A JTable that grows each row to fit its tallest rendered cell and recomputes all row heights
 * after every completed edit. paintToPDF draws the model's string values onto a Graphics, left to
 * right and top to bottom. It takes each column's font from the matching column of an LXReport and
 * draws text that contains newlines on successive lines.
 */
package jlx;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class LXTable extends JTable {
    private static final long serialVersionUID = 1L;

    @Override
    public void editingStopped(ChangeEvent e)
    {
        super.editingStopped(e);
        // The edit is committed by super first, so the new value is measured when it may have
        // gained or lost lines.
        updateRowHeights();
    }
    
    public void updateRowHeights()
    {
       for (int row = 0; row<getRowCount(); row++) {
           setRowHeight(row, findHeightOfRow(row));
       }
    }
    
    /**
      * returns the preferred height of the requested row
      * 
      * @param   row
      * @return  int
      */
     public int findHeightOfRow(int row) {
         // Starting from the table's default row height means a row never becomes shorter than
         // that.
         int rowHeight = getRowHeight();
         for (int column = 0; column < getColumnCount(); column++) {
             // prepareRenderer sets the renderer up with this cell's value, so its preferred
             // height reflects the cell's actual content.
             Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
             rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
         }
         return rowHeight;
     }
     
     /**
      * Returns the smallest row height that is at least the default height. With a default of 16
      * and rows of 20 and 40, it returns 20. With no rows, it returns the default. If rows exist
      * but none reaches the default, the literal 1000 is returned.
      */
     public int findMinimumRowHeight()
     {
        int rowHeight = getRowHeight();
        int minHeight = rowHeight;
        if (getRowCount() > 0) minHeight = 1000;
        int rHeight = 0;
        for (int row = 0; row < getRowCount(); row++) {
            rHeight = getRowHeight(row);
            if ((rHeight < minHeight) && (rHeight >= rowHeight)) minHeight = rHeight;
        }
        
        return minHeight;
     }
     
    public void paintToPDF(Graphics g, LXReport lxr)
    {
        TableModel tableModel = getModel();
        TableColumnModel tableColumnModel = getColumnModel();
        
        int rc = tableModel.getRowCount();
        int cc = getColumnCount();
        int y = 0;
        int x = 0;
        int ny = 0;
        for (int r = 0; r<rc; r++) {
            x = 0;
            // drawString treats y as the text baseline, so each row's text is placed one default
            // row height below the row's top.
            ny = y + getRowHeight();
            for (int c=0; c<cc; c++) {
                Object v = tableModel.getValueAt(r, c);
                if (v != null) {
                // Model column c is assumed to line up with column c of the report's column list.
                LXReportColumn lxrc = lxr.columns().elementAt(c);
                // The report column's font is used when it names one, with its size truncated to
                // an int; otherwise the table's own font is used.
                g.setFont((lxrc.fontName() == null) ? getFont() : new Font(lxrc.fontName(), lxrc.fontStyle(), (int)lxrc.fontSize()));
                String str = (String)v;
                int nindex = str.indexOf("\n");
                if (nindex >= 0) {
                    Vector<String> vstr = CTStringUtil.substringsUsingSeperator(str, "\n");
                    Enumeration<String> en = vstr.elements();
                    // Each line after the first is drawn one default row height further down,
                    // inside the row whose height was grown to fit them.
                    int nny = ny;
                    while (en.hasMoreElements()) {
                        str = en.nextElement();
                        g.drawString(str, x, nny);
                        nny += getRowHeight();
                    }
                } else {
                    g.drawString((String)v, x, ny);
                    }
                }
                // x advances by the column width even for null cells, so later columns stay
                // aligned.
                x += tableColumnModel.getColumn(c).getWidth();
            }
            // The next row starts below this row's actual height, which may exceed the default
            // after updateRowHeights.
            y += getRowHeight(r);
        }
    }
}
