package jlx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CTDelimitedData is used to parse and make available delimited
 * data (such as CSV) as a table of data.
 * It parses the data into columns under keys, and rows of data.
 * Typically in csv delimiter is comma
 */

public class CTDelimitedData {
	// instance variables

	// the actual table data
	Vector<String> columnkeys = new Vector<String>();
	/**
	 * Holds the data rows only; the first parsed line goes into columnkeys.
	 */
	Vector<Vector<String>> rows = new Vector<Vector<String>>();
	char delimiter;
	// possible error info
	String error;
	
	/**
	 * Creates the data from the given string and delimiter.
	 * @param str the source string
	 * @param delim the delimiter used
	 */
	public CTDelimitedData (String str, char delim) {
		delimiter = delim;
		// With a null string, parsing throws before the table is built.
		getTabbedDataFromString(str);
	}

	/**
	 * Creates the data from the given data file and delimiter.
	 * @param f the source file
	 * @param delim the delimiter used
	 */
	public CTDelimitedData (File f, char delim) {
		// IOException is recorded in error and leaves the table empty. A missing file is also
		// recorded in error and leaves the table empty.
		try {
		  String str = readStringFromFile(f);
		  delimiter = delim;
		  if (str == null) {
		    error = "File not found: " + f;
		  } else {
		    getTabbedDataFromString(str);
		  }
		} catch (IOException ex) {
			error = ex.toString();
		}
	}

	/**
	 * Creates the data from the given input stream and delimiter.
	 * @param instream the input stream
	 * @param delim the delimiter used
	 */
	public CTDelimitedData (InputStream instream, char delim) {
		try {
		  String str = readStringFromInputStream(instream);
		  delimiter = delim;
		  getTabbedDataFromString(str);
		} catch (IOException ex) {
			error = ex.toString();
		}
	}
	
	public static String readStringFromFile (File f) throws IOException {
		if (f.exists() && f.isFile()) {
			FileInputStream fis = new FileInputStream(f);
			return readStringFromFileInputStream(fis);
		} else {
			return null;
		}
	}

	/**
	 * Decodes the stream as UTF-8.
	 */
	public static String readStringFromFileInputStream (FileInputStream fis) throws IOException {
		InputStreamReader fr = new InputStreamReader(fis, "UTF8");
		return readStringFromBufferedReader(new BufferedReader(fr));
	}

	public static String readStringFromInputStream (InputStream instream) throws IOException {
		InputStreamReader fr = new InputStreamReader(instream, "UTF8");
		return readStringFromBufferedReader(new BufferedReader(fr));
	}

	public static String readStringFromBufferedReader (BufferedReader br) throws IOException  {
		StringBuffer sb = new StringBuffer();
		// Reads until end of stream.
		for (int ci = br.read(); ci >= 0; ci = br.read()) {
			char cc = (char) ci;
			sb.append(cc);
		}
		br.close();
		return sb.toString();
	}

	/**
	 * Reads until end of stream or until the 9-character marker \ENDDATA\ appears, then removes
	 * the marker. The reader is left open.
	 */
	public static String readStringFromBufferedReaderToEndData (BufferedReader br) throws IOException  {
		StringBuffer sb = new StringBuffer();
		for (boolean done = false; !done;) {
			int ci = br.read();
			if (ci < 0) {
				done = true;
			} else {
				char cc = (char) ci;
				sb.append(cc);
				if (sb.indexOf("\\ENDDATA\\") >= 0) {
					sb.delete(sb.length() - 9,sb.length());
					done = true;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * public: factory -- parse the given delimited data file.
	 * @param f the given delimited file
	 * @param delim delimiter
	 * @return the parsed delimited data
	 */
	public static CTDelimitedData delimitedDataFromFileUsingDelimiter(File f, char delim) {
		CTDelimitedData data = new CTDelimitedData(f, delim);
		return data;
	}

	/**
	 * public: factory -- parse the given delimited formatted string.
	 * @param s the given source string
	 * @param delim delimiter
	 * @return the parsed data
	 */
	public static CTDelimitedData delimitedDataFromStringUsingDelimiter (String s, char delim) {
		CTDelimitedData data = new CTDelimitedData(s, delim);
		return data;
	}

	public static CTDelimitedData delimitedDataFromStreamUsingDelimiter (InputStream s, char delim) {
		CTDelimitedData data = new CTDelimitedData(s, delim);
		return data;
	}

	/**
	 * public: answer the column keys.
	 * @return the column keys
	 */
	public Vector<String> columnKeys() {
		return columnkeys;
	}

	/**
	 * public: directly set the columnkeys storage.
	 * @param v the column keys
	 */
	public void setColumnKeys(Vector<String> v) {
		columnkeys = v;
	}

	public int numberOfColumnKeys() {
		return columnkeys.size();
	}

	/**
	 * public: answer the stored data after processing.
	 * @return the rows
	 */
	public Vector<Vector<String>> rows() {
		return rows;
	}

	/**
	 * public: directly set the rows storage.
	 * @param v the rows
	 */
	public void setRows(Vector<Vector<String>> v) {
		rows = v;
	}

	public int numberOfRows() {
		return rows().size();
	}

	public String error() { return error; }


	/**
	 * public: answer the dictionary for the row at the given index.
	 * @param i the row
	 * @return the row's dictionary
	 */
	public Hashtable<String,String> dictionaryForRow(int i) {
		Hashtable<String,String> dict = new Hashtable<String,String>();
		// i must be a valid row index. Extra cells beyond the number of keys are dropped, and keys
		// beyond the cells are left out.
		Vector<String> r =  rows().elementAt(i);
		int ckct = r.size();
		if (ckct > numberOfColumnKeys()) {
			ckct = numberOfColumnKeys();
		}
		for (int n = 0; n < ckct; ++n) {
			dict.put( (columnKeys().elementAt(n)), r.elementAt(n));
		}
		return dict;
	}

	/**
	 * protected: process the data.
	 * @param str the data to process
	 */
	protected void getTabbedDataFromString (String str) {
		Vector<Vector<String>> dataarray = CTDelimitedDataParser.parseStringUsingDelimiter(str, delimiter);
		if (dataarray == null) {  // invalid data, leave the table empty
			return;
		}
		int ct = dataarray.size();
		// A single parsed line leaves both keys and rows unchanged, so a header without data gives
		// an empty table.
		if (ct > 1) {
			setColumnKeys( dataarray.elementAt(0));
			dataarray.removeElementAt(0);
			setRows(dataarray);
		}
	}

}
