package jlx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * CTBase64Codec provides utility functions for encoding and decoding
 * Base64.  It deviates from pure Base64 in discarding out of space
 * characters without interpretation as an error, and by inserting
 * new lines after every 76 encoded characters in the output 
 * (when encoding from byte arrays to coded strings).
 */

public class CTBase64Codec {
	
	// static methods
	
	/**
	 * Encode a byte array into a Base64 string.
	 * New lines are inserted after every sequence of 76 base64 characters.
	 * @param bytes the bytes to encode
	 * @return the encoded String
	 */
	public static String encodeBytesToBase64(byte[] bytes) {
		// Each 3 input bytes become 4 characters; a short final group is padded with '='.
		int dl = bytes.length;
		if (dl == 0) return "";
		Vector<Character> cbuffer = new Vector<Character>();
		int by2 = 0;
		int by3 = 0;
		int lnct = 0;
		// The group may run past the end of the array; the bounds checks below treat missing bytes
		// as zero.
		for (int ci = 0; ci < dl; ci += 3) {
			int by1 = bytes[ci] & 0xff;
			// missing bytes of the last group count as zero
			by2 = 0;
			by3 = 0;
			if (ci + 1 < dl) {
				by2 = bytes[ci + 1] & 0xff;
			}
			if (ci + 2 < dl) {
				by3 = bytes[ci + 2] & 0xff;
			}
			// Splits 24 bits into four 6-bit values, e.g. bytes 0x4D 0x61 0x6E give 19, 22, 5, 46.
			int eby1 = by1 >> 2;
			int eby2 = ((by1 & 0x3) << 4) | (by2 >> 4);
			int eby3 = ((by2 & 0xf) << 2) | (by3 >> 6);
			int eby4 = (by3 & 0x3f);
			cbuffer.addElement(Character.valueOf( encodeBase64(eby1)));
			cbuffer.addElement(Character.valueOf( encodeBase64(eby2)));
			if (ci + 1 < dl) {
				cbuffer.addElement(Character.valueOf( encodeBase64(eby3)));
			} else  {
				cbuffer.addElement(Character.valueOf('='));
			}
			if (ci + 2 < dl) {
				cbuffer.addElement(Character.valueOf( encodeBase64(eby4)));
			} else {
				cbuffer.addElement(Character.valueOf('='));
			}
			lnct += 4;
			// This works only because lnct grows by exactly 4 and 76 is a multiple of 4.
			if (lnct == 76) {  // time to add a NL
				cbuffer.addElement(Character.valueOf('\n'));
				lnct = 0;
			}
		}
		int ds = cbuffer.size();
	    char[] dca = new char[ds];
		for (int i= 0; i < ds; ++i) {
			dca[i] = ((cbuffer.elementAt(i))).charValue();
		}
		String rstr = new String(dca);
		return rstr;
	}
	
	/**
	 * Decode a Base64 character string into a byte array.
	 * Out of space characters are ignored instead of an error results.
	 * @param string the String to decode
	 * @return the resultant byte array
	 */
	public static byte[] decodeStringFromBase64(String string) {
		int sl = string.length();
		// Empty input yields null, not an empty array.
		if (sl == 0) return null;
		int cii = 0;
		int[] sdata = new int[sl];
		for (int ci = 0; ci < sl; ++ci) {
			// Characters outside the alphabet decode to 128 and are skipped; '=' (64) is kept so
			// that padding counts toward the length.
			int by1 = decodeBase64(string.charAt(ci));
			if (by1 < 65) {
				sdata[cii] = by1;
				++cii;
			}
		}
		// The kept count must be a multiple of 4: 8 gives 6 bytes and passes, while 6 gives 4, and
		// 4*4/3 = 5 does not equal 6, so it is rejected.
		int bl = (cii * 3) / 4;
		if ((bl * 4) / 3 != cii) {
			System.out.print("CTbase64Codec error: invalid length\n");
			return null;
		}
		byte[] mdata = new byte[bl];
		int bi = 0;
		for (int ci = 0; ci < cii; ci += 4) {
			int by1 = sdata[ci];
			int by2 = sdata[ci + 1];
			int by3 = sdata[ci + 2];
			int by4 = sdata[ci + 3];
			int coby = (by1 << 2) | (by2 >> 4);
			mdata[bi] = (byte) (coby & 0xff);
			++bi;
			// Value 64 is padding. A padded third character also suppresses the third byte.
			if (by3 != 64) {  // not pad
				coby = ((by2 & 0xf) << 4) | (by3 >> 2);
				mdata[bi] = (byte) (coby & 0xff);
				++bi;
				if (by4 != 64) {
					coby = ((by3 & 3) << 6) | by4;
					mdata[bi] = (byte) (coby & 0xff);
					++bi;
				}
			}
		}
		// Trims the buffer to the bytes written, which is fewer than bl when padding is present.
		byte[] rdata = new byte[bi];
		for (int ci = 0; ci < bi; ++ci) {
			rdata[ci] = mdata[ci];
		}
		return rdata;
	}
	
	/**
	 * Decode a single base-64 character.
	 * @param c the character to decode
	 * @return the character code
	 */
	public static int decodeBase64 (char c) {
		if (c >= 'A' && c <= 'Z') {
		  return (c - 'A');
		} else if (c >= 'a' && c <= 'z') {
		  return (c - 'a' + 26);
		} else if (c >= '0' && c <= '9') {
		  return (c - '0' + 52);
		} else if (c == '+') {
		  return 62;
		} else if (c == '/') {
		  return 63;
		} else if (c == '=') {
		  return 64;
		} else {
		  return 128;
		}
	}
	
	/**
	 * Encode a single 6-bit value into its base-64 character equivalent.
	 * @param uc the 6-bit value to encode
	 * @return the base-64 character
	 */
	public static char encodeBase64 (int uc) {
		// 'G'+26 is 'a', and 52-4 is the code of '0', so the three ranges map to A-Z, a-z and 0-9.
		if (uc < 26) {
		  return ((char) ('A' + uc));
		} else if (uc < 52) {
		  return ((char) ('G' + uc));
		} else if (uc < 62) {
		  return ((char) (uc - 4));
		} else if (uc == 62) {
		  return '+';
		} else {
		  return '/';
		}
	}
	
	public static String base64FromContentsOfFile (File file) {
		String rstr = null;
		// The size must fit an int array. A single read may fill only part of the buffer.
		if (file.length() < 0x7fffffff) {
			byte[] buffer = new byte[(int) file.length()];
            InputStream ios = null;
			try {
				ios = new FileInputStream(file);
				if ( ios.read(buffer) == -1) {
					buffer = null;
				}
			} catch (IOException e) {
				buffer = null;
			} finally {
	            try {
	                if (ios != null)  {
	                	 ios.close();
	                }
	            } catch (IOException e) {
	            }
            }
			if (buffer != null) {
				rstr = encodeBytesToBase64(buffer);
			}
		}
		return rstr;
	}

	
}
