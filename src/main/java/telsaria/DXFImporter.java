/*
 * Loads a DXF drawing, text or binary, into in-memory sections of code/value pairs, then asks the
 * user for units and scale. readFile(File) first reads the opening lines as text, and a binary
 * signature sends it to readBinaryFile instead. Both readers turn the input into (group code,
 * value string) pairs and pass them one at a time to addPair. addPair follows the SECTION/ENDSEC
 * markers through _current and _add_section and stores each pair in the section being built. The
 * four known sections go into their own fields, and every other section goes into _sections,
 * before importDXFWithDelegate shows the options dialog and processes the result.
 */
package telsaria;

import CJT.CTByteUtil;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jlx.CTStringUtil;

public class DXFImporter
{
    Object _delegate;
    /**
     * Holds only sections whose name is not HEADER, TABLES, BLOCKS or ENTITIES; those four are
     * kept in the fields below instead.
     */
    Vector<DXFSection> _sections = new Vector<DXFSection>();
    DXFEntities _entities;
    DXFHeaderEntries _header;
    DXFTables _tables;
    DXFBlocks _blocks;

    /**
     * Section that receives pairs from addPair; it is null before the first section name and after
     * each ENDSEC, and pairs that arrive then are dropped.
     */
    DXFSection _current;
    /**
     * Set by a 0/SECTION pair and cleared by addSectionWithName, so only the next code 2 pair
     * names the section.
     */
    boolean _add_section;
    /**
     * Set when a 0/EOF pair arrives; only readBinaryFile checks it.
     */
    boolean _reached_eof;
    
    /**
     * Index into the unit list shown in the options dialog, not a DXF $INSUNITS code.
     */
    int _dxf_units;
    /**
     * Stays at 1.0 unless the user enters a positive scale; any other entry leaves the previous
     * value in place.
     */
    double _dxf_scaling_factor = 1.0;

    // ****** 
    // optimize to get type of file from first few lines and choose text or binary
    // so as to only read the file once.
    // *****
    public boolean readFile(File f) throws IOException
    {
	// Missing paths and directories return false before any stream is opened.
	if (!f.exists() || !f.isFile())
	    {
		return false;
	    }

        FileInputStream fis = new FileInputStream(f);

        // The first pass reads the file as UTF-8 text even when it turns out to be binary; in that
        // case only its first line is inspected.
        InputStreamReader fr = new InputStreamReader(fis, "UTF8");
        BufferedReader br = new BufferedReader(fr);
        // 0 means a failed text read, 1 a good text read, and 2 a binary signature, in which case
        // the file is read again from scratch as bytes.
        int result = readFile(br);
        if (result == 2) // binary
        {
            return readBinaryFile(f);
        }
        else if (result == 1)
        {
            return true;
        }

        return false;
        
    }

