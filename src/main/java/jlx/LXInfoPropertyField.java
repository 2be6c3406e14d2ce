package jlx;

import ALVIDOR.XMLObject;

import java.awt.Font;

/**
 * Information about a field of an info shape.
 * @see LXInfoShape
 * @see LXInfoPropertyFields
 */
public class LXInfoPropertyField extends LXSubindexField  {
    
    /**
     * True for "single instance" properties
     */
    boolean _single = false;        
    /**
     * True for "inner" properties
     */
    boolean _inner = false;        
    /**
     * True for numeric properties
     */
    boolean _numeric = false;        
    /**
     * True if <i>control</i> fields
     */
    boolean _control = false;        
    /**
     * Angle at which the property should be displayed
     */
    float _angle = 0.0f;
    /**
     * Distance at which the property should be displayed
     */
    float _distance = 0;         
    /**
     * Categoty the property should be grouped with
     */
    int _category = 0;
    /**
     * Font the property should be displayed in
     */
    Font _font = GraphicUtil.sansFontWithSize(10);
    


    /**
     * Constructor
     */
    public LXInfoPropertyField() {
    }
    
    /**
     * XMLConstructor
     */
    public LXInfoPropertyField(XMLObject x) {
        // Flags are set only when their element is present and true. Absent elements leave the
        // false defaults.
        super(x);
        XMLObject xc = x.oneChildWithIdent("single");
        if (xc != null && xc.getBooleanData()) setSingle(true);
        xc = x.oneChildWithIdent("inner");
        if (xc != null && xc.getBooleanData()) setInner(true);
        xc = x.oneChildWithIdent("numeric");
        if (xc != null && xc.getBooleanData()) setNumeric(true);
        xc = x.oneChildWithIdent("control");
        if (xc != null && xc.getBooleanData()) setControl(true);
        
        // Angle, distance and category keep their defaults of 0 when absent; a category of 0 means
        // hidden.
        xc = x.oneChildWithIdent("angle");
        if (xc != null) setAngle(xc.getFloatData());
        xc = x.oneChildWithIdent("dist");
        if (xc != null) setDistance(xc.getFloatData());
        xc = x.oneChildWithIdent("category");
        if (xc != null) setCategory(xc.getIntData());
        
        // the font size is only read when a font name is present
        xc = x.oneChildWithIdent("font_name");
        if (xc != null) {
            String fn = xc.getData();
            xc = x.oneChildWithIdent("font_size");
            if (xc != null) {
                // Font sizes are whole points, so a stored 10.6 becomes an 11-point plain font.
                int ptsize = Math.round(xc.getFloatData());
                setFont(new Font(fn,Font.PLAIN,ptsize));
            }
        }
    }

    /**
     * Generate XMLObject children including all sub-elements.
     */
    @Override
    public XMLObject xmlobject() {
        // Flags are written only when true, matching the reader, which treats a missing flag as
        // false.
        XMLObject root = super.xmlobject();
        if (inner()) root.addAttributeChild("inner","y");
        if (single()) root.addAttributeChild("single","y");
        if (numeric()) root.addAttributeChild("numeric","y");
        if (control()) root.addAttributeChild("control","y");
        
        // Angle, distance and category are always written, even at their default of 0.
        root.addAttributeChild("angle",angle());
        root.addAttributeChild("dist",distance());
        root.addAttributeChild("category",category());
        // The name and size are written together so the reader, which needs both, rebuilds the
        // font.
        root.addChild("font_name",font().getName());
        root.addChild("font_size",font().getSize());
        return root;
    }
    
    /**
     * Return whether the property is hidden, i.e. its category is 0.
     */
    public boolean hidden() {if (category() == 0) return true;return false;}

    
    // individual accessors
    
    /**
     * Return whether the property represents a single in an "inner" property instance.
     */
    public boolean single() {return _single;}
    /**
     * Set whether the property represents a single in an "inner" property instance.
     */
    public void setSingle(boolean s) {_single = s; }

    /**
     * Return whether the property is displayed in the "inner" part of the symbol.
     */
    public boolean inner(){ return _inner;}
    /**
     * Set whether the property is displayed in the "inner" part of the symbol.
     */
    public void setInner(boolean s) {_inner = s; }
    
    /**
     * Return whether the property is numeric and should be displayed in a separate way
     */
    public boolean numeric(){ return _numeric;}
    /**
     * Set whether the property is numeric and should be displayed in a separate way
     */
    public void setNumeric(boolean s) {_numeric = s; }
    
    /**
     * Return whether the inspector should display a toggle switch this property's field.
     * @see LXInspectorPanel
     */
    public boolean control() {return _control;}

    /**
     * Set whether the inspector should display a toggle switch this property's field.
     * 
     * @see LXInspectorPanel
     */
    public void setControl(boolean s) {_control = s; }

    /**
     * Return the angle at which this property should be displayed.
     */
    public float angle() {return _angle;}
     
    /**
     * Set the angle at which this property should be displayed.
     * @param a an ange in degrees
     */
    public void setAngle(float a) {_angle = a;}
    
    /**
     * Return the distance at which the property should be displayed.
     */
    public float distance() {return _distance;}
    
    /**
     * Set the distance at which the property should be displayed.
     * @param d The distance at which the property should be displayed.
     */
    public void setDistance(float d) {_distance = d;}
    
    /**
     * Return the category to which the property belongs in the inspector.
     */
    public int category() {return _category;}
    
    /**
     * Set the category to which the property belongs in the inspector.
     * @param catcode the number of the category
     */
    public void setCategory(int catcode) {_category = catcode;}
    
    /**
     * Return the string associated with the category of the property
     */
   public String categoryString() {
        // Codes 1 to 6 name panel categories. Any other code, including 0, is shown as "Hide".
        switch (_category) {
            case 1: return "Position";case 2: return "Light";case 3: return "More";
            case 4: return "Focus";case 5: return "Device";case 6: return "3D";
        }
        return "Hide";
    }

   /**
    Set the panel category from the name. */
   public void setCategoryByString(String catstr) {
        // Exact, case-sensitive inverse of categoryString. Unknown names, including "Hide", map to
        // 0, and a null name throws.
        if (catstr.equals("Position")) {_category = 1; return;}
        if (catstr.equals("Light")) {_category = 2; return;}
        if (catstr.equals("More")) {_category = 3; return;}
        if (catstr.equals("Focus")) {_category = 4; return;}
        if (catstr.equals("Device")) {_category = 5; return;}
        if (catstr.equals("3D")) {_category = 6; return;}
        _category = 0;
    }
   
   
   /**
    Return the java font used by the property.
    */
   public Font font() {return _font;}
   
   /**
    Set the Java font used by the property.
    */
   public void setFont(Font f) {_font = f;}
   
   /**
    * This routine merges the passed in parameter and also
    * handles for the extra field characteristics of this field.
    */
   @Override
   public void mergeFieldProperties(LXPropertyField mf) {
       // Copies every extra characteristic from the merged field. It must be an
       // LXInfoPropertyField or the cast throws; the font object is shared, not copied.
       super.mergeFieldProperties(mf);
       setSingle(((LXInfoPropertyField)mf).single());
       setInner(((LXInfoPropertyField)mf).inner());
       setNumeric(((LXInfoPropertyField)mf).numeric());
       setControl(((LXInfoPropertyField)mf).control());
       setAngle(((LXInfoPropertyField)mf).angle());
       setDistance(((LXInfoPropertyField)mf).distance());
       setCategory(((LXInfoPropertyField)mf).category());
       setFont(((LXInfoPropertyField)mf).font());
   }
}
