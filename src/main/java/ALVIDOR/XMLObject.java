package ALVIDOR;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/*
 * An XML Object is an object that is stored in an XML Tree. It contains a parent (that might be null)
 * and can be traversed by traversing its downlinks. XML Trees can be parsed from an input stream,
 * or built programmatically.
 * 
 */
public class XMLObject
{
	XMLObject parent = null;
	Vector<XMLObject> children;
	String ident;
	String data;
	boolean _is_attribute = false;
	int currentchild;
	private boolean lastWriteFailed = false;

	public static boolean USE_UTF_8 = false;
	public static boolean USE_UTF_16 = true;

	//	Constructors
	public XMLObject()
	{
		this(null,"","");
	}
	public XMLObject(XMLObject p)
	{
		this(p,"","");
	}
	public XMLObject( String id)
	{
		this(null,id,"");
	}
	public XMLObject( String id, String d)
	{
		this(null,id,d);
	}
	public XMLObject(XMLObject p, String i)
	{
		this(p,i,"");
	}
	public XMLObject(XMLObject p, String i, String d)
	{
		children = new Vector<XMLObject>();
		setParent(p);
		setIdent(i);
		setData(d);
		currentchild = 0;
	}
	public XMLObject getParent() { return parent;}
	public void setParent(XMLObject p) { parent=p;}
	public Vector<XMLObject> children() { return children;}
	public void setIdent(String id) {ident=id;}
	public String getIdent() {return ident;}
	/**
	 * Throws a NullPointerException if ident is null; a null t also throws.
	 */
	public boolean testIdent(String t) { if (ident.compareTo(t)==0) { return true;} return false;}
	public void setData(String d) {data=d;}
	public String getData(){ return data;}

	/**
	 * Only the exact string "y" counts as true; "Y", "true" and null data give false or throw.
	 */
	public boolean getBooleanData() { return data.equals("y");}
	public void setBooleanData(boolean bd) { if (bd) setData("y"); else setData("n");}
	public int  getIntData() { return safeParseInt(data);}
	public void setIntData(int i) { setData(((Integer)i).toString());}
	
	/**
	 * "NaN" is read as 0 rather than as a not-a-number value. Unparsable or null data also gives
	 * 0.
	 */
	public float getFloatData() { if (data.equals("NaN"))  return (float)0; else  return safeParseFloat(data);}
	public double getDoubleData() { if (data.equals("NaN"))  return (double)0; else  return safeParseDouble(data);}

	public void setFloatData(float f) { setData(((Float)f).toString());}

	public static float safeParseFloat(String f) { try { return Float.valueOf(f).floatValue();} catch (NumberFormatException | NullPointerException e) { return (float)0;}}
	/**
	 * Unlike safeParseFloat, a null string is not caught here and throws a NullPointerException.
	 */
	public static double safeParseDouble(String f) { try { return Double.valueOf(f).doubleValue();} catch (NumberFormatException e) { return 0.0;}}
	public static int safeParseInt(String s) {try { return Integer.parseInt(s);} catch(NumberFormatException e) { return 0; }}
	public static long safeParseLong(String s) {try { return Long.parseLong(s);} catch(NumberFormatException e) { return (long)0; }}

	public static boolean parseBoolean(String s) { return s.equals("y");}
	public static String booleanDataString(boolean b) { if (b) return "y"; else return "n";}

	public boolean isAttribute() {return _is_attribute;}
	public void	setIsAttribute(boolean b) { _is_attribute = b;}

	public XMLObject addAttributeChild(String i) { XMLObject rx = addChild(i); rx.setIsAttribute(true); return rx;}
	public XMLObject addAttributeChild(String i, String d) { XMLObject rx = addChild(i,d); rx.setIsAttribute(true); return rx;}
	public XMLObject addAttributeChild(String i, int d) { return addAttributeChild(i,Integer.toString(d));}
	public XMLObject addAttributeChild(String i, float d) { return addAttributeChild(i,Float.toString(d));}

