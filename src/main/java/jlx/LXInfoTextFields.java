package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the info text fields of one owner, in insertion order. Lookups by key return the first
 * match, so keys should stay unique; addFieldForKey and setWithFields keep that, but addField does
 * not check.
 */
public class LXInfoTextFields
implements Cloneable
{
	LXInfoTextFieldOwner _boss;
	Vector<LXInfoTextField> _fields = new Vector<LXInfoTextField>();

	
	// constructors
	
	public LXInfoTextFields( LXInfoTextFieldOwner boss )
	{
		_boss = boss;
	}
	
	public LXInfoTextFields( XMLObject xml, LXInfoTextFieldOwner boss )
	{
		_boss = boss;
		// A missing "fields" section yields null from the query, which leaves this set empty
		// rather than failing.
		Vector<XMLObject> qv = xml.query( "<fields><shape>" );
		if ( qv != null ) {
			Enumeration<XMLObject> en = qv.elements();
			while ( en.hasMoreElements() ) {
				XMLObject cxo = en.nextElement();
				XMLObject kxo = cxo.queryOne( "<shape><key>" );
				// A shape entry without a key child is skipped, since every lookup here goes by
				// key.
				if ( kxo != null ) {
					LXInfoTextField newField = new LXInfoTextField( cxo, this );
					// The field is added before its bounds are found, so findBoundsIfNeeded
					// already sees it as a member of this set.
					addField( newField );
					newField.findBoundsIfNeeded();
				}
			}
		}
	}
	
	
	/**
	 * Return an XMLObject representing this.
	 * 
	 * @return an XMLObject representing this.
	 */
	public XMLObject xmlobject()
	{
		// Fields whose own xmlobject is null are left out, so a written set may hold fewer entries
		// than fieldCount.
		XMLObject root = new XMLObject( "fields" );
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			XMLObject cxo = cf.xmlobject();
			if ( cxo != null) {
				root.adoptChild( cxo );
			}
		}
		return root;
	}
	
	
	/**
	 * Add the SVG XML of each of my fields to the passed XMLObject
	 * @param svg_xml
	 */
	public void addSVGToXML( XMLObject svg_xml )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			XMLObject cxo = cf.svgXML();
			if ( cxo != null) {
				svg_xml.adoptChild( cxo );
			}
		}
	}
	
	
	/**
	 * Set me to copied info fields from the passed fields. <p>
	 * Any field in me for the same keys as any field in the passed-in fields
	 * will be first removed. <p>
	 * Then all of the passed-in fields are added.
	 * 
	 * @param flds the info fields set to copy
	 */
	public void setWithFields( LXInfoTextFields flds )
	{
		Enumeration<LXInfoTextField> en = flds.fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			// A new field owned by this set is built from the key alone; only the shape settings
			// are then taken from the source field, so the source set is not shared.
			LXInfoTextField itf = new LXInfoTextField( this, cf.key() );
			if ( hasFieldForKey( itf.key() ) ) {
				// Removing the old field first keeps a single field per key, which fieldForKey
				// relies on.
				removeFieldForKey( itf.key() );
			}
			// Added before setWithShape, so the copied shape is applied to a field already in this
			// set.
			addField( itf );
			itf.setWithShape( cf );
		}
	}
	
	
	// accessors
	
	
	/**
	 * Get the value of boss
	 * 
	 * @return the value of boss
	 */
	LXInfoTextFieldOwner boss()
	{
		return _boss;
	}
	
	
	/**
	 * Set the value of boss
	 * 
	 * @param boss the new value of boss
	 */
	public void setBoss( LXInfoTextFieldOwner boss )
	{
		_boss = boss;
	}
	
	
	/**
	 * Get container from my boss
	 * @return container
	 */
	public LXShapeContainer container()
	{
		// Needs a boss; with none set this call fails on null.
		return boss().container();
	}
	
	
	/**
	 * Return the bounds encompassing all of my fields.
	 * 
	 * @return the bounds encompassing all of my fields.
	 */
	public Rectangle allBounds()
	{
		// An empty set yields whatever boundsFromObjects gives for an empty vector.
		return LXGroup.boundsFromObjects( fields() );
	}
	
	
	/**
	 * Get the value of fields
	 * 
	 * @return the value of fields
	 */
	public Vector<LXInfoTextField> fields()
	{
		return _fields;
	}
	
	
	/**
	 * Set the value of fields
	 * 
	 * @param fv the new value of fields
	 */
	public void setFields( Vector<LXInfoTextField> fv )
	{
		// The passed vector is used as is, not copied, so later changes to it by the caller show
		// up here.
		_fields = fv;
	}
	
	
	/**
	 * Return the number of fields
	 * @return the number of fields
	 */
	public int fieldCount()
	{
		return fields().size();
	}
	
	
	/**
	 * Return a vector of all of my field's keys as Strings.
	 * 
	 * @return a vector of all of my field's keys as Strings.
	 */
	public Vector<String> allFieldKeys()
	{
		Vector<String> rv = new Vector<String>();
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField itf = en.nextElement();
			rv.add( itf.key() );
		}
		return rv;
	}
	
	
	/**
	 * Add fld to my fields
	 * @param fld field to add
	 */
	public void addField( LXInfoTextField fld )
	{
		// No duplicate check; callers that need one use addFieldForKey.
		fields().addElement( fld );
	}
	
	
	/**
	 * Add one for the passed-in key if it is not present.
	 * 
	 * @param key the key for the field to conditionally add
	 */
	public void addFieldForKey( String key )
	{
		if ( !hasFieldForKey( key ) ) {
			LXInfoTextField itf = new LXInfoTextField( this, key );
			// Added before the default location is set, in the same order as the XML constructor.
			addField( itf );
			itf.setDefaultLocation();
		}
	}
	
	
	/**
	 * Return the field for the key, or null if none.
	 * 
	 * @param key key of field
	 * @return the field for the key, or null if none.
	 */
	public LXInfoTextField fieldForKey( String key )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			// The call is made on key, so a null key throws here, while a field with a null key
			// simply never matches.
			if ( key.equals( cf.key() ) ) {
				return cf;
			}
		}
		return null;
	}
	
	
	/**
	 * Return whether I have a field for the key k.
	 * 
	 * @return whether I have a field for the key k.
	 */
	public boolean hasFieldForKey( String k )
	{
		if ( fieldForKey( k ) != null ) {
			return true;
		}
		return false;
	}

	
	/**
	 * Scale my fields according to the passed-in old and new reference rects. <p>
	 * Each field is scaled separately.
	 * 
	 * @param obr the old reference bounds
	 * @param nbr the new reference bounds
	 */
	public void scaleBoundsFromRectToRect( Rectangle obr, Rectangle nbr )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.scaleBoundsFromRectToRect( obr, nbr );
		}
	}
	
	
	/**
	 * Rotate all of my fields about a point by degrees.
	 * 
	 * @param pt point center of rotation
	 * @param rt amount to rotate in degrees
	 */
	public void rotateAllAboutPointByDegrees( Point2D.Float pt, float rt )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.rotateAboutPointByDegrees( pt, rt );
		}		
	}
	
	
	/**
	 * Return the font of the field for the named key.
	 * 
	 * @param key the key naming the field
	 * @return the font set for the field, or null if none.
	 */
	public Font fontForKey( String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			return rf.font();
		}
		return null;
	}
	
	
	/**
	 * Set the font of the field for the named key to font.
	 * 
	 * @param font font to set
	 * @param key the key naming the field
	 */
	public void setFontForKey( Font font, String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			// The font is set so that the field stays centered, unlike the plain color setters
			// below.
			rf.setFontRemainCentered( font );
		}
	}
	
	
	/**
	 * Return the strokeColor of the field for the named key.
	 * 
	 * @param key the key naming the field
	 * @return the strokeColor set for the field, or null if none.
	 */
	public Color strokeColorForKey( String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			return rf.strokeColor();
		}
		return null;
	}
	
	
	/**
	 * Set the strokeColor of the field for the named key to color.
	 * 
	 * @param key the key naming the field
	 * @param color the strokeColor to set
	 */
	public void setStrokeColorForKey( Color color, String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			rf.setStrokeColor( color );
		}
	}
	
	
	/**
	 * Return the fillColor of the field for the named key.
	 * 
	 * @param key the key naming the field
	 * @return the fillColor set for the field, or null if none.
	 */
	public Color fillColorForKey( String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			return rf.fillColor();
		}
		return null;
	}
	
	
	/**
	 * Set the fillColor of the field for the named key to color.
	 * 
	 * @param key the key naming the field
	 * @param color the fillColor to set
	 */
	public void setFillColorForKey( Color color, String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			rf.setFillColor( color );
		}
	}
	
	
	/**
	 * Return the fieldStyle of the field for the named key.
	 * 
	 * @param key the key naming the field
	 * @return the fieldStyle of the field for the named key, or -1 if no such field
	 */
	public int fieldStyleForKey( String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			return rf.fieldStyle();
		}
		// -1 marks a missing field; styles above 0 are the ones that get paths in
		// createPathsForFieldStyles.
		return -1;
	}
	
	
	/**
	 * Change the named LXInfoTextField property of the named field
	 * according to the passed-in LXSelectionProperty.
	 * 
	 * @param sp
	 * @param key
	 * @param edit
	 */
	public void changeTextFieldPropertyForKey( LXSelectionProperty sp, String key, LXCompoundSelectionEdit edit )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			// The undo edit is recorded before the change is applied, so it can capture the
			// field's state prior to the change.
			edit.addEdit( new LXSelectionPropertyEdit( rf, sp ) );
			rf.setWithSelectionProperty( sp );
		}		
	}
	
	
	/**
	 * Create paths for fields with styles.
	 */
	public void createPathsForFieldStyles()
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			// Only styled fields get a path. The repaint before and after covers both the old and
			// the new area.
			if ( cf.fieldStyle() > 0 ) {
				cf.repaint();
				cf.createPath();
				cf.repaint();
			}
		}
	}
	
	
	/**
	 * Remove the field for the named key and return it, or null if none.
	 * 
	 * @param k
	 * @return the removed field, or null if none.
	 */
	public LXInfoTextField removeFieldForKey( String k )
	{
		LXInfoTextField rf = fieldForKey( k );
		if ( rf != null ) {
			// Only the first field with this key is removed.
			fields().remove( rf );
		}
		return rf;
	}
	
	
	/**
	 * Offset me by the passed-in values.
	 * 
	 * @param fx x offset
	 * @param fy y offset
	 */
	public void offsetLocation( float fx, float fy )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.offsetLocation( fx, fy );
		}
	}
	
	
	/**
	 * Set all my field's locations to the proper default locations.
	 */
	public void setDefaultLocations()
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.setDefaultLocation();
		}
	}
	
	
	/**
	 * Set the default location for the field for the key k.
	 * 
	 * @param k
	 */
	public void setDefaultLocationForKey( String k )
	{
		LXInfoTextField cf = fieldForKey( k );
		if ( cf != null ) {
			cf.setDefaultLocation();
		}
	}
	
	
	/**
	 * Called when the text for the field for the key has changed.
	 * 
	 * @param key
	 */
	public void textChanged( String key )
	{
		LXInfoTextField rf = fieldForKey( key );
		if ( rf != null ) {
			rf.textChanged();
		}
	}
	
	
	/**
	 * Return the shape in me at the passed-in point. <p>
	 * This version returns the first field containing the point.
	 * 
	 * @param x
	 * @param y
	 */
	public LXShape shapeAtPoint( float x, float y )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			// The first matching field in insertion order wins, so earlier-added fields take
			// precedence where they overlap.
			LXShape rsh = cf.shapeAtPoint( x, y, false );
			if ( rsh != null ) {
				return rsh;
			}
		}
		return null;
	}
	
	
	/**
	 * Called to repaint all of the fields.
	 */
	public void repaintAll()
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.repaint();
		}		
	}
	
	
	public void drawAll( Graphics g )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.draw( g );
		}
	}
	
	
	public void drawAll( Graphics g, float ltf )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.draw( g, ltf );
		}
	}
	
	
	/**
	 * Mirror myself about an x-value coordinate supplied by the caller.
	 * 
	 * @param mx 	the x-value of the line of mirroring.
	 */
	public void mirrorAboutX( float mx )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.mirrorAboutX( mx );
		}
	}
	
	
	/**
	 * Mirror myself about an y-value coordinate supplied by the caller.
	 * 
	 * @param my 	the y-value of the line of mirroring.
	 */
	public void mirrorAboutY( float my )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.mirrorAboutY( my );
		}
	}

	
	/**
	 * Transform all of my field's coordinates by a scale and a translation.
	 * 
	 * @param sc fixed scale amount
	 * @param x constant x offset
	 * @param y constant y offset
	 * @param opt option passed on to each field
	 */
	public void transformCoordinatesByScaleAndTranslate( float sc, float x, float y, int opt )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.transformCoordinatesByScaleAndTranslate( sc, x, y, opt );
		}
	}
	
	
	/**
	 * Copy my fields locations to the passed location manager.
	 * 
	 * @param ilm location manager to copy to
	 */
	public void copyLocationsTo( LXInfoLocationsManager ilm )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.copyLocationTo( ilm );
		}		
	}
	
	
	/**
	 * Paste my fields locations from the passed location manager.
	 * 
	 * @param ilm location manager to paste from
	 */
	public void pasteLocationsFrom( LXInfoLocationsManager ilm )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			cf.pasteLocationFrom( ilm );
		}
	}
	
	
	/**
	 * Paste my fields locations from the passed location manager,
	 * except for the "num" field.
	 * 
	 * @param ilm location manager to paste from
	 */
	public void pasteLocationsExceptNumFrom( LXInfoLocationsManager ilm )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			// The "num" field keeps its own location; the call is made on the field's key, so a
			// field with a null key throws here.
			if ( !cf.key().equals( "num" ) ) {
				cf.pasteLocationFrom( ilm );
			}
		}
	}

	
	/**
	 * Convert all of my fields to real text fields in the passed container at the passed index.
	 * 
	 * @param container space to add material to
	 * @param index index of container to add to
	 */
	public void convertToTextFieldsInContainer( LXShapeContainer container, int index )
	{
		Enumeration<LXInfoTextField> en = fields().elements();
		while ( en.hasMoreElements() ) {
			LXInfoTextField cf = en.nextElement();
			// Every field goes to the same index, so later fields are inserted at that index in
			// turn.
			cf.convertToTextFieldInContainer( container, index );
		}
	}

}
