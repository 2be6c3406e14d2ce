/*
 * Single-method callback type that XMLObject's read methods hand on to XMLParser and to clipboard
 * reads.
 */
package ALVIDOR;

public interface XMLObserver
{
	public void xmlParseProgressUpdate();
}