	public XMLObject addChild(String tike, String tikedata)
	{
		XMLObject x = new XMLObject(this,tike,tikedata);
		children.insertElementAt(x, children.size());
		return x;
	}
	public XMLObject addChild(String tike, int intdata) { return addChild(tike,Integer.toString(intdata));}
	public XMLObject addChild(String tike, float floatdata) { return addChild(tike,Float.toString(floatdata));}
	public XMLObject addChild(String tike, double doubledata) { return addChild(tike,Double.toString(doubledata));}

	public XMLObject addChild(String tike, boolean booldata) { return addChild(tike,booleanDataString(booldata));}

	public XMLObject addChild(String tike)
	{
		return addChild(tike,"");
	}

	public void adoptChild(XMLObject orphan)
	{
		orphan.setParent(this);
		children.insertElementAt(orphan, children.size());
	}

	public String getPedigree()
	{
		if (parent != null)
		{
			// Builds the chain of idents from the root down, for example "<root><item><name>".
			// This is the form that query matches against.
			return new StringBuilder(String.valueOf(parent.getPedigree())).append("<").append(ident).append(">").toString();
		}
		else
		{
			return new StringBuilder("<").append(ident).append(">").toString();
		}
	}

	/*
	 * return all children matched by the query
	 */
	public Vector<XMLObject> query(String q)
	{
		Vector<XMLObject> v = new Vector<XMLObject>();
		XMLTreeIterator ti = new XMLTreeIterator(this);
		XMLObject c;

		while ((c = ti.next()) != null)
		{
			String p = c.getPedigree();
			if (p.compareTo(q) == 0)
			{
				v.insertElementAt(c, v.size());
				// Marking every child as visited stops the iterator from descending into a match,
				// so a matched node's descendants are never returned even if they share the same
				// pedigree.
				c.currentchild = c.children.size();
			}
			else
			{
				// A node whose pedigree is not a substring of the query cannot lead to a match, so
				// its subtree is pruned by marking all children visited. For example, "<a>" is
				// inside "<a><b>" and is descended into, while "<c>" is not.
				if (q.indexOf(p)<0)
				{
					c.currentchild = c.children.size();
				}
			}
		}

		// The iterator changes currentchild on the nodes it visits, so it must be finished before
		// the tree is queried or walked again.
		ti.finished();
		return v;
	}

	/*
	 * return the first child matched by the query
	 */
	public XMLObject queryOne(String q)
	{
		XMLTreeIterator ti = new XMLTreeIterator(this);
		XMLObject c = null;
		boolean found = false;

		// The found check comes first so that c still holds the match when the loop exits, instead
		// of being advanced by one more call to next().
		while (!found && (c = ti.next()) != null)
		{
			String p = c.getPedigree();
			if (p.compareTo(q) == 0)
			{
				found = true;
			}
			else
			{
				if (q.indexOf(p)<0)
				{
					c.currentchild = c.children.size();
				}
			}
		}

		ti.finished();

		if (found)
		{
			return c;
		}
		else
		{
			return null;
		}
	}

	public XMLObject oneChildWithIdent(String istr)
	{
		XMLObject xo;
		Enumeration<XMLObject> en = children.elements();

		while (en.hasMoreElements())
		{
			xo = en.nextElement();
			if (xo.ident.equals(istr))
			{
				return xo;
			}
		}

		return null;
	}
	public static XMLObject oneChildWithIdent(XMLObject xo, String istr)
	{
		if (xo != null)
		{
			return xo.oneChildWithIdent(istr);
		}
		return null;
	}

	public Vector<XMLObject> allChildrenWithIdent(String istr)
	{
		Vector<XMLObject> rarr = new Vector<XMLObject>();
		XMLObject xo;
		Enumeration<XMLObject> en = children.elements();

		while (en.hasMoreElements())
		{
			xo = en.nextElement();
			if (xo.ident.equals(istr))
			{
				rarr.add(xo);
			}
		}

		return rarr;
	}

