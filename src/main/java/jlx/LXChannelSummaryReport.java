/*
 * Builds a channel summary report from the lights in the document's layers. reloadReport replaces
 * the VelveDexSetup, feeds each light carrying "chan" info into it, copies the resulting summary
 * rows into the report and notifies table listeners. patchToPart writes an address into the "dim"
 * info of matching lights and rebuilds the report when at least one matched.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

import velvedex.LXChannelPart;
import velvedex.LXChannelSummaryRow;
import velvedex.VelveDexSetup;

public class LXChannelSummaryReport extends LXReport {

private static final long serialVersionUID = 1L;

VelveDexSetup _channels;

public LXChannelSummaryReport (XMLObject root, LXDocument doc) {
  super(root, doc);
}

public void addClassToXML (XMLObject r) {
  r.addChild("class", "LXChannelSummaryReport");
}

public VelveDexSetup channelsSetup () {
  return _channels;
}

public void setChannelsSetup (VelveDexSetup cs) {
  _channels = cs;
}


public void reloadReport () {

  // A fresh setup on each reload keeps rows from earlier loads from piling up.
  setChannelsSetup(new VelveDexSetup());

  LXLayerManager lm = document().layers();
  Vector<LXLight> v = new Vector<LXLight>();
  lm.addLightsToVector(v, false, "chan", true);
  Enumeration<LXLight> en = v.elements();
  boolean patch_ok = true;
  while (en.hasMoreElements()) {
    LXLight  cl = en.nextElement();
    cl.connectOwner();
    patch_ok &= cl.addToChannelsSetup(channelsSetup(), true);
  }

  Vector<LXReportRow> newrows = new Vector<LXReportRow>();
  Vector<LXChannelSummaryRow> csrows = channelsSetup().dataRowItemsWithOwner(this);
  Enumeration<LXChannelSummaryRow> cren = csrows.elements();
  while (cren.hasMoreElements()) {
    LXChannelSummaryRow csr = cren.nextElement();
    newrows.add(csr);
  }
  setRows(newrows);
  // Fired after setRows so attached views read the new row count and values.
  fireTableDataChanged();
}

public String abbreviationForSubindex (int si) {
  return databaseManager().abbreviationForSubindex(si);
}

public void patchToPart (String addrStr, LXChannelPart ppart) {
  String cstr = ppart.owner.channelNumberString();
  int pn = ppart.partNumber();
  Vector<LXLight> tl = new Vector<LXLight>();
  document().layers().addLightsToVector(tl, false, "chan", true);
  boolean patched = false;
  Enumeration<LXLight> en = tl.elements();
  while (en.hasMoreElements()) {
    LXLight  cl = en.nextElement();
    // A light matches only when both its channel string and its parsed "chpt" equal the part's
    // values. Every matching light gets the address, not just the first.
    if (cl.infoForKey("chan").equals (cstr)) {
      int clcp = XMLObject.safeParseInt(cl.infoForKey("chpt"));
      if (clcp == pn) {
        cl.setInfoForKey(addrStr, "dim");
        patched = true;
      }
    }
  }
  // Rebuilds only when something changed, which avoids a full reload for an address that matched
  // no light.
  if (patched)
    reloadReport();
}

}
