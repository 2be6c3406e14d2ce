package jlx;

import ALVIDOR.XMLParser;

import java.util.Vector;

/**
 * This class parses delimited data.
 * The common format for CSV files is defined as:
 *  1. Each record is on a separate line, delimited by a line
 *       break (CRLF).  For example:
 *
 *          aaa,bbb,ccc CRLF
 *          zzz,yyy,xxx CRLF
 *  2. The last record in the file may or may not have an ending line
 *     break.  For example:
 *
 *          aaa,bbb,ccc CRLF
 *          zzz,yyy,xxx
 *  3. There maybe an optional header line appearing as the first line
 *     of the file with the same format as normal record lines.  This
 *     header will contain names corresponding to the fields in the file
 *     and should contain the same number of fields as the records in
 *     the rest of the file (the presence or absence of the header line
 *     should be indicated via the optional "header" parameter of this
 *     MIME type).  For example:
 *
 *          field_name,field_name,field_name CRLF
 *          aaa,bbb,ccc CRLF
 *          zzz,yyy,xxx CRLF
 *
 *  4. Within the header and each record, there may be one or more
 *     fields, separated by commas.  Each line should contain the same
 *     number of fields throughout the file.  Spaces are considered part
 *     of a field and should not be ignored.  The last field in the
 *     record must not be followed by a comma.  For example:
 *
 *          aaa,bbb,ccc
 *
 *  5. Each field may or may not be enclosed in double quotes (however
 *     some programs, such as Microsoft Excel, do not use double quotes
 *     at all).  If fields are not enclosed with double quotes, then
 *     double quotes may not appear inside the fields.  For example:
 *
 *          "aaa","bbb","ccc" CRLF
 *          zzz,yyy,xxx
 *
 *  6. Fields containing line breaks (CRLF), double quotes, and commas
 *     should be enclosed in double-quotes.  For example:
 *
 *          "aaa","b CRLF
 *          bb","ccc" CRLF
 *          zzz,yyy,xxx
 *
 *  7. If double quotes are used to enclose fields, then a double-quote
 *     appearing inside a field must be escaped by preceding it with
 *     another double quote.  For example:
 *
 *          "aaa","b""bb","ccc"
 *
 * Original data may have trailing space on lines of comment or footer data,
 * this is retained here.
 */

public class CTDelimitedDataParser {

	// ivars
	Vector<Vector<String>> results;
	/**
	 * Values are collected here until an EOL moves the whole line into results.
	 */
	Vector<String> cline;  // values of the current line
	StringBuffer cvalue = new StringBuffer();  // start out with an empty buffer
	char delimiter;
	/**
	 * 0 = line start, 1 = unquoted value, 2 = inside quotes, 3 = quote just seen inside quotes, -1
	 * = error.
	 */
	int state;
	boolean valid;

	/**
	 * Creates an empty parser.
	 */
	public CTDelimitedDataParser () {
		results = new Vector<Vector<String>>();
		cline = new Vector<String>();
	}

	/**
	 * public: class method to preceed result format.
	 * @param str the delimited data in a string
	 * @param delim the delimiter
	 * @return the parsed data as a vector of vectors
	 */
	public static Vector<Vector<String>> parseStringUsingDelimiter(String str, char delim) {
		CTDelimitedDataParser parser = new CTDelimitedDataParser();
		return parser.doParseStringUsingDelimiter(str, delim);
	}

	/**
	 * public: interesting only for context so that we don't have state information
	 * from one cycle to another
	 * @param str the delimited data in a string
	 * @param delim the delimiter
	 * @return the parsed data as a vector of vectors, or null if the data is invalid
	 */
	public Vector<Vector<String>> doParseStringUsingDelimiter(String str, char delim) {
		// These resets let one parser be reused, but results and cline are not cleared, so a
		// second call appends to the first.
		valid = true;
		state  = 0; // initial state
		delimiter = delim;

		char cchar = 0;
		for (int cc = 0; valid && (cc < str.length()); ++cc) {
			cchar = str.charAt(cc);
			processCharacter(cchar);
		}
		if (valid) {
			// Input that ends inside an open quote is rejected as a whole.
			if (state == 2) { // a bad end (quotes not balanced)
				return null;
			} else if (state == 3) { // got a final quote
				finishCurrentValue();
				finishCurrentLine();
			} else if (state == 1) {
				finishCurrentValue();
				finishCurrentLine();
			}
			return results;
		} else {
			return null;
		}
	}