	public static Vector<XMLObject> allChildrenWithIdent(XMLObject xo, String istr)
	{
		if (xo != null)
		{
			return xo.allChildrenWithIdent(istr);
		}
		return new Vector<XMLObject>();
	}

	/**
	 * Clears the cursor on this node and every descendant, so getChild starts again from the first
	 * child everywhere.
	 */
	public void resetCurrent()
	{
		currentchild = 0;

		for (int i=0; i<children.size(); i++)
		{
			children.elementAt(i).resetCurrent();
		}
	}
	/**
	 * Returns the next unvisited child, or, once all have been given out, resets this node's
	 * cursor and asks the parent for its next child. This makes repeated calls walk across
	 * siblings and up the tree, ending with null at the root.
	 */
	public XMLObject getChild()
	{
		XMLObject cc;

		if (currentchild < children.size())
		{
			cc = children.elementAt(currentchild);
			currentchild++;
			return cc;
		}
		currentchild = 0; // reset for us and back up
		if (parent != null)
		{
			return parent.getChild();
		}
		else
		{
			return null;
		}
	}

	public static String replace(String s, String c, String r)
	{
		String ss = s;
		int ic = 0;
		String sa,sb;
		while ((ic = ss.indexOf(c,ic)) >= 0)
		{
			sa = ss.substring(0, ic);
			// This skips only one character after the match, so c is expected to be a single
			// character; a longer c would leave its tail in the result.
			sb = ss.substring(ic+1,ss.length());
			ss = new StringBuilder(String.valueOf(sa)).append(r).append(sb).toString();
			// The search resumes after the inserted text so that a replacement containing c, such
			// as "&amp;" for "&", is not matched again.
			ic = ic + r.length();
		}
		return ss;
	}
	public static String makeSafeXMLString(String s)
	{
		// Ampersands are escaped first; escaping them later would turn the ampersand of each new
		// entity into "&amp;" as well.
		String ss = replace(s,"&","&amp;");
		ss = replace(ss,"<","&lt;");
		ss = replace(ss,">","&gt;");
		ss = replace(ss,"'","&apos;");
		ss = replace(ss,"\"","&quot;");
		return ss;
	}

	public String safeData()
	{
		return makeSafeXMLString(data);
	}
	public String safeIdent()
	{
		return makeSafeXMLString(ident);
	}

	//	Read an XML tree in from a file
	public static XMLObject readXML(String fn, XMLObserver watcher)
	{
		return readXML(new File(fn),watcher);
	}
	public static XMLObject readXML(File f, XMLObserver watcher)
	{
		try
		{
			XMLParser xp = new XMLParser();
			XMLObject x = xp.readFile(f,watcher);
			return x;
		}
		catch (IOException ex)
		{
			System.out.print(new StringBuilder("readXML File exception\n").append(ex).append("\n").toString());
			return null;
		}
	}
	public static XMLObject readXML(InputStream instream, XMLObserver watcher)
	{
		try
		{
			XMLParser xp = new XMLParser();
			XMLObject x = xp.readStream(instream,watcher);
			return x;
		}
		catch (IOException ex)
		{
			System.out.print(new StringBuilder("readXML InputStream exception\n").append(ex).append("\n").toString());
			return null;
		}
		catch (Exception ex)
		{
			System.out.print(new StringBuilder("readXML InputStream exception\n").append(ex).append("\n").toString());
			return null;
		}
	}
	public static XMLObject rootFromSystemClipboard(XMLObserver watcher)
	{
		Clipboard pb = Toolkit.getDefaultToolkit().getSystemClipboard();

		if (pb != null)
		{
			try
			{
				// The clipboard contents are read as plain text and parsed as XML. Any failure,
				// including non-text contents, gives null.
				String pbdata = (String) pb.getContents(watcher).getTransferData(DataFlavor.stringFlavor);
				if (pbdata == null)
				{
					return null;
				}
				else
				{
					XMLParser xp = new XMLParser();
					StringReader sr = new StringReader(pbdata);
					XMLObject x = xp.readFile(sr,watcher);
					return x;
				}
			}
			catch (Exception ex)
			{
				System.out.print(new StringBuilder("XML Root from clipboard exception\n").append(ex).append("\n").toString());
				return null;
			}
		}
		return null;
	}

