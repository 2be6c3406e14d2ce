/*
 * Shows a modal dialog that collects a name, organization and registration code, and checks the
 * code offline against checksums. RegisterSoftware builds the dialog, calls initComponents, then
 * calls setVisible(true), which blocks until exit hides the dialog. The OK handler sets result
 * only when validRegistration accepts the input, so getResult reports false after Cancel, a window
 * close or a rejected code. Validation is static: preprocess maps the code's characters to base-62
 * digits, validateGroup checks the six digit sums, and getChecksum ties the optional name and
 * organization text to digit 10.
 */
package CJT;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog for entering and validating a software registration code.
 */
public class Registrar extends JDialog
{
  private static final long serialVersionUID = 1L;
  /**
   * Stays false unless the OK handler accepts a code; RegisterSoftware reads it once the modal
   * dialog returns.
   */
  boolean result=false;
  StdMainFrame boss;
    
  JLabel jLabel1 = new JLabel();
  JTextField jtfName = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField jtfCompany = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField jtfCode = new JTextField();
  JButton jbCancel = new JButton();
  JButton jbOK = new JButton();
  JTextArea jTextArea1 = new JTextArea();

  public Registrar(StdMainFrame parent)
  {
    // The true argument makes the dialog modal, which RegisterSoftware relies on to block until
    // the user is done.
    super(parent,true);
    boss=parent;
  }
  
