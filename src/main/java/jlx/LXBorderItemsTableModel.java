/*
 * Presents a report's border items as an editable three-column Swing table (Row, Column, Text).
 * Each item's numeric line and column and its stored string are turned into display labels, and
 * edits are turned back by paired lookup methods. Placeholder tokens such as %SHOW% appear as
 * readable names. Edits are written straight into the item objects held by the
 * LXReportBorderItems.
 */
package jlx;

import javax.swing.table.AbstractTableModel;

public class LXBorderItemsTableModel extends AbstractTableModel{

LXReportBorderItems _borderItems;

public LXBorderItemsTableModel (LXReportBorderItems bis) {
  super();
  _borderItems = bis;
}

public String stringForReportBorderLine (int r) {
  if (r == 0)
    return "header 1";
  else if (r == 1)
    return "header 2";
  else if (r == 2)
    return "header 3";
  else if (r == 3)
    return "header 4";
  return "footer (not printed)";
}

/**
 * Inverse of the method above: any unrecognized label maps to 4, so the footer label round-trips
 * as 4.
 */
public int lineForReportBorderString (String s) {
  if (s.equals("header 1")) {
    return 0;
  } else if (s.equals("header 2")) {
    return 1;
  } else if (s.equals("header 3")) {
    return 2;
  } else if (s.equals("header 4")) {
    return 3;
  } else {
    return 4;
  }
}

/**
 * Any value other than 0 or 1 shows as right.
 */
public String stringForReportBorderColumn (int c) {
  if (c == 0)
    return "left";
  if (c == 1)
    return "center";
  return "right";
}

public int columnForReportBorderString (String c) {
  if (c.equals("left"))
    return 0;
  if (c.equals("center"))
    return 1;
  return 2;
}

/**
 * Text that matches no token passes through unchanged, so literal text and tokens share the same
 * field.
 */
public String stringForReportBorderString (String s) {
  if (s.equals("%SHOW%")) {
    return "Show";
  } else if (s.equals("%VENUE%")) {
    return "Venue";
  } else if (s.equals("%DESIGNER%")) {
    return "Designer";
  } else if (s.equals("%PAGE%")) {
    return "Page #";
  } else if (s.equals("%TIMESTAMP%")) {
    return "Time & Date";
  } else if (s.equals("%TITLE%")) {
    return "Report Title";
  }
  return s;
}

public String reportBorderStringForString (String s) {
  if (s.equals("Show")) {
    return "%SHOW%";
  } else if (s.equals("Venue")) {
    return "%VENUE%";
  } else if (s.equals("Designer")) {
    return "%DESIGNER%";
  } else if (s.equals("Page #")) {
    return "%PAGE%";
  } else if (s.equals("Time & Date")) {
    return "%TIMESTAMP%";
  } else if (s.equals("Report Title")) {
    return "%TITLE%";
  }
  return s;
}


// AbstractTableModel interface
public int getRowCount () {
  // Read from the live item list on each call, so rows added or removed elsewhere appear once the
  // table is told its data changed.
  return _borderItems.items().size();
}


public int getColumnCount () {
  return 3;
}


public Object getValueAt (int row, int column) {
  LXReportBorderItem bi = _borderItems.items().elementAt(row);
  if (column == 0) { return stringForReportBorderLine(bi.line);
  } else if (column == 1) { return stringForReportBorderColumn(bi.column);
  } else { return stringForReportBorderString(bi.string); }
}

public Class<String> getColumnClass (int column) {
  return String.class;
}


public String getColumnName (int column) {
  if (column == 0) { return "Row";
  } else if (column == 1) { return "Column";
  } else { return "Text"; }
}


public boolean isCellEditable (int row, int column) {
  return true;
}


/**
 * A Text edit that matches a display name is stored as its token; for example, "Page #" is stored
 * as "%PAGE%".
 */
public void setValueAt (Object value, int row, int column) {
  LXReportBorderItem bi = _borderItems.items().elementAt(row);
  if (column == 0) {
    bi.line = lineForReportBorderString((String) value);
  } else if (column == 1) {
    bi.column = columnForReportBorderString((String) value);
  } else if (column == 2) {
    bi.string = reportBorderStringForString((String) value);
  }
}

}
