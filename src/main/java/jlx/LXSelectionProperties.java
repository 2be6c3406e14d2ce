/*
 * Keeps the property list for a selection and merges entries that share a key.
 * addSelectionProperty offers each new property to the existing entries in order. The first entry
 * whose canAbsorbProperty accepts it folds in the value, and only a property no entry absorbs is
 * appended, so keys stay unique as long as entries arrive this way. Lookups by key or index return
 * the first match, or -1 or null.
 */
package jlx;

import java.util.Enumeration;
import java.util.Vector;

public class LXSelectionProperties
{
    Vector<LXSelectionProperty> _properties = new Vector<LXSelectionProperty>();
    LXSelectionManager _selectionmgr;

    public LXSelectionProperties()
    {
    }
    
    public LXSelectionProperties(LXSelectionManager sm)
    {
        _selectionmgr = sm;
    }

    public Vector<LXSelectionProperty> properties()
    {
        return(_properties);
    }
    
    public void setProperties(Vector<LXSelectionProperty> v)
    {
        _properties = v;
    }
    
    public LXSelectionManager selectionManager()
    {
        return _selectionmgr;
    }

    public void setSelectionManager(LXSelectionManager sm)
    {
        _selectionmgr = sm;
        // The list is emptied before the manager is handed this collection, so old entries cannot
        // absorb properties added afterwards.
        properties().removeAllElements();
        _selectionmgr.addToInspectableProperties(this);
    }
    
    public void addSelectionProperty(LXSelectionProperty sp)
    {
        boolean absorbed = false;
        
        Enumeration<LXSelectionProperty> en = properties().elements(); 
        while (en.hasMoreElements() && !absorbed) 
        { 
            LXSelectionProperty esp = en.nextElement(); 
            absorbed = esp.canAbsorbProperty(sp);
        }

        if (!absorbed)
            properties().addElement(sp);
    }

    public int indexOfPropertyForKey(String k)
    {
        int pss = properties().size();
        for (int i = 0; i < pss; i++)
        {
            LXSelectionProperty esp = (properties().elementAt(i));
            // k must be non-null; entries with a null key never match.
            if (k.equals(esp.key()))
                return(i);
        }
        return(-1);
    }

    public LXSelectionProperty propertyForKey(String k)
    {
        Enumeration<LXSelectionProperty> en = properties().elements(); 
        while (en.hasMoreElements()) 
        { 
            LXSelectionProperty esp = en.nextElement(); 
            if (k.equals(esp.key()))
                return(esp);
        }
        return(null);
    }
    

    public LXSelectionProperty propertyAtIndex(int index)
    {
        if (index >= 0 && index < properties().size())
            return properties().elementAt(index);
        return null;
    }
}
// end LXSelectionProperties
