/*
 * Holds a table row index fixed at construction and read back through row().
 */
package jlx;

public class LXCellData {

public LXCellData (int row) {
  _row = row;
}

public int row () {
  return _row;
}

int _row;
}
