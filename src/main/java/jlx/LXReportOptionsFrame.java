/*
 * Builds a Swing window of options for the report held by an LXReportContext. It has a View/Print
 * tab shared by every report and a Sort/Configure tab whose controls depend on the report's
 * runtime type: light list, light count (with extra color-count options) or ASCII patch. Check
 * boxes, text fields and combo boxes start from the report's current getters. Each one's listener
 * calls a matching *Changed method, which writes the new value back through a setter and usually
 * calls reloadReport, so the report updates while this frame stays open. The constructor registers
 * the frame with its owner through setOptions(this) only after all components exist, and doClose
 * clears that registration with setOptions(null). Page-header border items are edited in a JTable
 * whose model wraps the report's borderItems; the + and - buttons change that collection directly
 * and then tell the table to refresh.
 */
package jlx;

import CJT.GlobalResource;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * Report Options Frame.  Displayed for Complex Reports.  Can be moved around
 * and reports are updated on the fly based on changes.
 */

public class LXReportOptionsFrame extends JFrame {

    //
    LXReportContext _myowner;

    //
    // our components
    //

    JTabbedPane	_jtpmaintabs;
    /**
     * Holds the controls that depend on the report type; it stays empty when the report is none of
     * the three types checked in initConfigurePane.
     */
    JPanel	_configurepanel;
    /**
     * Holds the controls common to all reports, plus the border-item table and its buttons.
     */
    JPanel	_printingpanel;

    // 
    // LIGHT LIST AND COUNT OPTIONS
    //

    //
    // TAB: View/Print
    //

    JTextField _jtfReportTitle;
    /**
     * Shows rowHeightForOptions as an integer, but rowHeightChanged parses whatever is typed as a
     * float.
     */
    JTextField _jtfRowHeight;
    /**
     * Shows the margin rounded to a whole number; see initPrintingPane.
     */
    JTextField _jtfLeftMargin;
    JCheckBox _jcbAlternatingBackground;
    /**
     * Created when the field is initialised, so the table already exists when initPrintingPane
     * configures it and when doClose checks it for an open editor.
     */
    JTable _jtablebitems = new JTable();
    /**
     * Kept as a field so the add and delete handlers can use it as the source of the
     * TableModelEvent they send to the table.
     */
    LXBorderItemsTableModel _bitemstmodel;
    /**
     * Appends a border item; it sits below the table in the View/Print tab.
     */
    JButton jbAddBorderItem;
    /**
     * Removes the selected border-item row; it does nothing when no row is selected.
     */
    JButton jbDeleteBorderItem;

    //
    // TAB: Configure
    //

    // Some of these only available to the Light List Report
    JCheckBox _jcbShowDivisions;
    /**
     * The division check boxes are created only for a light list report; for other reports they
     * stay null and their handlers are never attached.
     */
    JCheckBox _jcbDivisionsBorder;
    JCheckBox _jcbLabelDivisions;
    JCheckBox _jcbHeadingEveryDivision; 
    JCheckBox _jcbPageBreakEveryDivision; 
    JCheckBox _jcbShowDivisionSummary;

    /**
     * The three sort-key combo boxes list human-readable names from the database manager, and each
     * is converted back to a stored key by keyForReportOptionHumanKey when it changes.
     */
    JComboBox<Object> _jcbKeyOne;
    JComboBox<Object> _jcbKeyTwo;
    JComboBox<Object> _jcbKeyThree;

    /**
     * Together with _jcbMustMatch and _jtfRequiredString, this forms the light list filter: a key,
     * a flag, and the text to match.
     */
    JComboBox<Object> _jcbRequiredKey;
    /**
     * Each "not empty" box sits beside one sort key and maps to ignoreEmpty, ignoreEmptyTwo or
     * ignoreEmptyThree.
     */
    JCheckBox _jcbNotEmpty;
    JCheckBox _jcbNotEmptyTwo;
    JCheckBox _jcbNotEmptyThree;
    JCheckBox _jcbMustMatch;
    JTextField _jtfRequiredString;

    // Object Counts and ASCII Patch Reports only
    JCheckBox _jcbOnlyCountLights;
    /**
     * Created for every light count report, like _jcbOnlyCountLights.
     */
    JCheckBox _jcbAddHeadings;
    /**
     * This box and the next two are created only when the report is an LXColorCountReport.
     */
    JCheckBox _jcbSheetsColumn;
    JCheckBox _jcbFullColorNameColumn;
    JCheckBox _jcbColorByType;
    /**
     * Disabled, and given no listener, for color and symbol count reports.
     */
    JComboBox<Object> _jcbCountKey;
    JCheckBox _jcbCountEmpty;
    JTextField _jtfIgnoreString;
    /**
     * This box and the next two are created only for the ASCII patch report.
     */
    JCheckBox _jcbExtendedAscii;
    JCheckBox _jcbZeroPatch;
    JCheckBox _jcbHexadecimalLevels;

    //
    // functions
    //

    // constructor
    public LXReportOptionsFrame(LXReportContext pf) {
	// init globals
	_myowner = pf;
	// create the components
	initComponents();
	// set options frame reference
	_myowner.setOptions(this);
    }