	public String generateSafeFileName()
	{
		return new StringBuilder("temp").append(Long.toString(System.currentTimeMillis())).toString();
	}

	// writeXMLsafe writes to a temporary file first and only replaces the existing file once
	// that write has succeeded, so a failed write does not destroy the existing file.
	public boolean writeXMLsafe(File f, String dtd)
	{
		// The default passes USE_UTF_8 as the utf16 flag, so the UTF-16 output is chosen only when
		// that field is set to true.
		return writeXMLsafe(f,dtd,USE_UTF_8);
	}
	public boolean writeXMLsafe(File f, String dtd, boolean utf16)
	{
		// if the file exists but can't be written to, alert the user and fail
		if (!f.exists())
		{
			return writeXML(f,dtd,utf16);
		}

		if (!f.canWrite())
		{
			JOptionPane.showMessageDialog(null, "Can't Write to File, It May Be Locked");
			return false;
		}

		File fd = f.getParentFile();

		File safeFile = new File(fd,generateSafeFileName());

		// write the safe file first; if that fails, delete it and give up. Otherwise
		// delete the current file and rename the safe file to the current file name.
		if (!writeXML(safeFile,dtd,utf16))
		{
			// this prevents littering
			if (safeFile.exists())
			{
				safeFile.delete();
			}
			return false; // we already put up an alert about it
		}

		// move the old file out of the way before deleting it
		File deleteFile = new File(fd,f.getName());
		// The old file is renamed before it is deleted so that the target name is free for the
		// rename of the new file. If either rename fails, the new content stays in safeFile under
		// its temporary name. The old file takes a name of its own: both may be made in one millisecond.
		File renameFileToDelete = new File(fd,safeFile.getName() + "old");

		if  (deleteFile.renameTo(renameFileToDelete))
		{
			renameFileToDelete.delete();
			if (safeFile.renameTo(f))
			{
				return true;
			}
		}

		// if rename fails, let the user know, and let the user try to remedy the situation
		JOptionPane.showMessageDialog(null, "File saved but rename could not complete-use caution");
		return false;
	}

	public boolean writeXML(String fn, String dtd)
	{
		return writeXML(fn,dtd,USE_UTF_8);
	}
	public boolean writeXML(String fn, String dtd, boolean utf16)
	{
		return writeXML(new File(fn),dtd,utf16);
	}
	public boolean writeXML(File f, String dtd)
	{
		return writeXML(f,dtd,USE_UTF_8);
	}
	public boolean writeXML(File f, String dtd, boolean utf16)
	{
		try
		{
			if (f.exists() && !f.canWrite())
			{
				JOptionPane.showMessageDialog(null, "Can't Write to File, It May Be Locked");
				return false;
			}
			DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			lastWriteFailed = false;
			writeXML(dout,dtd,utf16);
			if (lastWriteFailed)
			{
				// the alert has already been shown by the stream writer
				dout.close();
				return false;
			}

			dout.flush();
			dout.close();
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(null, "An Exception Occured During Save\nFile could not be Written");
			System.out.println(new StringBuilder("An Exception Occured During Save\n").append(ex).toString());
			return false;
		}
		return true;
	}
	public void writeXML(PrintWriter pout, String dtd)
	{
		pout.print(XMLString(dtd));
	}

