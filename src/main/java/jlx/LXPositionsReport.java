/*
 * Table report listing the positions of the current layer, one row per position. Its columns are
 * keyed by position-info keys and titled through the database manager. Reordering rows is done by
 * changing the order of positions in the layer and then rebuilding the rows from it. So the layer,
 * not the row vector, holds the order.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Vector;

import javax.swing.JOptionPane;

public class LXPositionsReport extends LXReport
{
    private static final long serialVersionUID = 1L;

    public LXPositionsReport(XMLObject root, LXDocument doc)
    {
        super(root, doc);
        
    }
    
    public void addClassToXML(XMLObject r)
    {
        // Records which report class to rebuild from XML by adding a class child.
        r.addChild("class","LXPositionListReport");
    }
    
    public void reloadReport()
    {
        LXLayer lr = document().layers().currentLayer();
        Vector pv = new Vector();
        // The true argument is passed through to the layer's position collection; rows are then
        // replaced and listeners told to redraw everything.
        lr.addPositionsToVector(pv,true);
        setRows(pv);
        fireTableDataChanged();
    }
    
    public String getColumnName(int column)
    {
        if(shouldShowHeader()){
            LXReportColumn rc = columns().elementAt(column);
            // The item column is titled with the human key for pname rather than its own key.
            if(rc.key().equals("item")){
                return(databaseManager().humanKeyForPositionInfoKey(
                                            "pname"));
            }
            else {
                return(databaseManager().humanKeyForPositionInfoKey(rc.key()));
            }
        }
        return(null);
    }
    
    public boolean canAddDeleteColumn()
    {
        return(true);
    }
    
    public LXReportColumn getColumnToAdd()
    {
        // Offers the database's column choices and preselects the first; a cancel or an unknown
        // human key adds no column.
        String[] choices = databaseManager().stringArrayForAddReportColumn(0);
        Object selectedValue = JOptionPane.showInputDialog(null,
                     "Choose Column to Add", "Input",
                     JOptionPane.INFORMATION_MESSAGE, null,
                     choices, choices[0]);
        if(selectedValue != null){
            String key = databaseManager().keyForPositionInfoHumanKey(
                                                        (String)selectedValue);
            if(key != null){
                // New columns start 50 wide.
                return(new LXReportColumn(key, 50.0f, 0));
            }
        }
        return(null);
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Cells are read-only while drag and drop is available, so that a drag does not start an
        // edit.
        if (canDragAndDrop() == true)
            return(false);
        else
            return(super.isCellEditable(rowIndex,columnIndex));
    }
    
    public boolean canDragAndDrop()
    {
	// Drag and drop depends only on a controller being attached.
	if(controller() != null)
	    return(true);
	else
	    return(false);
    }
    
    public boolean canMoveRow()
    {
        return(true);
    }
    
    public void moveRowUp(int row)
    {
        // Row 0 has nothing above it, so it cannot move up; the swap is done in the layer and the
        // report reloaded.
        if(row > 0 && row < rows().size()){
            LXPosition a = (LXPosition)rows().elementAt(row);
            LXPosition b = (LXPosition)rows().elementAt(row-1);
            document().layers().currentLayer().
                                    exchangePositions(a, b);
            reloadReport();
        }
    }
    
    public void moveRowDown(int row)
    {
        // The last row cannot move down, so the row must stay below size minus one.
        if(row >= 0 && row < (rows().size()-1)){
            LXPosition a = (LXPosition)rows().elementAt(row);
            LXPosition b = (LXPosition)rows().elementAt(row+1);
            document().layers().currentLayer().
                                    exchangePositions(a, b);
            reloadReport();
        }
    }
    
    public void moveRowToRow(int rowStart, int rowEnd)
    {
        if(rowStart < rowEnd) // moving down
        {
	    // rowEnd is the drop index before the moved row is removed, so the row to land on is one
	    // less. Example: rowStart 1 and rowEnd 4 target row 3; rowStart 2 and rowEnd 3 give target
	    // 2, which does nothing.
	    int targetIndex = rowEnd - 1;
            if(targetIndex > rowStart)
            {
                LXPosition a = (LXPosition) rows().elementAt(rowStart);
                LXPosition b = (LXPosition) rows().elementAt(targetIndex);
		document().layers().currentLayer().movePositionAheadOfPosition(a, b);
                reloadReport();
            }
        }
        else if(rowStart > rowEnd) // moving up
        {
            LXPosition a = (LXPosition) rows().elementAt(rowStart);
            LXPosition b = (LXPosition) rows().elementAt(rowEnd);
            document().layers().currentLayer().
							movePositionBehindPosition(a, b);
            reloadReport();
        }
    }
}
