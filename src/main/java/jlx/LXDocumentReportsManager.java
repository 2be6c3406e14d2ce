/*
 * Keeps a document's reports in an ordered Vector. It saves them to a reports XML element and
 * rebuilds the whole list from one. It builds menu titles in which repeated titles are numbered by
 * occurrence, and reportMatchingTitle maps such a title back to its report. It also restores tabs,
 * closes frames and lists torn-off reports.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;

public class LXDocumentReportsManager {

	LXDocument _lxdocument;

	Vector<LXReport> _reports;
	
	public LXDocumentReportsManager(LXDocument doc) {
		_lxdocument = doc;
		_reports = new Vector<LXReport>();
	}
	
	public LXDocument lxdocument() {return _lxdocument; }

	public Vector<LXReport> reports() { return _reports; }
	public void setReports(Vector<LXReport> rv) {
		_reports = rv;
	}
	
	/**
	 * Reports that have a table first update their columns from it, so the saved XML reflects the
	 * current table columns.
	 */
	public XMLObject xmlobject() {
        XMLObject root  = new XMLObject("reports");
        Enumeration<LXReport> en = reports().elements();
        while (en.hasMoreElements()) {
        	LXReport cr = en.nextElement();
        	
        	JTable t = cr.table(); if (t != null) cr.updateColumnsForTable(t);
        	
        	root.adoptChild(cr.xmlobject());
        }
        return root;
    }
		
	/**
	 * The list is replaced as a whole. Entries for which reportWithXMLRoot returns null are
	 * skipped.
	 */
	public void setReportsWithXMLObject(XMLObject xr)
	{
		Vector<LXReport> nrv = new Vector<LXReport>();
		Enumeration<XMLObject> en;
		
		Vector<XMLObject> xv = xr.query("<reports><lxreport>");
		en = xv.elements();
		while (en.hasMoreElements()) {
			XMLObject x = en.nextElement();
			LXReport nr = LXReport.reportWithXMLRoot(x, lxdocument());
			if (nr != null)
				nrv.addElement(nr);
		}
		
		setReports(nrv);
	}	
	
	public int numberOfReports() { return reports().size(); }

	public LXReport reportAtIndex(int index) {
		if ((index < 0) || (index >= numberOfReports()))
			return null;
		return (reports().elementAt(index));
	}

	public int indexOfReport(LXReport r) { return reports().indexOf(r); }

	/**
	 * This counts matching titles among the first endIndex reports. With endIndex set to ri+1 it
	 * gives the occurrence number of report ri; for titles A, B, A and endIndex 3 it returns 2.
	 */
	public int numberOfReportsWithTitle(String title, int endIndex)
	{	int rc = numberOfReports(); if (endIndex < rc) rc = endIndex;
		int dc = 0;
		for (int ri = 0; ri < rc; ri++) {
    		LXReport cr = reports().elementAt(ri);
    		if (title.equals(cr.title())) dc++;
		}
		return dc;
	}
		
	/**
	 * A report already in the list (by equals) is not added again.
	 */
	public void addReport(LXReport r) {
		if (!reports().contains(r))
			reports().addElement(r);
	}
	
	public void removeReport(LXReport r) {
		reports().removeElement(r);
	}
	
	/**
	 * Open frames are closed, but the reports stay in the list.
	 */
	public void closeAllReports() {
		int rc = numberOfReports();
		for (int ri = 0; ri < rc; ri++) {
			LXReport cr = reports().elementAt(ri);
			if (cr.frame() != null) {
				cr.frame().doClose();
			}
		}
	}
	
	/**
	 * In mode 0, "Load from Library..." is appended, followed by "New..." when hasFeatures is
	 * true. For titles A, B, A in mode 0 without features, the result is A, B, "A 2", "Load from
	 * Library...".
	 */
	public String[] reportTitles(int mode) {
		int rc = numberOfReports();
		int nk = rc;
		if (mode == 0)
		{
			if (JLXFrame.hasFeatures())
				nk += 2; else nk += 1;
		}
		String[] klist = new String[nk];
		for (int ri = 0; ri < rc; ri++) {
			LXReport cr = reports().elementAt(ri);
			int nrwt = numberOfReportsWithTitle(cr.title(), ri+1);
			if (nrwt <= 1)
				klist[ri] = cr.title();
			else
				klist[ri] = cr.title()+" "+Integer.toString(nrwt);
		}
		if (mode == 0)
		{
			klist[rc] = "Load from Library...";
			if (JLXFrame.hasFeatures())
				klist[rc+1] = "New...";
		}
		return klist;
	}

	/**
	 * The first exact match wins, so a plain repeated title returns the earliest report that has
	 * it.
	 */
	public LXReport reportMatchingTitle(String title) {
		int rc = numberOfReports();
		for (int ri = 0; ri < rc; ri++) {
			LXReport cr = reports().elementAt(ri);
			if (title.equals(cr.title()))
				return cr;
			// Reverses the numbering from reportTitles. Only the exact numbered form of a duplicate
			// title matches.
			if (title.startsWith(cr.title())) {
				int nrwt = numberOfReportsWithTitle(cr.title(), ri+1);
				if (nrwt > 1 && title.equals(cr.title()+" "+Integer.toString(nrwt)))
					return cr;
			}
		}
		return null;
	}

	/**
	 * Tabs are added in list order, only for reports whose showFlag is set.
	 */
	public void restoreReports() {
    	Enumeration<LXReport> en = reports().elements();
    	while (en.hasMoreElements()) {
    		LXReport cr = en.nextElement();
    		if (cr.showFlag())
    			lxdocument().frame().addReportTab(cr);
    	}
	}
	
	public Vector<LXReport> tornOffReports() {
		Vector<LXReport> rarr = new Vector<LXReport>();
    	Enumeration<LXReport> en = reports().elements();
    	while (en.hasMoreElements()) {
    		LXReport cr = en.nextElement();
    		if (cr.tornOff())
    			rarr.add(cr);
    	}
    	return rarr;
	}

	/**
	 * ri must be a valid index, and that report must have a frame.
	 */
	public void respondToGETRequestForReportAtIndex(String resource,
											DataOutputStream	dout, int ri) {
		reports().elementAt(ri).frame().respondToGetRequest(
														resource, dout);
	}
	

}
