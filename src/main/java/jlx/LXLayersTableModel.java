/*
 * Table model that shows the layers of an LXLayerManager in four columns: current flag, name,
 * visibility ("On", "Dim" or "Off") and selectable flag. Cell edits are written to the matching
 * layer and then reported to the inspector through layersChanged. With no manager set the table
 * has zero rows. Row order follows the manager's layer vector, which moveRowToRow reorders for
 * drag and drop.
 */
package jlx;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class LXLayersTableModel extends AbstractTableModel 
							    implements ListSelectionListener  {
	
	LXLayerManager _layermanager;
	LXInspectorPanel _clouseau;

	public LXLayersTableModel(LXInspectorPanel clouseau) {
		super();
		_clouseau = clouseau;
	}
	public LXInspectorPanel  inspector() {
		return _clouseau;
	}
	
	public LXLayerManager layers() {
		return _layermanager;
	}

	public void setLayers(LXLayerManager lm) {
		_layermanager = lm;
	}
	public int getRowCount() {
		LXLayerManager	lm = layers();
		
		if (lm != null) {
			return layers().layers().size();
		} else return 0;
	}
	
	public int getColumnCount() {
		// Four columns: (current, name, show state, selectable)
		return 4;
	}
	
	public Class<?> getColumnClass(int column) {
		// Boolean classes make the current and selectable columns render as checkboxes. Name and
		// visibility use the default class.
		if ((column == 0) || (column == 3)) {
			return Boolean.class;
		}
		return super.getColumnClass(column);
	}
	
	public String getColumnName (int column) {
		return "";
	}
	
	public Object getValueAt(int row, int column) {
		if(column == 0) {
			// Only the manager's current index is checked, so at most one row shows true.
			if(row == layers().current()) {
				return true;
			}
			return false;
		} else if (column == 1) {
			return layers().layerAtIndex(row).name();
		} else if(column == 2) {
			// A shown layer is reported as "Dim" or "On" depending on its dim flag. A hidden layer
			// is always "Off".
			if (layers().layerAtIndex(row).show()) {
				if (layers().layerAtIndex(row).dim()) {
					return "Dim";
				} else return "On";
			} else {
				return "Off";
			}
		} else {
			return layers().layerAtIndex(row).selectable();
		}
	}	
	
		public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			// The new value is ignored. Clicking any row makes it current and shown.
			layers().setCurrentIndexAndShow(rowIndex);
			inspector().layersChanged();
		} else if (columnIndex == 2) {
			if (aValue.equals("On")) {
				layers().layerAtIndex(rowIndex).setShow(true);
				layers().layerAtIndex(rowIndex).setDim(false);
			} else if (aValue.equals("Dim")) {
				layers().layerAtIndex(rowIndex).setShow(true);
				layers().layerAtIndex(rowIndex).setDim(true);
			} else {
				layers().layerAtIndex(rowIndex).setShow(false);
				layers().layerAtIndex(rowIndex).setDim(false);
				layers().view().selectionManager().resetSelection();
			}
			layers().document().view().repaint();
		} else if(columnIndex == 3) {
			if (((Boolean) aValue).booleanValue()) {
				layers().layerAtIndex(rowIndex).setSelectable(true);
			} else {
				layers().layerAtIndex(rowIndex).setSelectable(false);
			}
		} else {
			layers().layerAtIndex(rowIndex).setName(aValue.toString());
		}
		inspector().layersChanged();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}
	
	/**
	 * Moves a layer to just before the drop row. When moving down, removing the layer shifts later
	 * rows up by one, so the target is decremented. For example, row 1 dropped at row 4 is
	 * reinserted at index 3.
	 */
	public void moveRowToRow(int rowStart, int rowEnd) {
		
		int targetIndex = rowEnd;
		
		if (rowStart < rowEnd) {
			targetIndex = rowEnd-1;
		}
		LXLayer layer = layers().layers().elementAt(rowStart);
		layers().layers().remove(rowStart);
		layers().layers().insertElementAt(layer, targetIndex);
		inspector().layersChanged();
		inspector().frame().mainView().repaint();
	}
	
}
