/*
 * Decodes big- or little-endian integers and IEEE floats from a byte array at a given offset, and
 * finds the next occurrence of a byte. With natural_order true the first byte is the most
 * significant; false reads the same bytes in reverse.
 */
package CJT;

import java.nio.ByteBuffer;

public class CTByteUtil {
	/**
	 * ByteBuffer reads big-endian, so natural order copies the eight bytes as they are and the
	 * other order reverses them; start+7 must lie inside data.
	 */
	public static Double decode_ieee_double(byte[] data,int start,boolean natural_order) {
		byte[] b = new byte[8];
		if(natural_order) {
			b[0] = data[start];
			b[1] = data[start+1];
			b[2] = data[start+2];
			b[3] = data[start+3];
			b[4] = data[start+4];
			b[5] = data[start+5];
			b[6] = data[start+6];
			b[7] = data[start+7];
		} else {
			b[0] = data[start+7];
			b[1] = data[start+6];
			b[2] = data[start+5];
			b[3] = data[start+4];
			b[4] = data[start+3];
			b[5] = data[start+2];
			b[6] = data[start+1];
			b[7] = data[start];
		}
		return ByteBuffer.wrap(b).getDouble();
		
	}
	public static Float decode_ieee_single(byte[] data,int start,boolean natural_order) {
		byte[] b = new byte[4];
		if(natural_order) {
			b[0] = data[start];
			b[1] = data[start+1];
			b[2] = data[start+2];
			b[3] = data[start+3];
		} else {
			b[0] = data[start+3];
			b[1] = data[start+2];
			b[2] = data[start+1];
			b[3] = data[start];
		}
		return ByteBuffer.wrap(b).getFloat();
		
	}
	public static int decode_bytes_to_int16(byte[] data,int start,boolean natural_order) {
		int i ;
		if(natural_order) {
			 // Masking with 0xff stops sign extension, so the result is unsigned: bytes 0x01 0x02
			 // give 258 in natural order and 513 reversed.
			 i = ( (data[start]&0xff) << 8 )| (data[start+1]&0xff);
		} else {
			 i = ( (data[start+1]&0xff)<< 8 )| (data[start]&0xff);
		}
		return i;
	}
	public static int decode_bytes_to_int(byte[] data,int start,boolean natural_order) {
		int i ;
		if(natural_order) {
			 // The top byte lands in bit 31, so bytes 0xFF 0xFF 0xFF 0xFE in natural order give
			 // -2.
			 i = ( (data[start]&0xff) << 24 )|( (data[start+1]&0xff) << 16 )| ((data[start+2]&0xff) << 8 )| (data[start+3]&0xff);
		} else {
			 i = ( (data[start+3]&0xff)<< 24 ) | ( (data[start+2]&0xff) << 16 )| ((data[start+1]&0xff) << 8 )| (data[start]&0xff);
		}
		return i; 
	}
	public static long decode_bytes_to_long(byte[] data,int start,boolean natural_order) {
			long i ;
		if(natural_order) {
			// Each byte is widened to long before shifting; an int shifted by 56 would move only
			// 56 mod 32, which is 24.
			i = ( (long) (data[start]&0xff) << 56 )|( (long) (data[start+1]&0xff) << 48 )| ((long) (data[start+2]&0xff) << 40 )| ((long) (data[start+3]&0xff) << 32 )
					|((long) (data[start+4]&0xff) << 24 )|( (long) (data[start+5]&0xff) << 16 )| ((long) (data[start+6]&0xff) << 8 )| (long)(data[start+7]&0xff);
		} else {
					i = ( (long) (data[start+7]&0xff) << 56 )|( (long) (data[start+6]&0xff) << 48 )| ((long) (data[start+5]&0xff) << 40 )| ((long) (data[start+4]&0xff) << 32 )
							|((long) (data[start+3]&0xff) << 24 )|( (long) (data[start+2]&0xff) << 16 )| ((long) (data[start+1]&0xff) << 8 )| (long)(data[start]&0xff);
		}
		return i;
	}
	public static int nextLocationOfChar(byte[] buffer,char test,int start,int endindex) {
		// When no match lies from start up to endindex minus one, the result is endindex plus 10,
		// past the searched range.
		int zeroloc = endindex + 10;
		for(int nn=start;nn<endindex;nn++) {
			if(buffer[nn] == test) {
				zeroloc = nn;
				break;
			}
		}
		return zeroloc;		
	} 
	

}
