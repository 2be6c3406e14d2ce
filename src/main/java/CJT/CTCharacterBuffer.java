/*
 * Collects characters into an array that grows on demand, then hands them back as a String or a
 * parsed float; the same object can be emptied and reused.
 */
package CJT;

import ALVIDOR.XMLObject;

public class CTCharacterBuffer {
	char[] _buffer;
	int _size;
	int _increment = 10000;
	public CTCharacterBuffer() {
		_buffer = new char[10000];
		_size = 0;
	}
	public CTCharacterBuffer(int size) {
		_buffer = new char[size];
		_increment= size;
		_size = 0;
	}
	
	public CTCharacterBuffer(int size,int increment) {
		_buffer = new char[size];
		_increment= increment;
		_size = 0;
	}
	public int size() {return _size;}
	public void addChar(char c) {
		// Growth happens only when the array is full: with the default 10000 chars, the 10001st
		// add makes a 20000-char array.
		if(_size == _buffer.length) expandBuffer();
		_buffer[_size] = c; _size++;
	}
	public void addString(String s) {
		int l = s.length();
		for(int i= 0;i < l; i++) this.addChar(s.charAt(i));
	}
	public void resetBuffer() {
		// Only the count is cleared, so the enlarged array is kept for reuse.
		_size = 0;
	}
	public String stringValue()  {
		return new String(_buffer,0,_size);
	}
	public float floatValue() {
		return XMLObject.safeParseFloat(new String(_buffer,0,_size));
	}
	
	public void setIncrement(int bump) {
		_increment = bump;
	}
	public void expandBuffer() {
		char[] temp = new char[_size+_increment];
		for(int i = 0; i < _size; i++) temp[i] = _buffer[i];
		_buffer = temp;
	}
	/**
	 * Trailing newlines and carriage returns are dropped by lowering _size, so they stay gone for
	 * later calls too.
	 */
	public String stringValueWithEOLsRemoved()  {
		while(_size> 0 && (_buffer[_size-1]=='\n' || _buffer[_size-1]=='\r')){_size--;};
		return this.stringValue();
	} 
	
	

}
