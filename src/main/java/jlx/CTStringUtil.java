/*
 * Static helpers for string work. They split strings on separators while keeping empty fields,
 * replace substrings, and classify characters. They format bytes and integers as lowercase hex.
 * They encode and decode address and level strings, where addresses are grouped 512 per universe,
 * "@" introduces a level, and "H" marks a hex level. Path extension and last-component helpers
 * complete the set. Most splitting and decoding helpers build on substringBeforeSeperator and
 * substringAfterSeperator, which return null when the separator is absent.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

// This file contains a set of static utility procedures for dealing with various
// string and vector manipulations in Java.

public class CTStringUtil {
	
	// first clear up the residual problems with bogus string management in Java.
	
	public static boolean isEmptyString( String s ) {
		// Null and zero-length strings both count as empty.
		if(s==null) return true; 
		if(s.length()==0) return true;
		return false;
	}

	public static boolean isNotEmptyString( String s ) {
		return !isEmptyString(s);
	}
	
	// Then we implement some stuff for strings and vectors of strings.
	// Note that the java.util.StringTokenizer class does some of this
	// but it does not let you do things which need to work differently with empty
	// fields - like parse by commas or tabs, where you need empty tokens.

	public static String substringBeforeSeperator(String s, String sp) {
		int spi = s.indexOf(sp);
		// A null result, not an empty string, signals that the separator is absent; the split
		// loops below stop on it.
		if(spi<0) return null;
		return s.substring(0,spi);
	}
		
	public static String substringAfterSeperator(String s, String sp) {
		int spi = s.indexOf(sp);
		if(spi<0) return null;
		// Text after the first occurrence; for "a,b," and "," this is "b,", and a separator at the
		// very end gives "".
		int loc = spi+sp.length();
		return s.substring(loc, s.length());
		}
		

	/**
	 * Keeps empty middle fields but drops an empty last field: "a,,b," becomes ["a", "", "b"], and
	 * empty input gives an empty vector.
	 */
	public static Vector<String> substringsUsingSeperator( String s, String ss ) {
		Vector<String> rv = new Vector<String>();
		String rs = s;
		for(boolean done = false; !done;) {
			String cs = substringBeforeSeperator(rs, ss);
			if(cs == null) done = true;
			else {
				rv.addElement(cs);
				String ts = substringAfterSeperator( rs, ss );
				if(ts != null) 
					rs = ts;
				else
					done = true;
			}
		}
		if((rs != null) && (rs.length() > 0))
			rv.addElement(rs);
		return rv;
	}

	/**
	 * Splits on "\n" and strips one trailing "\r" per line, so CRLF and LF text give the same
	 * lines.
	 */
	public static Vector<String> linesFromString( String s ) {
		String ss = new String("\n");
		Vector<String> rv = new Vector<String>();
		String rs = s;
		for(boolean done = false; !done;) {
			String cs = substringBeforeSeperator(rs, ss);
			if(cs == null) done = true;
			else {
				// cs is a prefix of rs, so this substring is cs without its final "\r".
				if(cs.endsWith("\r")) cs = rs.substring(0, cs.length() - 1);
				rv.addElement(cs);
				String ts = substringAfterSeperator( rs, ss );
				if(ts != null) 
					rs = ts;
				else
					done = true;
			}
		}
		if((rs != null) && (rs.length() > 0)) {
			if(rs.endsWith("\r")) rs = rs.substring(0, rs.length() - 1);
			rv.addElement(rs);
		}
		return rv;
	}

	/**
	 * Any ';' in the string makes it the separator; only otherwise are lines used. Line break
	 * characters are then stripped from every field.
	 */
	public static Vector<String> paramsFromString( String s ) {		
		int semir=s.indexOf(";");
		Vector<String> ra=null;
		if(semir < 0) ra = removeEOLsFromStringArray(substringsUsingSeperator(s,"\n"));
		else ra = removeEOLsFromStringArray(substringsUsingSeperator(s,";"));
		return ra;
	}

	/**
	 * Replaces only the first occurrence, and returns the same instance when there is none;
	 * replaceAllInStringAtString depends on that identity.
	 */
	public static String replaceInStringAtString(String instr, String atstr, String rstr) {
		String pre = substringBeforeSeperator(instr,atstr);
		if(pre != null) {
			String post = substringAfterSeperator(instr,atstr);
			if(post != null) {
				return pre + rstr + post;
			}
		}
		return instr;
	}
	
	public static String replaceAllInStringAtString(String instr, String atstr, String rstr) {
		for( boolean done = false;!done; ) {
			String tstr = replaceInStringAtString(instr,atstr,rstr);
			// Reference comparison marks the end: a pass that finds nothing returns instr itself.
			// For "a.b.c", "." and "/", the passes give "a/b.c", then "a/b/c", then no change.
			done = (tstr == instr);
			instr = tstr;
		}
		return instr;
	}
	
	public static boolean isEOL(char c) {
		if((c=='\n') || (c=='\r')) return true;
		return false;
	}

	public static boolean isWhiteSpace(char c) {
		if((c==' ') || (c=='\t')) return true;
		return false;
	}

	public static boolean isNumberCharacter(char c) {
		if(((c>='0') && (c<='9')) || (c=='.') || (c=='-')) return true;
		return false;
	}
	
	/**
	 * An empty string has no characters to test and returns false.
	 */
	public static boolean containsNonNumericCharacter(String s) {
		for(int i=0;i<s.length();i++)
			if(!isNumberCharacter(s.charAt(i))) return true;
		return false;
	}

	public static int countNewlinesInString( String s ) {
		int ic = 0;
		for(int i=0;i<s.length();i++)
			if(s.charAt(i)=='\n') ic++;
		return ic;
	}

	public static String removeWhiteSpace(String s)  {
		StringBuffer rs = new StringBuffer();
		for(int n=0;n<s.length();n++) {
			char cc = s.charAt(n);
			if(!isWhiteSpace(cc)) rs.append(cc);
		}
		return rs.toString();
	}
	
	public static String removeEOLchars(String s)  {
		StringBuffer rs = new StringBuffer();
		for(int n=0;n<s.length();n++) {
			char cc = s.charAt(n);
			if(!isEOL(cc)) rs.append(cc);
		}
		return rs.toString();
	}

	public static Vector<String> removeEOLsFromStringArray(Vector<String> sa) {
		Vector<String> ra = new Vector<String>();
		Enumeration<String> en = sa.elements();
		while(en.hasMoreElements()) {
			String cs = en.nextElement();
			ra.addElement(removeEOLchars(cs));
		}
		return ra;
	}

	
	public static void replaceElementAtIndexInStringVector(String ob, int i, Vector<String> v) {
		// An index equal to the size appends. Any other index replaces in place, because removing
		// and then inserting at the same index keeps the later elements in order.
		if(i==v.size()) {
			v.addElement(ob);
		} else {
			v.removeElementAt(i);
			v.insertElementAt(ob,i);
		}
	}

	public static int addressOnly( String s ) {
		String ss = substringBeforeSeperator(s,"@");
		if(ss != null) return XMLObject.safeParseInt(ss);
		return XMLObject.safeParseInt(s);		
	}

	public static float levelOnly( String s ) {
		String ss = substringAfterSeperator(s,"@");
		if(ss != null) return decodeLevelString(ss);
		// Without "@" the level defaults to 100.
		return 100.0f;
	}
	
	public static char charToHexAsciiChar( int c ) {
		// Maps 0 to 15 to '0' to '9' and 'a' to 'f'; 11 gives 'b'.
		if(c < 10) return (char)('0' + c);
		else return (char)('a' + (c - 10));
	}
	
	public static int decodeHexCharacter(char cc) {
		if((cc >= '0') && (cc <= '9')) return cc - '0';
		if((cc >= 'a') && (cc <= 'f')) return cc - 'a' + 10;
		if((cc >= 'A') && (cc <= 'F')) return cc - 'A' + 10;
		// Characters that are not hex digits count as 0.
		return 0;
	}
	
	public static float decodeLevelString(String cc) {
		// "H" means the remaining characters are hex, with the last one the lowest digit; the loop
		// stops before index 0 to skip the prefix. The 0 to 255 result is scaled to 0 to 100:
		// "HFF" gives 100.0 and "H80" gives about 50.2.
		if(cc.startsWith("h") || cc.startsWith("H")) {
			int m = 1;
			long r = 0;
			for(int ci = cc.length() - 1;ci>0;ci--) {
				r += decodeHexCharacter(cc.charAt(ci)) * m;
				m *= 16;
			}
			float rr = r * (100.0f/255.0f);
			return rr;
		}
		return XMLObject.safeParseFloat(cc);
	}

	public static int level2int( float lv ) {
		// Scales 0 to 100 onto 0 to 255 and rounds; 50 gives 127.5, which rounds to 128.
		return (int)Math.round((lv / 100.0) * 255.0);					
	}
	
	public static String hexWithLevel(float lv) {
		// ok we need to get a hex representation.
		int lvbv = level2int(lv); 			 							
		// A level of 50 gives 128, which splits into 8 and 0 and becomes "H80".
		int ld = lvbv / 16;
		int rem = lvbv - (ld * 16);
		String rs = new String("H"+charToHexAsciiChar(ld)+charToHexAsciiChar(rem));
		return rs;
	}

	public static String hexWithLevel( double lv ) { return hexWithLevel((float)lv); }
		
	public static char unsignedToHexAsciiChar( char c ) {
		if(c < 10) return (char)('0' + c);
		else return (char)('a' + (c - 10));
	}
		
	public static char unsignedToHexAsciiChar( int c ) { return unsignedToHexAsciiChar((char)c); }
		
	/**
	 * Each argument becomes two lowercase hex digits, zero-padded; (1, 2, 255, 16) gives
	 * "0102ff10".
	 */
	public static String ints2hexStr( int a, int b, int c, int d ) {
		char[] hchar = new char[8];
		if(a < 16) {
			hchar[0] = '0';
			hchar[1] = unsignedToHexAsciiChar(a);
		} else {
			hchar[0] = unsignedToHexAsciiChar(a / 16);
			hchar[1] = unsignedToHexAsciiChar(a % 16);
		}
		if(b < 16) {
			hchar[2] = '0';
			hchar[3] =unsignedToHexAsciiChar(b);
		} else {
			hchar[2] = unsignedToHexAsciiChar(b / 16);
			hchar[3] = unsignedToHexAsciiChar(b % 16);
		}
		if(c < 16) {
			hchar[4] = '0';
			hchar[5] = unsignedToHexAsciiChar(c);
		} else {
			hchar[4] = unsignedToHexAsciiChar(c / 16);
			hchar[5] = unsignedToHexAsciiChar(c % 16);
		}
		if(d < 16) {
			hchar[6] = '0';
			hchar[7] = unsignedToHexAsciiChar(d);
		} else {
			hchar[6] = unsignedToHexAsciiChar(d / 16);
			hchar[7] = unsignedToHexAsciiChar(d % 16);
		}
		return new String( hchar );
	}
		
	public static String int2HexString( int i ) {
		// The unsigned shift keeps the top byte within 0 to 255 even when i is negative.
		int a = (i & 0xff000000) >>> 24;
		int b = (i & 0x00ff0000) >> 16;
		int c = (i & 0x0000ff00) >> 8;
		int d = (i & 0x000000ff);
		char[] hchar = new char[8];
		int si = 0;
		if(a < 16) {
			if(a == 0) {
				si = 2;
			}
			else { 
				si = 1;
				hchar[0] = '0';
				hchar[1] = unsignedToHexAsciiChar(a);
			}
		} else {
			hchar[0] = unsignedToHexAsciiChar(a / 16);
			hchar[1] = unsignedToHexAsciiChar(a % 16);
		}
		if(b < 16) {
			if((b == 0) && (si==2)) { 
				si  = 4; 
			}
			else { 
				if(si==2) si = 3; 
				hchar[2] = '0';
				hchar[3] =unsignedToHexAsciiChar(b);
			}
		} else {
			hchar[2] = unsignedToHexAsciiChar(b / 16);
			hchar[3] = unsignedToHexAsciiChar(b % 16);
		}
		if(c < 16) {
			if((c == 0) && (si==4)) { 
				si = 6;
			}
			else {
				if(si == 4) si = 5;
				hchar[4] = '0';
				hchar[5] = unsignedToHexAsciiChar(c);
			}
		} else {
			hchar[4] = unsignedToHexAsciiChar(c / 16);
			hchar[5] = unsignedToHexAsciiChar(c % 16);
		}
		if(d < 16) {
			if(si==6) si = 7;
			hchar[6] = '0';
			hchar[7] = unsignedToHexAsciiChar(d);
		} else {
			hchar[6] = unsignedToHexAsciiChar(d / 16);
			hchar[7] = unsignedToHexAsciiChar(d % 16);
		}
		return new String( hchar );
	}
		
	public static String int2hexStr( int i ) {
		int a = (i & 0xff000000) >>> 24;
		int b = (i & 0x00ff0000) >> 16;
		int c = (i & 0x0000ff00) >> 8;
		int d = (i & 0x000000ff);
		char[] hchar = new char[8];
		// si counts leading zero characters, so the output drops them. 0x00000A05 gives si 5 and
		// "a05", 0x1234 gives si 4 and "1234", and 0 gives si 7 and "0".
		int si = 0;
		if(a < 16) {
			if(a == 0) {
				si = 2;
				hchar[0] = '0';
				hchar[1] = '0';
			}
			else { 
				si = 1;
				hchar[0] = '0';
				hchar[1] = unsignedToHexAsciiChar(a);
			}
		} else {
			hchar[0] = unsignedToHexAsciiChar(a / 16);
			hchar[1] = unsignedToHexAsciiChar(a % 16);
		}
		if(b < 16) {
			if((b == 0) && (si==2)) { 
				si  = 4; 
				hchar[2] = '0';
				hchar[3] = '0';
			}
			else { 
				if(si==2) si = 3; 
				hchar[2] = '0';
				hchar[3] =unsignedToHexAsciiChar(b);
			}
		} else {
			hchar[2] = unsignedToHexAsciiChar(b / 16);
			hchar[3] = unsignedToHexAsciiChar(b % 16);
		}
		if(c < 16) {
			if((c == 0) && (si==4)) { 
				si = 6;
				hchar[4] = '0';
				hchar[5] = '0';
			}
			else {
				if(si == 4) si = 5;
				hchar[4] = '0';
				hchar[5] = unsignedToHexAsciiChar(c);
			}
		} else {
			hchar[4] = unsignedToHexAsciiChar(c / 16);
			hchar[5] = unsignedToHexAsciiChar(c % 16);
		}
		if(d < 16) {
			if(si==6) {
				si = 7;
				hchar[6] = '0';
				hchar[7] = '0';
			}
			hchar[6] = '0';
			hchar[7] = unsignedToHexAsciiChar(d);
		} else {
			hchar[6] = unsignedToHexAsciiChar(d / 16);
			hchar[7] = unsignedToHexAsciiChar(d % 16);
		}
		StringBuffer rsb = new StringBuffer("");
		for(int ii=si;ii<8;ii++) rsb.append(hchar[ii]);
		return rsb.toString();
	}
	

	public static String HTMLSafeString(String cs) {
		// '&' is escaped first so the '&' of the entities added afterwards is not escaped again.
		String rs = cs.replaceAll("&","&amp;");
		rs = rs.replaceAll("<","&lt;");
		rs = rs.replaceAll(">","&gt;");
		rs = rs.replaceAll("\'","&apos;");
		rs = rs.replaceAll("\"","&quot;");
		return rs;
	}
	
	public static String encodeUniverseNotation( int address, boolean use_one_dot ) {
		// Addresses map to 1-based universes of 512: 513 gives "2.1". With use_one_dot, 512 gives
		// "1.512" through the zero remainder case. Without it, 512 stays "512", because only
		// values above 512 are split.
		if((address > 512) || (use_one_dot)) {
			int u = (address/512) + 1;
			int a = address % 512;
			if(a == 0) { a = 512; u--; }
			return Integer.toString(u)+universeSeparator()+Integer.toString(a);
		}
		return Integer.toString(address);
	}
	
	/**
	 * The AtomicIntegers act as two output slots. Without "@" the level is 100; otherwise the
	 * decoded level is truncated to an int.
	 */
	public static void decodeAddressLevelString( String addrStr, AtomicInteger address, AtomicInteger level ) {					
		int atrng = addrStr.indexOf("@");									
		if(atrng < 0) {														
			address.set(decodeDimmerString( addrStr ));									
			level.set(100);
		} else {															
			String astr = substringBeforeSeperator(addrStr,"@");					
			String lstr = substringAfterSeperator(addrStr,"@");			
			address.set(decodeDimmerString(astr));								
			level.set((int)decodeLevelString(lstr));
		}								
	}
		
	public static String universeSeparator() { return "."; }
		
		
	public static int doublingOffset() { return 20000; }
	
	public static float integer2level( int bl ) {
		// 255 maps to 100.0, and 0 to 0.0.
		return (float)(((double)bl / 255.0) * 100.0);
	}
		
	public static int level2integer( float lv ) {
		return Math.round((lv / 100.0f) * 255.0f);
	}
		
	public static float msbComponentOfLevel( float lv ) {
		// The level is scaled to 16 bits and the high byte is kept: 50 gives 32767 after
		// truncation, then 127, which is about 49.8.
		int l = (int)((lv / 100.0f) * 65535.0f);
		l >>= 8;
		return integer2level(l);
	}
		
	public static float lsbComponentOfLevel( float lv ) {
		int l =(int)((lv / 100.0f) * 65535.0f);
		// The low byte of the same 16-bit value: 50 gives 32767, then 255, which is 100.0.
		l &= 0x000000ff;
		return integer2level(l);
	}
			
	public static float decodeLastCharacter( String text ) {
		if(text.length()==0) return 0.0F;
		char cc = text.charAt(text.length()-1);
		float fv = 0.0F;
		// A trailing digit means the whole text is numeric. Otherwise a letter A to Z or a to z
		// adds 0.01 to 0.26, any other character adds its code divided by 128, and the rest is
		// parsed as the integer part, so "12B" gives 12.02.
		if((cc >= '0') && (cc <= '9')) return XMLObject.safeParseFloat(text);
		if((cc > '@') && (cc < '[')) fv = (float)(cc-64) / 100.0F;
		else
			if((cc > '`') && (cc < '{')) fv = (float)(cc-96) / 100.0F;
			else fv = (cc / 128.0F);
		if(text.length() > 1) fv += XMLObject.safeParseFloat(text.substring(0,text.length()-1));
		return fv;
	}

	public static int decodeLastCharacterForDimmer( String text ) {
		// With doublingOffset 20000, each 20000-wide block of the number maps to a 40000-wide
		// block. " A" keeps the lower half and " B" adds 20000: "5 A" gives 5 and "5 B" gives
		// 20005. An exact multiple is pulled back by 20000, so "20000 A" gives 20000.
		if(text.endsWith(" A")) {
			int offset = doublingOffset();
			int dv = XMLObject.safeParseInt(text.substring(0,text.length()-2));
			int dm = dv % offset;
			int df = dv / offset;
			dv = dm + (2 * offset * df);
			if(dm==0) dv -= offset;
			return dv;
		} else
			if(text.endsWith(" B")){
				int offset = doublingOffset();
				int dv = XMLObject.safeParseInt(text.substring(0,text.length()-2));
				int dm = dv % offset;
				int df = dv / offset;
				dv = dm + offset + (2 * offset * df);
				if(dm==0) dv -= offset;
				return dv;
			} else return (int)decodeLastCharacter(text);
	}

	public static int decodeDimmerString( String text ) {
		String usep = universeSeparator();
		int uloc = text.indexOf(usep);
		// A dot at index 0 is not taken as a universe separator; "2.10" gives 512 + 10 = 522.
		if(uloc > 0) {
			String ss = substringBeforeSeperator(text,usep);
			int universe = XMLObject.safeParseInt(ss) - 1;
			ss = substringAfterSeperator(text,usep);
			int address = decodeLastCharacterForDimmer(ss);
			return (universe * 512) + address;
		} else {
			return decodeLastCharacterForDimmer(text);
		}
	}
	
	public static double decodeNumericPropertyForKey( String p, String key ) {
		// Only the part before "@" is decoded, with one leading "#" removed when more follows; an
		// empty part gives 0.
		String ss = substringBeforeSeperator(p,"@");
		if(ss == null) ss = p;
		if(ss.length()>0) {
			if(ss.startsWith("#") && (ss.length()>1)) ss = ss.substring(1);
			if(key.equals("dim")) return decodeDimmerString(ss);
			if(key.equals("chan")) {
				String usep = ".";
				int uloc = ss.indexOf(usep);
				if(uloc > 0) {
					String sbs = substringBeforeSeperator(ss,usep);
					int channel = XMLObject.safeParseInt(sbs);
					sbs = substringAfterSeperator(ss,usep);
					float address = XMLObject.safeParseInt(sbs);
					// Each channel takes 500 sub-addresses as a fraction: "3.250" gives 3.5.
					// Values from 500 up are offset by 0.001, so "3.600" gives 3.201. A "chan"
					// value without a dot falls through to the general rule below.
					if(address > 499.0F) return channel + 0.001F + ((address - 500.0F)/500.0);
					else return channel + (address / 500.0F);
				}
			}
			{
				char cc = ss.charAt(0);
				if(((cc >= '0') && (cc <='9')) || (cc == '-')) return decodeLastCharacter(ss);
				else {
					// Text starting with another character yields its character code, plus the
					// digits between the first and last characters divided by 1000: "A12x" gives
					// 65.012.
					double fv = cc;
					if(ss.length() > 1) fv += XMLObject.safeParseFloat(ss.substring(1,ss.length()-1))/1000.0f ;
					return fv;
				}
			}
		}
		return 0;
	}

	
	public static String pathExtension(String path)   {				
		int doti = path.lastIndexOf(".");							
		// A dot at index 0 or at the end gives "": "a/b.txt" gives "txt" and ".profile" gives "".
		if(doti > 0) if(++doti < path.length()) return(path.substring(doti));			
		return("");																					
	}

	public static boolean pathExtensionMatches(String path, String extstr) {	
		String pext = pathExtension(path);									
		return(pext.equalsIgnoreCase(extstr));
	}
	

	public static String pathDeletingExtension(String path) 				{
		int doti = path.lastIndexOf(".");									
		// A dot at index 0 is not treated as an extension, so ".profile" is returned unchanged.
		if(doti > 0) return path.substring(0,doti);										
		return(path);																
	}
	

	public static String lastPathComponent(String path, String separator)	{
		String rs = path;													
		int doti = path.lastIndexOf(separator);								
		// A separator at index 0 is kept, so "/a" is returned whole.
		if(doti > 0) rs = path.substring(doti+1,path.length());				
		return(rs);															
	}
	
	
	public static String lastPathComponent( String path ) { return lastPathComponent(path, System.getProperty("file.separator")); }
	

	public static String lastPathComponent(String path, String separator, boolean stripExt) {
		String rs = lastPathComponent(path,separator);
		if(stripExt) rs = pathDeletingExtension(rs);
		return(rs);
	}
		
	public static String lastPathComponent( String path, boolean stripExt) { return lastPathComponent(path, System.getProperty("file.separator"), stripExt); }
			
	public static String percentEncodeString(String value) {
		try {	
			// Form-style URL encoding in UTF-8, so a space becomes '+'; on failure it prints a
			// message and returns null.
			return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());	
		} catch(Exception ex) { 
			System.out.println("can't encode "+value);
			return null;
		}
	}

	public static String readStringFromBufferedReader( BufferedReader in, int maxlines ) {
		StringBuffer rs = new StringBuffer();
		try {
			// Lines are joined without line breaks. An IOException ends reading and keeps what was
			// already read.
			for(int i=0;i<maxlines;i++) rs.append(in.readLine());
		} catch(IOException iox) {
			System.out.println("Exception checking temporary license "+iox);
		}
		return rs.toString();																
	}
	
	
}
