/*
 * Wraps a java.util.Properties of string pairs that can be loaded from a stream, from a string, or
 * from the text data of an XML object. It is written back in Properties file format as the text of
 * a "properties" element. loadPropertiesFromStream is the shared loader, and toString does the
 * reverse through Properties.store.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LXPropertyListLibrary
{
  Properties _dict = new Properties();

  public LXPropertyListLibrary() {}

  public LXPropertyListLibrary(InputStream instream)
    {
      loadPropertiesFromStream(properties(), instream);
    }

  public LXPropertyListLibrary(String srep)
    {
      // The text is turned into bytes so the same stream-based loader can parse it.
      ByteArrayInputStream instream = new ByteArrayInputStream(srep.getBytes());
      loadPropertiesFromStream(properties(), instream);
    }

  /**
   * With a null p a new Properties is made. An IOException from load or close is swallowed, and
   * whatever was loaded by then is returned.
   */
  public static Properties loadPropertiesFromStream(Properties p, InputStream instream)
    {
      Properties rp = p;

      if (rp == null)
	{
	  rp = new Properties();
	}

      try
	{
	  rp.load(instream);
	  instream.close();
	}
      catch (IOException ioe)
	{
	}

      return rp;
    }

  public void addToPropertiesFromXMLObject(XMLObject xo)
    {
      ByteArrayInputStream instream = new ByteArrayInputStream(xo.getData().getBytes());

      Properties p = loadPropertiesFromStream(null, instream);

      // putAll merges: keys from the XML replace same-named keys already present, and all other
      // keys are kept.
      properties().putAll(p);
    }

  public XMLObject xmlobject()
    {
      // The element's text is the Properties.store output produced by toString, which
      // addToPropertiesFromXMLObject can parse back.
      XMLObject rox = new XMLObject("properties", this.toString());
      return rox;
    }

  public String toString()
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      baos.reset();

      try
	{
	  _dict.store(baos, null);
	}
      catch (java.io.IOException ioe)
	{
	  ioe.printStackTrace();
	}
      return baos.toString();
    }

  public Properties properties()
    {
      return _dict;
    }

  public void setProperties(Properties props)
    {
      _dict = props;
    }


}
