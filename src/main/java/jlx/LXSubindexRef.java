/*
 * Bundles a subindex with an index and a key and orders instances by subindex alone, so a sorted
 * list ranks by subindex while index and key travel along.
 */
package jlx;

public class LXSubindexRef implements Comparable<LXSubindexRef> {
    
    public LXSubindexRef(){
        super();
    }
        
    public LXSubindexRef(int si, int i, String k){
        super();
        _subindex = si;
        _index = i;
        _key = k;
    }
    
    public int subindex(){ return _subindex; }
    public int index(){ return _index; }
    public String key(){ return _key; }

    /**
     * Equal subindexes compare as 0 even when index or key differ.
     */
    public int compareTo(LXSubindexRef a){
        int msi = subindex();
        int ssi = a.subindex();
        if (msi == ssi){
            return 0;
        } else if (msi < ssi){
            return -1;
        }
        return 1;
    }
 
    int _subindex;
    int _index;
    String _key;
}
