/*
 * Plain holder for one text item placed in a report border at a line and a column.
 */
package jlx;

public class LXReportBorderItem
{
  public String string;
  public int    line;
  public int    column;

  public LXReportBorderItem(String s, int l, int c)
    {
      string = s;
      line   = l;
      column = c;
    }

}
