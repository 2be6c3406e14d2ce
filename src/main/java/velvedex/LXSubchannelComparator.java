/*
 * Orders subchannels by ascending subindex and treats equal subindexes as equal, whatever their
 * other fields hold.
 */
package velvedex;

import java.util.Comparator;

public class LXSubchannelComparator implements Comparator <LXSubchannel> 
{
    public int compare(LXSubchannel s1, LXSubchannel s2) 
    {
        if (s1.subindex>s2.subindex) return 1;
        if (s1.subindex==s2.subindex) return 0;
        return -1;
    }

}
