/*
 * The callbacks PrintRunner invokes: doPrint prints, and endPrinting cleans up afterwards.
 */
package CJT;

public interface PrintRunnerPrinter {
	public void doPrint();
	public void endPrinting();
}
