/*
 * Shows the owner frame's license in a modal dialog and lets the user replace it. The name and
 * code fields start read-only. Edit, or finding no licensed name, switches to edit mode, which
 * makes the fields editable, shows the Import and Purchase buttons and hides Edit. OK in edit mode
 * hands the typed name and code to the owner, and Cancel just hides the dialog. Import reads a
 * license file and fills the fields only if that license is valid.
 */
package jlx;

import CJT.StdFileMenuHandler;
import CJT.StdMainFrame;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class LXSeriesProLicenseDialog extends JDialog
{
    static final long serialVersionUID = 1L;

    JLXFrame _owner;
    JTextField _jtfName = new JTextField();
    JTextField _jtfCode = new JTextField();
    JButton _jbImportButton;
    JButton _jbPurchaseButton;
    JButton _jbEditButton;


    boolean editMode = false;
    boolean edited = false;

    public LXSeriesProLicenseDialog(JLXFrame parent)
    {
        // The true argument makes the dialog modal, so setVisible(true) blocks its caller until OK
        // or Cancel hides it.
        super(parent, "License Info", true);

        _owner = parent;
    
        initComponents();
    }

    public static Point2D.Float showLicenseDialog(JLXFrame parent)
    {
        LXSeriesProLicenseDialog sd = new LXSeriesProLicenseDialog(parent);
        StdMainFrame.centerDialogOnScreen(sd);
        sd.setVisible(true);
        
        // Returns null in every case; any change reaches the owner through dismissWithOK instead.
        return null;
    }

    
    public void initComponents()
    {
        // With no layout manager, every component is placed by the absolute sizes and positions
        // set below.
        setLayout(null);
        
        setSize(new Dimension (400, 300));

        Font buttonFont = new Font("Dialog", Font.BOLD, 10);

        JLabel label = new JLabel();
        label.setText("Licensed To:");
        label.setSize(new Dimension(100, 25));
        label.setLocation(new Point(12, 30));
        getContentPane().add(label);

        _jtfName.setSize(new Dimension(380, 25));
        _jtfName.setLocation(new Point(12, 50));
        _jtfName.setText("");
        _jtfName.setEditable(false);
        getContentPane().add(_jtfName);

        label = new JLabel();
        label.setText("License Code:");
        label.setSize(new Dimension(100, 25));
        label.setLocation(new Point(12, 90));
        getContentPane().add(label);
        

        _jtfCode.setSize(new Dimension(380, 25));
        _jtfCode.setLocation(new Point(12, 110));
        _jtfCode.setText("");
        _jtfCode.setEditable(false);
        getContentPane().add(_jtfCode);

        _jbImportButton = new JButton("Import License...");
        _jbImportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                importLicense();
            }
        }
        );
        _jbImportButton.setSize(new Dimension(150, 20));
        // Shares its position with the Edit button; setEditMode always shows exactly one of the
        // two.
        _jbImportButton.setLocation(new Point(20, 230));
        _jbImportButton.setVisible(false);
        _jbImportButton.setFont(buttonFont);
        getContentPane().add(_jbImportButton);

        
        _jbPurchaseButton = new JButton("Purchase License...");
        _jbPurchaseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showLicenseInfo();
            }
        }
        );
        _jbPurchaseButton.setSize(new Dimension(150, 20));
        // Purchase sits above the Import/Edit row and is shown only in edit mode.
        _jbPurchaseButton.setLocation(new Point(20, 190));
        _jbPurchaseButton.setVisible(false);
        _jbPurchaseButton.setFont(buttonFont);
        getContentPane().add(_jbPurchaseButton);

        JButton okbutton = new JButton("OK");
        okbutton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dismissWithOK();
            }
        }
        );
        okbutton.setSize(new Dimension(80, 20));
        okbutton.setLocation(new Point(300, 230));
        okbutton.setFont(buttonFont);
        getContentPane().add(okbutton);

        JButton cancelbutton = new JButton("Cancel");
        cancelbutton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dismissWithCancel();
            }
        }
        );
        cancelbutton.setSize(new Dimension(80, 20));
        cancelbutton.setLocation(new Point(200, 230));
        cancelbutton.setFont(buttonFont);
        getContentPane().add(cancelbutton);

        _jbEditButton = new JButton("Edit");
        _jbEditButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(true);
            }
        }
        );
        _jbEditButton.setSize(new Dimension(80, 20));
        _jbEditButton.setLocation(new Point(20, 230));
        _jbEditButton.setFont(buttonFont);
        getContentPane().add(_jbEditButton);

        
        // Must run after all the buttons exist, since it may call setEditMode, which changes their
        // visibility.
        setupTextFields(_owner.proLicense());
    }


    public void setupTextFields(LXSeriesProLicense lic)
    {
        if (lic != null)
        {
            // An invalid license yields an empty name and code, which then turns on edit mode
            // below.
            _jtfName.setText(lic.licensedTo());
            String code = lic.licenseCode();
            if (lic.isValid && code.length() == 0)
                code = "Temporary License";
            _jtfCode.setText(code);
            
        }
        
        // Also covers a null license, since the fields were set to empty in initComponents.
        if (_jtfName.getText().equals(""))
        {
            setEditMode(true);
        }
    }
    
    
    public void setEditMode(boolean mode)
    {
        editMode = mode;

        _jtfCode.setEditable(mode);
        _jtfName.setEditable(mode);

        _jbImportButton.setVisible(mode);
        _jbPurchaseButton.setVisible(mode);
        
        _jbEditButton.setVisible(!mode);
    }

    public void dismissWithOK()
    {
        // Outside edit mode nothing was changed, so the owner's license is left as it is.
        if (editMode)
        {
            String code = _jtfCode.getText();
            
            if (code.equals("Temporary License"))
                code = "";
            
            // Example: name "A" with the displayed placeholder sends ("A", "") to the owner.
            _owner.setNewLXSeriesProLicense(_jtfName.getText(), code);
        }
        setVisible(false);
    }


    public void dismissWithCancel()
    {
        // Typed changes are discarded, and the owner's license is not touched.
        setVisible(false);
    }

    public void importLicense()
    {
        File f = StdFileMenuHandler.Choose_File_To_Open(new java.io.File("license.lxseriespro"), _owner);
        
        if (f != null)
        {
            // The owner frame is passed as the delegate that checks the license.
            LXSeriesProLicense lic = new LXSeriesProLicense(f.getAbsolutePath(), _owner);
            // An invalid or unreadable file leaves the fields as they were.
            if (lic.isValid && lic != null)
                setupTextFields(lic);
        }
    }
    

    public void showLicenseInfo()
    {
        // Try the standard desktop browser first, then fall back to launching firefox from a shell.
        boolean openedurl = false;
        
        try
        {
            // Desktop browsing can throw where the platform does not support it; any exception
            // falls through to the shell command.
            Desktop.getDesktop().browse(new URI("http://www.lxseries-vendor.example/cgi/buylxseriespro_java.cgi"));
            openedurl = true;
        }
        catch (Exception ex)
        {
            System.out.println("Error opening web page " + ex);
        }
        
        if (!openedurl)
        {
            try
            {
                // Runs through sh -c; a failure here is only printed, and the dialog stays open.
                Runtime.getRuntime().exec(new String[] {"sh", "-c", "firefox http://www.lxseries-vendor.example/cgi/buylxseriespro_java.cgi"});
                openedurl = true;
            }
            catch (Exception ex)
            {
                System.out.println("Error opening web page using command" + ex);
            }
        }
    }
    
}
// end LXSeriesProLicenseDialog
