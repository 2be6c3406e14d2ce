/*
 * Reports numbers from 0 up to the largest count value found on any light. Each light's value for
 * the report key is parsed and counted. Then each number from 0 to the maximum is passed to
 * removeIfExistsAddOtherwise, so used and unused numbers are told apart. For example, values 1 and
 * 3 give a maximum of 3, and 0, 1, 2 and 3 are each passed.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

public class LXUnusedCountReport extends LXLightCountReport {
public LXUnusedCountReport(XMLObject root, LXDocument doc) {
	super(root,doc);
}

private static final long serialVersionUID = 1L;

public void addClassToXML(XMLObject r) {
	r.addChild("class","LXUnusedCountReport");
}

public void reloadReport() {
	setItems(new LXLightCountItems());

	// Only keys the database marks as numeric are scanned; any other key gives a single "Invalid
	// Key" row.
	if (databaseManager().numericForLightInfoKey(key())) {
		LXLayerManager lm = document().layers();
		Vector<LXLight> lv = new Vector<LXLight>();
		lm.addLightsToVector(lv, false, null, false);

		Enumeration<LXLight> en = lv.elements();

		// Because the maximum starts at 0, the range always includes 0, and negative values never
		// extend it.
		int maxc = 0;
		while (en.hasMoreElements()) {
			LXLight cl = en.nextElement();
			String ci = cl.infoForKey(key());
			if (ci != null) {
				int cn = XMLObject.safeParseInt(ci);
				if (cn > maxc) maxc = cn;
				items().countString(Integer.toString(cn));
			}
		}

		for (int i=0; i<=maxc; i++) {
			items().removeIfExistsAddOtherwise(Integer.toString(i));
		}
	}
	else {
		items().addString("Invalid Key");
	}

	setRows(items().reportRows());

	fireTableDataChanged();
}

}