    /**
     * Returns 1 when the text pairs were read and an ENTITIES section with at least one object
     * exists, 2 when the first line starts with the binary signature, and 0 otherwise. The reader
     * must support mark/reset, and it is closed on the text path.
     */
    public int readFile(Reader br) throws IOException
    {
        boolean not_eof = true;
        StringBuffer currentcode = new StringBuffer();
        StringBuffer currentvalue = new StringBuffer();
        _current = null;
        boolean iscode = true;
        _add_section = false;
        int eol_count = 0;

        // determine if carriage returns are single or
        // double characters
        boolean eol_inited = false;
        // 0 means the first line break was two EOL characters in a row (for example CR LF), 1 a
        // lone LF, and 2 a lone other EOL character; the value sets how much each EOL adds to
        // eol_count below.
        int eol_type = 0;

        // -1 until the first EOL character is seen; the checks below use > 0 to mean the first
        // break has been read.
        int first_eol = -1;
        // The reset() below needs the opening read to stay within this 160-character limit, so the
        // first line and its break must fit in it.
        br.mark(160);

        // mark the read reader, read the first few lines to get 
        // the right eol information
        while (not_eof && !eol_inited)
        {
            // ready() returning false is treated as end of input, both here and in the main loop.
            if (br.ready())
            {
                int nchar = br.read();
                if (nchar == -1)
                {
                    not_eof = false;
                    continue;
                }

                if (CTStringUtil.isEOL((char)nchar))
                {
                    // Two EOL characters in a row end this opening read with eol_type left at 0.
                    if (first_eol > 0)
                    {
                        // another eol, done, add the line;
                        eol_inited = true;
                    }
                    else
                    {
                        // first eol, new line
                        first_eol = nchar;
                    }
                    continue;
                }

                currentcode.append((char)nchar);
                // A character after a single EOL means the break was one character long; for
                // example "0\nSECTION" reaches here at 'S' with first_eol 0x0A, which gives
                // eol_type 1.
                if (first_eol > 0)
                {
                    // already read eol and read string again
                    if (first_eol == 0x0A)
                    {
                        eol_type = 1;
                    }
                    else
                    {
                        eol_type = 2;
                    }
                    eol_inited = true;
                }

                
            }
            else
            {
                not_eof = false;
            }
        }

        // currentcode holds the first line's characters, plus at most one from the next line, so a
        // match here means the binary signature.
        if (currentcode.toString().startsWith("AutoCAD Binary DXF"))
        {
            System.out.println("This is a binary DXF file");
            return 2;
        }

        // reset and reread
        br.reset();
        // The real pass starts again from the first character with empty buffers; iscode is still
        // true from its initial value.
        currentcode = new StringBuffer();

        // we have eol type (1, 2)
        // process the value pairs
        while (not_eof)
        {
            if (br.ready())
            {
                int nchar = br.read();
                if (nchar == -1)
                {
                    not_eof = false;
                    continue;
                }

                // An EOL either ends the code line or ends the value line; for an empty value, the
                // EOLs have to be counted before the pair is emitted.
                if (CTStringUtil.isEOL((char)nchar))
                {
                    // count the eol characters read in a row
                    if (eol_type > 0)
                        eol_count += 2;
                    else
                        eol_count ++;

                    // With a one-character break each EOL adds 2, so a lone LF after an empty
                    // value already gives 2 and emits the pair. With CR LF each EOL adds 1, so the
                    // CR of an empty value gives 1 and is skipped, and the LF gives 2 and emits
                    // it.
                    if (iscode)
                    {
                        // done with currentcode
                        if (currentcode.length() > 0)
                        {
                            // A code line counts as finished only once it has characters, so blank
                            // lines before a code are skipped; eol_count restarts so the break
                            // after the code is not taken as an empty value.
                            iscode = false;
                            eol_count = 0;
                        }
                        continue;
                    }
                    else if ((eol_count > 1) || (currentvalue.length() > 0))
                    {
                        // if not code, a single eol is okay part of the value
                        // first eol from beginning of line and second the eol, so check for EOF code

                        // done with currentvalue
                        String code2add = currentcode.toString();
                        String value2add = currentvalue.toString();
                        // have code and value pair now
                        // add the entry
                        not_eof = addPair(code2add, value2add);
                        // addPair returns false only for the 0/EOF pair, which ends reading before
                        // any trailing text.
                        if (!not_eof)
                            break;
                        // reset pairs
                        currentcode.delete(0,currentcode.length());
                        currentvalue.delete(0,currentvalue.length());
                        iscode = true;
                        eol_count = 0;
                    }

                    continue; // already read in the eol
                }
                // Any ordinary character breaks the run of EOLs counted above.
                eol_count = 0; // reset eol count

                if (iscode)
                {
                    // Leading whitespace is dropped from codes and values, while inner and
                    // trailing whitespace is kept; a value line "  LINE" is stored as "LINE".
                    if (currentcode.length() > 0)
                        currentcode.append((char)nchar);
                    else if (!CTStringUtil.isWhiteSpace((char)nchar))
                        currentcode.append((char)nchar);
                }
                else
                {

                    if (currentvalue.length() > 0)
                        currentvalue.append((char)nchar);
                    else if (!CTStringUtil.isWhiteSpace((char)nchar))
                        currentvalue.append((char)nchar);
                }
            }
            else
            {
                not_eof = false;
            }
        }

        br.close();


        // A read without an ENTITIES section, or with an empty one, counts as a failure even when
        // EOF was seen.
        if (_entities == null || _entities.objects().size() == 0)
        {
            System.out.println("No Entities to Import");
            return 0;
        }

        if (not_eof)
        {
            System.out.println("No EOF:  File Invalid");
            return 0;
        }

        return 1;
    }

