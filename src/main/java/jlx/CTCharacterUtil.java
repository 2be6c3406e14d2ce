/*
 * Checks a name against a code string by mapping each code character to a small integer. Two
 * positions must equal given values, two must equal checksums of the name, and each check digit
 * must equal a sum of other digits modulo base. match returns base when every test passes and 0
 * otherwise.
 */
package jlx;

public class CTCharacterUtil {
	
	public static int decodeCharToInt (char c) {
		// Maps '1'..'8' to 0..7, 'A'..'Z' to 8..33 and 'a'..'z' to 34..59; for example 'C' (67)
		// gives 67 - 57 = 10. Other characters give -1.
		if (c > 48) {  // '0'
			if (c < 57 ) {  // '9'
				return (c - 49);
			} else if (c > 64) {  // '@'
				if (c < 91) {  // '['
					return (c - 57);
				} else if (c > 96 && c < 123) {  // '`' && '{'
					return (c - 63);
				}
			}
		}
		return -1;
	}

	public static boolean intArrayFromDecodedString (int[] ia, String s, int len) {
		int sl = s.length();
		if (ia.length < sl) {
			return false;
		}
		for (int n = 0; n < sl; ++n) {
			int dx = decodeCharToInt(s.charAt(n));
			if (dx < 0) {
				return false;
			}
			ia[n] = dx;
		}
		return true;
	}

	public static int checksumForString(String s, boolean odd, int mf) {
		long cs = 0;
		int n = (odd ? 1 : 0);
		// Sums every second character, starting at index 0 or 1; for "abc" with odd false that is
		// 97 + 99 = 196.
		for (; n < s.length(); n += 2) {
			cs += s.charAt(n);
		}
		return (int) (cs % mf);
	}
	
	public static boolean testBadChecksumModForInts(int cs, int mf, int a, int b, int c) {
		int mcs = a + b + c;
		if (cs != mcs % mf) return true;
		return false;
	}
	
	public static int match(String lname, String lcode, int base, int pca, int pcb) {
		if (lcode == null || lname == null) return 0;
	    int[] array = new int[16];
	    if (!intArrayFromDecodedString(array, lcode, 16))  {
		  return 0;
	    } else if (array[0] != pca) {
		  return 0;
	    } else if (array[2] != pcb) {
			return 0;
		} else if (checksumForString(lname, false, base) != array[10]) {
			return 0;
		} else if (checksumForString(lname, true, base) != array[5]) {
			return 0;
		} else if (testBadChecksumModForInts(array[3], base, array[0],array[1],array[2])) {
			return 0;
		} else if (testBadChecksumModForInts(array[7], base, array[4],array[5],array[6])) {
			return 0;
		} else if (testBadChecksumModForInts(array[11], base, array[8],array[9],array[10])) {
			return 0;
		} else if (testBadChecksumModForInts(array[12], base, array[8],array[4],array[0])) {
			return 0;
		} else if (testBadChecksumModForInts(array[13], base, array[9],array[5],array[1])) {
			return 0;
		} else if (testBadChecksumModForInts(array[14], base, array[10],array[6],array[2])) {
			return 0;
		} else {
			// The last test requires position 15 to equal the sum of positions 0 to 14, modulo
			// base.
			long fcs = 0;
			for (int fn = 0; fn < 15; ++fn) {
				fcs += array[fn];
			}
			if (array[15] != fcs % base) {
			    return 0;
			}
		}
		return base;
	}
	
}
