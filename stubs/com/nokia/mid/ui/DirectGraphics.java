package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API interface of the same name, written for this game from its
 * callers: draws an image mirrored or turned. DirectUtils hands out the implementation.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 1;
	int FLIP_VERTICAL = 2;
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
