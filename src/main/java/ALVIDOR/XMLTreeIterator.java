/*
 * Walks an XMLObject tree through repeated getChild calls, detaching the root from its parent
 * until finished() puts it back.
 */
package ALVIDOR;

public class XMLTreeIterator {
	
	XMLObject current;
	XMLObject root;
	
	XMLObject saveParent;
	
	public XMLTreeIterator(XMLObject x) {
		
		x.resetCurrent();
		current = x;
		
		root = x;
		
		saveParent = root.getParent();
		root.setParent(null);
	}
	
	public XMLObject next() {
		
		current = current.getChild();
		return current;
	}
	
	public void finished() {
		root.setParent( saveParent );
	}
}