  public void initComponents()  {
    jLabel1.setSize(new Dimension(220, 20));
    jLabel1.setVisible(true);
    jLabel1.setText("Name:");
    jLabel1.setLocation(new Point(10, 60));
    jtfName.setSize(new Dimension(300, 20));
    jtfName.setVisible(true);
    jtfName.setLocation(new Point(10, 80));
    jLabel2.setSize(new Dimension(220, 20));
    jLabel2.setVisible(true);
    jLabel2.setText("Organization:");
    jLabel2.setLocation(new Point(10, 100));
    jtfCompany.setSize(new Dimension(300, 20));
    jtfCompany.setVisible(true);
    jtfCompany.setLocation(new Point(10, 120));
    jLabel3.setSize(new Dimension(220, 20));
    jLabel3.setVisible(true);
    jLabel3.setText("Registration Code:");
    jLabel3.setLocation(new Point(10, 140));
    jtfCode.setSize(new Dimension(300, 20));
    jtfCode.setVisible(true);
    jtfCode.setLocation(new Point(10, 160));
    jbCancel.setSize(new Dimension(90, 20));
    jbCancel.setVisible(true);
    jbCancel.setText("Cancel");
    jbCancel.setLocation(new Point(100, 200));
    jbOK.setSize(new Dimension(90, 20));
    jbOK.setVisible(true);
    jbOK.setText("OK");
    jbOK.setLocation(new Point(220, 200));
    jTextArea1.setSize(new Dimension(300, 50));
    jTextArea1.setVisible(true);
    jTextArea1.setEditable(false);
    jTextArea1.setLocation(new Point(10, 10));
    // With a null layout each component keeps the fixed size and location set above, so positions
    // change only here.
    getContentPane().setLayout(null);
    setTitle("TriCalendar.reusableClasses.Frames.Registrar");
    setLocation(new Point(0, 0));
    getContentPane().add(jLabel1);
    getContentPane().add(jtfName);
    getContentPane().add(jLabel2);
    getContentPane().add(jtfCompany);
    getContentPane().add(jLabel3);
    getContentPane().add(jtfCode);
    getContentPane().add(jbCancel);
    getContentPane().add(jbOK);
    getContentPane().add(jTextArea1);
    setSize(new Dimension(329, 265));

    jbCancel.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e)  {
        jbCancelActionPerformed(e);
      }
    });

    jbOK.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e)  {
        jbOKActionPerformed(e);
      }
    });

    addWindowListener(new WindowAdapter()  {
      public void windowClosing(WindowEvent e)  {
        thisWindowClosing(e);
      }
    });
    // Runs last, so the resource title replaces the one set above and centering happens after
    // setSize.
    initX();
  }

  public void initX() {
    setTitle(GlobalResource.getResource("regtitle"));
    jTextArea1.setText(GlobalResource.getResource("reghelp"));
    StdMainFrame.centerDialogOnScreen(this);
  }

  public boolean getResult()
  {
    return result;
  }

  /**
   * The id must decode to exactly 16 base-62 characters.
   * Characters 3, 7 and 11 are checksums of the three preceding characters,
   * characters 12-14 are checksums of the columns 0/4/8, 1/5/9 and 2/6/10.
   *
   * char 15 holds flags:
   *   bit 1: chars 0 and 1 must match the first two characters of the product code.
   *   bit 2: the name is included in the text checksum.
   *   bit 4: the organization is included in the text checksum.
   * If bit 2 or 4 is set, char 10 must equal the checksum of that text.
   */
  public static boolean validRegistration( String name, String organization, String productCode, String id) {

    // A null value for any of these three rejects the code before any parsing.
    if(name==null || organization==null || id==null) {
      return false;
    }

    int idchars[] = new int[16];
    // Characters outside 0-9, A-Z and a-z, such as dashes or spaces, are skipped, so grouped codes
    // are accepted; a result of -1 (too many digits) or of fewer than 16 digits fails the check
    // below.
    int nchars=preprocess( id, idchars, 16);
    if(nchars!=16) return false;

    // Row checks come first, then column checks; for example, digits 5, 30 and 40 sum to 75, and
    // 75 % 62 = 13, so digit 3 must be 13, written 'D'.
    if(!validateGroup(idchars,0,1,2,3)) return false;
    if(!validateGroup(idchars,4,5,6,7)) return false;
    if(!validateGroup(idchars,8,9,10,11)) return false;
    if(!validateGroup(idchars,0,4,8,12)) return false;
    if(!validateGroup(idchars,1,5,9,13)) return false;
    if(!validateGroup(idchars,2,6,10,14)) return false;

    int code;

    // Flags are tested as a bit mask on the decoded digit, so a flag character of '3' (value 3)
    // enables both the product check and the name checksum.
    if((idchars[15]&1)>0) {
      if(productCode.length()<2) return false;
      code=decodeCharToInt(productCode.charAt(0));
      if(code!=idchars[0]) return false;
      code=decodeCharToInt(productCode.charAt(1));
      if(code!=idchars[1]) return false;
    }

    // Digit 10 also takes part in the third row and third column checks above, so it must satisfy
    // those sums and this text checksum together.
    if((idchars[15]&(2+4))>0) {
      String text="";
      if((idchars[15]&2)>0) {
        // Name comes before organization when both flags are set; the order does not change the
        // result because the checksum is a plain sum.
        text=text+name;
      }
      if((idchars[15]&4)>0) {
        text=text+organization;
      }
      int checksum=getChecksum(text);
      if(checksum!=idchars[10]) return false;
    }

    return true;
  }

  /**
   * place all valid characters in id into chars,
   * and return the number found. If we find
   * more valid characters than the length of chars then return -1.
   */
  public static int preprocess(String id,int chars[],int maxchars) {
    int count=0;
    // Counts decoded digits, not input characters; the limit is tested before each write, so no
    // more than maxchars entries are stored.
    int nc=id.length();
    for(int n=0;n<nc;++n) {
      int c=decodeCharToInt(id.charAt(n));
      if(c>=0) {
        if(count>=maxchars) return -1;
        chars[count]=c;
        ++count;
      }
    }
    return count;
  }

  /**
   * Validate a group of characters c1 c2 c3 whose checksum was stored at offset co.
   */
  public static boolean validateGroup(int chars[],int o1,int o2,int o3,int co) {
    // Three digits of at most 61 sum to at most 183, so r is always in 0-61, the range of one
    // decoded digit.
    int count=(chars[o1]+chars[o2]+chars[o3]);
    int r=count % 62;
    if(chars[co]==r) return true;
    return false;
  }

  /**
   * get a checksum of a string.
   */
  public static int getChecksum(String text) {
    // Adds the UTF-16 value of each character, then takes the sum modulo 62: "Ab" gives 65 + 98 =
    // 163, and 163 % 62 = 39; empty text gives 0.
    long count=0;
    for(int n=0;n<text.length();++n) {
      char c=text.charAt(n);
      count+=c;
    }
    int r=(int)count%62;
    return r;
  }

  /**
   * decode single character to checksum number.
   * returns -1 on error.
   */
  public static int decodeCharToInt(char ch) {
    // The ranges map '0'-'9' to 0-9, 'A'-'Z' to 10-35 and 'a'-'z' to 36-61, so 'D' is 13 and 'b'
    // is 37; preprocess relies on -1 to skip separators.
    if(ch>'/'&&ch<':') {
      return ch-'0';
    }
    else if(ch>'@'&&ch<'[') {
      return ch-'A'+10;
    }
    else if(ch>'`'&&ch<'{') {
      return ch-'a'+36;
    }
    else {
      return -1;
    }
  }

  /**
   * encode 0-61 to printable ASCII
   */
  public static char encodeIntToChar(int ch) {
    // Inverse of decodeCharToInt for 0-61: 13 gives 'D' and 37 gives 'b'; values of 62 or more
    // become a space.
    int chs;
    if(ch<10) {
      chs=ch+'0';
    }
    else if(ch<36){
      chs=ch+'A'-10;
    }
    else if(ch<62) {
      chs=ch+'a'-36;
    }
    else {
      chs=' ';
    }
    return (char)chs;
  }
  
  public static boolean RegisterSoftware(StdMainFrame parent){
    Registrar registrar = new Registrar(parent);
    registrar.initComponents();
    // Blocks here because the dialog is modal; control returns after exit hides it.
    registrar.setVisible(true);
    return registrar.getResult();
  }

    public void exit()
    {
      setVisible(false);
    }

  void thisWindowClosing(WindowEvent e)  {
    exit();
  }

  public void jbOKActionPerformed(ActionEvent e) {

    String name=jtfName.getText();
    String company=jtfCompany.getText();
    String id=jtfCode.getText();

    // The product code comes from GlobalResource, so the user types only the name, organization
    // and code.
    if(Registrar.validRegistration(name,company,GlobalResource.getResource("productcode"),id)) {
      result=true;
      // The owning frame drops its "ddx" property only when the code validates.
      boss.removeProperty("ddx");
    }
    else{
      JOptionPane.showMessageDialog(null, "Registration Not Valid");
    }
    
    // Closes after either outcome, so a rejected code ends the dialog with result still false and
    // the user cannot retry in it.
    exit();
  }

  public void jbCancelActionPerformed(ActionEvent e) {
    exit();
  }
}
