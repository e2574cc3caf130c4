/*
 * Shows an animated About page. init fetches the shared background and two sprite frames from the
 * parent and starts a thread that repaints every 40 ms. Each paint scrolls the background down one
 * pixel and may swap the sprite frame. The right soft key stops that thread and returns to the
 * menu through the parent.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class AboutScreen extends FullCanvas implements Runnable {

	private final LinkleTwinkle iParent;

	private Font		sFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	private static Image		bgi;
	private Image[] lini=new Image[2];

	private static int bg_top_H=0;
	/**
	 * Loop flag for run: init clears it, and the right soft key sets it to end the animation
	 * thread.
	 */
	private static boolean aboutMode=false;
	private static int frm_cnt=0;
	private static int frm_lincnt=0;

	public AboutScreen(LinkleTwinkle parent) {
		iParent = parent;
	}

	public void init() {
		try {
			bgi=iParent.GetBGImage();
			for (int i=0;i<2;i++) lini[i]=iParent.GetLinkaImage(i);
			aboutMode=false;
			Thread displayThread = new Thread(this);
			displayThread.start();
		} catch (Exception e) { System.out.println("About : init() Exception"); }
	}

	private void drawAboutScreen(Graphics g) {
		g.setClip(0,0,128,128);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 128, 128);
		g.setFont(sFont);
		drawBG(g);
		int vi=sFont.getHeight()+2;
		g.setColor(255,255,255);
		// frm_lincnt toggles on each even frm_cnt, so the sprite changes frame every second
		// repaint. Frame 0 is drawn two pixels lower than frame 1.
		if((frm_cnt%2)==0) frm_lincnt^=1;
		if(frm_lincnt==0) g.drawImage(lini[frm_lincnt],2,3,Graphics.TOP|Graphics.LEFT);
		else g.drawImage(lini[frm_lincnt],2,1,Graphics.TOP|Graphics.LEFT);
		// (20-vi)/2 centres the title in the 20-pixel band above the rule at y=20. With a 10-pixel
		// font, vi=12 and the title sits at y=4.
		g.drawString("About",64,(20-vi)/2,Graphics.TOP|Graphics.HCENTER);
		g.drawLine(0,20,128,20);
		g.drawString("LinkleTwinkle",4,24,Graphics.TOP|Graphics.LEFT);
		g.drawString("version 1.1.0",4,24+vi*1,Graphics.TOP|Graphics.LEFT);
		g.drawString("(c)Examplesoft",4,24+vi*3,Graphics.TOP|Graphics.LEFT);
		g.drawString("Originated by Sample.",4,24+vi*4,Graphics.TOP|Graphics.LEFT);
		g.setColor(255,255,0);
		g.drawString("Back",128-(sFont.stringWidth("Back")+8),115,Graphics.TOP|Graphics.LEFT);
	}

	private void drawBG(Graphics g) {
		try {
			// The offset wraps at 128 and stays in 0..127. While it is above zero, a second copy
			// drawn 128 pixels higher fills the top rows that the lower copy has uncovered.
			if(bg_top_H>=128) bg_top_H=0;
			if(bg_top_H>0) g.drawImage(bgi,0,bg_top_H-128,Graphics.TOP|Graphics.LEFT);
			g.drawImage(bgi,0,bg_top_H,Graphics.TOP|Graphics.LEFT);
			bg_top_H+=1;
		} catch (Exception e) { System.out.println("drawBG() > Exception");	}
	}

	public synchronized void paint(Graphics g) {
		drawAboutScreen(g);
	}

	public void run() {
		while (!aboutMode) {
			try {
				frm_cnt++;
				// Wraps the counter back to zero after int overflow so it stays non-negative.
				if(frm_cnt<0) frm_cnt=0;
				repaint();
				serviceRepaints();
				Thread.sleep(40);
			} catch(Exception e) { System.out.println("run() Exception");}
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		try {
			if (keyCode == KEY_SOFTKEY2) {
				// Set before handing back so that run leaves its loop after the current frame.
				aboutMode=true;
				iParent.AboutScreenBackRequest(); // Menu
			}
		} catch (Exception e) { System.out.println("keyPressed Exception");	}
	}

	protected synchronized void keyReleased(int keyCode) {
	}

	protected void showNotify() {
		iParent.ReplaySound();
	}
}