    // init components
    public void initComponents() {
	// Reads the report once and passes it to both pane builders. The configure pane is built first
	// but added as the second tab, so View/Print is the first tab shown.
	LXReport r = _myowner.report();
	// TABBED PANE
	_jtpmaintabs = new JTabbedPane();
	// create and populate configure pane
	initConfigurePane(r);
	// create and populate printing pane
	initPrintingPane(r);
	// add the panels
	_jtpmaintabs.addTab("View/Print", _printingpanel);
	// The tab titles are literal strings here, while the window title below comes from
	// GlobalResource.
	_jtpmaintabs.addTab("Sort/Configure", _configurepanel);
	//
	// add the tabbed pane to the content pane
	getContentPane().add(_jtpmaintabs);
	// size
	setSize(new Dimension(500,460));
	// onClose handler
	addWindowListener( new WindowAdapter() {
	    // Closing from the title bar goes through doClose, so the owner's options reference is
	    // cleared there as well, not only when doClose is called directly.
	    public void windowClosing(WindowEvent e) {
		thisWindowClosing(e); }});
	// title
	setTitle(_myowner.frame().getTitle() +
	    "-" + GlobalResource.getResource("reportOptionsTitle"));
	// adjust position
	adjPosition();
    }

    // adjust position
    public void adjPosition() {
	// Centres this frame over the owner's frame. The result depends on setSize having run first in
	// initComponents.
	if (_myowner != null) {
	    Dimension dc = _myowner.frame().getSize();
	    Point pc = _myowner.frame().getLocation();
	    Dimension d = getSize();
	    // Example: owner at (100,50) and size 800x600, with this frame at 500x460, gives x = 100 +
	    // 400 - 250 = 250 and y = 50 + 300 - 230 = 120. An owner narrower than 500 near the screen
	    // edge can give a negative x.
	    int x = pc.x + dc.width/2  - d.width/2;
	    int y = pc.y + dc.height/2 - d.height/2;
	    setLocation(new Point(x,y));
	}
    }

    // init the configure pane
    public void initConfigurePane(LXReport r) {
	_configurepanel = new JPanel();
	// With a null layout, every component added later needs its own setLocation and setSize, or it
	// will not show.
	_configurepanel.setLayout(null);
	// The instanceof checks are tried in order, and only the first matching branch builds
	// controls.
	if (r instanceof LXLightListReport) {
	    initComponentsForLightListReport();
	}
	else if (r instanceof LXLightCountReport) {
	    initComponentsForLightCountReport();
	}
	else if (r instanceof LXASCIIPatchReport) {
	    initComponentsForASCIIPatchReport();
	}
    }

