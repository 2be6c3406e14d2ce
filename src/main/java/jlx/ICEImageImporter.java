package jlx;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;

/**
	ICE PDF Importer. Imports PDFs into memory as JAVA images.
*/

public class ICEImageImporter
{

// given path to a PDF file, produce an image of the first page
public static BufferedImage importPDF(String filePath)
	{
    // Returns null if the file can't be loaded; load errors are only printed.
    Document document = new Document();
    float scale = 1.0f;
    float rotation = 0f;
    BufferedImage image = null;
	boolean parseError = false;

    // load the PDF
    try{
        document.setFile(filePath);
    }
	catch(PDFSecurityException ex)
		{
        System.out.println("Error encryption not supported " + ex);
		parseError = true;
		}
	catch(FileNotFoundException ex)
		{
		System.out.println("Error file not found " + ex);
		parseError = true;
		}
	catch(IOException ex)
		{
		System.out.println("Error IOException " + ex);
		parseError = true;
		}
	
	// do the conversion to an image on first page
	if (!parseError)
		{
		// Page 0 is the first page, with no rotation and a scale of 1.0. The cast expects a
		// BufferedImage back.
		try { image = (BufferedImage)document.getPageImage(0,2,2,rotation, scale); } catch(InterruptedException ex) { Thread.currentThread().interrupt(); }
		document.dispose();
		}

    return image;
	}


// given base64 data representing a PDF file, imports the first page into BufferedImage
public static BufferedImage importPDFData(String base64Data)
	{
    Document document = new Document();
    float scale = 1.0f;
    float rotation = 0f;
    BufferedImage image = null;
	boolean parseError = false;

	// The whole PDF is decoded into memory before it is parsed.
	byte[] pdfbytes = CTBase64Codec.decodeStringFromBase64(base64Data);
	
	// create an input stream for doc to consume
	ByteArrayInputStream bais = new ByteArrayInputStream(pdfbytes);

    // load the PDF
    try{
        // Reads from the in-memory stream rather than from a file path.
        document.setInputStream(bais,"internal");
    }
	catch(PDFSecurityException ex)
		{
        System.out.println("Error encryption not supported " + ex);
		parseError = true;
		}
	catch(FileNotFoundException ex)
		{
		System.out.println("Error file not found " + ex);
		parseError = true;
		}
	catch(IOException ex)
		{
		System.out.println("Error IOException " + ex);
		parseError = true;
		}
	

	// do the conversion to an image on first page
	if (!parseError)
		{
		try { image = (BufferedImage)document.getPageImage(0,2,2,rotation, scale); } catch(InterruptedException ex) { Thread.currentThread().interrupt(); }
		document.dispose();
		}
	else
		System.out.println("Non-exception error parsing PDF, importPDFData(data).");

    return image;
	}

}
