/*
 * Drag-and-drop and paste support for an LXView. It turns dropped file lists, images, or text
 * naming file or http URLs into graphics in the view's document or current layer. The
 * TransferSupport methods place graphics at the drop point, while the older JComponent methods
 * place them at the origin. Each importData tries the file list first, then the image, then
 * (TransferSupport only) the string. An UnsupportedFlavorException falls through to the next
 * flavor, and an IOException ends the import with false.
 */
package jlx;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
	Drag and Drop of files, images and URLs onto a view.
*/
public class JLXTransferHandler extends TransferHandler
{

	LXView _view;

	public JLXTransferHandler(LXView view)
		{
		_view = view;
		}

	public LXView view() { return(_view); }


	/**
	 * Accepts a transfer only if it offers at least one of the three flavors and its source allows
	 * COPY. A source that allows only MOVE is refused.
	 */
	public boolean canImport(TransferHandler.TransferSupport support)
		{
		boolean hasSupportedFlavor = false;
		if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			hasSupportedFlavor = true;
		
		if (support.isDataFlavorSupported(DataFlavor.imageFlavor))
			hasSupportedFlavor = true;
		
		if (support.isDataFlavorSupported(DataFlavor.stringFlavor))
			hasSupportedFlavor = true;

		if (!hasSupportedFlavor)
			return(false);

		int sourceActions = support.getSourceDropActions();
		boolean copySupported = (sourceActions & COPY) == COPY;
		if (!copySupported)
			return(false);
  
		// Forcing COPY means a move-capable source is told to keep its original.
		support.setDropAction(COPY);
		return(true);
		}


   	// Accepts only file list or image flavors
   	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
		{
		// Flavors are compared by identity and only file list and image are checked, so text and
		// URL drops are accepted only through the TransferSupport path.
		boolean hasSupportedFlavor = false;
        for (int i = 0; i < transferFlavors.length; i++)
			if (transferFlavors[i] == DataFlavor.javaFileListFlavor)
				{
                hasSupportedFlavor = true;
				break;
				}
			else
				if (transferFlavors[i] == DataFlavor.imageFlavor)
					{
					hasSupportedFlavor = true;
					break;
					}
		
		return(hasSupportedFlavor);
		}

    public boolean importData(TransferHandler.TransferSupport support)
		{
        if (!canImport(support)) 
            return false;
		
        Transferable transferable = support.getTransferable();
		
		// Try a file transfer
		try
			{
			// If the document adds nothing from the list, control falls through to the image
			// attempt instead of returning.
			List<File> fileList = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
			Point dropPoint = support.getDropLocation().getDropPoint();
			if (view().document().addGraphicsFromFileList(fileList,new Point2D.Float((float)dropPoint.getX(),(float)dropPoint.getY()),view()))
				return(true);
			}
		catch(UnsupportedFlavorException ex) {}
		catch(IOException ex) { return(false); }
		
		
		// try image transfer
		try
			{
			Image pbdata = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
			if (pbdata != null)
				{
				Point dropPoint = support.getDropLocation().getDropPoint();
				// Images go to the view's current layer rather than through the document.
				view().currentLayer().addGraphicFromImage(pbdata,new Point2D.Float((float)dropPoint.getX(),(float)dropPoint.getY()));
				return(true);
				}
			}
		catch(UnsupportedFlavorException ex){}
		catch(IOException ex) { return(false); }
		
		
		// try string transfer (for URLs)
		try
			{
			String text = (String)transferable.getTransferData(DataFlavor.stringFlavor);
			
			if (text != null)
				{
				// convert text into URLs
				Vector<File> files = new Vector<File>();
				String httpURLString = null;
				// Tokens are split on whitespace and each must parse as a URL; a malformed token
				// throws MalformedURLException, an IOException, so the whole import returns false.
				StringTokenizer tokens = new StringTokenizer(text);
				while (tokens.hasMoreTokens())
					{
					String urlString = tokens.nextToken();
					URL url = new URL(urlString);
					
					// The URL path is percent-decoded, so "file:/a%20b.png" becomes the file "/a
					// b.png".
					File newfile = new File(URLDecoder.decode(url.getFile(), "UTF-8"));
					
					// Only the file and http protocols are used. If several http tokens appear,
					// the last one is kept.
					if (url.getProtocol().equals("file"))
						files.add(newfile);
					else
						if (url.getProtocol().equals("http"))
							httpURLString = urlString;
					}
				
				Point dropPoint = support.getDropLocation().getDropPoint();
				// File URLs take precedence: if any were found, the http URL is ignored.
				if (files.size() > 0)
					{
					if (view().document().addGraphicsFromFileList(files,new Point2D.Float((float)dropPoint.getX(),(float)dropPoint.getY()),view()))
						return(true);
					else
						return(true);
					}
					else
					if (httpURLString != null)
						{
						// try to download from http using URL itself
						view().document().addGraphicFromUrl(httpURLString,new Point2D.Float((float)dropPoint.getX(),(float)dropPoint.getY()),view());
						}
				// Reports success once the string was handled, even when no token produced a
				// graphic.
				return(true);
				}
			else
				return(true);
			}
		catch (UnsupportedFlavorException ex)
			{ return(false); }
		catch(IOException ex)
			{ return(false); }
		}
	
	
	public boolean importData(JComponent comp, Transferable transferable)
		{
		if (!canImport(comp,transferable.getTransferDataFlavors()))
			return(false);

		// Try a file transfer
		try
			{
			List<File> fileList = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
			// This older API carries no drop location, so graphics are placed at (0,0).
			if (view().document().addGraphicsFromFileList(fileList,new Point2D.Float(0.0f,0.0f),view()))
				return(true);
			}
		catch(UnsupportedFlavorException ex){}
		catch(IOException ex) { return(false); }


		// try image transfer
		try
			{
			Image pbdata = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
			if (pbdata != null)
				view().currentLayer().addGraphicFromImage(pbdata,new Point2D.Float(0.0f,0.0f));
			}
		catch(UnsupportedFlavorException ex) { return(false); }
		catch(IOException ex) { return(false); }

		// Returns true even when the image flavor yielded null.
		return(true);
		}
}
