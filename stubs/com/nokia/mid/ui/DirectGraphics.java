// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: the one
// member the game calls. manipulation is 0 (as is), 8192 (FLIP_HORIZONTAL), or 90 or 270 (degrees
// counter-clockwise).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Unlike Nokia's interface, no manipulation constants are declared here.
 */
public interface DirectGraphics {
   void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
