/*
 * Builds a table of lights for a document, sorted by the report itself acting as comparator and
 * grouped into divisions by the value each light has for the first key. reloadReport gathers
 * lights from the layer manager and filters them by the empty-value and required-field settings.
 * It then sorts them and feeds each light, with its successor as lookahead, to addDataRow.
 * addDataRow inserts division header rows, optional repeated headings, subtotal footers and blank
 * padding rows so that groups start or break cleanly on a page. The current division, running
 * subtotal, shaded-row indexes and page-break indexes are shared state that reloadReport resets
 * before each rebuild.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Acts as its own Comparator: each comparison is handed to the first element along with this
 * report, so the element can read the report's keys and positions.
 */
public class LXLightListReport extends LXReport implements Comparator<LXComparableToLXLight> {
	private static final long serialVersionUID = 1L;
	
	// divisions
	
	String _keyOne = null; String _keyTwo = null; String _keyThree = null;	// the division hierarchy, keys are keys for LXLightInfo
	/**
	 * Used as a filter only when requiresField is true, both values are non-null and the string is
	 * not empty.
	 */
	String _requiredKey = null;
	String _requiredString = null;
	/**
	 * Holds the sentinel set by setInitialDivision until the first data row arrives, then the
	 * first-key value of the latest row.
	 */
	String _currentDivision;
	/**
	 * Running sum of the "wt" or "watts" value of the current division's rows; addFooterRow resets
	 * it to zero.
	 */
	float _currentSubtotal;
	boolean _showDivisions;
	boolean _divisionBorder;
	boolean _labelDivisions;	// includes the key along with the division name
	boolean _headingEveryDivision;
	boolean _pagebreakEveryDivision;
	boolean _showDivisionFooter;
	boolean _ignoreEmpty;
	boolean _ignoreEmptyTwo;
	boolean _ignoreEmptyThree;
	boolean _fieldRequired;
	/**
	 * Stored, saved to XML and restored, but not read anywhere else in this class.
	 */
	int _optionsFlags;
	/**
	 * Filled by reloadReport only for the duration of the sort, then set back to null.
	 */
	Vector<LXPosition> _positions = null;
	/**
	 * Row indexes to draw shaded; reloadReport sets it to null when alternating background is off.
	 */
	Vector<Integer> _backgroundIndexes = null;
	/**
	 * Row indexes at which the layout forces a new page; they are kept across reloads and saved to
	 * XML.
	 */
	Vector<Integer> _pagebreaks = new Vector<Integer>();
		
	/**
	 * Starts with five columns and divisions keyed on "hang", then "num", then "chan".
	 */
	public LXLightListReport(LXDocument doc) {
		super(doc);
		_title = "List";
		
		columns().add(new LXReportColumn("hang", (float)100.0, 0));
		columns().add(new LXReportColumn("num", (float)30.0, 0));
		columns().add(new LXReportColumn("chan", (float)30.0, 0));
		columns().add(new LXReportColumn("dim", (float)30.0, 0));
		columns().add(new LXReportColumn("color", (float)30.0, 0));
		
		_keyOne = "hang"; _keyTwo = "num"; _keyThree = "chan";		
	}
	
