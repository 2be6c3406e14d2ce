/*
 * Holds a document's logical size, origin, flip flag, ruler units and ruler scalar, grid spacing,
 * and printing and rounding options, and converts between document point coordinates and
 * unit-annotated distance strings. setupWithXMLRoot reads these settings from an <lxplot> XML tree
 * and addToXMLRoot writes them back, storing origin Y measured from the bottom edge. Every origin
 * or spacing change recomputes the grid offset so the grid stays aligned with the origin. Resizes
 * that move the origin shift every layer through LXLayerManager.offsetAll by the same delta.
 * Parsing finds a unit from markers such as ", ', cm, mm or m, converts the number to points, then
 * adjusts it for the current ruler unit.
 */
package jlx;

import CJT.CTCharacterBuffer;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

// Document size logical space is the size of the document as it relates to 
// document elements. The origin is the logical zero. All distances from the
// origin for elements are relative to this size.

public class LXDocumentWorldSpace 
{     
    /**
     * Ruler unit names stored in _rulerunits and in the units XML element; they are compared with
     * equals, so the exact spelling matters.
     */
    public static final String LXInchUnits="Inches";	
    public static final String LXCmUnits="Centimeters";
    public static final String LXScaleFtUnits="Scale Feet";
    public static final String LXScaleMUnits="Scale Meters";

    /**
     * Returned by indexOfCurrentDocUnits; their values 1 to 4 coincide with LXUNIT_TYPE_FEET,
     * INCH, CENTIMETER and METER, so they can be passed as a default unit type.
     */
    public static final int LXScaleFtUnits_INDEX=1;     
    public static final int LXInchUnits_INDEX=2;     
    public static final int LXCmUnits_INDEX=3;     
    public static final int LXScaleMUnits_INDEX=4;
    
    /**
     * The scale-feet and scale-meter factors are further multiplied by ruler_scalar in
     * scaleFootConversion and scaleMeterConversion.
     */
    public static final double LXCONVERT_PIXELS_TO_IN=(72.0); // points to inches
    public static final double LXCONVERT_PIXELS_TO_CM=(28.3466457); // points to centimeters
    public static final double LXCONVERT_PIXELS_TO_SCALE_FT=(18.0); // points to scale feet
    public static final double LXCONVERT_PIXELS_TO_SCALE_M=(56.692914); // points to scale meters
    
    /**
     * The parsing methods rely on this order: types above INCH are treated as metric, and types
     * below CENTIMETER as feet or inches.
     */
    public static final int LXUNIT_TYPE_FEET=1;
    public static final int LXUNIT_TYPE_INCH=2;
    public static final int LXUNIT_TYPE_CENTIMETER=3;
    public static final int LXUNIT_TYPE_METER=4;
    public static final int LXUNIT_TYPE_MILLIMETER=5;

    /**
     * size() returns this instance itself, and setSize changes it in place; Dimension keeps int
     * fields, so fractional sizes are not kept exactly.
     */
    Dimension _size=new Dimension(0,0);
    /**
     * Null until setRulerUnits or initRulerUnits runs, and the unit-dependent methods call equals
     * on it.
     */
    String _rulerunits;
    /**
     * Multiplies the scale-feet and scale-meter point conversions; changeScalar rescales the
     * stored lengths when it changes.
     */
    double ruler_scalar=1.0;
    /**
     * Origin in document points; Y grows downward, which is why stringFromY reports originY minus
     * y.
     */
    float _originx,_originy;
    
    boolean _flip=false;
    boolean _scaleToOnePage=false;
    boolean _shouldround=false;
    boolean _should_keep_center=true;
    
    /**
     * Stays inactive while negative, because rulerStringFromFloat rounds only when this is above
     * zero.
     */
    float _rounding=-1.0f;
    
    float _spacing;
    /**
     * Remainders of the origin against the grid spacing, kept current by findGridOffset.
     */
    float _gridoffset_x,_gridoffset_y;
    float _minsectionbottom,_minsectiontop;
    
    float _hexcirclesize=8.0f,_hexcirclewidth=0.5f;
    float _defaultHeight;
	public boolean allowZoomedPrinting=false;
	public boolean restoreZoomAfterPrinting=false;
    