    /**
     * Decodes the binary form into the same addPair(code, value) calls as the text path, turning
     * numbers into strings first. Returns true only when an ENTITIES section with objects was
     * built and a 0/EOF pair was reached.
     */
    public boolean readBinaryFile(File f) throws IOException
    {
        // Read the entire file into the file buffer.
        byte[] fbytes = Files.readAllBytes(f.toPath());

        // skip the 22 byte sentinel "AutoCAD Binary DXF\r\n\x1a\0"
        int head = 22;
        int end = fbytes.length;

        // Find out if group codes are one byte or two bytes.
        // If the bytes at offset 22 and 23 are zero and the byte at 24 is 'S',
        // use 2 bytes for the group code value.
        boolean useTwoByteCode = false;
        int groupCode;
        boolean firstLoop = true;
        Integer ivalue = 0;
        Long lvalue = 0L;
        Double dvalue = 0.0;
        boolean done = false;
        // Reset here so an EOF flag left by an earlier read cannot make this read look complete.
        _reached_eof = false;

        while (head < end && !done)
        {
            // The first group code is at offset 22 or 23
            if (firstLoop)
            {
                // Checked once: zero bytes at offsets 22 and 23 followed by 'S' at 24 mean every
                // group code is two bytes. A first pair of 0/"SECTION" written with a two-byte
                // code begins 00 00 'S', while with one-byte codes it begins 00 'S'.
                byte gc = fbytes[head];
                if ((0 == gc))
                {
                    gc = fbytes[head + 1];
                    if (0 == gc)
                    {

                        gc = fbytes[head + 2];
                        if (83 == gc)  // 83 is the string 'S'
                        {

                            System.out.println("Binary DXF group codes >R14");
                            useTwoByteCode = true;
                        }
                    }
                }
                firstLoop = false;
            }

            if (useTwoByteCode)
            {
                int dgc = (fbytes[head + 1] << 8) + fbytes[head];
                // Two-byte group codes are decoded by CTByteUtil.
                dgc = CTByteUtil.decode_bytes_to_int16(fbytes, head, false);
                head += 2;
                groupCode = dgc;
            }
            else
            {
                // In one-byte mode, 255 is an escape for a two-byte little-endian code that
                // follows; for example FF E8 03 gives 0x03E8 = 1000.
                int gc = fbytes[head] & 0x0FF;
                head++; // advance the head pointer
                if (gc != 255)
                {
                    groupCode = gc;
                }
                else
                {
                    int dgc = ((fbytes[head + 1] & 0x0FF) << 8) +
                                  (fbytes[head] & 0x0FF);
                    head += 2;
                    groupCode = dgc;
                }
            } // group code is set

            // A group code with no bytes left after it ends the loop without being added.
            if (head < end)
            {
                // Convert value based on the group.
                if (groupCode < -1)
                {
                    // The apptype is a single byte so I don't believe that we
                    // ever get the case groupCode < -1 = 0xFF.
                    System.out.println("Unknown binary APP group code %i.");
                    return false;
                }
                else if (groupCodeIsForString(groupCode))
                {
                        // nextstring
                        int term = CTByteUtil.nextLocationOfChar(fbytes, (char) 0, head, end);
                        // The string runs up to the next NUL byte; a result at or past end is
                        // taken as no terminator and fails the whole read.
                        if (term >= end)
                        {
                            System.out.println("dxf import: unterminated string");
                            return false;
                        }
                        // The bytes are decoded with the platform default charset, and head then
                        // moves past the NUL.
                        String valueString = new String(fbytes, head, term - head);
                        done = !addPair(groupCode,valueString);
                        head = term + 1;

                }
                else if (groupCodeIsForDouble(groupCode))
                {
                    // Doubles, like every numeric value below, are turned into strings so that
                    // addPair sees the same form as in a text file; head then advances by the
                    // value's width.
                    dvalue = CTByteUtil.decode_ieee_double(fbytes, head, false);
                    String valueString = dvalue.toString();
                    done = !addPair(groupCode,valueString);
                    head += 8;
                }
                else if (groupCodeIsForTwoByte(groupCode))
                {
                    ivalue = CTByteUtil.decode_bytes_to_int16(fbytes, head, false);
                    String valueString = ivalue.toString();
                    done = !addPair(groupCode,valueString);
                    head += 2;
                }
                else if (groupCodeIsForFourByte(groupCode))
                {
                    ivalue = CTByteUtil.decode_bytes_to_int(fbytes, head, false);
                    String valueString = ivalue.toString();
                    done = !addPair(groupCode,valueString);
                    head += 4;
                }
                else if (groupCodeIsForSingleByte(groupCode))
                {
                    // Single-byte values are read unsigned, so they range from 0 to 255.
                    ivalue = (fbytes[head] & 0x0FF);
                    String valueString = ivalue.toString();
                    done = !addPair(groupCode,valueString);
                    head += 1;
                }
                else if (groupCodeIsForEightByte(groupCode))
                {
                    lvalue = CTByteUtil.decode_bytes_to_long(fbytes, head, false);
                    String valueString = lvalue.toString();
                    done = !addPair(groupCode,valueString);
                    head += 8;
                }
                else if (groupCodeIsForByteChunk(groupCode))
                {
                    // Binary chunks are skipped without calling addPair: one length byte, then
                    // that many bytes, so a length of 4 advances head by 5.
                    int len = (fbytes[head] & 0x0FF);
                    head += len + 1; // string length byte
                }
                else
                {
                    // Any code outside the tables stops decoding, and the checks below then decide
                    // the result.
                    System.out.println("dxf import: unrecognized group code "+groupCode);
                    done = true;
                }
            }
        }

        if (_entities == null || _entities.objects().size() == 0)
        {
            System.out.println("No Entities to Import");
            return false;
        }

        if (!_reached_eof)
        {
            System.out.println("No EOF:  File Invalid");
            return false;
        }

        return true;
    }