    // init the printing pane
    public void initPrintingPane(LXReport r) {

	//
	// printingpanel
	//

	_printingpanel = new JPanel();
	// Absolute layout again: the coordinates below place the title at the top, then row height and
	// margin, the background box, and finally the header table.
	_printingpanel.setLayout(null);

	// Alternating Backgrounds

	_jcbAlternatingBackground = new JCheckBox("Alternating Background");
	_jcbAlternatingBackground.setLocation(new Point(10,110));
	_jcbAlternatingBackground.setSize(new Dimension(180,20));

	// setSelected does not fire ActionEvents, so seeding the box here does not call
	// alternatingBackgroundChanged.
	_jcbAlternatingBackground.setSelected(r.alternatingBackground());

	_jcbAlternatingBackground.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                alternatingBackgroundChanged();
            }
        });

	_printingpanel.add(_jcbAlternatingBackground);

      // Report Title

	// label
	JLabel jLabel1 = new JLabel();
	jLabel1.setSize(new Dimension(250, 20));
	jLabel1.setVisible(true);
	jLabel1.setText("Report Title:");
	jLabel1.setLocation(new Point(10,10));
	_printingpanel.add(jLabel1);

	// report title
	_jtfReportTitle = new JTextField();
	_jtfReportTitle.setSize(new Dimension(350,25));
	_jtfReportTitle.setVisible(true);
	// A JTextField ActionListener fires only when Enter is pressed, so typed text reaches the
	// report only on Enter, not when focus leaves the field.
	_jtfReportTitle.setText(r.title());
	_jtfReportTitle.setLocation(new Point(10,30));
	_jtfReportTitle.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		reportTitleChanged();
	    }
        });
	_printingpanel.add(_jtfReportTitle);

      // Row Height

	// label
	JLabel jLabel2 = new JLabel();
	jLabel2.setSize(new Dimension(80, 20));
	jLabel2.setVisible(true);
	jLabel2.setText("Row height:");
	jLabel2.setHorizontalAlignment(
	    javax.swing.SwingConstants.RIGHT );
	jLabel2.setLocation(new Point(10,72));
	_printingpanel.add(jLabel2);

	// row height
	_jtfRowHeight = new JTextField();
	_jtfRowHeight.setSize(new Dimension(50,25));
	_jtfRowHeight.setVisible(true);
	// Any fractional part of the row height is dropped in the display; entering a value and
	// pressing Enter writes it back as a float.
	_jtfRowHeight.setText(Integer.toString(r.rowHeightForOptions()));
	_jtfRowHeight.setLocation(new Point(95,70));
	_jtfRowHeight.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		rowHeightChanged();
	    }
        });
	_printingpanel.add(_jtfRowHeight);

      // Left Margin

	// label
	JLabel jLabel3 = new JLabel();
	jLabel3.setSize(new Dimension(80, 20));
	jLabel3.setVisible(true);
	jLabel3.setText("Left margin:");
	jLabel3.setHorizontalAlignment(
	    javax.swing.SwingConstants.RIGHT );
	jLabel3.setLocation(new Point(150,72));
	_printingpanel.add(jLabel3);

	// left margin
	_jtfLeftMargin = new JTextField();
	_jtfLeftMargin.setSize(new Dimension(50,25));
	_jtfLeftMargin.setVisible(true);
	// Math.round gives the nearest whole number, so a margin of 36.6 shows as 37. Pressing Enter
	// in this field stores 37.0, not 36.6.
	_jtfLeftMargin.setText(Integer.toString(java.lang.Math.round(
	    r.leftMargin())));
	_jtfLeftMargin.setLocation(new Point(235,70));
	_jtfLeftMargin.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		leftMarginChanged();
	    }
        });
	_printingpanel.add(_jtfLeftMargin);

      // Page Header

	// label
	JLabel jLabel4 = new JLabel();
	jLabel4.setSize(new Dimension(250, 20));
	jLabel4.setVisible(true);
	jLabel4.setText("Page Header:");
	jLabel4.setLocation(new Point(10,140));
	_printingpanel.add(jLabel4);

	// border items table
	//

	_jtablebitems.setCellSelectionEnabled(false);
	_jtablebitems.setColumnSelectionAllowed(false);
	// Only row selection is enabled, which gives deleteReportBorderItem a row index to remove.
	_jtablebitems.setRowSelectionAllowed(true);
	_jtablebitems.setBorder(new LineBorder(Color.black,1));
	_jtablebitems.setShowHorizontalLines(false);
	_jtablebitems.setShowVerticalLines(false);
	_jtablebitems.setRowHeight(24);

	// set the model
	_bitemstmodel = new LXBorderItemsTableModel(r.borderItems);
	_jtablebitems.setModel(_bitemstmodel);

	// align comboboxen
	
	String[] columnvalues = {
	    "left", "center", "right",
	};
	// Column 1 is edited with this non-editable combo box, so only these three alignment words can
	// be picked. The code assumes the model has at least three columns, or getColumn fails.
	JComboBox<String> columnComboBox = new JComboBox<>(columnvalues);
	columnComboBox.setEditable(false);
	DefaultCellEditor columnComboBoxEditor =
	    new DefaultCellEditor(columnComboBox);
	TableColumnModel tcm = _jtablebitems.getColumnModel();
	tcm.getColumn(1).setCellEditor(columnComboBoxEditor);
	// The width limits keep the short alignment column narrow, leaving the rest of the width to
	// the text column.
	tcm.getColumn(1).setMaxWidth(60);
	tcm.getColumn(1).setMinWidth(50);

	// line number comboboxen
	
	String[] linevalues = {
	    "header 1", "header 2", "header 3", "header 4",
	    "footer (not printed)"
	};
	// Column 0 offers four header lines and a footer entry, again without free text.
	JComboBox<String> lineComboBox = new JComboBox<>(linevalues);
	lineComboBox.setEditable(false);
	DefaultCellEditor lineComboBoxEditor =
	    new DefaultCellEditor(lineComboBox);
	tcm.getColumn(0).setCellEditor(lineComboBoxEditor);
	tcm.getColumn(0).setMaxWidth(80);
	tcm.getColumn(0).setMinWidth(50);

	// text comboboxen (editable)
	
	String[] textvalues = {
	    "Title", "Show", "Venue", "Designer", "Page #", "Time & Date"
	};
	// Column 2's combo box is editable, so any text may be typed besides these presets.
	JComboBox<String> textComboBox = new JComboBox<>(textvalues);
	textComboBox.setEditable(true);
	DefaultCellEditor textComboBoxEditor =
	    new DefaultCellEditor(textComboBox);
	tcm.getColumn(2).setCellEditor(textComboBoxEditor);

	// put the table in a scroll pane and add it to the window
	JScrollPane jsp = new JScrollPane(_jtablebitems);
	// The scroll pane keeps the header row visible and scrolls once there are more items than 185
	// pixels of height can show.
	jsp.setVisible(true);
	jsp.setSize(new Dimension(400,185));
	jsp.setLocation(new Point(30,170));
	_printingpanel.add(jsp);

	jbAddBorderItem = new JButton();
	jbAddBorderItem.setSize(new Dimension(40,20));
	jbAddBorderItem.setVisible(true);
	jbAddBorderItem.setText("+");
	// The buttons sit at y=360, just below the scroll pane, which spans y=170 to 355.
	jbAddBorderItem.setLocation(new Point(30,360));
	_printingpanel.add(jbAddBorderItem);
	jbAddBorderItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		addReportBorderItem();
	    }
        });

	jbDeleteBorderItem = new JButton();
	jbDeleteBorderItem.setSize(new Dimension(40,20));
	jbDeleteBorderItem.setVisible(true);
	jbDeleteBorderItem.setText("-");
	jbDeleteBorderItem.setLocation(new Point(80,360));
	_printingpanel.add(jbDeleteBorderItem);
	jbDeleteBorderItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		deleteReportBorderItem();
	    }
        });


    }

    // initialize components for specific light list report
    public void initComponentsForLightListReport() {
	// The cast is valid because initConfigurePane calls this method only for an LXLightListReport.
	LXLightListReport r = (LXLightListReport)_myowner.report();

	//
	// division checkboxen
	//

	// show divisions
	_jcbShowDivisions = new JCheckBox("Show Divisions");
	// Show Divisions is at x=30, and Border Line and Label Divisions are indented to x=50 beneath
	// it; the right-hand column starts at x=220.
	_jcbShowDivisions.setLocation(new Point(30,20));
	_jcbShowDivisions.setSize(new Dimension(180,20));
	_jcbShowDivisions.setSelected(r.showDivisions());
	_jcbShowDivisions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDivisionsChanged();
            }
        });

	// label divisions
	_jcbLabelDivisions = new JCheckBox("Label Divisions");
	_jcbLabelDivisions.setLocation(new Point(50,80));
	_jcbLabelDivisions.setSize(new Dimension(160,20));
	_jcbLabelDivisions.setSelected(r.labelDivisions());
	_jcbLabelDivisions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		labelDivisionsChanged();
            }
        });

	// division border lines
	_jcbDivisionsBorder = new JCheckBox("Border Line");
	_jcbDivisionsBorder.setLocation(new Point(50,50));
	_jcbDivisionsBorder.setSize(new Dimension(160,20));
	_jcbDivisionsBorder.setSelected(r.borderForDivisions());
	_jcbDivisionsBorder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		divisionsBorderChanged();
            }
        });

	// heading every division
	_jcbHeadingEveryDivision = new JCheckBox("Heading Every Division");
	_jcbHeadingEveryDivision.setLocation(new Point(220,20));
	_jcbHeadingEveryDivision.setSize(new Dimension(180,20));
	_jcbHeadingEveryDivision.setSelected(r.headingEveryDivision());
	_jcbHeadingEveryDivision.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		headingEveryDivisionChanged();
            }
        });

	// page break every division
	_jcbPageBreakEveryDivision = new JCheckBox("Page Break Every Division");
	_jcbPageBreakEveryDivision.setLocation(new Point(220,50));
	_jcbPageBreakEveryDivision.setSize(new Dimension(200,20));
	_jcbPageBreakEveryDivision.setSelected(r.pagebreakEveryDivision());
	_jcbPageBreakEveryDivision.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		pagebreakEveryDivisionChanged();
            }
        });

	// show division summary
	_jcbShowDivisionSummary = new JCheckBox("Division Summary");
	_jcbShowDivisionSummary.setLocation(new Point(220,80));
	_jcbShowDivisionSummary.setSize(new Dimension(180,20));
	_jcbShowDivisionSummary.setSelected(r.showDivisionFooter());
	_jcbShowDivisionSummary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		showDivisionSummaryChanged();
            }
        });

	// now add the checkboxes
	_configurepanel.add(_jcbShowDivisions);
	_configurepanel.add(_jcbLabelDivisions);
	_configurepanel.add(_jcbDivisionsBorder);
	_configurepanel.add(_jcbHeadingEveryDivision);
	_configurepanel.add(_jcbPageBreakEveryDivision);
	_configurepanel.add(_jcbShowDivisionSummary);

	//
	// sort comboboxen
	//

	LXDatabaseManager dbm = r.databaseManager();
	// All four key combo boxes get the same array. Each JComboBox builds its own model from it, so
	// a selection in one does not affect the others.
	String[] keys = dbm.stringArrayForAddReportColumn(2);

	// sorting label
	JLabel jLabel1 = new JLabel();
	jLabel1.setSize(new Dimension(250, 20));
	jLabel1.setVisible(true);
	jLabel1.setText("Sort Keys (in order of precedence)");
	jLabel1.setLocation(new Point(20,120));
	_configurepanel.add(jLabel1);

	// combobox one
	_jcbKeyOne = new JComboBox<>(keys);
	_jcbKeyOne.setSize(new Dimension(150,25));
 	_jcbKeyOne.setVisible(true);
	_jcbKeyOne.setLocation(new Point(20, 150));
	// humanKeyForReportOptionKey turns the stored key into its display name. On null the box keeps
	// its default first item; a non-editable JComboBox ignores a name that is not in its list.
	String sts = dbm.humanKeyForReportOptionKey(r.keyOne());
	if (sts != null)
	    _jcbKeyOne.setSelectedItem(sts);
	// The listener is added after the initial selection, because setSelectedItem fires an
	// ActionEvent; added earlier, it would reload the report during construction.
	_jcbKeyOne.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		keyOneChanged();
		}
        });

	// combobox two
	_jcbKeyTwo = new JComboBox<>(keys);
	_jcbKeyTwo.setSize(new Dimension(150,25));
 	_jcbKeyTwo.setVisible(true);
	_jcbKeyTwo.setLocation(new Point(20, 180));
	// The same lookup-then-listen order is used for key two.
	sts = dbm.humanKeyForReportOptionKey(r.keyTwo());
	if (sts != null)
	    _jcbKeyTwo.setSelectedItem(sts);
	_jcbKeyTwo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		keyTwoChanged();
		}
        });

	// combobox three
	_jcbKeyThree = new JComboBox<>(keys);
	_jcbKeyThree.setSize(new Dimension(150,25));
	_jcbKeyThree.setVisible(true);
	_jcbKeyThree.setLocation(new Point(20, 210));
	// The same order is used for key three, so building the frame triggers no reload.
	sts = dbm.humanKeyForReportOptionKey(r.keyThree());
	if (sts != null)
	    _jcbKeyThree.setSelectedItem(sts);
	_jcbKeyThree.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		keyThreeChanged();
		}
        });

	// checkbox notempty
	_jcbNotEmpty = new JCheckBox("Must not be empty");
	_jcbNotEmpty.setLocation(new Point(185,150));
	_jcbNotEmpty.setSize(new Dimension(250,20));
	// The "Must not be empty" box for key one is seeded from ignoreEmpty; rows two and three use
	// the Two and Three variants.
	_jcbNotEmpty.setSelected(r.ignoreEmpty());
	_jcbNotEmpty.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		notEmptyChanged();
	    }
	});

	// checkbox notemptytwo
	_jcbNotEmptyTwo = new JCheckBox("Must not be empty");
	_jcbNotEmptyTwo.setLocation(new Point(185,180));
	_jcbNotEmptyTwo.setSize(new Dimension(250,20));
	_jcbNotEmptyTwo.setSelected(r.ignoreEmptyTwo());
	_jcbNotEmptyTwo.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		notEmptyTwoChanged();
	    }
	});

	// checkbox notemptythree
	_jcbNotEmptyThree = new JCheckBox("Must not be empty");
	_jcbNotEmptyThree.setLocation(new Point(185,210));
	_jcbNotEmptyThree.setSize(new Dimension(250,20));
	_jcbNotEmptyThree.setSelected(r.ignoreEmptyThree());
	_jcbNotEmptyThree.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		notEmptyThreeChanged();
	    }
	});

	// now add the comboboxes and checkboxes
	_configurepanel.add(_jcbKeyOne);
	// Each not-empty box sits at the same y as its key box: 150, 180 and 210.
	_configurepanel.add(_jcbKeyTwo);
	_configurepanel.add(_jcbKeyThree);
	_configurepanel.add(_jcbNotEmpty);
	_configurepanel.add(_jcbNotEmptyTwo);
	_configurepanel.add(_jcbNotEmptyThree);

	//
	// filter items
	//

	// filterKey comboBox
	_jcbRequiredKey = new JComboBox<>(keys);
	_jcbRequiredKey.setSize(new Dimension(150,25));
 	_jcbRequiredKey.setVisible(true);
	_jcbRequiredKey.setLocation(new Point(20, 260));
	// The required key follows the same display-name lookup as the sort keys, and a null result
	// leaves the default selection.
	sts = dbm.humanKeyForReportOptionKey(r.requiredKey());
	if (sts != null)
	    _jcbRequiredKey.setSelectedItem(sts);
	_jcbRequiredKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		requiredKeyChanged();
		}
        });

	// filterCheckBox
	_jcbMustMatch = new JCheckBox("Must match:");
	_jcbMustMatch.setLocation(new Point(185,260));
	_jcbMustMatch.setSize(new Dimension(110,20));
	// "Must match" reflects requiresField, which mustMatchChanged sets.
	_jcbMustMatch.setSelected(r.requiresField());
	_jcbMustMatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		mustMatchChanged();
		}
        });

	_jtfRequiredString = new JTextField();
	_jtfRequiredString.setSize(new Dimension(160,25));
	_jtfRequiredString.setVisible(true);
	// The match text is only applied when Enter is pressed in the field.
	_jtfRequiredString.setText(r.requiredString());
	_jtfRequiredString.setLocation(new Point(300,260));
	_jtfRequiredString.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		requiredStringChanged();
	    }
        });

	// now add the filter components
	_configurepanel.add(_jcbRequiredKey);
	_configurepanel.add(_jcbMustMatch);
	_configurepanel.add(_jtfRequiredString);

    }

    // initialize components for specific light count report
    public void initComponentsForLightCountReport() {

	// The cast also accepts subclasses, which is why the color-count check further down can find
	// an LXColorCountReport here.
	LXLightCountReport r = (LXLightCountReport)_myowner.report();

	//
	// check boxes
	//

	// only count lights
	_jcbOnlyCountLights = new JCheckBox("Only count lights");
	_jcbOnlyCountLights.setLocation(new Point(30,20));
	_jcbOnlyCountLights.setSize(new Dimension(180,20));
	// "Only count lights" maps to the report's fixturesOnly flag.
	_jcbOnlyCountLights.setSelected(r.fixturesOnly());
	_jcbOnlyCountLights.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onlyCountLightsChanged();
            }
        });

	// add heading row
	_jcbAddHeadings = new JCheckBox("Add row of headings");
	_jcbAddHeadings.setLocation(new Point(30,50));
	_jcbAddHeadings.setSize(new Dimension(180,20));
	_jcbAddHeadings.setSelected(r.addHeadings());
	_jcbAddHeadings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addHeadingsChanged();
            }
        });

	_configurepanel.add(_jcbOnlyCountLights);
	_configurepanel.add(_jcbAddHeadings);

	// add color-only options if we're a color-count
	if (r instanceof LXColorCountReport) {
	    // Add Sheets Column
	    _jcbSheetsColumn = new JCheckBox("Sheets column");
	    // The color-only boxes form a second column at x=220, beside the general count boxes at
	    // x=30.
	    _jcbSheetsColumn.setLocation(new Point(220,20));
	    _jcbSheetsColumn.setSize(new Dimension(200,20));
	    _jcbSheetsColumn.setSelected(
		((LXColorCountReport)r).hasSheetsColumn());
	    _jcbSheetsColumn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    sheetsColumnChanged();
		}
	    });

	    // Add Full Color Name Column
	    _jcbFullColorNameColumn =
		new JCheckBox("Full color name column");
	    _jcbFullColorNameColumn.setLocation(new Point(220,50));
	    _jcbFullColorNameColumn.setSize(new Dimension(200,20));
	    _jcbFullColorNameColumn.setSelected(
		((LXColorCountReport)r).hasFullColorNameColumn());
	    _jcbFullColorNameColumn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    fullColorNameColumnChanged();
		}
	    });

	    // Count by fixture type
	    _jcbColorByType = new JCheckBox("Count by fixture type");
	    _jcbColorByType.setLocation(new Point(220,80));
	    _jcbColorByType.setSize(new Dimension(200,20));
	    // The box is checked only when the key is exactly "color+type"; colorByTypeChanged
	    // switches between that key and "color+frame".
	    _jcbColorByType.setSelected(
		((LXColorCountReport)r).key().equals("color+type"));
	    _jcbColorByType.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    colorByTypeChanged();
		}
	    });

	    _configurepanel.add(_jcbSheetsColumn);
	    _configurepanel.add(_jcbFullColorNameColumn);
	    _configurepanel.add(_jcbColorByType);
	}

	//
	// universals for Light Counts below...
	//

	//
	// count key combobox
	//

	LXDatabaseManager dbm = r.databaseManager();
	// The count key offers the same list of display names as the light list sort keys.
	String[] keys = dbm.stringArrayForAddReportColumn(2);

	// count key label
	JLabel jLabel1 = new JLabel();
	jLabel1.setSize(new Dimension(250, 30));
	jLabel1.setVisible(true);
	jLabel1.setText("Count key:");
	jLabel1.setLocation(new Point(30,170));
	_configurepanel.add(jLabel1);

	// count key combobox (fixed for color and symbol counts)
	_jcbCountKey = new JComboBox<>(keys);
	_jcbCountKey.setSize(new Dimension(150,25));
 	_jcbCountKey.setVisible(true);
	_jcbCountKey.setLocation(new Point(40, 200));
	// The current key is shown even when the box is later disabled, so color and symbol counts
	// still display their fixed key.
	String sts = dbm.humanKeyForReportOptionKey(r.key());
	if (sts != null)
	    _jcbCountKey.setSelectedItem(sts);
	// Only plain light count reports can change the key here. For a color count, the key changes
	// only through the fixture-type check box.
	if (!(r instanceof LXColorCountReport) &&
	    !(r instanceof LXSymbolCountReport))
	    _jcbCountKey.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    countKeyChanged();
		}
	    });
	else
	    _jcbCountKey.setEnabled(false);
	_configurepanel.add(_jcbCountKey);

	// check box: count empty
	_jcbCountEmpty = new JCheckBox("Count Empty");
	// Count Empty is created after the key box but placed at y=80, above the Ignore field at y=110
	// to 140.
	_jcbCountEmpty.setLocation(new Point(30,80));
	_jcbCountEmpty.setSize(new Dimension(180,20));
	_jcbCountEmpty.setSelected(r.countEmpty());
	_jcbCountEmpty.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                countEmptyChanged();
            }
        });
	_configurepanel.add(_jcbCountEmpty);

	// text field: ignore
	// label
	JLabel jLabel2 = new JLabel();
	jLabel2.setSize(new Dimension(250, 20));
	jLabel2.setVisible(true);
	jLabel2.setText("Ignore:  (\"*\" suffix = wildcard)");
	jLabel2.setLocation(new Point(30,110));
	_configurepanel.add(jLabel2);
	// text field
	_jtfIgnoreString = new JTextField();
	_jtfIgnoreString.setSize(new Dimension(160,25));
	_jtfIgnoreString.setVisible(true);
	// The ignore text is shown as stored. What the "*" suffix means in the label is decided by the
	// report, not by this frame.
	_jtfIgnoreString.setText(r.ignoreString());
	_jtfIgnoreString.setLocation(new Point(40,140));
	_jtfIgnoreString.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		ignoreStringChanged();
	    }
        });
	_configurepanel.add(_jtfIgnoreString);
    }

    // initialize components for specific ASCII patch report
    public void initComponentsForASCIIPatchReport() {

	// The cast is valid because initConfigurePane calls this method only for an
	// LXASCIIPatchReport.
	LXASCIIPatchReport r = (LXASCIIPatchReport)_myowner.report();

	//
	// check boxes
	//

	// extended ascii
	_jcbExtendedAscii = new JCheckBox("Include extended channels");
	_jcbExtendedAscii.setLocation(new Point(30,80));
	_jcbExtendedAscii.setSize(new Dimension(250,20));
	// Each ASCII option is seeded from its getter, and its handler reloads the report when it
	// changes.
	_jcbExtendedAscii.setSelected(r.createExtendedASCII());
	_jcbExtendedAscii.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                extendedAsciiChanged();
            }
        });

	// zero patch
	_jcbZeroPatch = new JCheckBox("Unpatched dimmers @ 0");
	_jcbZeroPatch.setLocation(new Point(30,110));
	_jcbZeroPatch.setSize(new Dimension(250,20));
	_jcbZeroPatch.setSelected(r.zeroPatch());
	_jcbZeroPatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zeroPatchChanged();
            }
        });

	// hex levels
	_jcbHexadecimalLevels = new JCheckBox("Levels in hex format");
	_jcbHexadecimalLevels.setLocation(new Point(30,140));
	_jcbHexadecimalLevels.setSize(new Dimension(250,20));
	_jcbHexadecimalLevels.setSelected(r.showLevelsInHexFormat());
	_jcbHexadecimalLevels.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hexLevelsChanged();
            }
        });

	//
	// add components
	//

	_configurepanel.add(_jcbExtendedAscii);
	_configurepanel.add(_jcbZeroPatch);
	_configurepanel.add(_jcbHexadecimalLevels);

    }

    // close routines
    void thisWindowClosing(WindowEvent e) {
	// All window-manager closes go through doClose.
	doClose();
    }

    // normal close
    public void doClose() {
	// Detaches from the owner after hiding, and before dispose, so the owner no longer holds a
	// reference to a disposed frame. A border item still being edited is kept.
	setVisible(false);
	// getCellEditor is non-null whenever isEditing is true, so the call below has an editor to
	// stop.
	if (_jtablebitems.isEditing())
	    _jtablebitems.getCellEditor().stopCellEditing();
	_myowner.setOptions(null);
	dispose();
    }

    //
    // action triggers
    //

    // report title changed
    public void reportTitleChanged() {
	// Called when Enter is pressed in the title field; the report is reloaded so the new title
	// shows at once.
	LXReport r = _myowner.report();
	r.setTitle(_jtfReportTitle.getText());
	r.reloadReport();
    }

    // row height changed
    public void rowHeightChanged() {
	LXReport r = _myowner.report();
	// Unlike most handlers, row height is applied through updateTableRowHeight instead of a full
	// reload.
	r.setRowHeight(XMLObject.safeParseFloat(_jtfRowHeight.getText()));
	r.updateTableRowHeight();
    }

    // left margin changed
    public void leftMarginChanged() {
	// Reads the margin as a float, so a decimal typed here keeps its fraction until the field is
	// redisplayed.
	LXReport r = _myowner.report();
	r.setLeftMargin(XMLObject.safeParseFloat(_jtfLeftMargin.getText()));
	r.reloadReport();
    }

    // alternating background changed
    public void alternatingBackgroundChanged() {
	LXReport r = _myowner.report();
	r.setAlternatingBackground(_jcbAlternatingBackground.isSelected());
	// The change is applied by handing the same report back to the owner through setReport, not
	// through reloadReport.
	_myowner.setReport(r);
    }

    // show divisions changed
    public void showDivisionsChanged() {
	// The cast relies on this listener being attached only in initComponentsForLightListReport;
	// the same holds for every light list handler below.
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setShowDivisions(_jcbShowDivisions.isSelected());
	r.reloadReport();
    }

    // label divisions changed
    public void labelDivisionsChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setLabelDivisions(_jcbLabelDivisions.isSelected());
	r.reloadReport();
    }

    // division borders changed
    public void divisionsBorderChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setDivisionsBorder(_jcbDivisionsBorder.isSelected());
	r.reloadReport();
    }

    // heading every division changed
    public void headingEveryDivisionChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setHeadingEveryDivision(_jcbHeadingEveryDivision.isSelected());
	r.reloadReport();
    }

    // pagebreak every division changed
    public void pagebreakEveryDivisionChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setPagebreakEveryDivision(_jcbPageBreakEveryDivision.isSelected());
	r.reloadReport();
    }

    // division summary changed
    public void showDivisionSummaryChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setShowDivisionFooter(_jcbShowDivisionSummary.isSelected());
	r.reloadReport();
    }

    // key one changed
    public void keyOneChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	LXDatabaseManager dbm = r.databaseManager();
	// The combo box holds Objects but was filled with Strings, so the cast is valid.
	// keyForReportOptionHumanKey maps the display name back to the key the report stores.
	String sk = (String)_jcbKeyOne.getSelectedItem();
	r.setKeyOne(dbm.keyForReportOptionHumanKey(sk));
	r.reloadReport();
    }

    // key two changed
    public void keyTwoChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	LXDatabaseManager dbm = r.databaseManager();
	String sk = (String)_jcbKeyTwo.getSelectedItem();
	r.setKeyTwo(dbm.keyForReportOptionHumanKey(sk));
	r.reloadReport();
    }

    // key three changed
    public void keyThreeChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	LXDatabaseManager dbm = r.databaseManager();
	String sk = (String)_jcbKeyThree.getSelectedItem();
	r.setKeyThree(dbm.keyForReportOptionHumanKey(sk));
	r.reloadReport();
    }

    // not empty changed
    public void notEmptyChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	// Checked "Must not be empty" sets ignoreEmpty to true.
	r.setIgnoreEmpty(_jcbNotEmpty.isSelected());
	r.reloadReport();
    }

    // not empty two changed
    public void notEmptyTwoChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setIgnoreEmptyTwo(_jcbNotEmptyTwo.isSelected());
	r.reloadReport();
    }

    // not empty three changed
    public void notEmptyThreeChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setIgnoreEmptyThree(_jcbNotEmptyThree.isSelected());
	r.reloadReport();
    }

    // required key changed
    public void requiredKeyChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	LXDatabaseManager dbm = r.databaseManager();
	String sk = (String)_jcbRequiredKey.getSelectedItem();
	// Only the key changes here; the flag and match text keep their values.
	r.setRequiredKey(dbm.keyForReportOptionHumanKey(sk));
	r.reloadReport();
    }

    // must match changed
    public void mustMatchChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	r.setRequiresField(_jcbMustMatch.isSelected());
	r.reloadReport();
    }

    // field value changed
    public void requiredStringChanged() {
	LXLightListReport r = (LXLightListReport)_myowner.report();
	// The text is stored as typed, including an empty string.
	r.setRequiredString(_jtfRequiredString.getText());
	r.reloadReport();
    }

    // only count lights changed
    public void onlyCountLightsChanged() {
	LXLightCountReport r = (LXLightCountReport)_myowner.report();
	// The light-only flag is stored as fixturesOnly and the report reloads.
	r.setFixturesOnly(_jcbOnlyCountLights.isSelected());
	r.reloadReport();
    }

    // add headings changed
    public void addHeadingsChanged() {
	LXLightCountReport r = (LXLightCountReport)_myowner.report();
	r.setAddHeadings(_jcbAddHeadings.isSelected());
	r.reloadReport();
    }

    // sheets column changed
    public void sheetsColumnChanged() {
	// Stores the flag but does not call reloadReport, so the report's own code decides when the
	// column appears.
	LXColorCountReport r = (LXColorCountReport)_myowner.report();
	r.setSheetsColumn(_jcbSheetsColumn.isSelected());
    }

    // color by type changed
    public void colorByTypeChanged() {
	LXColorCountReport r = (LXColorCountReport)_myowner.report();
	// An unchecked box sets "color+frame". This matches the initial test, where any key other than
	// "color+type" leaves the box unchecked.
	if (_jcbColorByType.isSelected())
	    r.setKey("color+type");
	else
	    r.setKey("color+frame");
    }

    // full color name column changed
    public void fullColorNameColumnChanged() {
	// As with the sheets column, only the setter is called here, with no reload.
	LXColorCountReport r = (LXColorCountReport)_myowner.report();
	r.setFullColorNameColumn(_jcbFullColorNameColumn.isSelected());
    }

    // key changed
    public void countKeyChanged() {
	LXLightCountReport r = (LXLightCountReport)_myowner.report();
	LXDatabaseManager dbm = r.databaseManager();
	String sk = (String)_jcbCountKey.getSelectedItem();
	// Reachable only for plain light count reports, because color and symbol counts never get this
	// listener.
	r.setKey(dbm.keyForReportOptionHumanKey(sk));
	r.reloadReport();
    }
    
    // count empty changed
    public void countEmptyChanged() {
	LXLightCountReport r = (LXLightCountReport)_myowner.report();
	// Stores the flag without calling reloadReport.
	r.setCountEmpty(_jcbCountEmpty.isSelected());
    }
    
    // ignore string changed
    public void ignoreStringChanged() {
	LXLightCountReport r = (LXLightCountReport)_myowner.report();
	// The ignore text is stored as typed and the report reloads.
	r.setIgnoreString(_jtfIgnoreString.getText());
	r.reloadReport();
    }
    
    // extended ascii changed
    public void extendedAsciiChanged() {
	// Each ASCII patch handler casts the report, sets one flag and reloads.
	LXASCIIPatchReport r = (LXASCIIPatchReport)_myowner.report();
	r.setCreateExtendedASCII(_jcbExtendedAscii.isSelected());
	r.reloadReport();
    }
    
    // zero patch changed
    public void zeroPatchChanged() {
	LXASCIIPatchReport r = (LXASCIIPatchReport)_myowner.report();
	r.setZeroPatch(_jcbZeroPatch.isSelected());
	r.reloadReport();
    }
    
    // hex levels changed
    public void hexLevelsChanged() {
	LXASCIIPatchReport r = (LXASCIIPatchReport)_myowner.report();
	r.setShowLevelsInHexFormat(_jcbHexadecimalLevels.isSelected());
	r.reloadReport();
    }
    
    // table routines

    // add a border item
    public void addReportBorderItem() {
	LXReportBorderItems bits = _myowner.report().borderItems;
	// Appends an item built from an empty string and two zeros at the end of the vector, so it
	// appears as the last row.
	bits.items().add(new LXReportBorderItem("",0,0));
	// The table is told that its data changed after the vector changes, so the new row shows up.
	_jtablebitems.tableChanged(new TableModelEvent(_bitemstmodel));
    }

    // delete a border item
    public void deleteReportBorderItem() {
	// getSelectedRow returns -1 when no row is selected, so the guard turns that case into a
	// no-op.
	int sr = _jtablebitems.getSelectedRow();
	if (sr >= 0 ) {
	    LXReportBorderItems bits = _myowner.report().borderItems;
	    // removeElementAt shifts later items up: with three rows and row 1 selected, the former
	    // row 2 becomes row 1.
	    bits.items().removeElementAt(sr);
	    // The table is told that its data changed after the element is removed, so the row
	    // disappears.
	    _jtablebitems.tableChanged(new TableModelEvent(_bitemstmodel));
	}
    }

}
