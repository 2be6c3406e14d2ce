/*
 * Parses XML text one character at a time into a tree of XMLObject nodes, using a state machine
 * whose state field selects which collector receives the next character. readFile resets the
 * parser, reads characters and passes each to processCharacter, which drops control characters,
 * diverts '&' escapes and dispatches to the collector for the current state. Completed tags go to
 * tagFinish, which opens or closes nodes through currentObject. For tags holding '=', tagFinish
 * runs a second small state machine over the tag text to build attribute children. Errors it
 * detects clear valid, which ends reading and makes readFile return null.
 */
package ALVIDOR;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class XMLParser {
	
	/**
	 * Collector states for the state field: INIT_COLLECT reads the first line, DATA_COLLECT
	 * element text, TAG_COLLECT the text between '<' and '>', SPECIAL_COLLECT an '&' escape,
	 * COMMENT_COLLECT a comment, and PROLOG_COLLECT a '<!...>' declaration before the root.
	 */
	static final int INIT_COLLECT = 0;
	static final int DATA_COLLECT = 1;
	static final int TAG_COLLECT = 2;
	static final int SPECIAL_COLLECT = 3;
	static final int COMMENT_COLLECT = 4;
	static final int PROLOG_COLLECT = 5;
	
	int state;
	int savstate; // used by 'special' collect mode
	/**
	 * State in force when the last '<' was read; comments and declarations return to it when they
	 * end.
	 */
	int precomment;
	/**
	 * Nesting depth of '<' and '>' inside a declaration; the declaration ends when this reaches
	 * zero.
	 */
	int ltcount;
	
	/**
	 * Cleared on a detected error; readFile stops reading as soon as it is false and then returns
	 * null.
	 */
	boolean valid;
	/**
	 * Text collected since the last tag ended; in INIT_COLLECT it holds the first line instead.
	 */
	StringBuffer currentdata = new StringBuffer();
	String currentspecial;
	String currentTag;
	String currentComment;
	
	/**
	 * Node that new child tags are added under and that a closing tag must match; readFile treats
	 * null here, once the root is tagged, as the end of the document.
	 */
	XMLObject currentObject;
	XMLObject xroot = new XMLObject();
	
	//--------------------------------------------------------------------------
	// used while processing tags that contain attributes:
	int atstate;
	XMLObject currentAttribTagObject;
	XMLObject currentAttribTagChild;
	
	/**
	 * Set once the first element has opened; before that, a new tag names or replaces the root
	 * instead of becoming a child.
	 */
	boolean roottagged;
	
	/**
	 * Quote that opened the current attribute value; only the same quote ends it.
	 */
	int _stringterminator;
	/**
	 * Quote character currently open inside a tag, or 0; '>' ends and '<' rejects the tag only
	 * when this is 0.
	 */
	int _quotechar;
	static final char QUOTE_MARK = 1;
	static final char APOSTROPHE_MARK = 2;
	
	public XMLParser() {
		
		currentObject = xroot;
	}
	
	public XMLObject getRoot() {
		
		return xroot;
	}
	
	public XMLObject readFile(String fn,XMLObserver watcher) throws IOException {
		
		return readFile( new File(fn) ,watcher);
	}
	
	/**
	 * Decodes the file as UTF-8; returns null without reading when the path is missing or is not a
	 * regular file.
	 */
	public XMLObject readFile(File f,XMLObserver watcher) throws IOException {
		
		
		if (f.exists() && f.isFile()) {
			
			
			FileInputStream fis = new FileInputStream( f );
			
			InputStreamReader fr = new InputStreamReader(fis,"UTF8");
			
			return readFile(new BufferedReader(fr),watcher);
		}
		
		return null;
	}
	
	/**
	 * Decodes the stream as UTF-8; closing the wrapping reader at the end of readFile also closes
	 * this stream.
	 */
	public XMLObject readStream(InputStream instream,XMLObserver watcher) throws IOException {
		InputStreamReader fr = new InputStreamReader( instream,"UTF8" );
		
		return readFile(new BufferedReader(fr),watcher);
	}
	
	/**
	 * Resets the root, text buffer and state first, so one parser can read several documents in
	 * turn; getRoot afterwards returns the tree built here.
	 */
	public XMLObject readFile(Reader br,XMLObserver watcher) throws IOException {
		
		valid = true;
		roottagged = false;
		xroot = new XMLObject();
		currentObject = xroot;
		
		currentdata.delete(0,currentdata.length());
		state = INIT_COLLECT;
		ltcount = 0;
		
		int pc = 0;
		
		boolean not_eof = true;
		
		int idle = 0;
		
		// While the document is still open, reads wait for input; the idle branch is reached only
		// once the root tag has closed and no input is ready.
		while (valid && not_eof) {
			
			if ( br.ready() || !(roottagged && currentObject == null) ) { // could throw IOException
				
				int nchar = br.read();
				if (nchar != -1) {
					processCharacter(nchar);
					
					pc++;
					// The watcher is notified once per 10001 characters: pc counts from 1 to
					// 10001, then resets to 0.
					if (pc > 10000) {
						pc = 0;
						
						if (watcher != null) {
							watcher.xmlParseProgressUpdate();
						}
					}
				} else {
					not_eof = false;
				}
			
			} else {
				
				if (roottagged && currentObject == null) {
					not_eof = false; // we are done probably
				} else {
					
					idle++;
					
					// the reader has no input ready:
					//  we break if we've been there too long.
					if (idle > 100) {
						not_eof = false;
						System.out.println("xml parser timeout reached");
					}
				}
				
			}
		}
		
		// Closed on every normal exit, including when the document was rejected.
		br.close();
		
		// A tree is returned only when the text stayed valid, an element was opened and the first
		// line was passed; otherwise the result is null.
		if (valid && roottagged) {
			
			if (state != INIT_COLLECT) {
				return xroot;
			}
		}
		
		return null;
	}
	
	private void processCharacter(int c) {
		
		// if it is ASCII control character - ignore
		if (c < 32 && c != 10 && c != 13 && c != 9) {
			return;
		}
		
		// '&' opens an escape in any state but a comment, saving the state to return to. A second
		// '&' while an escape is pending in text writes the pending text out literally and starts
		// a new escape; inside a tag it makes the document invalid. Inside a comment the '&' is
		// not recorded.
		if (c == '&') {
			
			if (state == SPECIAL_COLLECT) {
				if (savstate == TAG_COLLECT) {
					
					valid = false;
					
				} else {
					
					currentdata.append("&");
					currentdata.append(currentspecial);
					currentspecial = ""; // just ignore
				}
			} else
			
				if (state != COMMENT_COLLECT) {
					currentspecial = "";
					savstate = state;
					state = SPECIAL_COLLECT;
				}
		} else {
			
			switch(state) {
				case INIT_COLLECT :
					doInitChar(c); break;
				case DATA_COLLECT :
					doDataChar(c); break;
				case TAG_COLLECT :
					doTagChar(c); break;
				case SPECIAL_COLLECT :
					doSpecialChar(c); break;
				case COMMENT_COLLECT :
					doCommentChar(c); break;
				case PROLOG_COLLECT :
					doPrologChar(c); break;
			}
		}
	}
	
	/**
	 * Collects the first line from its first '<' on, skipping anything before it. At the line
	 * break, a line starting with "<?xml" is discarded and text collection starts; a line that is
	 * one complete tag, such as "<root>", goes to tagFinish as "root". Any other line, including
	 * an empty one, leaves valid false and reading stops.
	 */
	private void doInitChar(int c) {
		
		if ( isEOL(c) ) {
			
			valid = currentdata.toString().startsWith("<?xml"); // prolog found ?
			
			if (valid) {
				currentdata.delete(0,currentdata.length());
				state = DATA_COLLECT;
				return;
			}
			
			// what if the first line is a tag ?
			
			String cs = currentdata.toString();
			
			if (cs.startsWith("<") && cs.endsWith(">")) {
				
				int clen = cs.length();
				
				valid = true;
				if (clen > 2) {
					currentTag = cs.substring(1,clen-1);
					tagFinish();
				}
				
				return;
			}
		}
		else {
			if (currentdata.length() != 0 || (char)c == '<') {
				currentdata.append( (char)c );
			}
		}
	}
	
	/**
	 * Line breaks are skipped only while the buffer is empty, so text keeps its inner and trailing
	 * breaks until removeEOL trims the trailing ones.
	 */
	private void doDataChar(int c) {
		
		if (c == '<') {
			tagBegin();
		} else {
			if (currentdata.length() != 0 || !isEOL(c)) {
    				currentdata.append( (char)c );
			}
		}
	}
	
	private void doTagChar(int c) {
		
		// Once a quote kind is open it stays open until the same kind returns, so the other kind
		// inside it is plain text; quotes are still kept in currentTag.
		if (c == '"') {
			
			if (_quotechar == c) {
				_quotechar = 0;
			} else {
				if (_quotechar == 0) _quotechar = c;
			}
			
		} else if (c == '\'') {
			
			if (_quotechar == c) {
				_quotechar = 0;
			} else {
				if (_quotechar == 0) _quotechar = c;
			}
		}
		
		if (c == '>' && _quotechar == 0) {
			tagFinish();
		} else {
			
			if (c == '<' && _quotechar == 0) {
				System.out.print("Invalid XML: misplaced \'<\'\n");
				valid = false;
			} else {
				
				currentTag = currentTag + (char)c;
				
				// A tag text that becomes exactly "!--" switches to comment mode; precomment still
				// holds the state from before the '<', so the comment returns there.
				if (currentTag.compareTo("!--") == 0) {
					commentBegin();
				}
				
				if (! roottagged) { // declarations like <!DOCTYPE ...> before the root tag
					// Before the root, this check on "!" fires before "!--" can be reached, so
					// early comments are read as declarations.
					if (currentTag.compareTo("!") == 0) {
						prologBegin();
					}
				}
			}
		}
	}
	
	/**
	 * Ends an escape by restoring the saved state and adding the decoded character to the tag or
	 * text it interrupted.
	 */
	private void finishSpecial(char c) {	
		
		state = savstate;
		
		if (state == TAG_COLLECT) {
			// A decoded quote is held as a control character, which input never holds, so that it
			// cannot end the value; unmarkQuotes turns it back when the value is stored.
			currentTag += (c == '"') ? QUOTE_MARK : (c == '\'') ? APOSTROPHE_MARK : c; //  attrib value
		} else {
			currentdata.append(c);
		}
		
	}
	
	/**
	 * Restores the quote characters that finishSpecial encoded inside tags.
	 */
	private static String unmarkQuotes(String s) {
		return s.replace(QUOTE_MARK, '"').replace(APOSTROPHE_MARK, '\'');
	}
	
	/**
	 * Ends an escape that matched no form by writing '&' and the collected characters back
	 * unchanged.
	 */
	private void finishSpecialIgnoringEscape() {	
		
		state = savstate;
		
		if (state == TAG_COLLECT) {
			currentTag += ("&" + currentspecial);
		} else {
			
			currentdata.append("&");
			currentdata.append(currentspecial);
		}
		
	}
	private void doSpecialChar(int c) {
		
		// a '>' inside a tag before the ';' makes the document invalid;
		// a '<' outside a tag before the ';' means the '&' was no escape
		//  sequence: keep it as plain text and go back to the previous collector
		if (c == '>' && savstate == TAG_COLLECT) {
			System.out.print("Invalid XML: bad escape sequence\n");
			valid = false;
			return;
		}
		if (c == '<' && savstate != TAG_COLLECT) {
			System.out.print("Ignored: bad escape sequence\n");
			state = savstate;
			currentdata.append("&");
			currentdata.append(currentspecial);
			// The '<' is fed again in the restored state, so it still starts a tag.
			processCharacter(c);
			return;
		}
		
		currentspecial = currentspecial + (char)c;
		
		// Named escapes are matched on the whole collected text including ';', e.g. "&lt;" gives
		// '<'.
		if (currentspecial.compareTo("amp;") == 0) {
			finishSpecial('&');
		} else {
			
			if (currentspecial.compareTo("apos;") == 0) {
				finishSpecial('\'');
			} else {	
				if (currentspecial.compareTo("quot;") == 0) {
					finishSpecial('"');
				} else {
					if (currentspecial.compareTo("lt;") == 0) {
						finishSpecial('<');
					} else {
						if (currentspecial.compareTo("gt;") == 0) {
							finishSpecial('>');
						} else {
							// Only decimal "#N;" is decoded; values of 256 or more become '?',
							// e.g. "&#65;" gives 'A'.
							if (currentspecial.startsWith("#")) {
								if (currentspecial.endsWith(";")) {
									
									int e = XMLObject.safeParseInt( currentspecial.substring(1,currentspecial.length()-1));
									if (e < 256) {
										finishSpecial( (char) e);
									} else {
										finishSpecial( '?');
									}
								} else {
									// A numeric escape with no ';' by its seventh character, such
									// as "#123456", is written back literally.
									if (currentspecial.length() > 6) {
                                                        			System.out.print("Ignored: bad escape sequence\n");
										finishSpecialIgnoringEscape();
									}
								}
							} else {
								// No named escape is longer than five characters ("apos;",
								// "quot;"), so a sixth unmatched character ends the attempt and
								// writes the text back.
								if (currentspecial.length() > 5) {
									System.out.print("Ignored: bad escape sequence\n");
									finishSpecialIgnoringEscape();
								}
							}
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Appends every character until the text ends in "-->", then returns to the state from before
	 * the '<'.
	 */
	private void doCommentChar(int c) {
		
		currentComment += (char)c;
		
		if ( currentComment.endsWith("-->")) {
			state = precomment;
		}
	}
	
	/**
	 * Counts '<' and '>' so nested brackets stay inside the declaration; e.g. "<!DOCTYPE d
	 * [<!ENTITY e "x">]>" goes 1, 2, 1, 0 and ends at the last '>'.
	 */
	private void doPrologChar(int c) {
		
		currentComment += (char)c;
		
		if ( currentComment.endsWith("<") ) {
			ltcount++;
		} else if ( currentComment.endsWith(">") ) {
			
			ltcount--;
			if (ltcount==0) state = precomment; // hopefully
		}
	}
	
	/**
	 * Saves the current state in precomment so a comment or declaration can return to it.
	 */
	private void tagBegin() {
		currentTag = "";
		precomment = state;
		state = TAG_COLLECT;
		_quotechar = 0;
	}
	
	// strips trailing line breaks
	private String removeEOL(String s) { 
		
		String ts = s;
		while(ts.endsWith("\r") || ts.endsWith("\n")) {
			ts = ts.substring(0,ts.length()-1);
		}
		return ts;
	}
	
	// strips trailing line breaks
	private String removeEOL(StringBuffer sb) { 
		
		int li = sb.length()-1;
		
		while( (li >= 0) && (sb.charAt(li)=='\r' || sb.charAt(li)=='\n') ) {
			
			sb.deleteCharAt(li);
			li--;
		}
		
		return sb.toString();
	}
	
	
	private void tagFinish() {
		
		// A closing tag must satisfy testIdent on currentObject, then gets the text collected
		// since the last tag ended: in "<a>x<b/>y</a>" the data of a is "y", since finishing <b/>
		// cleared "x".
		if (currentTag.startsWith("/")) { // closing tag
			
			if (currentObject.testIdent( currentTag.substring(1) )) {
				currentObject.setData( removeEOL(currentdata) );
				// If this leaves currentObject null after the root closed, readFile stops waiting
				// for input.
				currentObject = currentObject.getParent();
			} else {
				System.out.print("Invalid XML: tag " + currentTag + "\n");
				valid = false;
			}
			
		} else {
			
			boolean isSingleTag = currentTag.endsWith("/"); // <tag/>
			
			// Any '=' sends the whole tag, name included, through the attribute state machine.
			int e = currentTag.indexOf("="); //See if the tag contains attribute/value pairs
			
			if (e >= 0) {
				
				processTagThatIncludesAttributes(currentTag);
				
			} else { // no attributes in tag
				
				if (isSingleTag) {
					
					//<tag/>     ->   <tag>
					int cti = currentTag.length()-1;
					if (currentTag.charAt(cti) == '/') {
						currentTag = currentTag.substring(0,cti);
					}
					//<tag  />   ->   <tag>
					cti = currentTag.length()-1;
					while (currentTag.charAt(cti) == ' ') {
						currentTag = currentTag.substring(0,cti);
						cti = currentTag.length()-1;
					}
				}
				
				// The first element without attributes names the existing root; later ones become
				// children and are entered.
				if (roottagged) {
					currentObject = currentObject.addChild(currentTag);
				} else {
					
					currentObject.setIdent(currentTag);
					roottagged = true;
				}
				
			}
			
			// A self-closing tag leaves the element at once, returning to its parent, whose name
			// becomes currentTag.
			if (isSingleTag) {
				
				currentObject = currentObject.getParent();
				currentTag = currentObject.getIdent();
			}
		}
		
		// Text collection restarts empty after every tag.
		dataBegin();
	}
	
	/**
	 * Walks the tag text through processAttributeTagCharacter until it ends or the name=value form
	 * finishes (atstate -1). For <item id="7" name='a b'> the space after "item" creates the
	 * element, then "id" and "name" become attribute children with data "7" and "a b".
	 */
	private void processTagThatIncludesAttributes(String t) {
		
		int cc = 0;
		
		atstate = 0;
		currentTag = "";
		
		while (cc < t.length() && atstate >= 0) {
			processAttributeTagCharacter( t.charAt(cc) );
			cc++;
		}
		
		// An opening tag that is the first element replaces xroot with the element built here, so
		// the object made in readFile is dropped.
		if ( ! t.endsWith("/")) {
			if ( ! roottagged) {
				roottagged = true;
				xroot = currentAttribTagObject;
			}
			currentTag = currentAttribTagObject.getIdent();
			
		}
		
		// The element is entered even for self-closing tags; tagFinish then steps back to its
		// parent.
		currentObject = currentAttribTagObject;
	}
	
	/**
	 * atstate: 0 element name, 1 and 2 the value of a name=value tag, 3 attribute names, 4 before
	 * an attribute value's opening quote, 5 inside that value.
	 */
	private void processAttributeTagCharacter(int c) {
		switch (atstate) {
			case 0 : doInitialAttribTagCharacter(c); break;
			case 1 : //fall through
			case 2 : doDataAttribTagCharacter(c); break;
			case 3 : doSecondaryAttribTagCharacter(c); break;
			case 4 : //fall through
			case 5 : doSecondaryDataAttribTagCharacter(c); break;
		}
	}
	
	/**
	 * On '=' with no preceding space, the text before it becomes a child element whose data is the
	 * quoted value that follows, e.g. <size="3"> gives child size with data "3". Before the root
	 * is tagged, the element named by a space is built detached, and
	 * processTagThatIncludesAttributes makes it the root.
	 */
	private void doInitialAttribTagCharacter(int c) {
		if (c == '=') {
			
			
			currentAttribTagObject = currentObject.addChild(currentTag); 
			
			currentTag = ""; // just reset on the equal sign (could be "=", "= '", "='" or "= "
			atstate = 1;
			
		} else {
			if ( ! isWhiteSpace(c)) {
				
				currentTag = currentTag + (char)c;
				
			} else {
				if (currentTag.length() > 0) {
					if (roottagged) {
						currentAttribTagObject = currentObject.addChild(currentTag);
					} else {
						currentAttribTagObject = new XMLObject(currentTag); 
					}
					
					currentTag = "";
					atstate = 3; // start secondary collect
				}
			}
		}
	}
	
	/**
	 * The first quote opens the value and the next quote of either kind stores it and stops the
	 * walk; leading spaces are dropped.
	 */
	private void doDataAttribTagCharacter(int c) {
		
		if (c == '\'' || c == '"') {
			
			if (atstate == 1) {
				atstate = 2;
			} else {
				currentAttribTagObject.setData(unmarkQuotes(currentTag));
				atstate = -1;
			}
			
		} else {
			//allow white space inflate
			if ( ! isWhiteSpace(c) || currentTag.length() > 0) {
				currentTag = currentTag + (char)c;
			}
		}
	}
	
	/**
	 * Spaces and tabs are dropped from attribute names, and each '=' adds an attribute child under
	 * the element.
	 */
	private void doSecondaryAttribTagCharacter(int c) { //look for more attributes
		
		if (c == '=') {
			
			currentAttribTagChild = currentAttribTagObject.addAttributeChild(currentTag);
			
			currentTag = "";
			atstate = 4;
			
		} else {
			if ( ! isWhiteSpace(c)) {
				
				currentTag = currentTag + (char)c;
			}
		}
	}
	
	/**
	 * Only the quote kind that opened the value closes it, so the other kind is kept. In state 4,
	 * characters before the opening quote, spaces included, stay in currentTag and begin the
	 * value.
	 */
	private void doSecondaryDataAttribTagCharacter(int c) {
		
		if (c == '\'' || c == '"') {
			
			if (atstate == 4 ) {
				atstate = 5;
				_stringterminator = c; 
			} else if (c == _stringterminator) { // terminate
				
				currentAttribTagChild.setData(unmarkQuotes(currentTag));
				
				currentTag = "";
				atstate = 3;
				
			} else {
				currentTag = currentTag + (char)c;
			}
		} else {
			if ( ! isWhiteSpace(c) || currentTag.length() > 0 || atstate == 4 ) { // allow white space inflate / do not trim
				currentTag = currentTag + (char)c;
			}
		}
	}
	
	private void commentBegin() {
		state = COMMENT_COLLECT;
		currentComment = "";
	}
	
	private void dataBegin() {
		state = DATA_COLLECT;
		currentdata.delete(0,currentdata.length());
	}
	
	/**
	 * ltcount starts at 1 for the '<' that opened the declaration.
	 */
	private void prologBegin() {
		state = PROLOG_COLLECT;
		currentComment = "";
		ltcount = 1;
	}
	
	/**
	 * Only LF and CR count as line ends.
	 */
	public static boolean isEOL(int c) {
		if ((char)c != 10 && (char)c != 13)
 			return false;
		return true;
	}
	
	/**
	 * Only space and tab count here; line breaks inside a tag are kept as text.
	 */
	public static boolean isWhiteSpace(int c) {
		if (c != (int)' ' && c != 9)
			return false;
		return true;
	}
	
}