    /**
     * Entry point for the text path: the code line is parsed with XMLObject.safeParseInt before
     * the pair is routed.
     */
    public boolean addPair(String code, String v)
    {
        int c = XMLObject.safeParseInt(code);
        return addPair(c, v);
    }

    /**
     * Returns false only on 0/EOF, so both readers stop there. SECTION, ENDSEC and EOF markers are
     * not stored, while other code 0 pairs, such as entity types, fall through and are stored in
     * the current section.
     */
    public boolean addPair(int c, String v)
    {
        // Code 999 pairs are dropped wherever they appear.
        if (c == 999)
            return true;

        if (c == 0)
        {
            if (v.equals("SECTION"))
            {
                _add_section = true;
                if (_current != null)
                {
                    // A SECTION inside an open one is only reported; the new section still opens
                    // when its name arrives.
                    System.out.println("SECTION before ENDSEC!");
                }
                return true;
            }
            if (v.equals("ENDSEC"))
            {
                _current = null;
                return true;
            }
            if (v.equals("EOF"))
            {
				_reached_eof = true;
                System.out.println(" _______ encountered eof__________" );
                return false;
            }
        }
        else if (c == 2)
        {
            if (_add_section)
            {
                // The name pair itself then falls through and is stored as the first pair of the
                // new section.
                addSectionWithName(v);
            }
        }

        // Pairs that arrive with no open section, for example between ENDSEC and the next SECTION,
        // are discarded.
        if (_current != null)
        {
            _current.addObject(v, c);
        }

        return true;
    }

    /**
     * A second section with one of the four known names replaces the earlier one in its field;
     * only unknown names accumulate in _sections.
     */
    public void addSectionWithName(String n)
    {
        _add_section = false;
        if (n.equals("HEADER"))
        {
            _header = new DXFHeaderEntries(n);
            _current = _header;
        }
        else if (n.equals("TABLES"))
        {
            _tables = new DXFTables(n);
            _current = _tables;
        }
        else if (n.equals("BLOCKS"))
        {
            _blocks = new DXFBlocks(n);
            _current = _blocks;
        }
        else if (n.equals("ENTITIES"))
        {
            _entities = new DXFEntities(n);
            _current = _entities;
        }
        else
        {
            // for now
            _current = new DXFSection(n);
            _sections.addElement(_current);
        }
    }

