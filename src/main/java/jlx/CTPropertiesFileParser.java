/*
 * Turns text of "key = value" entries into a Hashtable of strings with a four-state character
 * machine: state 0 waits for an entry, 1 builds the key, 2 builds the value, 3 skips a comment to
 * the end of the line. parseString feeds each character to processCharacter, which dispatches on
 * _state. The partial key, the value, and the escape and quote flags live in fields that persist
 * between characters. Any invalid character makes parseString return null. _results is never
 * cleared, so entries from earlier calls on the same instance remain.
 */
package jlx;

import java.util.Hashtable;

// This class is a somewhat fancier properties parser which returns a Hashtable from a Java style
// text properties file of "key = object_string" entries.
// Entries are separated by a line return or, when enabled, by a semicolon.
// A '!' starts a comment which runs to the end of the line.

public class CTPropertiesFileParser {

	/**
	 * Cleared by a line break inside a key or by an escaped control character; once false,
	 * parseString stops reading.
	 */
	boolean _valid=true;
	boolean _escape=false;
	boolean _hasQuote=false;
	boolean _acceptssemicolon=false;
	Hashtable<String, String> _results=new Hashtable<String, String>();
	int _state = 0;
	String _ckey;
	/**
	 * Key length up to its last significant character; characters after it are trailing blanks cut
	 * off when '=' arrives.
	 */
	int _keyLen;
	String _cvalue;
	
	public static Hashtable<String, String> dictionaryWithStringAcceptingSemicolonSeparator( String text) {
		CTPropertiesFileParser parser = new CTPropertiesFileParser();
		parser.setAcceptsSemicolonSeparator(true);
		return parser.parseString(text);
	}

	public Hashtable<String, String> parseString(String s) {
		_valid=true;
		resetStrings();
		_state = 0;
		for(int cc=0;_valid && cc<s.length();cc++)
			processCharacter(s.charAt(cc));
		// Input that ends inside a value has no closing separator, so the last entry is stored
		// here; input ending inside a key stores nothing but stays valid.
		if(_state == 2)
			setObjectForKey( _cvalue, _ckey );	
		if(_valid)
			return _results;
		else
			return null;
	}

	public void processCharacter(char c) {
		// Control characters other than line feed, carriage return and tab are dropped, so only
		// those three can reach the escape checks below.
		if(c<32&&c!=10&&c!=13&&c!=9) return;
		switch(_state) {
			case 0 : doInitialCharacter(c); break;
			case 1 : doKeyCharacter(c); break;
			case 2 : doValueCharacter(c); break;
			case 3 : doCommentCharacter(c); break;
		}
	}

	public void doInitialCharacter(char c) {
		// Blank lines are skipped; the first other character either starts a comment or is the
		// first key character.
		if(!CTStringUtil.isEOL(c)) {
			if(c=='!')
				_state = 3;
			else {
				_state = 1;
				doKeyCharacter(c);
			}
		}
	}

	public void doKeyCharacter(char c) {

		// A key must reach '=' on its own line, so a line break here makes the whole input
		// invalid.
		if(CTStringUtil.isEOL(c)) 
			{ _valid=false;  return; }

		if(_escape)
		{
			// Only tab, line feed or carriage return can get here; escaping them is invalid.
			if(c < 32) 
				{ _valid=false;  return; }
			_ckey += c;
			_keyLen = _ckey.length();
			_escape=false;
		}
		else if(c=='\\')
			_escape=true;
		else if(c=='='&&!_hasQuote)
			{ _ckey = _ckey.substring(0, _keyLen); _state = 2; }
		else if(c=='"')
		{
			// An opening quote counts only as the key's first character; later quotes close it or
			// become literal characters.
			if(_hasQuote)
				_hasQuote = false;
			else if(_ckey.length()==0)
				_hasQuote = true;
			else 
				{ _ckey += c; _keyLen = _ckey.length(); }
		}
		else
		{
			_ckey += c;
			// Unquoted blanks are appended but do not advance _keyLen, so "ab  =" yields the key
			// "ab".
			if(_hasQuote || (c!=' ' && c!='\t'))
				_keyLen = _ckey.length();
		}

	}

	public void doValueCharacter(char c){

		if(_escape)
		{
			// An escaped tab or line break invalidates the input, as in keys.
			if(c < 32) 
				{ _valid=false;  return; }
			_cvalue += c;
			_escape=false;
		}
		else if(c=='\\')
			_escape=true;
		else if(isPropertySeparator(c)&&!_hasQuote)
		{	
			// The entry is stored and the buffers cleared before the state returns to 0, so the
			// next key starts empty.
			setObjectForKey( _cvalue, _ckey );
			resetStrings();
			_state = 0;
		}
		else if(c=='!'&&!_hasQuote) {
			setObjectForKey( _cvalue, _ckey );
			resetStrings();
			_state = 3;
		}
		else if(c=='"')
		{
			if(_hasQuote)
				_hasQuote = false;
			else if(_cvalue.length()==0)
				_hasQuote = true;
			else 
				_cvalue += c;
		}
		else if(_hasQuote || _cvalue.length()>0 || (c!=' ' && c!='\t'))
			_cvalue += c;
	}

	public void doCommentCharacter(char c)
	{
		if(CTStringUtil.isEOL(c))
			_state = 0;
	}

	public void resetStrings(){ _ckey=""; _cvalue=""; _keyLen=0; }

	public void setObjectForKey( String obj, String key ) {
		_results.put( key, obj );
	}

	public boolean isPropertySeparator(char c) {
		if(c==';'&&acceptsSemicolonSeparator()) return true;
		return CTStringUtil.isEOL(c);
	}

	public boolean acceptsSemicolonSeparator(){ return _acceptssemicolon;}
	public void setAcceptsSemicolonSeparator(boolean b) { _acceptssemicolon = b; }
}
