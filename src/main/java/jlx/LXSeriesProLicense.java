/*
 * Loads a license name and code, either from arguments or from the first two lines of a UTF-8
 * file, and decides once at construction whether they are valid, with help from a delegate. An
 * empty code defers to the delegate's temporary-name check. A non-empty code is valid only when
 * matching the name against the whitespace-stripped code yields the delegate's base value. The
 * accessors hide the name and code unless the license is valid. remoteValidateLicense separately
 * asks a web service to confirm them.
 */
package jlx;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;

public class LXSeriesProLicense
{
    /**
     * Set by checkIsValid during construction; the license dialog reads this field directly.
     */
    protected boolean isValid = false;
    private String licenseName = null;
    private String licenseCode = null;
        
    public LXSeriesProLicense(String name, String code, LXSeriesProLicenseDelegate d)
    {
        licenseName = name;
        licenseCode = code;
        checkIsValid(d);
    }
        
    public LXSeriesProLicense(String path, LXSeriesProLicenseDelegate d)
    {
        try
        {
            // Any failure here, such as a missing file, is ignored; a code left null is then
            // judged invalid by checkIsValid.
            readFromFile(path);
        }
        catch(Exception e)
        {
            
        }
        checkIsValid(d);
    }
    
    private void readFromFile(String path) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        String line = null;
        try
        {
            line = reader.readLine();
            if (line != null)
            {
                licenseName = line;
                line = reader.readLine();
                if (line != null)
                {
                    licenseCode = line;
                }
                else
                {
                    // A name line with no code line leaves the code null, so the license will be
                    // invalid.
                    System.out.println("Could not read license (2)");
                }
            }
            else
            {
                System.out.println("Could not read license (1)");
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception reading license file: " + e);
            // The finally block still closes the reader after this return.
            return;
        }
		finally
        {
            reader.close();
        }
    }
    
    public void writeToFile(String path)
    {
        try
        {
            PrintWriter writer = new PrintWriter(path, "UTF-8");
        
            // Writes the name and then the code on separate lines, the order readFromFile expects.
            writer.println(licenseName);
            writer.println(licenseCode);

            writer.close();
        }
        catch (Exception e)
        {
            System.out.println("Could not save license.");
        }
    }
    
    
    public String licensedTo()
    {
        if (isValid)
            return licenseName;
        else
            return "";
    }
    
    public String licenseCode()
    {
        if (isValid)
            return licenseCode;
        else
            return "";
    }
    
    /**
     * Runs once per construction; a null code is invalid without asking the delegate.
     */
    private void checkIsValid(LXSeriesProLicenseDelegate d)
    {
        if (licenseCode != null)
        {
            if (licenseCode.length() == 0)
            {
                // An empty code means a temporary license, and the delegate alone decides from the
                // name.
                isValid = d.checkTemporaryLicenseName(licenseName);
            }
            else
            {
                isValid = (d.base() == match(licenseName, licenseCode, d)) ? true : false;
            }
        }
        else
        {
            isValid = false;
        }
    }
    
    /**
     * Accepts null, so callers can test a license that was never created.
     */
    public static boolean licenseIsValid(LXSeriesProLicense lic)
    {
        if (lic == null)
            return false;
        else
            return lic.isValid;
    }
    
    private static int match(String lname, String lcode, LXSeriesProLicenseDelegate d)
    {
        if (lcode != null)
        {
            // Whitespace is removed so that a code typed with spaces or line breaks still matches.
            String code = CTStringUtil.removeWhiteSpace(lcode);
            return CTCharacterUtil.match(lname, code, d.base(), d.pca(), d.pcb());
        }
        else
        {
            return 0;
        }
    }
    
    public static String encodeURLSafeString(String str)
    {
        String rstr;
        
        rstr = str;
        
        try
        {
            // URLEncoder turns spaces into '+', while the fallback below writes them as %20.
            rstr = URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception e)
        {
            // Fallback: keep letters, digits and ". - _", percent-encode everything else
            StringBuffer rbuf = new StringBuffer();

            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                
                if (c == '.' || c == '-' || c == '_')
                {
                    rbuf.append(c);
                }
                else if (c >= 'a' && c <= 'z')
                {
                    rbuf.append(c);
                }
                else if (c >= 'A' && c <= 'Z')
                {
                    rbuf.append(c);
                }
                else if (c >= '0' && c <= '9')
                {
                    rbuf.append(c);
                }
                else
                {
                    // Example: '@' (0x40) becomes "%40".
                    rbuf.append("%" + Integer.toHexString(c));
                }
            }        
            rstr = rbuf.toString();
        }
        
        return rstr;
    }
    
    
    /*
    return 1: the server confirmed the registration
    return 0: the registration was not confirmed, or could not be validated over the internet
    return -1: the name is empty, or the server rejected it
    */
    public int remoteValidateLicense(String version)
    {
        // Starts at 0, so a reply that matches neither known string, or a failed connection,
        // counts as unconfirmed.
        int r = 0;
        
        // 1. Check for a name
        if (CTStringUtil.isEmptyString(licenseName))
            return -1;
        
        // 2. Construct the validation url
        String ustr = "https://www.lxseries-vendor.example/cgi/lxauth2009.cgi?app=LXFJ_";
        ustr += CTStringUtil.removeWhiteSpace(version);
        ustr += "&name=" + encodeURLSafeString(licenseName) + "&";
        ustr += "code=" + CTStringUtil.removeWhiteSpace(licenseCode) + "&";
        // The ip parameter is always the literal n.n.n.n.
        ustr += "ip=n.n.n.n";
        
        // 3. Stream to URL
        try
        {
            URL betaurl = new URL(ustr);
            
            InputStream stream = betaurl.openStream();
            if (stream != null)
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                if (in != null)
                {
                    // Only the first line of the reply is read.
                    String reply = in.readLine();
                    in.close();
                    
                    if (reply != null)
                    {
                        // An exact match of the first reply line confirms the license; a reply
                        // starting with the other fixed prefix rejects it.
                        if (reply.equals("f8feaba0-6404-11de-8a39-0800200c9a66"))
                            r = 1;
                        else if (reply.startsWith("a146e543-99dd"))
                            r = -1;
                    }
                }
            }
            else
            {
                System.out.println("License validation stream failed to open.");
            }
        }
        catch(IOException iox)
        {
            System.out.println("License validation failed. " + iox);
        }

        return r;
    }
}
// end LXSeriesProLicense