    public DXFEntities entities() { return _entities; }
    public DXFBlocks blocks() { return _blocks;}
    public DXFTables tables() { return _tables;}
    public DXFHeaderEntries header() { return _header;}
    public Vector<DXFSection> sections() { return _sections; }

    /**
     * Maps a $INSUNITS value string to a position in the dialog's unit list: "1" gives 0 (">in"),
     * "2" gives 1, "4" gives 3, "5" gives 4 and "6" gives 5. null or any other string gives 0, so
     * positions 2, 6 and 7 are never chosen.
     */
    public int indexForInsUnitsStr(String istr)
    {
        int index = 0;
        if (istr != null)
        {
            if (istr.equals("1"))
                index = 0; // inches
            else if (istr.equals("2"))
                index = 1; // feet
            else if (istr.equals("4"))
                index = 3; // millimeters
            else if (istr.equals("5"))
                index = 4; // centimeters
            else if (istr.equals("6"))
                index = 5; // meters
        }
        return index;
    }


    /**
     * Runs the whole import: read the file, ask for units and scale, then process the sections. A
     * failed read, an IOException or Cancel ends the call without reaching importToDelegate.
     */
    public void importDXFWithDelegate(Object delegate, File infile, JFrame parent)
    {
	// set the delegate and import options
	_delegate = delegate;

	// read the file
	boolean read_good = false;
	
    	try
	    {
		// An IOException shows a dialog and leaves read_good false.
		read_good = readFile( infile );
	    }
	catch (IOException ex)
	    {
		JOptionPane.showMessageDialog(parent, "Import DXF read file failed.");
		System.out.println( "Import DXF failed \n"+ ex);
	    }

	// The positions in this list must stay in step with indexForInsUnitsStr, which returns indexes
	// into it.
	String[] klist = new String[]{ ">in", "ft", "---", ">mm","cm","m","---", "px"};
	
	
    	if (read_good)
	    {
		JPanel inputPanel = new JPanel();

		JLabel jLabel1 = new JLabel();
		{
		    jLabel1.setVisible(true);
		    jLabel1.setText("DXF Units:");
		}

		inputPanel.add(jLabel1);
		
		JComboBox<String> unitsComboBox = new JComboBox<String>(klist);

		inputPanel.add(unitsComboBox);

		// The unit is preselected from header variable $INSUNITS, code 70, only when a HEADER
		// section was read.
		String insunitstr = (this.header() != null) ? this.header().valueForVariable("$INSUNITS", 70) : null;

		unitsComboBox.setSelectedIndex(indexForInsUnitsStr(insunitstr));

		JLabel jLabel2 = new JLabel();
		{
		    jLabel2.setVisible(true);
		    jLabel2.setText("    Scale:");
		}

		inputPanel.add(jLabel2);

		JTextField jtfScale = new JTextField();
        {
			jtfScale.setPreferredSize(new Dimension(75, 25));
			jtfScale.setText("1.0");
		}
		
		inputPanel.add(jtfScale);

		int optreturn = JOptionPane.showConfirmDialog(parent,inputPanel,"DXF Import Options", JOptionPane.OK_CANCEL_OPTION);

		if (optreturn == JOptionPane.OK_OPTION)
		    { 	
			this._dxf_units = unitsComboBox.getSelectedIndex();
			double sf = XMLObject.safeParseDouble( jtfScale.getText());

			if (sf > 0.0)
			    _dxf_scaling_factor = sf;

			// Processing runs only after OK, with _dxf_units and _dxf_scaling_factor already set.
			importToDelegate();
			finishAndCleanup();
		    }

	    }

    }

    /**
     * Prints the header, tables, blocks and entities sections in that order and skips any that are
     * absent; sections held in _sections are not printed.
     */
    public void importToDelegate()
    { 
        if (_header != null)
	    _header.printObjects();
        if (_tables != null)
            _tables.printObjects();
        if (_blocks != null)
	    _blocks.printObjects();
        if (_entities != null)
            _entities.printObjects();
    }

