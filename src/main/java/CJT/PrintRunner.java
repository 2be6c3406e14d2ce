/*
 * Runnable that calls its printer's doPrint and then endPrinting, in that order.
 */
package CJT;

public class PrintRunner implements Runnable {
	
	PrintRunnerPrinter myowner;
	
	public PrintRunner(PrintRunnerPrinter printer) {
		super();
		myowner = printer;
	}

	public void run() {
		myowner.doPrint();
		myowner.endPrinting();
	}

}