	public LXLightListReport(XMLObject root, LXDocument doc) {
		super(root, doc);
		// Each setting is applied only when its element is present, so absent elements leave the
		// field at its Java default (null or false).
		XMLObject xo = root.queryOne("<lxreport><key_one>");
		if (xo != null) { setKeyOne(xo.getData()); };
		xo = root.queryOne("<lxreport><key_two>");
		if (xo != null) { setKeyTwo(xo.getData()); };
		xo = root.queryOne("<lxreport><key_three>");
		if (xo != null) { setKeyThree(xo.getData()); };
		xo = root.queryOne("<lxreport><show_divisions>");
		if (xo != null) { setShowDivisions(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><division_border>");
		if (xo != null) { setDivisionsBorder(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><label_divisions>");
		if (xo != null) { setLabelDivisions(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><heading_every_division>");
		if (xo != null) { setHeadingEveryDivision(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><pgbreak_every_division>");
		if (xo != null) { setPagebreakEveryDivision(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><show_division_footer>");
		if (xo != null) { setShowDivisionFooter(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><r_options>");
		if (xo != null) { setOptionsFlags(xo.getIntData()); };
		xo = root.queryOne("<lxreport><ignore_empty>");
		if (xo != null) { setIgnoreEmpty(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><ignore_empty2>");
		if (xo != null) { setIgnoreEmptyTwo(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><ignore_empty3>");
		if (xo != null) { setIgnoreEmptyThree(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><requires_field>");
		if (xo != null) { setRequiresField(xo.getBooleanData()); };
		xo = root.queryOne("<lxreport><required_key>");
		if (xo != null) { setRequiredKey(xo.getData()); };
		xo = root.queryOne("<lxreport><required_string>");
		if (xo != null) { setRequiredString(xo.getData()); };
	
		// Page-break indexes are appended to the vector created by the field initializer.
		Vector<XMLObject> pbv = root.query("<lxreport><page_breaks><i>");
		if (pbv.size() > 0) {
			Enumeration<XMLObject> en = pbv.elements();
			while (en.hasMoreElements()) {
				xo = en.nextElement();
				pageBreaks().add(xo.getIntData());
			}
		}
			
		// A single top header is shown unless headings are repeated per division while divisions
		// are visible; for example, divisions on with heading-every-division on gives false.
		_shouldShowHeader = (!(headingEveryDivision()) || (!(showDivisions())));
	}
	
	public XMLObject xmlobject() {
		// Writes the same element names the XML constructor reads, so a saved report restores all
		// of these settings.
		XMLObject r = super.xmlobject();
		r.addChild("key_one", keyOne());
		r.addChild("key_two", keyTwo());
		r.addChild("key_three", keyThree());
		r.addChild("show_divisions", showDivisions());
		r.addChild("division_border", borderForDivisions());
		r.addChild("label_divisions", labelDivisions());
		r.addChild("heading_every_division", headingEveryDivision());
		r.addChild("pgbreak_every_division", pagebreakEveryDivision());
		r.addChild("show_division_footer", showDivisionFooter());
		r.addChild("r_options", optionsFlags());
		r.addChild("ignore_empty", ignoreEmpty());
		r.addChild("ignore_empty2", ignoreEmptyTwo());
		r.addChild("ignore_empty3", ignoreEmptyThree());
		r.addChild("requires_field", requiresField());
		r.addChild("required_key", requiredKey());
		r.addChild("required_string", requiredString());
		// Each page-break index becomes a repeated "i" child, matching the query in the XML
		// constructor.
		XMLObject child = r.addChild("page_breaks");
		Enumeration<Integer> en = pageBreaks().elements();
		while (en.hasMoreElements()) {
			Integer pbi = en.nextElement();
			child.addChild("i", pbi.intValue());
		}
		return r;
	}
	
	public void addClassToXML(XMLObject r) {
		r.addChild("class", "LXLightListReport");
	}
	
	public String keyOne() {
		return _keyOne;
	}
	
	public void setKeyOne(String k) {
		_keyOne = k;
	}
	
	public String keyTwo() {
		return _keyTwo;
	}
	
	public void setKeyTwo(String k) {
		_keyTwo = k;
	}
	
	public String keyThree() {
		return _keyThree;
	}
	
	public void setKeyThree(String k) {
		_keyThree = k;
	}
	
	public String requiredKey() {
		return _requiredKey;
	}
	
	public void setRequiredKey(String k) {
		_requiredKey = k;
	}
	
	public String requiredString() {
		return _requiredString;
	}
	
	public void setRequiredString(String k) {
		_requiredString = k;
	}
	
	public boolean showDivisions() {
		return _showDivisions;
	}
	
	public void setShowDivisions(boolean b) {
		_showDivisions = b;
	}
	
	public boolean borderForDivisions() {
		return _divisionBorder;
	}
	
	public void setDivisionsBorder(boolean db) {
		_divisionBorder = db;
	}
	
	public boolean labelDivisions() {
		return _labelDivisions;
	}
	
	public void setLabelDivisions(boolean b) {
		_labelDivisions = b;
	}
	
	public boolean headingEveryDivision() {
		return _headingEveryDivision;
	}
	
	public void setHeadingEveryDivision(boolean b) {
		_headingEveryDivision = b;
	}
	
	public boolean pagebreakEveryDivision() {
		return _pagebreakEveryDivision;
	}
	
	public void setPagebreakEveryDivision(boolean b) {
		_pagebreakEveryDivision = b;
	}
	
	public boolean showDivisionFooter() {
		return _showDivisionFooter;
	}
	
	public void setShowDivisionFooter(boolean b) {
		_showDivisionFooter = b;
	}
	
	public boolean ignoreEmpty() {
		return _ignoreEmpty;
	}
	
	public void setIgnoreEmpty(boolean b) {
		_ignoreEmpty = b;
	}
	
	public boolean ignoreEmptyTwo() {
		return _ignoreEmptyTwo;
	}
	
	public void setIgnoreEmptyTwo(boolean b) {
		_ignoreEmptyTwo = b;
	}
	
	public boolean ignoreEmptyThree() {
		return _ignoreEmptyThree;
	}
	
	public void setIgnoreEmptyThree(boolean b) {
		_ignoreEmptyThree = b;
	}
	
	public int optionsFlags() {
		return _optionsFlags;
	}
	
	public void setOptionsFlags(int f) {
		_optionsFlags = f;
	}
	
	public boolean requiresField() {
		return _fieldRequired;
	}
	
	public void setRequiresField(boolean b) {
		_fieldRequired = b;
	}
	
	public String currentDivision() {
		return _currentDivision;
	}
	
	public String labelForCurrentDivision() {
		if (labelDivisions()) {
			// With labelling on, the first key's column title is prefixed, producing "Title:
			// value" instead of just the value.
			return databaseManager().titleForReportColumnKey(keyOne(), true) + ": " + currentDivision();
		} else {
			return currentDivision();
		}
	}
	
	public void setCurrentDivision(String cd) {
		_currentDivision = cd;
	}
	
	public void setInitialDivision() {
		// Sentinel that currentlyInitialDivision tests for; a light whose first-key value equals
		// it would be treated as still being before the first division.
		setCurrentDivision("\n\n");
	}
	
	public boolean shouldChangeDivision(String td) {
		// Has a side effect: a differing value becomes the new current division, so it must be
		// called once per row, before any header is built from the label.
		if (!(currentDivision().equals(td))) {
			setCurrentDivision(td);
			return true;
		} else {
			return false;
		}
	}
	
	public boolean shouldChangeDivisionForRow(LXReportRow r) {
		return shouldChangeDivision(r.reportInfoForKey(keyOne()));
	}
	
	public boolean wouldChangeDivisionForRow(LXReportRow r) {
		// Same test as shouldChangeDivisionForRow but without changing the current division.
		return (!(currentDivision().equals(r.reportInfoForKey(keyOne()))));
	}
	
	public boolean currentlyInitialDivision() {
		return (currentDivision().equals("\n\n"));
	}
	
	public int minRowsOnPageForDivision() {
		// Counts extra rows a new division needs on its page: the division header, plus a headings
		// row when headings repeat; for example, both options on gives 2.
		int i = 0;
		if (showDivisions()) {
			i++;
			if (headingEveryDivision()) {
				i++;
			}
		}
		return i;
	}
	
	public float currentSubtotal() {
		return _currentSubtotal;
	}
	
	public void setCurrentSubtotal(float st) {
		_currentSubtotal = st;
	}
	
	public void addToCurrentSubtotal(LXReportRow r) {
		float a = 0;
		// Divisions by "hang" accumulate the "wt" value, all others "watts"; a row with no value
		// adds 0.
		if (keyOne().equals("hang")) {
			String s = r.reportInfoForKey("wt");
			if (s != null) {
				a = XMLObject.safeParseFloat(s);
			}
		} else {
			String s = r.reportInfoForKey("watts");
			if (s != null) {
				a = XMLObject.safeParseFloat(s);
			}
		}
		
		_currentSubtotal += a;
	}
	
	public String currentSubtotalString() {
		String rs;
		// For example, a watts subtotal of 1500 renders as "Watts: 1500.0".
		if (keyOne().equals("hang")) {
			rs = "Weight: " + document().weightString(currentSubtotal());
		} else {
			rs = "Watts: " + Float.toString(currentSubtotal());
		}
		return rs;
	}
	
	// borders
	public float rowHeight() {
		// Bordered divisions add one unit to every row's height, which the page-fit test in
		// addBlankRowsToEndPageAfterRows uses.
		if (borderForDivisions()) {
			return(_rowheight+1);
		} else {
			return(_rowheight);
		}
	}
	
	public void addDataRow(LXReportRow r, LXReportRow nxtr) {
		
		// Both values are taken before any row is added, because shouldChangeDivisionForRow
		// already moves the current division to this row's value.
		boolean isInitial = currentlyInitialDivision();
		boolean divisionChange = shouldChangeDivisionForRow(r);
		boolean shouldPageBreak = !isInitial && divisionChange && pagebreakEveryDivision();
		
		// rows().size() is the index this row would receive, so a stored page break at that index
		// pads out the page first and cancels the per-division break to avoid a second one.
		if (this.shouldPageBreakAtRow(rows().size())) {
			addBlankRowsToEndPageAfterRows(1, false, true, nxtr);
			shouldPageBreak = false;
		}
		
		if (showDivisions()) {
			if (divisionChange) {
				// footer
				if (!isInitial && showDivisionFooter()) {
					addBlankRowsToEndPageAfterRows(1, false, false, nxtr);
					addFooterRow();
				}
				// division header row
				addBlankRowsToEndPageAfterRows(1, true, shouldPageBreak, nxtr);
				addHeaderRow(labelForCurrentDivision());
				addRow(r, nxtr);				
				// The new row is shaded only when the row above is not, which makes the shading
				// alternate; for example, if row 6 is shaded, row 7 is left plain.
				if (alternatingBackground()) {
					int mr = rows().size() - 1;
					if (backgroundIndexForRow(mr-1) == null) {
						backgroundIndexes().add(mr);
					}					
				}
				addToCurrentSubtotal(r);				
			} else {
				addBlankRowsToEndPageAfterRows(1, false, false, nxtr);
				// If padding just pushed this row to a fresh page, the division label is repeated
				// with a leading "..." to mark a continuation.
				if (heightRemainingOnPage() == heightPerPage()) {
					addHeaderRow("..." + labelForCurrentDivision());
				}
				addRow(r, nxtr);
				if (alternatingBackground()) {
					int mr = rows().size() - 1;
					if (backgroundIndexForRow(mr-1) == null) {
						backgroundIndexes().add(mr);
					}					
				}
				addToCurrentSubtotal(r);
			}
		} else {
			// Without divisions, only a stored page break or the fit test adds padding before the
			// row.
			addBlankRowsToEndPageAfterRows(1, false, shouldPageBreak, nxtr);
			addRow(r, nxtr);
			if (alternatingBackground()) {
				int mr = rows().size() - 1;
				if (backgroundIndexForRow(mr-1) == null) {
					backgroundIndexes().add(mr);
				}					
			}			
		}
	}

	public boolean addBlankRowsToEndPageAfterRows(int rows, boolean header, boolean pgbreak, LXReportRow nextrow) {
		// Returns whether padding was added. When a next row is given, one of the requested rows
		// is replaced by that row's estimated height. For example, rows=1 with a next row gives
		// rn=0; a header with divisions and repeated headings raises rn to 2. With 30 remaining,
		// row height 10 and a next row of 12, 30-(20+12) is -2, so the page is padded. A forced
		// break pads only when the page is not already empty.
		float pr = heightRemainingOnPage();
		float ipr = pr;
		boolean shouldAdd = false;
		int rn = rows;
		
		float nextRowHeight = 0;
		if (nextrow != null) {
			nextRowHeight = estimateHeightOfRow(nextrow);
			rn--;
		}
		
		if (pgbreak) {
			if ((heightPerPage() != pr)) {
				shouldAdd = true;
			} else {
				shouldAdd = false;
			}
		} else {
			if (header) {
				rn += minRowsOnPageForDivision();
			}
			shouldAdd = ((pr - ((rn * this.rowHeight()) + nextRowHeight)) < 0);
		}
		
		if (shouldAdd) {
			// fill until the page turns over (remaining height stops shrinking)
			while ((pr > 0) && (pr <= ipr)) {
				ipr = pr;
				addBlankRow();
				pr = heightRemainingOnPage();
			}
		}
		
		return shouldAdd;
	}

	public void addBlankRow() {
		addRow(new LXBasicReportRow(),null);
	}
	
	public void addHeaderRow(String hrs) {
		if (columns().size() > 0) {
			// The label goes in the first column's cell only; with repeated headings, the headings
			// row that follows is always marked shaded.
			LXBasicReportRow nrr = LXBasicReportRow.basicReportRowWithValueForKey(hrs, ((columns().elementAt(0))).key());
			if (borderForDivisions()) {
				nrr.setHasBorder(true);
			}
			addRow(nrr,null);
			if (headingEveryDivision()) {
				addRowOfHeadings();
				if (alternatingBackground()) {
					backgroundIndexes().add(rows().size()-1);
				}
			}
		}
	}
	
	public void addFooterRow() {
		// Needs at least two columns because the subtotal text is placed in the second; at the top
		// of a page, a "..." label row comes first so the footer isn't orphaned.
		if (showDivisionFooter() && (columns().size() > 1)) {
			boolean atTopOfPage = (heightRemainingOnPage() == heightPerPage());
			if (atTopOfPage) {
				addRow(LXBasicReportRow.basicReportRowWithValueForKey("..." + labelForCurrentDivision(), ((columns().elementAt(0))).key()),null);
			}
			addRow(LXBasicReportRow.basicReportRowWithValueForKey(currentSubtotalString(), ((columns().elementAt(1))).key()),null);
			// Reset here so the next division's subtotal starts from zero.
			setCurrentSubtotal(0);
		}
	}
	
	public Vector<LXPosition> positions() {
		return _positions;
	}
	
	public void setPositions(Vector<LXPosition> v) {
		_positions = v;
	}
	
	// page breaks
	
	public Vector<Integer> pageBreaks() {
		return _pagebreaks;
	}
	
	public void setPageBreaks(Vector<Integer> v) {
		_pagebreaks = v;
	}
	
	public Integer pageBreakForRow(int r) {
		// Linear scan by value; returns the stored Integer so removePagebreak can remove that
		// exact element.
		Enumeration<Integer> en = pageBreaks().elements();
		while (en.hasMoreElements()) {
			Integer pbi = en.nextElement();
			if (pbi.intValue() == r) {
				return pbi;
			}
		}
		return null;
	}
	
	public boolean shouldPageBreakAtRow(int r) {
		if (pageBreakForRow(r) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean backgroundForRow(int row) {
		if (_alternatingBackground) {
			if (backgroundIndexForRow(row) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	// borders
	public boolean borderForRow(int row) {
		if (borderForDivisions()) {
			// Only basic rows carry a border flag, and only header rows set it, so data rows never
			// report a border.
			Object ri = rows().elementAt(row);
			if (ri instanceof LXBasicReportRow) {
				return (((LXBasicReportRow)ri).hasBorder());
			}
		}
		return false;
	}

	public Vector<Integer> backgroundIndexes() {
		return _backgroundIndexes;
	}
	
	public void addBackgroundIndex(int r) {
		// Keeps the index list free of duplicates.
		Integer pbi = backgroundIndexForRow(r);
		if (pbi == null)	{				
			backgroundIndexes().add(r);
		}
	}
	
	public Integer backgroundIndexForRow(int r) {
		Enumeration<Integer> en = backgroundIndexes().elements();
		while (en.hasMoreElements()) {
			Integer pbi = en.nextElement();
			if (pbi.intValue() == r) {
				return pbi;
			}
		}
		return null;
	}
	
	// LXLight comparison
	
	public int compare(LXComparableToLXLight a, LXComparableToLXLight b) {
		return a.compareToLXLightWithLightListReport(b, this);
	}
	
	// reloading report
	
	public void reloadReport() {
		
		
		// Shading indexes are rebuilt from scratch on each reload, since the row indexes change.
		if (alternatingBackground()) {
			_backgroundIndexes = new Vector<Integer>();
		} else {
			_backgroundIndexes = null;
		}		
		
		rows().removeAllElements();
		
		LXLayerManager lm = document().layers();
		
		// Positions are gathered before sorting so comparisons can reach them through positions();
		// they are cleared once the sort is done.
		Vector<LXPosition> pv = new Vector<LXPosition>();
		lm.addPositionsToVector(pv, false);
		setPositions(pv);
		
		// get all lights
		Vector<LXLight> lv;
		lv = new Vector<LXLight>();
		// The layer manager filters on the first key using ignoreEmpty, and the second and third
		// keys are filtered afterwards on the resulting vector.
		lm.addLightsToVector(lv, false, keyOne(), ignoreEmpty());
		
		// filter by keyTwo
		if (ignoreEmptyTwo()) {
			Vector<LXLight> lvv = new Vector<LXLight>();
			
			LXLayer.addLightsToVectorFromLightVector(lvv, lv, keyTwo(), true);
			
			lv = lvv;
		}
		
		// filter by keyThree
		if (ignoreEmptyThree()) {
			Vector<LXLight> lvv = new Vector<LXLight>();
			
			LXLayer.addLightsToVectorFromLightVector(lvv, lv, keyThree(), true);
			
			lv = lvv;
		}
		
		// filter by required key
		if (requiresField() && (requiredString() != null) && (requiredKey() != null) && (!(requiredString().equals("")))) {
			// Keeps only lights whose info for the required key matches the required string, as
			// decided by the layer helper.
			Vector<LXLight> lvv = new Vector<LXLight>();
			
			LXLayer.addLightsToVectorFromLightsVectorIfInfoForKey(lvv, lv, requiredString(), requiredKey());
			
			lv = lvv;
		}
		
		// sort
		Collections.sort(lv, this);
		
		setPositions(null);	// reset positions for next call
		
		// Division, subtotal and page height must be reset before the row loop, because addDataRow
		// and the padding logic read all three.
		setInitialDivision();
		setCurrentSubtotal(0);
		setCurrentPageHeight(0);
		
		// all lights are in lv
		int lvct = lv.size();
		int last = lvct-1;
		// Each light is passed with its successor so page-fit checks can account for the next
		// row's height; the last light gets null.
		for (int k=0; k<lvct; k++) {
			if (k<last) {
				addDataRow(lv.elementAt(k), lv.elementAt(k+1)); 
			} else {
				addDataRow(lv.elementAt(k), null);
			}
		}
		
		// the last division has no following change, so its footer is added here
		if (showDivisions() && showDivisionFooter() && !currentlyInitialDivision()) {
			addBlankRowsToEndPageAfterRows(1, false, false, null);
			addFooterRow();
		}
		
		fireTableDataChanged();
		updateRowHeights();
		
	}
	
	public void updateRowHeights() {
		// The controller is preferred over the frame; with neither present, nothing is updated.
		if (controller() != null) {
			controller().updateRowHeights();
		} else if (frame() != null) {
			frame().updateRowHeights();
		}
	}
	
	// can add a report column
	public boolean canAddDeleteColumn() {
		return true;
	}
	
	public LXReportColumn getColumnToAdd() {
		// Looks up the chosen label as a light-info key, then as a key field, then as a report
		// field, and the first match wins; a cancelled dialog or an unmatched label returns null.
		String[] choices = databaseManager().stringArrayForAddReportColumn(2);
		Object selectedValue = JOptionPane.showInputDialog(null,
						"Choose Column to Add", "Input",
						JOptionPane.INFORMATION_MESSAGE, null,
						choices, choices[0]);
		if (selectedValue != null) {
			// is a light info key?
			String key = databaseManager().keyForLightInfoHumanKey((String)selectedValue);
			if (key == null) {
				key = databaseManager().keyForKeyFieldHumanKey((String)selectedValue);
			}
			if (key == null) {
				key = databaseManager().keyForReportFieldHumanKey((String)selectedValue);
			}
			if (key != null) {
				return new LXReportColumn(key, (float)50.0, 0);
			}
		}
		return null;
	}
	
	
	// can add and delete page breaks
	public boolean canAddDeletePagebreak() {
		return true;
	}
	
	public void addPagebreak(int r) {
		// A duplicate index is ignored; otherwise the whole report is rebuilt so the padding
		// reflects the new break.
		Integer pbi = pageBreakForRow(r);
		if (pbi == null)	{				
			pageBreaks().add(r);
			reloadReport();
		}
	}
	
	public void removePagebreak(int r) {
		Integer pbi = pageBreakForRow(r);		
		if (pbi != null)	{				
			pageBreaks().remove(pbi);
			reloadReport();
		}		
	}
	
	public void removeAllPagebreaks() {
		// Clears the breaks in place and rebuilds, so other holders of the same vector also see
		// the change.
		_pagebreaks.removeAllElements();
		reloadReport();
	}
}
