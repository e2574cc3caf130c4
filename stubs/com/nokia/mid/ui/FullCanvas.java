package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API class of the same name, written for this game from its callers
 * (no registry serves the Nokia classes): a MIDP 2.0 Canvas that covers the whole screen, with
 * the key codes of the two soft keys.
 */
public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
