/*
 * Opens the zip archive at zippath, looks through its entries for the one named file and parses
 * that entry's stream with XMLObject.readXML. It returns null if no entry matches or if any
 * exception occurs; the exception is printed.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CTZipUtilities {

	@SuppressWarnings("unchecked")
	public static XMLObject rootWithContentsOfFileInZippedArchive(String file,String zippath) {
		try {
			ZipFile zipFile = new ZipFile(zippath);
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
			while(entries.hasMoreElements()){
				ZipEntry entry = entries.nextElement();
				// The name must match exactly and in full, including any folder prefix the archive
				// stores with the entry.
				if (entry.getName().equals(file)) {
					InputStream stream = zipFile.getInputStream(entry);
					XMLObject rx = XMLObject.readXML(stream,null);
					zipFile.close();
					return rx;
				}
			}
			zipFile.close();
		} catch (Exception ex) {
			System.out.println("zip io exception: "+ex);
		}
		return null;
	}

}