	// private methods based on current state, understand them to
	// understand how this algorithm works

	/**
	 * private: process the input character.
	 * Typically combined with the current parser state to direct parsing activity
	 * @param c the current character in the data stream as an integer
	 */
	private void processCharacter (int c) {
		// Other control characters are dropped everywhere, even inside quoted values.
		if (c < 32 && (c != 10) && (c != 13) && (c != 9)) return; // cr nl tab always preserved
		switch (state) {
			case 0: doInitialCharacter(c); break;
			case 1: doValueCharacter(c); break;
			case 2: doQuoteModeCharacter(c); break;
			case 3: doCharacterAfterAnotherQuote(c); break;
		}
	}

	/**
	 * private: method for #0
	 * Begin processing a line with the character. In this state no
	 * processing is done if the character is an EOL, otherwise process
	 * the value character as in #1
	 * @param c the current character in the data stream as an integer
	 */
	private void doInitialCharacter (int c) {
		// Blank lines produce no row because EOL characters are skipped in state 0.
		if (XMLParser.isEOL(c)) {
			return;  // continue with same state, ignore this character
		} else {
			state = 1;  // "" -> "value characters" without changing the character
			doValueCharacter(c);  // note that no EOL characters are implied here
		}
	}

	/**
	 * private: method for #1
	 * In the midst of processing a line without leading quotes.
	 * @param c the current character in the data stream as an integer
	 */
	private void doValueCharacter (int c) {
		// A quote opens quoting only as the first character of a value. Later quotes are kept
		// literally.
		if (c == 34 && cvalue.length() == 0) {  // '"' shift to "quote begins value"
			state = 2;
		} else if (c == delimiter) {    // ',' delimit, finish this value
			finishCurrentValue();
		} else if (XMLParser.isEOL(c)) {
			// A CRLF pair ends the line on CR; the LF is then skipped in state 0.
			state = 0;   // begin form EOL
		    finishCurrentValue();  // finish this value
		    finishCurrentLine();
		} else {
			cvalue.append((char) c);       // (internal-) ->(internal) copy to value
		}
	}

	/**
	 * private: method for #2
	 * In the midst of processing a line with leading quotes.
	 * In this state all characters except a quote are copied to the value.
	 * @param c the current character in the data stream as an integer
	 */
	private void doQuoteModeCharacter (int c) {
		// The closing quote is not stored. State 3 decides whether it was an escaped quote or the
		// end of the value.
		if (c == 34) {        // '"' shift to "internal quote"
    		state = 3;
		} else {
			cvalue.append((char) c);  // (internal-) -> (internal) copy to value
		}
	}

	/**
	 *  private: check the state following an internal quote.
	 *  A second quote is copied to the value and quote mode resumes.
	 *  A delimiter or EOL finishes the value.
	 *  Any other character entered after an internal quote is an error condition.
	 *  @param c the current character in the data stream as an integer
	 */
	private void doCharacterAfterAnotherQuote (int c) {
        if (c == 34) {          // '"'
        	// A doubled quote "" stores a single quote character.
        	cvalue.append((char) c);   // (internal-) -> copy double-quotes
        	state = 2;    // additional quotes are always copied
        } else if (c == delimiter) {   // ',' delimit, finish this value
        	state = 1;
        	finishCurrentValue();
        } else if (XMLParser.isEOL(c)) {  // EOL without delimiting first
        	state = 0;
		    finishCurrentValue();  // finish this value
		    finishCurrentLine();
        } else { // invalid: invalid character following internal quote
        	state = -1;
        	valid = false;
        }
    }

    /**
     * private: finish the current value, appending it to the current (list)
     * line of data.  A value is always added to the line, even if there is
     *  no current value.
     */
	private void finishCurrentValue () {
		// Empty fields such as the middle of a,,b still add "", so column positions stay aligned.
		cline.add(cvalue.toString());
		cvalue.delete(0,cvalue.length()); // get ready for the next value
	}

	/**
	 * private: finish the current line.
	 */
	private void finishCurrentLine () {
		results.add(cline);  // add the current line
		cline = new Vector<String>();  // prepare for the next line
	}

}
