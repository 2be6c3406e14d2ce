/*
 * A Swing table model with a single "Name" column, one row per field of an LXPropertyFields, read
 * by index from its field vector. Because the rows follow the vector live, changes to the vector
 * appear after a table refresh. Setting column 0 renames that field's human key and marks the
 * owning frame as wanting a save.
 */
package jlx;

import javax.swing.table.AbstractTableModel;

public class LXPropertyFieldsTableModel extends AbstractTableModel
  {
  /**
   * Frame that is told about edits through setWantsSave; it is null when the no-arg constructor is
   * used.
   */
  JLXFrame                    _frame;
  LXPropertyFields    _propertyFields;

  public LXPropertyFieldsTableModel()
    {
      _propertyFields = null;
      _frame = null;
    }
  public LXPropertyFieldsTableModel(LXPropertyFields pfs, JLXFrame f)
    {
      setPropertyFields(pfs);
      _frame = f;
    }

  public LXPropertyFields propertyFields()
    {
      return _propertyFields;
    }

  public void setPropertyFields(LXPropertyFields pfs)
    {
      _propertyFields = pfs;
      // Notifies listeners so an attached JTable re-reads the row count and cells.
      fireTableDataChanged();
    }

  public int getRowCount()
    {
      LXPropertyFields pfs = propertyFields();
      if (pfs != null)
	{
	  return pfs.fields().size();
	}
      else
	{
	  return 0;
	}
    }

  public int getColumnCount()
    {
      return 1;
    }

  public Object getValueAt(int row, int column)
    {
      LXPropertyFields pfs = propertyFields();
      if (pfs != null)
	{
	  LXPropertyField pf = pfs.fields().elementAt(row);

	  switch (column)
	    {
	    case 0:
	      return pf.humanKey();
	    }
	}

      return null;
    }

  /**
   * Every cell is read-only, so a JTable never calls setValueAt; it runs only when called
   * directly.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      LXPropertyFields pfs = propertyFields();
      if (pfs != null)
	{
	  LXPropertyField pf = pfs.fields().elementAt(rowIndex);

	  switch (columnIndex)
	    {
	    case 0:
	      pf.setHumanKey(aValue.toString());
	      // Needs a non-null _frame, so this throws on a model built with the no-arg constructor.
	      _frame.setWantsSave(true);
	      break;
	    }
	}
    }


  public String getColumnName(int column)
    {
      switch (column)
	{
	case 0:
	  return "Name";
	default:
	  return null;
	}
    }


  }
