package jlx;

import java.awt.Color;

/**
  * Notified when a color panel's color changes.
  */
public interface LXColorChangeListener
{

/**
 * Called with the panel whose color changed and its new color.
 */
void ColorChanged (LXColorPanel panel,Color c);

} /* end of LXColorChangeListener */
