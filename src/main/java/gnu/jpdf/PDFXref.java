/*
 * Holds one cross-reference entry (id, byte offset, generation) and renders it as a fixed-width
 * table line.
 */
package gnu.jpdf;

/**
 * This class represents a single entry in the cross-reference table of the PDF
 * file
 */

public class PDFXref {
    public int id;
    public int offset;
    public int generation;
    
    public PDFXref(int i, int o) {
        this(i, o, 0);
    }
    
    public PDFXref(int i, int o, int g) {
        id = i;
        offset = o;
        generation = g;
    }

    public String toString() {
        String of = Integer.toString(offset);
        String ge = Integer.toString(generation);
        // Pads the offset to 10 digits and the generation to 5 digits: offset 1234 with generation
        // 0 gives "0000001234 00000 n ", and generation 65535 gives 'f' instead of 'n'.
        String rs = "0000000000".substring(0,10-of.length()) + of + " " +
            "00000".substring(0,5-ge.length()) + ge;
        if (generation == 65535) {
            return rs + " f ";
        } else {
            return rs + " n ";
        }
    }

}
