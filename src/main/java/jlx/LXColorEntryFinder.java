/*
 * Looks up color entries that match a search string, using an optional prefix list, through
 * LXColorLibrary. If exactly one entry matches, it is returned at once. If several match, the user
 * picks one from a dialog. Cancelling, picking no entry or finding no match gives null.
 */
package jlx;

import java.awt.Frame;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

//
// class LXColorEntryFinder -- a utility class for finding color entries based on a prefix list
//
public class LXColorEntryFinder {
    Vector<LXColorEntry> _searchResults;
    Vector<String> _prefixList;

    public LXColorEntryFinder() {
        _prefixList = null;
    }

    public LXColorEntryFinder(Vector<String> pfxlist) {
        _prefixList = pfxlist;
    }

    public LXColorEntry findColorEntryWithString(String searchstr, Vector<LXColorEntry> altentries, Frame parent) {
        // Matching is done by LXColorLibrary over altentries with _prefixList, which is null when
        // the no-argument constructor was used.
        Vector<LXColorEntry> cna = LXColorLibrary.entriesFromSharedVectorMatchingStringAndPrefixList(altentries, searchstr, _prefixList);
        int cnasize = cna.size();
        if (cnasize > 0) {
            if (cnasize == 1) return cna.elementAt(0);
            // The dialog has one label "name fullName" per match, then a "-" separator and the raw
            // search string, so there are two extra slots; three matches give an array of five.
            String[] klist = new String[cnasize + 2];
            for (int i = 0; i < cnasize; i++) {
                LXColorEntry ce = cna.elementAt(i);
                klist[i] = ce.name() + " " + ce.fullName();
            }
            klist[cnasize] = new String("-");
            klist[cnasize + 1] = searchstr;
            Object selectedValue = JOptionPane.showInputDialog(parent, "Choose a Color", "Input", JOptionPane.INFORMATION_MESSAGE, null, klist, klist[0]);
             if (selectedValue != null) {
                String selected = (String)selectedValue;
                // Choosing the separator or the search string takes the empty branch and ends in
                // null, just as cancelling does.
                if (selected.equals("-") || selected.equals(searchstr)) {
                } else {      
                    Iterator iterator = cna.iterator();
                    LXColorEntry c;
                    // Maps the chosen label back to an entry by rebuilding each candidate's label
                    // and comparing without regard to case. The first equal entry wins, and
                    // running out of candidates returns null.
                    do {
                        if (!iterator.hasNext()) return null;
                        c = (LXColorEntry)iterator.next();
                    } while (!selected.equalsIgnoreCase(c.name() + " " + c.fullName()));
                    return c;
                }
            }
        }
        return null;
    }
}
