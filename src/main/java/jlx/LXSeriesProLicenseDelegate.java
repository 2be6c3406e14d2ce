/*
 * Supplies the numbers and the temporary-name check that LXSeriesProLicense uses to judge a
 * license.
 */
package jlx;

public interface LXSeriesProLicenseDelegate
{
    public int base();
    public int pca();
    public int pcb();
    public boolean checkTemporaryLicenseName(String name);    
}