    public void finishAndCleanup()
    { }

    //***************************************
    /////////////  Binary Import routines
    //***************************************

    // These group codes yield a string:
    //   0 to 9   string
    //   100      string
    //   102      string
    //   105      string
    //   300-309  string
    //   320-369  string
    //   390-399  string
    //   410-419  string
    //   430-437  string
    //   470-481  string
    //   999-1009 string
    public boolean groupCodeIsForString(int groupCode)
    {
        // This test also accepts negative codes such as -1, and readBinaryFile runs it first, so
        // these codes are never read as numbers.
        if (groupCode < 10)
            return true;
        if (groupCode == 100)
            return true;
        if (groupCode == 102)
            return true;
        if (groupCode == 105)
            return true;
        if (groupCode > 299 && groupCode < 310)
            return true;
        if (groupCode > 319 && groupCode < 330)
            return true;
        if (groupCode > 329 && groupCode < 340)
            return true;
        if (groupCode > 339 && groupCode < 350)
            return true;
        if (groupCode > 349 && groupCode < 360)
            return true;
        if (groupCode > 359 && groupCode < 370)
            return true;
        if (groupCode > 389 && groupCode < 400)
            return true;
        if (groupCode > 409 && groupCode < 420)
            return true;
        if (groupCode > 429 && groupCode < 438)
            return true;
        if (groupCode > 469 && groupCode < 480)
            return true;
        if (groupCode > 479 && groupCode < 482)
            return true;
        if (groupCode > 998 && groupCode < 1010)
            return true;
        return false;
    }

    public boolean groupCodeIsForSingleByte(int groupCode)
    {
        // Codes 290-299 take a single byte in the binary form.
        if (groupCode > 289 && groupCode < 300)
            return true;
        return false;
    }

    // 60-89, 170-179, 270-289, 370-389, 400-409, 1060-1070
    // These are 16-bit integer values
    public boolean groupCodeIsForTwoByte(int groupCode)
    {
        // Codes below 60 are strings or doubles, so they are rejected first.
        if (groupCode < 60)
            return false;
        if (groupCode < 90)
            return true;
        if (groupCode > 169 && groupCode < 180)
            return true;
        if (groupCode > 269 && groupCode < 290)
            return true;
        if (groupCode > 369 && groupCode < 390)
            return true;
        if (groupCode > 399 && groupCode < 410)
            return true;
        if (groupCode > 1059 && groupCode < 1071)
            return true;
        return false;
    }

    /**
     * Codes 90-99, 420-429, 440-449 and 1071 hold 32-bit integers.
     */
    public boolean groupCodeIsForFourByte(int groupCode)
    {
        if (groupCode < 90)
            return false;
        if (groupCode < 100)
            return true;
        if (groupCode > 419 && groupCode < 430)
            return true;
        if (groupCode > 439 && groupCode < 450)
            return true;
        if (groupCode == 1071)
            return true;
        return false;
    }

    // 160-169, 450-459
    // These are 64-bit integer values
    public boolean groupCodeIsForEightByte(int groupCode)
    {
        if (groupCode > 159 && groupCode < 170)
            return true;
        if (groupCode > 449 && groupCode < 460)
            return true;


        return false;
    }

    // 10-59, 110-149, 210-249, 460-469, 1010-1059
    public boolean groupCodeIsForDouble(int groupCode)
    {
        // Codes 0-9 are strings, so they are excluded before the range tests.
        if (groupCode < 10)
            return false;
        if (groupCode < 60)
            return true;
        if (groupCode > 109 && groupCode < 150)
            return true;
        if (groupCode > 209 && groupCode < 250)
            return true;
        if (groupCode > 459 && groupCode < 470)
            return true;
        if (groupCode > 1009 && groupCode < 1060)
            return true;

        return false;
    }

    // A chunk of bytes, the byte before has the count. 
    // Groupcode values are 310 to 319.
    public boolean groupCodeIsForByteChunk(int groupCode)
    {
        if (groupCode > 309 && groupCode < 320)
            return true;
        return false;
    }

}