    public LXDocumentWorldSpace() {
    }

/**
 * Each missing element leaves its current value; the size changes only when docwidth and docheight
 * are both present.
 */
public  void setupWithXMLRoot(XMLObject xr)
{
	float f=0.0f;
	XMLObject xo=xr.queryOne("<lxplot><flip>");if (xo!=null) setFlip(xo.getBooleanData());
	// If docheight is absent, the current height is used to convert the stored origin Y.
	float tdh=(float)size().getHeight();
	xo=xr.queryOne("<lxplot><docwidth>");
	if (xo!=null) {
		f=xo.getFloatData();
		xo=xr.queryOne("<lxplot><docheight>");
    	if (xo!=null) {
    		tdh=xo.getFloatData();
    		setSize(f,tdh);
    	}
	}
    // Read before units because setRulerUnits computes grid spacing from ruler_scalar for the
    // scale units.
    xo=xr.queryOne("<lxplot><unit_scalar>"); if (xo!=null) ruler_scalar=xo.getDoubleData();
	// initRulerUnits only sets the name; unlike setRulerUnits, it leaves spacing unchanged.
	xo=xr.queryOne("<lxplot><units>");if (xo!=null) setRulerUnits(xo.getData()); else initRulerUnits();
    xo=xr.queryOne("<lxplot><originx>");if (xo!=null) setOriginX(xo.getFloatData());
    // The stored value is measured from the bottom; for example height 800 and a stored 200 give
    // originy 600.
    xo=xr.queryOne("<lxplot><originy>");if (xo!=null) { float ufy=xo.getFloatData();setOriginY(tdh-ufy);}
    xo=xr.queryOne("<lxplot><shouldrnd>");if (xo!=null) setShouldRound(xo.getBooleanData());
	xo=xr.queryOne("<lxplot><singlepage>");if (xo!=null) setScaleToOnePageBeforePrinting(xo.getBooleanData());
	xo=xr.queryOne("<lxplot><allowZoomedPrinting>");if (xo!=null) allowZoomedPrinting=(xo.getBooleanData());
	xo=xr.queryOne("<lxplot><round>");if (xo!=null) setRounding( xo.getFloatData());
	xo=xr.queryOne("<lxplot><min_sect_bottom>");if (xo!=null) setMinSectionBottom( xo.getFloatData());
	xo=xr.queryOne("<lxplot><min_sect_top>");if (xo!=null) setMinSectionTop( xo.getFloatData());
	xo=xr.queryOne("<lxplot><default_height>");if (xo!=null) setDefaultHeight( xo.getFloatData());
	xo=xr.queryOne("<lxplot><fieldstylesize>");if (xo!=null) setHexcircleSize(xo.getFloatData());
	xo=xr.queryOne("<lxplot><fieldstylewidth>");if (xo!=null) setHexcircleWidth(xo.getFloatData());
}

/**
 * Width and height are written truncated to int, and unit_scalar is omitted at 1.0, so a reader
 * keeps its current scalar in that case.
 */
public void addToXMLRoot(XMLObject xr) 
{
	xr.addChild("flip", flip());
	xr.addChild("docheight", (int)getHeight());
	xr.addChild("docwidth", (int)getWidth());
	if (ruler_scalar!=1.0) xr.addChild("unit_scalar", ruler_scalar);
	xr.addChild("units", rulerUnits());
	xr.addChild("originx", originX());
	float tdh=(float)size().getHeight();
	// Inverse of the conversion in setupWithXMLRoot: originy 600 at height 800 is written as 200.
	xr.addChild("originy", tdh-originY());
	xr.addChild("shouldrnd",shouldRound());
	xr.addChild("singlepage", scaleToOnePageBeforePrinting());
	xr.addChild("allowZoomedPrinting", allowZoomedPrinting);
	xr.addChild("round", rounding());
	xr.addChild("min_sect_bottom",minSectionBottom());
	xr.addChild("min_sect_top",minSectionTop());
	xr.addChild("fieldstylesize", hexcircleSize());
	xr.addChild("fieldstylewidth", hexcircleWidth());
	xr.addChild("default_height",defaultHeight());
}

public Dimension size() { return _size; }
/**
 * A new rectangle at 0,0 on each call, so changing it does not resize the document.
 */
public Rectangle rectangle() { return new Rectangle(new Point(0,0),size()); }
public void setSize(float w,float h) { size().setSize(w, h); }

/**
 * When setorigin is set, layers shift by the origin delta so elements keep their offsets from the
 * origin; for example origin x 100 moved to 150 calls offsetAll(50,0). layers must be non-null in
 * that case.
 */
public void setSize(float w,float h, boolean setorigin, float x,float y, LXLayerManager layers) {
	setSize(w,h);
	if (setorigin) {
		float dcx=x-originX();
		float dcy=y-originY();
		setOriginX(x);
		setOriginY(y);
		layers.offsetAll(dcx,dcy);
	}
}

public void setSizeWithRectangle(Rectangle ext, LXLayerManager layers) { setSizeWithRectangle(ext,layers,0.0f,0.0f); }
/**
 * Resizes to ext and moves the origin so ext's corner becomes 0,0. For example origin (300,200)
 * and ext at (50,20) give a new origin of (250,180) and a layer shift of (-50,-20). Empty extents
 * are ignored, and nothing happens when ext is at 0,0 with the current size, even if an adjustment
 * is given.
 */
public void setSizeWithRectangle(Rectangle ext, LXLayerManager layers, float originAdjX,float originAdjY) {
	if ((ext.getWidth()>0.0)&&(ext.getHeight()>0.0)) {
		boolean needs_set_width=false;
		boolean needs_set_height=false;
		float nox=originX()+originAdjX;float noy=originY()+originAdjY;
		if (ext.getX()!=0.0) {nox-=(float)ext.getX();needs_set_width=true;}
		if (ext.getY()!=0.0) {noy-=(float)ext.getY();needs_set_height=true;}
		float nsw=(float)ext.getWidth();float nsh=(float)ext.getHeight();
		if (nsw!=getWidth()) needs_set_width=true;
		if (nsh!=getHeight()) needs_set_height=true;
		if ((needs_set_width)||(needs_set_height)) {
			setSize(nsw,nsh,true,nox,noy,layers);
		}
	}
}
public float getWidth() { return (float)size().getWidth(); }
public void setWidth(String xstr, LXLayerManager layers) { setWidth(floatFromDocUnitsString(xstr),layers); }
/**
 * When keep-center is on, the origin moves to the new horizontal middle and layers shift with it;
 * for example width 600 with originx 200 shifts by 100. Otherwise only the size changes.
 */
public void setWidth(float nx, LXLayerManager layers) { setSize(nx,getHeight()); if (_should_keep_center) { float dcx=(nx/2.0f)-originX();setOriginX(nx/2.0f);layers.offsetAll(dcx,0.0f);}}
public float getHeight() { return (float)size().getHeight(); }
public void setHeight(String ystr, LXLayerManager layers) { setHeight(floatFromDocUnitsString(ystr),layers); }
/**
 * Same as setWidth on the vertical axis, recentring originy and shifting layers by the Y delta.
 */
public void setHeight(float ny, LXLayerManager layers) { setSize(getWidth(),ny);  if (_should_keep_center) { float dcy=(ny/2.0f)-originY();setOriginY(ny/2.0f);layers.offsetAll(0.0f,dcy);}}

public boolean scaleToOnePageBeforePrinting() { return _scaleToOnePage; }
public void setScaleToOnePageBeforePrinting(boolean sp) { _scaleToOnePage=sp; }
/**
 * Turning either print mode on turns the other off; setScaleToOnePageBeforePrinting and direct
 * writes to allowZoomedPrinting skip this check.
 */
public void toggleScaleToOnePageBeforePrinting() { 
	_scaleToOnePage=!_scaleToOnePage;
	if (_scaleToOnePage){
    	allowZoomedPrinting=false;
	}
}
public void toggleAllowZoomedPrinting() { 
	allowZoomedPrinting=!allowZoomedPrinting; 
	if (allowZoomedPrinting) _scaleToOnePage=false;
}

public boolean shouldKeepCenterOnResize() { return _should_keep_center; }
public void toggleShouldKeepCenter()  {_should_keep_center=!_should_keep_center;}
public boolean flip() { return _flip; }
public void setFlip(boolean f) { _flip=f; }
/**
 * When not flipped, a top-down Y becomes a distance from the bottom edge. The two-argument form
 * also subtracts h to give the opposite edge of a box: height 800, f 100, h 50 gives 650.
 */
public float flipYIfNeeded(float f) { if (!flip()) return getHeight()-f;else return f; }
public float flipYIfNeeded(float f,float h) { if (!flip()) return getHeight()-f-h;else return f; }

public float originX() { return _originx; }
public Point2D.Float origin() { return new Point2D.Float(_originx,_originy); }
/**
 * Each origin setter recomputes the grid offset so the grid lines stay aligned with the origin.
 */
public void setOriginX(float x) { _originx=x; findGridOffset(); }
public void centerOriginX() { setOriginX(getWidth()/2.0f); }
public void centerOriginY() { setOriginY(getHeight()/2.0f); }
/**
 * Mirrors the origin about the vertical middle, matching the bottom-up Y used in XML.
 */
public void flipOriginY() { setOriginY(getHeight()-originY()); }
public float originY() { return _originy; }
public void setOriginY(float y) { _originy=y; findGridOffset(); }

/**
 * Scales the stored lengths by the ratio of the new to the old scalar; going from 1 to 2 doubles
 * defaultHeight. Spacing is not recomputed, and the ratio is returned so callers can rescale other
 * values.
 */
public double changeScalar(double scalar)
{
	double ratio=scalar/ruler_scalar;
	_defaultHeight*=ratio;
	_minsectionbottom*=ratio;
	_minsectiontop*=ratio;
	ruler_scalar=scalar;
	return ratio;
}

public float spacing() { return _spacing; }
public void setSpacing(float sp) { _spacing=sp; findGridOffset(); }
public void setSpacing(double sp) { _spacing=(float)sp; findGridOffset(); }
/**
 * Offsets fall between minus and plus half a spacing: origin 100 with spacing 18 gives
 * round(5.56)=6, 108, offset -8. While spacing is 0, the division gives infinity or NaN and the
 * offset equals the origin itself.
 */
public void findGridOffset()
{float spacing=spacing(); _gridoffset_x=(originX()-(Math.round(originX()/spacing)*spacing));
 _gridoffset_y=(originY()-(Math.round(originY()/spacing)*spacing));
}

public float gridOffsetX() { return _gridoffset_x; }
public float gridOffsetY() { return _gridoffset_y; }

public String rulerUnits() { return _rulerunits; }

/**
 * Only the centimeter and scale-meter units count as metric.
 */
public boolean usesMetricSystem()
{
	if (_rulerunits.equals(LXCmUnits)) return true;
	if (_rulerunits.equals(LXScaleMUnits)) return true;	
	return false;

}


public void setRulerUnits(String s) { _rulerunits=s; setupSpacingFromRulerUnits(); }
/**
 * Unknown unit names leave spacing unchanged; the scale units go through setSpacingForScalar, so
 * the spacing follows ruler_scalar.
 */
public void setupSpacingFromRulerUnits()
{
	   if (_rulerunits.equals("Inches")) {
	    	setSpacing(18.0f);
	    } else if (_rulerunits.equals(LXCmUnits)) {
	    	setSpacing(14.175f);
	    } else if (_rulerunits.equals(LXScaleFtUnits)) {
	    	setSpacingForScalar(18.000000f);	    
	    } else if (_rulerunits.equals(LXScaleMUnits)) {
	    	setSpacingForScalar(14.175f);	    
	    }
}
/**
 * Small scalars widen the grid: base 18 at scalar 0.25 gives 5×18×0.25 = 22.5, and at 0.05 gives
 * 10×18×0.05 = 9. distanceMultiplierForRuler reports the matching 10 or 5.
 */
public void setSpacingForScalar(float spacing) {
	if (ruler_scalar<0.1) {
		setSpacing(10.0f*spacing*ruler_scalar);	    					
	} else if (ruler_scalar<.5) {
		setSpacing(5.0f*spacing*ruler_scalar);	    					
	} else if (ruler_scalar!=1.0) {
		setSpacing(spacing*ruler_scalar);	    					
	} else setSpacing(spacing);
}

/**
 * Uses the same thresholds as setSpacingForScalar; inch and centimeter units always return 1.
 */
public int distanceMultiplierForRuler() {
	   if (_rulerunits.equals(LXScaleFtUnits)) {
			if (ruler_scalar<0.1) return 10; else if (ruler_scalar<.5) return 5;
	    } else if (_rulerunits.equals(LXScaleMUnits)) {
			if (ruler_scalar<0.1) return 10; else if (ruler_scalar<.5) return 5;
	    } 
	   return 1;
}

public void initRulerUnits()
{
	// The default comes from the JVM locale's country: US gets scale feet, any other country gets
	// scale meters.
	if (Locale.getDefault().getCountry().equals("US")) _rulerunits=LXScaleFtUnits; else _rulerunits=LXScaleMUnits;
}

public boolean shouldRound() { return _shouldround; }
public void setShouldRound(boolean r) { _shouldround=r; }
public float rounding() { return _rounding; }
public void setRounding(float r) { _rounding=r; }	
/**
 * The unrounded forms bypass the rounding preference, so the origin and rounding values display
 * exactly.
 */
public String originXString() { return unroundedRulerStringFromFloat(originX(), rulerUnits()); }
public String originYString() { return unroundedRulerStringFromFloat(originY(), rulerUnits()); }
public String roundingString() { return unroundedRulerStringFromFloat(rounding(), rulerUnits()); }

// stringFromX returns the distance of x from the origin in current ruler units
public String stringFromX(float x)
{
	return rulerStringFromFloat(x-originX());
}
public String stringFromX(float x, float origin_x) { return rulerStringFromFloat(x-origin_x); }

public String reverseStringFromX(float x, float origin_x) { return rulerStringFromFloat(origin_x-x); }
/**
 * The sign is reversed relative to X, so a Y above the origin (a smaller value) reads as positive.
 */
public String stringFromY(float y) { return rulerStringFromFloat(originY()-y); }
public String stringFromY(float y, float origin_y) { return rulerStringFromFloat(origin_y-y); }
public String stringFromPoint(Point2D.Float pt) { return stringFromX((float)pt.getX())+" , "+stringFromY((float)pt.getY()); }

/**
 * Digits and dots are collected and other characters are skipped. A '-' before any digit makes the
 * value negative, and a '-' after a digit starts an inches part that is added as part/12: "5'-6"
 * gives 5.5 and "-3'-6" gives -3.5. With scale set, a value that has " but no ' and no split is
 * divided by 12, so 18" gives 1.5.
 */
public static float floatWithAnnotatedString(String s, boolean scale)
{
	int cc;
	boolean foundPart=false;
	boolean	negative=false;
	boolean  hitLeft=false;
	CTCharacterBuffer main=new CTCharacterBuffer(10,10);
	CTCharacterBuffer part=new CTCharacterBuffer(10,10);
		
	for (cc=0;cc<s.length();cc++)
	{
		char c=s.charAt(cc);
		if (c=='-') {
			if (hitLeft) foundPart=true; else negative=true;
		} else if (((c>='0')&&(c<='9'))||(c=='.')) {
			hitLeft=true;
			if (foundPart) part.addChar(c);else main.addChar(c);
		}
	}
	float r=main.floatValue();
	if (foundPart) r+=part.floatValue()/12.0f;
	else if (scale) {
		int fr=s.indexOf('"');
		if (fr>=0) {
			fr=s.indexOf('\'');if (fr<0) r/=12.0f;
		}
	}
	if (negative) r=-r;
	return r;
}

/**
 * A marker at index 0 does not count. The checks run in order: inch alone, foot, a dash after the
 * first character, then cm, mm and m. cm and mm are tested before m, which matches both; "2.5cm"
 * is CENTIMETER and "12" returns d.
 */
public static int typeOfUnitsForStringWithDefault(String s, int d)
{
	int fr;

	fr=s.indexOf("\""); boolean has_inch=fr>0;
	fr=s.indexOf("'");boolean has_foot=fr>0;
	
	if (has_inch&&!has_foot) return LXDocumentWorldSpace.LXUNIT_TYPE_INCH;
	
	if (has_foot) return LXDocumentWorldSpace.LXUNIT_TYPE_FEET;
	fr=s.indexOf("-"); if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_FEET;		

	fr=s.indexOf("cm");if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER;	
	fr=s.indexOf("mm");if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_MILLIMETER;	
	fr=s.indexOf("m");if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_METER;
	
	return d;
}

/**
 * Converts a number in unit type ct to points; unknown types fall through to feet, so 2 at scalar
 * 1 gives 36.
 */
public static float floatWithUnitsFloatAndType(float cf,int ct,double scalar)
{
	switch (ct)
	{
	case LXDocumentWorldSpace.LXUNIT_TYPE_INCH: return cf*1.5f;
	case LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER:return cf*0.567f;
	case LXDocumentWorldSpace.LXUNIT_TYPE_METER:return(float)(cf*scaleMeterConversion(scalar));
	case LXDocumentWorldSpace.LXUNIT_TYPE_MILLIMETER:return cf*0.0567f;

	default:
	case LXDocumentWorldSpace.LXUNIT_TYPE_FEET: return (float)(cf*scaleFootConversion(scalar));
	}
}

// LXL float values are always in a certain units, we don't want to scale here since no
// way to determine actual desired units, but we want to scale to arrive at our actual point
// units for the document (inches, cm)	
public int indexOfCurrentDocUnits()
{
	if (rulerUnits().equals(LXScaleFtUnits)) return LXScaleFtUnits_INDEX;
	if (rulerUnits().equals(LXScaleMUnits)) return LXScaleMUnits_INDEX;
	if (rulerUnits().equals(LXCmUnits)) return LXCmUnits_INDEX;
	if (rulerUnits().equals(LXInchUnits)) return LXInchUnits_INDEX;
	return LXScaleFtUnits_INDEX; // bad curent, what to do?
}


/**
 * With scalar 0.5, one scale foot is 9 points.
 */
public static double scaleFootConversion(double scalar) { return (LXCONVERT_PIXELS_TO_SCALE_FT*scalar); }
public static double scaleMeterConversion(double scalar) { return (LXCONVERT_PIXELS_TO_SCALE_M*scalar); }


/**
 * Unlike typeOfUnitsForStringWithDefault, a marker at index 0 counts here, and a number without a
 * marker is returned as parsed; "5'-6" gives 5.5 times the scale-foot factor.
 */
public static float floatFromUnitsString(String s, double scalar)
// inch:\" foot:' metric:cm metric:m metric:mm
{
	float cf=floatWithAnnotatedString(s,false);
	int fr;

	fr=s.indexOf("\""); boolean has_inch=fr>=0;
	fr=s.indexOf("'");boolean has_foot=fr>=0;
	
	if (has_inch&&!has_foot) return (cf*1.5f);
	
	if (has_foot) return (float)(cf*scaleFootConversion(scalar));

	fr=s.indexOf("cm");
	if (fr>=0) return (cf*0.567f);		
	
	fr=s.indexOf("mm");
	if (fr>=0) return (cf*0.0567f);

	fr=s.indexOf("m");	
	if (fr>=0) return (float)(cf*scaleMeterConversion(scalar));
	
	return cf;
}

public float floatFromDocUnitsString(String s)
// inch:\" foot:' metric:cm metric:m metric:mm
{
	int cunits=indexOfCurrentDocUnits();
	// cunits is an index, used here as the default unit type because their values line up.
	int ct=typeOfUnitsForStringWithDefault(s, cunits);
	float cf=floatWithAnnotatedString(s,false);
	float rf=floatWithUnitsFloatAndType(cf,ct,ruler_scalar);
	// rf is already in points; each case multiplies by a fixed factor chosen by whether the
	// string's unit family matches the document's. For example, "3m" in scale feet at scalar 1
	// gives 170.08 and then 177.22 after ×1.042, while "10" with no marker gives 180.
	switch (cunits)
	{
	case LXScaleFtUnits_INDEX: // must convert to feet and account for foot scalar of 1.042
		 if (ct>LXDocumentWorldSpace.LXUNIT_TYPE_INCH) return rf*1.042f; // convert from metric to feet
		 return rf;
	case LXInchUnits_INDEX: // inches foot scalar 48 meter scalar 50
		 if (ct>LXDocumentWorldSpace.LXUNIT_TYPE_INCH) return rf*50.0f; // convert from metric to inches
		 return rf*48.0f; // feet to inches
	case LXScaleMUnits_INDEX: // Meter scalar is .96, cm (milli) scalar
		 if (ct<LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER) return rf*0.96f; // convert from feet to meters
		 return rf; // 	just use meter value
	case LXCmUnits_INDEX: // inches foot scalar 48 meter scalar 50
		 if (ct<LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER) return rf*48.0f; // convert from feet/inches to centimeters
		 return rf*50.0f; // just use centimeter value	
	}
	return rf; // bad current, what to do?	
}

// this returns the type of units scalar found in the string value, or the given
// default if no units scalar was found.
public static int typeOfUnitsForString(String string, int d)
{
	if (!CTStringUtil.isEmptyString(string)) {
	  	int fr;
		
	  	fr=string.indexOf("\""); boolean has_inch=fr>0;
	  	fr=string.indexOf("'");boolean has_foot=fr>0;
	
	  	if (has_foot) return LXDocumentWorldSpace.LXUNIT_TYPE_FEET;
	  	fr=string.indexOf("-"); if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_FEET;
	  	if (has_inch&&!has_foot) return LXDocumentWorldSpace.LXUNIT_TYPE_INCH;
	  	
		fr=string.indexOf("cm");if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER;
		fr=string.indexOf("mm");if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_MILLIMETER;
		fr=string.indexOf("m");if (fr>0) return LXDocumentWorldSpace.LXUNIT_TYPE_METER;
		
	}
	
	return d;
}

// returns the pixel values from a float with the bahalf of given type
public static float floatWithUnitsFloat(float cf,int ct,double scalar)
{
	switch (ct)
	{
	case LXDocumentWorldSpace.LXUNIT_TYPE_INCH: return cf*1.5f;
	case LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER:return cf*0.567f;
	case LXDocumentWorldSpace.LXUNIT_TYPE_METER:return(float)(cf*scaleMeterConversion(scalar));
	case LXDocumentWorldSpace.LXUNIT_TYPE_MILLIMETER:return cf*0.0567f;

	default:
	case LXDocumentWorldSpace.LXUNIT_TYPE_FEET: return (float)(cf*scaleFootConversion(scalar));
	}
}

// this returns the point units for the given string expressed with a default units type, usually pass in current doc
// units
public static float floatWithStringAndDefaultUnits(String s, int dunits, double scalar)
{
	// Unlike floatWithUnitsString, no adjustment for the current ruler unit is applied.
	int ct=typeOfUnitsForString(s,dunits);
	float cf=floatWithAnnotatedString(s,false);
	return LXDocumentWorldSpace.floatWithUnitsFloat(cf, ct, scalar);
}

public float floatWithUnitsString(String s)
// inch:\" foot:' metric:cm metric:m metric:mm
{
	// Follows the same steps as floatFromDocUnitsString but detects the unit with
	// typeOfUnitsForString, so empty strings and dashed values can resolve differently.
	int cunits=indexOfCurrentDocUnits();
	int ct=typeOfUnitsForString(s,cunits);
	float cf=floatWithAnnotatedString(s,false);
	float rf=floatWithUnitsFloat(cf,ct,ruler_scalar);
	switch (cunits)
	{
	case LXScaleFtUnits_INDEX: // must convert to feet and account for foot scalar of 1.042
		 if (ct>LXDocumentWorldSpace.LXUNIT_TYPE_INCH) return rf*1.042f; // convert from metric to feet
		 return rf;
	case LXInchUnits_INDEX: // inches foot scalar 48 meter scalar 50
		 if (ct>LXDocumentWorldSpace.LXUNIT_TYPE_INCH) return rf*50.0f; // convert from metric to inches
		 return rf*48.0f; // feet to inches
	case LXScaleMUnits_INDEX: // Meter scalar is .96, cm (milli) scalar
		 if (ct<LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER) return rf*0.96f; // convert from feet to meters
		 return rf; // 	just use meter value
	case LXCmUnits_INDEX: // inches foot scalar 48 meter scalar 50
		 if (ct<LXDocumentWorldSpace.LXUNIT_TYPE_CENTIMETER) return rf*48.0f; // convert from feet/inches to centimeters
		 return rf*50.0f; // just use centimeter value	
	}
	return rf; // bad current, what to do?
}

/**
 * Converts points to a number in the current ruler unit; 36 points in scale feet at scalar 1 gives
 * 2. Unknown units are treated as scale meters.
 */
public float scaleFloatWithFloat(float px)
{
	if (rulerUnits().equals(LXInchUnits)) {
		return (float)((px)/LXCONVERT_PIXELS_TO_IN);
	} else if (rulerUnits().equals(LXCmUnits)) {
		return (float)((px)/LXCONVERT_PIXELS_TO_CM);
		
	} else if (rulerUnits().equals(LXScaleFtUnits)) {
		return (float)((px)/scaleFootConversion(ruler_scalar));	
	}
	return (float)((px)/scaleMeterConversion(ruler_scalar)); // default is scale meters	
}

public float floatFromRulerString(String s,String units)
{
	float cf;

	if (units.equals(LXScaleFtUnits)) {
		// Parses with scale set so a bare inch value is read as feet: 6" becomes 0.5 feet, or 9
		// points at scalar 1.
		cf=floatWithAnnotatedString(s,true);
		return (float)(cf*scaleFootConversion(ruler_scalar));		
	}
	
	cf=floatWithAnnotatedString(s,false);
	
	if (units.equals(LXInchUnits)) {
		return (float)(cf*LXCONVERT_PIXELS_TO_IN);
	} else if (units.equals(LXCmUnits)) {
		return (float)(cf*LXCONVERT_PIXELS_TO_CM);
	} else if (units.equals(LXScaleMUnits)) {	
		return (float)(cf*scaleMeterConversion(ruler_scalar));			
	}
	return cf; // unknown units, value is left unconverted
}

public float floatFromRulerString(String s)
{
	return  floatFromRulerString(s,rulerUnits());
}

public String floatStringFromRulerString(String s)
{
	return Float.toString(floatFromRulerString(s));
}

public String rulerStringFromFloatString(String f)
{
	float fv=XMLObject.safeParseFloat(f);
	return rulerStringFromFloat(fv);
}


public String unroundedRulerStringFromFloat(float fv,String units)
{
   // The saved flag is restored afterwards, so the caller's rounding preference is unchanged on
   // return.
   boolean _savround=shouldRound();setShouldRound(false);
 // make sure we don't put up with errant rounding prefs for the following method.
   String rs=rulerStringFromFloat(fv,units);
   setShouldRound(_savround);
   return rs;
}


// called from listeners, actual string, use doc string dialogs
public String rulerStringFromFloat(float fv)
{
	return rulerStringFromFloat(fv,rulerUnits());
}

public String rulerStringFromFloat(float fv,String units)
{
	float rnd=rounding();
	// Rounds to the nearest multiple of rnd points: with rnd 4.5, fv 100 gives round(22.2)=22 and
	// then 99.
	if (shouldRound() && (rnd>0)) fv=((Math.round(fv/rnd))*rnd);

	if (units.equals(LXScaleFtUnits)) {
		String rs;
		int ft;
		float in;
		
		// The sign is split off first so that feet and inches are computed from the absolute
		// value.
		if (fv<0) {rs="-";fv=-fv;} else rs="";
		
		// With scalar 1, 99 points is 5.5 scale feet, which gives ft 5 and in 6 and the text
		// 5'-6".
		ft=(int)(fv/(scaleFootConversion(ruler_scalar)));
		in=(float)((fv/(scaleFootConversion(ruler_scalar))-ft)*12.0);
		
        
        in=GraphicUtil.fixPrecision(in,2);
        rs+=(Integer.toString(ft)+"'-");
        
        // Whole inches print without a decimal, as 6 rather than 6.0.
        if ((int)in==in) return rs+(Integer.toString((int)in)+"\"");
        return rs+(Float.toString(in)+"\"");       	
		
	} else if (units.equals(LXCmUnits)) {
		// The metric and inch forms divide by the fixed or scaled factor and add the unit suffix;
		// unknown units return plain points.
		return (Float.toString(GraphicUtil.fixPrecision(fv/(LXCONVERT_PIXELS_TO_CM),100)))+"cm";
	} else if (units.equals(LXInchUnits)) {
		return (Float.toString(GraphicUtil.fixPrecision(fv/(LXCONVERT_PIXELS_TO_IN),100)))+"\"";
	} else if (units.equals(LXScaleMUnits)) {
		return (Float.toString(GraphicUtil.fixPrecision(fv/(scaleMeterConversion(ruler_scalar)),100)))+"m";
	}
	
	return (Float.toString(fv));
}


// keep this separate from our actual point units (only in case of metric)
public float lxglScaleConversionFactor()

{
	// Metric rulers use 17.28; every other unit uses 18.0, the same value as the scale-feet
	// factor.
	if (usesMetricSystem()) return 17.28f;
	return 18.0f; //  use default for other units, so that floats are considered feet values.
}

// all of these method deal with converting from the given value in string to a
// value from the origin, and vice versa.
public float xFromString(String s) { return  originX()+floatFromDocUnitsString(s); }
/**
 * Parsed distances are added to the given origin to give document X.
 */
public float xFromString(String s, float origin_x) { return  origin_x+floatFromDocUnitsString(s); }
public float xFromFloat(float x) { return originX()+x; }
public float floatFromX(float x) { return x-originX(); }
/**
 * Y strings are subtracted because stringFromY measures originY minus y, so parsing its output
 * lands back near the original y.
 */
public float yFromString(String s) { return  originY()-floatFromDocUnitsString(s); }
public float yFromString(String s, float origin_y) { return  origin_y-floatFromDocUnitsString(s); }
/**
 * yFromFloat adds to the origin while yFromFlippedFloat subtracts; the choice depends on the
 * caller's Y direction.
 */
public float yFromFloat(float y) { return originY()+y; }
public float yFromFlippedFloat(float y) { return originY()-y; }
public float floatFromY(float y) { return y-originY(); }

/**
 * The delta that moves mx to its mirror image across the origin: origin 100 and mx 70 give 60,
 * which lands at 130.
 */
public float dxFromMirrorX(float mx) { return 2*(originX()-mx); }
public float dyFromMirrorY(float my) { return 2*(originY()-my); }

/**
 * Scaled by changeScalar together with the minimum section values.
 */
public float defaultHeight() { return _defaultHeight; }
public void setDefaultHeight(float dh) { _defaultHeight=dh; }

public float minSectionBottom() { return _minsectionbottom; }
public void setMinSectionBottom(float m) { _minsectionbottom=m; }
public float minSectionTop() { return _minsectiontop; }
public void setMinSectionTop(float m) { _minsectiontop=m; }

/**
 * Defaults 8 and 0.5, stored in XML as fieldstylesize and fieldstylewidth.
 */
public float hexcircleSize() { return _hexcirclesize; }
public void setHexcircleSize(float s) { _hexcirclesize=s; }

public float hexcircleWidth() { return _hexcirclewidth; }
public void setHexcircleWidth(float w) { _hexcirclewidth=w; }

/**
 * Takes the position relative to the origin, scales it, then subtracts half of dm to centre the
 * shape. A point 10 right of the origin at scale 2 with dm 20x10 gives (0,-5).
 */
public Point2D.Float pointForSVGFromLocationAndSize(Point2D.Float loc,Dimension dm, float scale)
{
	double tx=-dm.getWidth()/2.0;
	double ty=-dm.getHeight()/2.0;
	float x=(float)((floatFromX(loc.x)*scale)+tx); // minus half the size to center
	float y=(float)((floatFromY(loc.y)*scale)+ty); 	
    return new Point2D.Float(x,y);
}

// field bounds centered on the location; type 1 is sized by the target id length
public Rectangle2D.Float rectForETCField(int type,String targetid)
{
	// Widths are 14, 21 or 28 for ids of 1, 2 or more characters, each 20 high. An empty id takes
	// the widest box, and type 1 needs a non-null targetid.
	if (type==1) {
		int tl=targetid.length();
		if (tl==1) return new Rectangle2D.Float(-7.0f,-10.0f,14.00f,20.0f);
		else if (tl==2) return new Rectangle2D.Float(-10.5f,-10.0f,21.0f,20.0f);
		return new Rectangle2D.Float(-14.0f,-10.0f,28.0f,20.0f);
	} else if (type==9) {
		return new Rectangle2D.Float(-32.5f,-10.0f,65.0f,20.0f);
	}
	return new Rectangle2D.Float(0.0f,0.0f,0.0f,0.0f); // unknown type
}
}
