package jlx;

import ALVIDOR.XMLObject;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One row per light group ("grp"): column "grp" names the group and columns "usecol0".."usecolN"
 * list each use in the group with its channels ("use> ch, ch").
 */
public class LXGroupSummaryReport extends LXReport {

private static final long serialVersionUID = 1L;

public LXGroupSummaryReport (XMLObject root, LXDocument doc) {
  super(root, doc);
}

public void addClassToXML (XMLObject r) {
  r.addChild("class", "LXGroupSummaryReport");
}

/** The use columns are headed with the use field's title. */
public String headerStringForColumnKey (String key) {
  // Every usecol column shares this one heading.
  if (key.startsWith("usecol"))
    return databaseManager().titleForReportColumnKey(LXConstants.LXLightUseProperty, true);
  return super.headerStringForColumnKey(key);
}

/**
 * Groups appear in the channel order of their first light.
 */
public void reloadReport () {
  LXLayerManager lm = document().layers();
  Vector<LXPosition> pv = new Vector<LXPosition>();
  lm.addPositionsToVector(pv, false);
  Vector<LXLight> lv = new Vector<LXLight>();
  lm.addLightsToVector(lv, false, LXConstants.LXLightGroupProperty, true);
  // Sorting must come first, because the LinkedHashMap keeps groups in the order they are first
  // met.
  Collections.sort(lv, new LXLightBasicChannelSortComparator(pv));

  // The map keeps insertion order, so the row order follows the sorted lights.
  LinkedHashMap<String, LXGroupSummaryRow> groups = new LinkedHashMap<String, LXGroupSummaryRow>();
  Enumeration<LXLight> en = lv.elements();
  while (en.hasMoreElements()) {
    LXLight cl = en.nextElement();
    String grp = cl.infoForKey(LXConstants.LXLightGroupProperty);
    // A LinkedHashMap accepts a null key, so all lights whose group is null share one row.
    LXGroupSummaryRow gr = groups.get(grp);
    if (gr == null) {
      gr = new LXGroupSummaryRow(grp);
      groups.put(grp, gr);
    }
    String use = cl.infoForKey(LXConstants.LXLightUseProperty);
    String chan = cl.infoForKey("chan");
    // A missing use or channel becomes an empty string, so every light is still listed.
    gr.entries.addUseAndChannel(use == null ? "" : use, chan == null ? "" : chan);
  }

  // The rows are replaced before the superclass reload runs.
  setRows(new Vector<LXReportRow>(groups.values()));
  super.reloadReport();
}

static class LXGroupSummaryRow extends LXBasicReportRow {
  LXUseSummaryEntries entries = new LXUseSummaryEntries();

  LXGroupSummaryRow (String grp) {
    setInfoForKey(grp, LXConstants.LXLightGroupProperty);
  }

  public String reportInfoForKey (String key) {
    if (key.startsWith("usecol"))
      return entries.infoForKey(key);
    return super.reportInfoForKey(key);
  }
}

}
