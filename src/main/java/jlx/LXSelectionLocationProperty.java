/*
 * Holds a keyed point, a handle number and a constrained flag for a selection. replyWith either
 * takes a new x and y or, for the key "dloc" and keys beginning "sdloc", negates the stored ones;
 * the handle is replaced in both cases.
 */
package jlx;

public class LXSelectionLocationProperty extends LXSelectionProperty
{
    float _x;
    float _y;
    int _h;
    boolean _constrained;

    public LXSelectionLocationProperty (String key, float x, float y, int h, boolean c)
    {
        super();
        _key = key;
        _x = x;
        _y = y;
        _h = h;
        _constrained = c;
    }

    public float getX()
    {
        return _x;
    }

    public float getY()
    {
        return _y;
    }

    public int getHandle()
    {
        return _h;
    }
    
    public void setHandle(int h)
    {
        _h = h;
    }

    public boolean getConstrained()
    {
        return _constrained;
    }

    public void replyWith(float x, float y, int h)
    {
        // dloc and sdloc keys reply by inverting the stored offset instead of taking x and y
        if (key().equals("dloc"))
        {
            replyWithInverseXY(h);
            return;
        }
        if (key().startsWith("sdloc"))
        {
            replyWithInverseXY(h);
            return;
        }

        _x = x;
        _y = y;
        _h = h;
    }

    public void replyWithInverseXY(int h)
    {
        // Example: stored (3, -2) becomes (-3, 2), and a second such reply restores (3, -2).
        _x = -_x;
        _y = -_y;
        _h = h;
    }
}
