/*
 * Collects the lights from the layer manager, sorts them by channel with the positions, and turns
 * each run of lights with the same channel into one row. Each column of that row joins the lights'
 * distinct non-empty report values. The rows are paged through addRow before the superclass reload
 * runs.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Collections;
import java.util.Vector;

/**
 * Channel-ordered list with one row per channel: where several lights share a channel, each column
 * lists their distinct values, separated by commas.
 */
public class LXMultiChannelListReport extends LXReport {

private static final long serialVersionUID = 1L;

public LXMultiChannelListReport (XMLObject root, LXDocument doc) {
  super(root, doc);
}

public void addClassToXML (XMLObject r) {
  r.addChild("class", "LXMultiChannelListReport");
}

public void reloadReport () {
  LXLayerManager lm = document().layers();
  Vector<LXPosition> pv = new Vector<LXPosition>();
  lm.addPositionsToVector(pv, false);
  Vector<LXLight> lv = new Vector<LXLight>();
  lm.addLightsToVector(lv, false, "chan", true);
  Collections.sort(lv, new LXLightBasicChannelSortComparator(pv));

  // consecutive lights with the same channel make one row
  Vector<LXReportRow> channelrows = new Vector<LXReportRow>();
  int i = 0;
  // Each run of equal chan values becomes one row, and the sort places such runs together;
  // channels 5, 5, 7 give rows from subList(0,2) and subList(2,3).
  while (i < lv.size()) {
    String chan = lv.elementAt(i).infoForKey("chan");
    int j = i + 1;
    while ((j < lv.size()) && chan.equals(lv.elementAt(j).infoForKey("chan")))
      j++;
    channelrows.add(rowForLights(lv.subList(i, j)));
    i = j;
  }

  setRows(new Vector<LXReportRow>());
  setCurrentPageHeight(0);
  int last = channelrows.size() - 1;
  // Each row is passed together with the row that follows it, and the last row with null.
  for (int k = 0; k <= last; k++)
    addRow(channelrows.elementAt(k), (k < last) ? channelrows.elementAt(k + 1) : null);

  super.reloadReport();
}

LXBasicReportRow rowForLights (java.util.List<LXLight> lights) {
  LXBasicReportRow row = new LXBasicReportRow();
  for (LXReportColumn rc : columns()) {
    String key = rc.key();
    Vector<String> values = new Vector<String>();
    for (LXLight cl : lights) {
      String v = cl.reportInfoForKey(key);
      // Empty and repeated values are skipped, so lights showing 10, 10 and 20 give "10, 20".
      if ((v != null) && (v.length() > 0) && !values.contains(v))
        values.add(v);
    }
    row.setInfoForKey(String.join(", ", values), key);
  }
  return row;
}

}