	public String XMLString(String dtd)
	{
		return XMLString(dtd,USE_UTF_8);
	}
	public String XMLString(String dtd, boolean utf16)
	{
		StringBuffer charbuff = new StringBuffer();
		// Only a root node gets the XML prolog, unless dtd is "NO_PROLOG", which turns it off even
		// for the root. Any other non-null dtd string is written after the prolog.
		boolean addProlog = (parent == null);

		if (dtd != null)
		{
			if (dtd.equals("NO_PROLOG"))
			{
				addProlog = false;
			}
		}

		if (addProlog)
		{
			if (utf16)
			{
				charbuff.append("<?xml version=\"1.0\" encoding=\"utf-16\"?>\n");
			}
			else
			{
				charbuff.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			}
			if (dtd != null)
			{
				charbuff.append(new StringBuilder(String.valueOf(dtd)).append("\n").toString());
			}
		}

		// A node with an empty ident writes no tag of its own, only its children, so it can hold
		// several top-level elements.
		if (ident.compareTo("") != 0)
		{
			//			First output the attribute children
			charbuff.append(new StringBuilder("<").append(safeIdent()).toString());

			int kidct = children.size();
			int attct = 0;

			// need to write out all the attributes first
			for (int i=0; i<kidct; i++)
			{
				XMLObject cc = children.elementAt(i);
				if (cc.isAttribute())
				{
					// attributes must have a data item associated with it
					if (cc.getData() != null)
					{
						charbuff.append(new StringBuilder(" ").append(cc.safeIdent()).append("=\"").append(cc.safeData()).append("\"").toString());
						attct++;
					}
				}
			}

			boolean emptyData = false;

			if (getData() == null)
			{
				emptyData = true;
			}
			else
			{
				if (getData().length()==0)
				{
					emptyData = true;
				}
			}

			// The self-closing form is used only when every child is a written attribute and there
			// is no data.
			if ((attct == kidct) && emptyData)
			{
				charbuff.append("/>\n");
			}
			else
			{
				boolean singleline = false;

				if (kidct - attct == 0)
				{
					// This runs only when there are no element children. Because emptyData was
					// false on the earlier branch, data is not null at this point.
					int lfrng = getData().indexOf("\n");
					if (lfrng < 0)
					{
						singleline = true;
					}
				}

				// multi-line form when there are element children or the data spans lines
				if (!singleline)
				{
					charbuff.append(">\n");
					if (getData() != null)
					{
						if (!data.equals(""))
						{
							charbuff.append(safeData());
							charbuff.append("\n");
						}
					}
					for (int i=0; i<kidct; i++)
					{
						XMLObject cc = children.elementAt(i);
						if (!cc.isAttribute())
						{
							// Children are written with a null dtd, so they never get a prolog of
							// their own.
							charbuff.append(children.elementAt(i).XMLString(null));
						}
					}
				}
				else
				{
					charbuff.append(">");
					if (getData() != null)
					{
						charbuff.append(safeData());
					}
				}
				charbuff.append(new StringBuilder("</").append(safeIdent()).append(">\n").toString());
			}
		}
		else
		{
			for (int i=0; i<children.size(); i++)
			{
				charbuff.append(children.elementAt(i).XMLString(null));
			}
		}
		return charbuff.toString();
	}

	public void writeXML(DataOutputStream dout, String dtd, boolean utf16)
	{
		// If encoding fails, bytes stays empty, and only the alert shows that nothing was written.
		byte[] bytes = {};
		try
		{
			if (utf16)
			{
				// The text is encoded in the same charset that the prolog names.
				bytes = XMLString(dtd,USE_UTF_16).getBytes("UTF-16");
			}
			else
			{
				bytes = XMLString(dtd).getBytes("UTF-8");
			}
		}
		catch (UnsupportedEncodingException eex)
		{
			JOptionPane.showMessageDialog(null, new StringBuilder("An Exception Occured During Save\n").append(eex.toString()).toString());
		}
		try
		{
			dout.write(bytes,0,bytes.length);
		}
		catch (IOException ex)
		{
			lastWriteFailed = true;
			JOptionPane.showMessageDialog(null, new StringBuilder("An Exception Occured During Save\n").append(ex.toString()).toString());
		}
	}

	public void copyToSystemClipboard(String dtdstring)
	{
		Clipboard pb = Toolkit.getDefaultToolkit().getSystemClipboard();

		if (pb != null)
		{
			StringSelection strsel = new StringSelection(XMLString(dtdstring));
			pb.setContents(strsel, strsel);
		}
	}
}
