/*
 * One vertex of a symbol outline: coordinates plus an op code saying how it extends a GeneralPath.
 * Y is negated on XML read and write, so the stored y grows downward while the XML's y grows
 * upward. Ops 4 and 5 store control points in static fields that op 6 then uses, so points must be
 * added to a path in their stored order and that state is shared by all instances.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class LXSymbolPoint
{
	float _x;
	float _y;
	int _op;
	
	/**
	 * Static, so op 6 uses whatever the last op 4 and 5 stored, from any point in any path.
	 */
	static float _c1x,_c1y,_c2x,_c2y;
	
	public LXSymbolPoint()
	{
		_x = 0;
		_y = 0;
		_op = 0;
	}
	
	/**
	 * A missing child leaves its default of 0, so a point with no op acts as a move.
	 */
	public LXSymbolPoint(XMLObject x)
	{
		this();
		
		XMLObject xc = x.queryOne("<pt><x>");
		if (xc != null) _x = xc.getFloatData();
		xc = x.queryOne("<pt><y>");
		if (xc != null) _y = -xc.getFloatData();
		xc = x.queryOne("<pt><op>");
		if (xc != null) _op = xc.getIntData();
	}
	
	public XMLObject xmlobject()
	{
		XMLObject mx = new XMLObject("pt");
		
		XMLObject child = mx.addChild("op");	child.setIntData(op());
		child = mx.addChild("x");				child.setFloatData(x());
		child = mx.addChild("y");				child.setFloatData(-y());
		
		return mx;
	}

	public float x()							{ return _x; }
	public void setX(float f)					{ _x = f; }
	public float y()							{ return _y; }
	public void setY(float f)					{ _y = f; }
	public int op()								{ return _op; }
	public void setOp(int i)					{ _op = i; }
	
	// ops: 0 move, 1 line, 2/3 curves via the midpoint, 4/5 store control points, 6 curve using the stored control points
	public void addToPath(GeneralPath gp)
	{
		switch (_op)
		{
			case 0:
				gp.moveTo(_x,_y);
				break;
			case 1:
				gp.lineTo(_x,_y);
				break;
				
			case 2:
			{
				// Needs a current point from an earlier op, else getCurrentPoint gives null.
				// Example from (0,0) to (10,20): hx 5, hy 10, controls (0,10) and (5,20), so the
				// curve starts heading vertically and ends horizontally.
				Point2D ip = gp.getCurrentPoint();
				float ix = (float)ip.getX();
				float iy = (float)ip.getY();
				float hx = ((_x + ix) * (float)0.5);
				float hy = ((_y + iy) * (float)0.5);
				
				gp.curveTo(ix,hy,hx,_y,_x,_y);
			}
				break;
				
			case 3:
				Point2D ip = gp.getCurrentPoint();
				float ix = (float)ip.getX();
				float iy = (float)ip.getY();
				float hx = ((_x + ix) * (float)0.5);
				float hy = ((_y + iy) * (float)0.5);
				
				// Mirror of op 2: from (0,0) to (10,20) the controls are (5,0) and (10,10), so the
				// curve starts horizontally and ends vertically.
				gp.curveTo(hx,iy,_x,hy,_x,_y);
				break;
				
			case 4:
				setControlOne(_x,_y);
				break;
			case 5:
				setControlTwo(_x,_y);
				break;
			case 6:
				gp.getCurrentPoint();
				gp.curveTo(getControlOneX(),getControlOneY(),getControlTwoX(),getControlTwoY(),_x,_y);
				break;
		}
	}

	// same as addToPath with x and y swapped
	public void addToPathForDXF(GeneralPath gp)
	{
		switch (_op)
		{
			case 0:
				gp.moveTo(_y,_x);
				break;
			case 1:
				gp.lineTo(_y,_x);
				break;
				
			case 2:
			{
				Point2D ip = gp.getCurrentPoint();
				float ix = (float)ip.getX();
				float iy = (float)ip.getY();
				float hx = ((_y + ix) * (float)0.5);
				float hy = ((_x + iy) * (float)0.5);
				
				// After swapping the axes, op 2's vertical start becomes horizontal, so this uses
				// the control layout of addToPath's op 3; op 3 below likewise uses op 2's.
				gp.curveTo(hx,iy,_y,hy,_y,_x);
			}
				break;
				
			case 3:
			{
				Point2D ip = gp.getCurrentPoint();
				float ix = (float)ip.getX();
				float iy = (float)ip.getY();
				float hx = ((_y + ix) * (float)0.5);
				float hy = ((_x + iy) * (float)0.5);
				
				gp.curveTo(ix,hy,hx,_x,_y,_x);
			}
				break;

			case 4:
				setControlOne(_y,_x);
				break;
			case 5:
				setControlTwo(_y,_x);
				break;
			case 6:
				gp.getCurrentPoint();
				gp.curveTo(getControlOneX(),getControlOneY(),getControlTwoX(),getControlTwoY(),_y,_x);
				break;
		}
	}

	public static float getControlOneX()						{ return _c1x; }
	public static float getControlOneY()						{ return _c1y; }
	public static void setControlOne(float cx,float cy)			{ _c1x = cx; _c1y = cy; }
	public static float getControlTwoX()						{ return _c2x; }
	public static float getControlTwoY()						{ return _c2y; }
	public static void setControlTwo(float cx,float cy)			{ _c2x = cx; _c2y = cy; }
}
