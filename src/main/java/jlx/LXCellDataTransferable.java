/*
 * Wraps one LXCellData for drag and drop inside this JVM, offering a single local-object flavour.
 * getTransferData hands back the same wrapped object, not a serialised copy.
 */
package jlx;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries an LXCellData (a row index) within the VM for table drag and drop.
 */
public class LXCellDataTransferable implements Transferable {

	public static final DataFlavor CELL_DATA_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=jlx.LXCellData", "LX Cell Data");

	LXCellData _data;

	public LXCellDataTransferable(LXCellData cd)
	{
		_data = cd;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { CELL_DATA_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor f)
	{
		return f.equals(CELL_DATA_FLAVOR);
	}

	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException
	{
		// Any other flavour is refused with UnsupportedFlavorException, as the Transferable
		// contract requires.
		if (!isDataFlavorSupported(f))
			throw new UnsupportedFlavorException(f);
		return _data;
	}
}
