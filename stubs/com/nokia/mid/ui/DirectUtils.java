package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API class of the same name, written for this game from its callers:
 * a DirectGraphics that draws on a MIDP 2.0 Graphics with drawRegion and the matching Sprite
 * transform. The Nokia turns are counter-clockwise, MIDP 2.0's Sprite turns clockwise.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation),
						x, y, anchor);
			}
		};
	}

	private static int transform(int manipulation) {
		switch (manipulation) {
		case DirectGraphics.FLIP_HORIZONTAL: return Sprite.TRANS_MIRROR;
		case DirectGraphics.FLIP_VERTICAL: return Sprite.TRANS_MIRROR_ROT180;
		case DirectGraphics.ROTATE_90: return Sprite.TRANS_ROT270;
		case DirectGraphics.ROTATE_180: return Sprite.TRANS_ROT180;
		case DirectGraphics.ROTATE_270: return Sprite.TRANS_ROT90;
		default: return Sprite.TRANS_NONE;
		}
	}
}
