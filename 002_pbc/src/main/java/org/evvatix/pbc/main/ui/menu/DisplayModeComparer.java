/*
 * Orders LWJGL display modes by width, then by height when widths match, so smaller resolutions
 * sort first; other mode fields play no part in the order.
 */
package org.evvatix.pbc.main.ui.menu;

import java.util.Comparator;

import org.lwjgl.opengl.DisplayMode;

/**Used to sort display modes in arrays etc.*/
class DisplayModeComparer implements Comparator<DisplayMode> {
	@Override
	public int compare(DisplayMode o1, DisplayMode o2) {
		if(o1.getWidth()>o2.getWidth()) return 1;
		else if(o1.getWidth()==o2.getWidth()) {
			if(o1.getHeight()>o2.getHeight()) return 1;
			else if(o1.getHeight()<o2.getHeight()) return -1;
			else return 0;
		}
		return -1;
	}
}
