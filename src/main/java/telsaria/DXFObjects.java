package telsaria;

import jlx.CTStringUtil;

/**
 *  DXF Objects Section
 *  Decorate with AcDbHandles and the like.
 *
 *
 */
public class DXFObjects extends DXFSection
{
    /**
     * Receives every pair that is not code 0 until the next code 0 starts another object.
     */
    DXFAcDbEntity _current;

    DXFAcDbEntity _groupdict;
    DXFAcDbEntity _currentgroup;
    /**
     * Counts the groups created so far, and is only used to build distinct group names.
     */
    int _cgroup = 0;
    
    DXFAcDbEntity _vardict;

    /**
     * Dictionaries fill the front of objects() and xrecords follow them, and these two counts mark
     * where each block ends.
     */
    int _number_of_dictionaries = 0;
    int _number_of_xrecords = 0;

    /**
     * Create with an empty name
     */
    public DXFObjects()
    {
        super("");
    }
    
    /**
     * Create with a section name
     */
    public DXFObjects( String name )
    {
        super(name);
    }

    /**
     * Code 0 starts a new object. Each later pair goes into that object, or into this section's
     * own list when no object has been started.
     */
    public void addObject( String value, int code )
    {
        if (code == 0)
        {
            _current = new LXDXFJObject(value);
            objects().add(_current);
            return;
        }

        if (_current != null)
        {
            _current.addObjectWithCode(code, value);
            return;
        }
        
        DXFPair obj = new DXFPair(code, value);
        
        objects().addElement( obj );
    }
    
    public DXFAcDbEntity groupDictionary()
    {
    	return _groupdict;
    }
    
    public void setGroupDictionary( DXFObject gd )
    {
    	// The cast throws ClassCastException when gd is not a DXFAcDbEntity.
    	_groupdict = (DXFAcDbEntity)gd;
    }
    
    public void setCurrentGroup( DXFObject cg )
    {
    	_currentgroup = (DXFAcDbEntity)cg;
    }
    
    /**
     * Precondition: a group dictionary has been set. Its entry name (code 3) and the handle (code
     * 350) are added as a pair. The new group also becomes the target of addHandleToCurrentGroup.
     */
    public void createGroupWithHandle( int h )
    {
        // The same name goes into the dictionary under code 3 and into the group under code 300,
        // which ties the two together.
        String gstring = "G_"+nextGroupString();
        // Throws NullPointerException when no group dictionary was set.
        groupDictionary().addObject(gstring, 3);
        
        String h_string = CTStringUtil.int2hexStr(h);
        groupDictionary().addObject(h_string, 350);
        
        LXDXFJObject group = new LXDXFJObject("GROUP", h);
        group.addObject("AcDbGroup", 100);
        group.addObject(gstring,300);
        group.addObject("1",70);
        group.addObject("1",71);
        objects().add(group);
        
        setCurrentGroup(group);
    }
    
    public void addHandleToCurrentGroup( int h )
    {
        // Does nothing until a group has been created.
        if (_currentgroup != null)
        {
            String h_string = CTStringUtil.int2hexStr(h);
            _currentgroup.addObject(h_string, 340);
        }
    }
    
    public String nextGroupString()
    {
    	// The counter is bumped first, so the first group string is built from 1.
    	_cgroup++;
        
        return CTStringUtil.int2hexStr(_cgroup);
    }
    
    public DXFAcDbEntity variableDictionary() 
    { 
    	return _vardict; 
    }
    
    public void setVariableDictionary( DXFAcDbEntity gd )
    {
    	_vardict = gd;
    }

    // Place dictionaries first in the order
    public void addDictionary( DXFAcDbEntity dict )
    {
        // add at the dictionary insertion site
        if (_number_of_dictionaries == this.objects().size())
            this.objects().add(dict);
        else
            this.objects().add(_number_of_dictionaries, dict);

        // The count is only raised here, so the method assumes nothing removes or reorders the
        // front block of objects.
        _number_of_dictionaries++;
    }

    // Place xrecords after dictionaries in the order
    public void addXRecord( DXFAcDbEntity xro )
    {
        // add at the dictionary + xrecord insertion site
        int insertat = _number_of_dictionaries + _number_of_xrecords;

        // Example: with 2 dictionaries and 3 xrecords, the next xrecord goes to index 5. A
        // dictionary added later pushes every xrecord back by one.
        if (insertat == this.objects().size())
            this.objects().add(xro);
        else
            this.objects().add(insertat,xro);

        _number_of_xrecords++;
    }

}
