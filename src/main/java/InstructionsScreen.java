/*
 * Pages through eleven instruction screens over a scrolling background, repainting every 40 ms on
 * a thread that init starts. Key presses only record page requests as bits in GetKey. The loop
 * thread applies them in procKeyState before each repaint, and both sides hold the same object
 * lock. Drawing reuses the canvas's sprite, star and item images. The right soft key stops the
 * loop and returns to the menu.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class InstructionsScreen extends FullCanvas implements Runnable {

	private final LinkleTwinkle iParent;
	private final LinkleTwinkleCanvas iCanvas;

	/**
	 * Current page number, kept within 1..11 by procKeyState. init resets it to 1 each time the
	 * screen is opened.
	 */
	private int					inst_flg=1;

	private Font		sFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	private static Image		bgi;
	/**
	 * Static arrow images loaded once by the constructor and drawn at the bottom centre to show
	 * that earlier or later pages exist.
	 */
	private static Image uarw,darw;

	private static int bg_top_H=0;
	/**
	 * Loop flag for run, cleared by init and set by the right soft key.
	 */
	private static boolean instMode=false;

	/**
	 * Pending page requests as a bit set of KEY_4 and KEY_6, filled by keyPressed and consumed by
	 * procKeyState.
	 */
	private static int GetKey=0;

	/**
	 * These are bit masks for GetKey, not key codes. KEY_4 (0x4) requests the previous page and
	 * KEY_6 (0x8) requests the next one.
	 */
	private final static int KEY_4			  = 0x0004;
	private final static int KEY_6			  = 0x0008;

	private static int frm_cnt=0;
	private static int frm_lincnt=0;

	InstructionsScreen(LinkleTwinkle parent,LinkleTwinkleCanvas acnv) {
		iParent = parent;
		iCanvas = acnv;
		// If either image fails to load, the error is only printed and the field stays as it was.
		try {
			uarw=Image.createImage("/uarrow.png");
			darw=Image.createImage("/darrow.png");
		} catch (Exception e) { System.out.println("InstructionsScreen Exception");	}
	}

	public void init() {
		try {
			bgi=iParent.GetBGImage();
			instMode=false;
			// Restarts at the first page and clears instMode before the new animation thread
			// starts. Each call to init starts another thread.
			inst_flg=1;
			Thread displayThread = new Thread(this);
			displayThread.start();
		} catch (Exception e) { System.out.println("Instructions : init() Exception"); }
	}

	private void drawInstScreen(Graphics g) {
		g.setClip(0,0,128,128);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 128, 128);
		g.setFont(sFont);
		drawBG(g);
		// Line pitch is font height plus one pixel. Every page places its text rows at 24+vi*n,
		// below the header rule at y=20.
		int vi=sFont.getHeight()+1;
		int va,vb;
		g.setColor(255,255,255);
		// The sprite swaps frame on each even frm_cnt. Frame 0 is drawn two pixels lower than
		// frame 1.
		if((frm_cnt%2)==0) frm_lincnt^=1;
		if(frm_lincnt==0) g.drawImage(iCanvas.linka[frm_lincnt],2,3,Graphics.TOP|Graphics.LEFT);
		else g.drawImage(iCanvas.linka[frm_lincnt],2,1,Graphics.TOP|Graphics.LEFT);
		// (20-vi)/2 vertically centres the title in the 20-pixel header band.
		g.drawString("Instructions",64,(20-vi)/2,Graphics.TOP|Graphics.HCENTER);
		g.drawLine(0,20,128,20); // bar
		// The arrows share one column at x=64. The up arrow sits 7 pixels above the down arrow at
		// y=123, and each appears only when that direction has another page.
		va=64; vb=123;
		if(inst_flg>1) g.drawImage(uarw,va,vb-7,Graphics.TOP|Graphics.HCENTER);
		if(inst_flg<11) g.drawImage(darw,va,vb,Graphics.TOP|Graphics.HCENTER);
		if(inst_flg==1) {
			g.setColor(255,255,0);
			g.drawString("General purpose",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("Control pretty angel",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("\"Linka\" and skilfully",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("connect falling stars in a",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("line to create a polygon.",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==2) {
			g.setColor(255,255,0);
			g.drawString("General purpose",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("When a polygon is",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("drawn, the stars",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("disappear and change",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("into beautiful fireworks.",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
			g.drawString("The more stars you",2,24+vi*5,Graphics.TOP|Graphics.LEFT);
			g.drawString("connect, the more points",2,24+vi*6,Graphics.TOP|Graphics.LEFT);
			g.drawString("you will score.",2,24+vi*7,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==3) {
			g.setColor(255,255,0);
			g.drawString("General purpose",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("When a polygon is drawn",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("around one or more",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("stars, they will",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("transform into power-up",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
			g.drawString("items. There are five",2,24+vi*5,Graphics.TOP|Graphics.LEFT);
			g.drawString("different kinds of",2,24+vi*6,Graphics.TOP|Graphics.LEFT);
			g.drawString("power-up items.",2,24+vi*7,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==4) {
			g.setColor(255,255,0);
			g.drawString("General purpose",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("If you draw a polygon",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("with any big stars, the",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("big star will be divided",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("into two smaller stars.",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
			g.drawString("When a falling prickly",2,24+vi*5,Graphics.TOP|Graphics.LEFT);
			g.drawString("ball touches a drawn",2,24+vi*6,Graphics.TOP|Graphics.LEFT);
			g.drawString("line, the line is cut.",2,24+vi*7,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==5) {
			g.setColor(255,255,0);
			g.drawString("General purpose",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("A color bonus occurs",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("if you connect three or",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("more stars of the same",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("color in one go.",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
			g.drawString("The color of the star",2,24+vi*5,Graphics.TOP|Graphics.LEFT);
			g.drawString("will reflect how much ",2,24+vi*6,Graphics.TOP|Graphics.LEFT);
			g.drawString("your score will be ",2,24+vi*7,Graphics.TOP|Graphics.LEFT);
			g.drawString("multiplied by.",2,24+vi*8,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==6) {
			g.setColor(255,255,0);
			g.drawString("General purpose",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("When a star falls out of",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("the game screen, you",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("lose one life. After losing",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("three lives, the game",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
			g.drawString("is over.",2,24+vi*5,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==7) {
			g.setColor(255,255,0);
			g.drawString("Key controls",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("Left and 4: Move left",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("Right and 6: Move right",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("Up and 2: Move up",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("Down and 8: Move down",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
			g.drawString("5: Cut a line",2,24+vi*5,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==8) {
			g.setColor(255,255,0);
			g.drawString("Key controls",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawString("1: Move upper-left",2,24+vi*1,Graphics.TOP|Graphics.LEFT);
			g.drawString("3: Move upper-right",2,24+vi*2,Graphics.TOP|Graphics.LEFT);
			g.drawString("7: Move lower-left",2,24+vi*3,Graphics.TOP|Graphics.LEFT);
			g.drawString("9: Move lower-right",2,24+vi*4,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==9) {
			g.setColor(255,255,0);
			g.drawString("Characters",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			// Rows mix fixed pixel offsets (16, 26, 42) with half-line steps vi*k/2, using integer
			// division. For vi=11 the steps are 5, 11, 16 and 22. Text beside the taller images
			// gets 4 extra pixels to line up with them.
			g.drawImage(iCanvas.linka[0],10,24+vi*1+vi*1/2,Graphics.TOP|Graphics.LEFT); // linka
			g.drawString(": Linka (you)",28,24+vi*1+vi*1/2+4,Graphics.TOP|Graphics.LEFT);
			g.drawImage(iCanvas.star[0],14,24+vi*1+16+2+vi*2/2,Graphics.TOP|Graphics.LEFT); // small star
			g.drawString(": Small star",28,24+vi*1+16+2+vi*2/2,Graphics.TOP|Graphics.LEFT);
			g.drawImage(iCanvas.star[8],10,24+vi*1+26+2+vi*3/2,Graphics.TOP|Graphics.LEFT); // large star
			g.drawString(": Large star",28,24+vi*1+26+2+vi*3/2+4,Graphics.TOP|Graphics.LEFT);
			g.drawImage(iCanvas.star[4],14,24+vi*1+42+2+vi*4/2,Graphics.TOP|Graphics.LEFT); // prickly ball
			g.drawString(": Prickly ball",28,24+vi*1+42+2+vi*4/2,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==10) {
			g.setColor(255,255,0);
			g.drawString("Power-up items",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			// Entries are spaced by half-line extras on top of whole-line rows. For vi=11 the rows
			// fall at y=40, 57, 68, 79, 95 and 106.
			g.drawImage(iCanvas.items[0],10,24+vi*1+vi*1/2,Graphics.TOP|Graphics.LEFT); // item1 500points
			g.drawString(": 500 points",20,24+vi*1+vi*1/2,Graphics.TOP|Graphics.LEFT);
			g.drawImage(iCanvas.items[1],10,24+vi*2+vi*2/2,Graphics.TOP|Graphics.LEFT); // item2 speedup
			g.drawString(": Increases Linka's",20,24+vi*2+vi*2/2,Graphics.TOP|Graphics.LEFT);
			g.drawString("  speed for a limited",20,24+vi*3+vi*2/2,Graphics.TOP|Graphics.LEFT);
			g.drawString("  time",20,24+vi*4+vi*2/2,Graphics.TOP|Graphics.LEFT);
			g.drawImage(iCanvas.items[2],10,24+vi*5+vi*3/2,Graphics.TOP|Graphics.LEFT); // item3 star zero
			g.drawString(": Removes all stars",20,24+vi*5+vi*3/2,Graphics.TOP|Graphics.LEFT);
			g.drawString("  on the game screen",20,24+vi*6+vi*3/2,Graphics.TOP|Graphics.LEFT);
		} else if(inst_flg==11) {
			g.setColor(255,255,0);
			g.drawString("Power-up items",64,24,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.drawImage(iCanvas.items[3],10,24+vi*1+vi*1/2,Graphics.TOP|Graphics.LEFT); // item4 line+1
			g.drawString(": Increase the number",20,24+vi*1+vi*1/2,Graphics.TOP|Graphics.LEFT);
			g.drawString("  of stars which can",20,24+vi*2+vi*1/2,Graphics.TOP|Graphics.LEFT);
			g.drawString("  be connected",20,24+vi*3+vi*1/2,Graphics.TOP|Graphics.LEFT);
			g.drawImage(iCanvas.items[4],10,24+vi*4+vi*2/2,Graphics.TOP|Graphics.LEFT); // item5 Linka+1
			g.drawString(": Gain extra life",20,24+vi*4+vi*2/2,Graphics.TOP|Graphics.LEFT);
		}

		g.setColor(255,255,0);
		// "More" is hidden on the last page, matching the missing down arrow. "Back" is
		// right-aligned with an 8-pixel margin.
		if(inst_flg<11) g.drawString("More",8,115,Graphics.TOP|Graphics.LEFT);
		g.drawString("Back",128-(sFont.stringWidth("Back")+8),115,Graphics.TOP|Graphics.LEFT);
	}

	private void drawBG(Graphics g) {
		try {
			// Same wrap-around scroll as elsewhere: the offset stays in 0..127, and an upper copy
			// fills the gap while it is above zero.
			if(bg_top_H>=128) bg_top_H=0;
			if(bg_top_H>0) g.drawImage(bgi,0,bg_top_H-128,Graphics.TOP|Graphics.LEFT);
			g.drawImage(bgi,0,bg_top_H,Graphics.TOP|Graphics.LEFT);
			bg_top_H+=1;
		} catch (Exception e) { System.out.println("drawBG() > Exception");	}
	}

	public synchronized void paint(Graphics g) {
		drawInstScreen(g);
	}

	/**
	 * Applies at most one page step per call. If both bits are set, the forward request wins and
	 * the backward one waits for the next frame. Steps past page 1 or page 11 are ignored, but the
	 * bit is still cleared.
	 */
	private synchronized void procKeyState() {
		if(GetKey>0) {
			if((GetKey&KEY_6)!=0) {
				if(inst_flg<11) inst_flg++;
				// GetKey & (KEY_6 ^ GetKey) clears only the KEY_6 bit. For GetKey=0xC this gives
				// 0xC & 0x4 = 0x4, so the KEY_4 request remains pending.
				GetKey&=KEY_6^GetKey;
			} else if((GetKey&KEY_4)!=0) {
				if(inst_flg>1) inst_flg--;
				GetKey&=KEY_4^GetKey;
			}
		}
	}

	public void run() {
		while (!instMode) {
			try {
				procKeyState();
				frm_cnt++;
				// Wraps the frame counter back to zero after int overflow.
				if(frm_cnt<0) frm_cnt=0;
				repaint();
				serviceRepaints();
				Thread.sleep(40);
			} catch(Exception e) { System.out.println("run() Exception");}
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		try {
			// Negative key codes are mapped through getGameAction, and other codes are compared as
			// they are. Down then requests the next page and Up the previous one.
			int action = keyCode < 0 ? getGameAction(keyCode) : keyCode;
			if (action == DOWN) GetKey|=KEY_6;
			else if (action == UP) GetKey|=KEY_4;
			// The left soft key also pages forward, matching the "More" label at bottom left. The
			// right soft key leaves.
			if (keyCode == KEY_SOFTKEY1) {
				GetKey|=KEY_6;
			} else if (keyCode == KEY_SOFTKEY2) {
				// Set before switching back so the loop thread exits after its current frame.
				instMode=true;
				iParent.instructionsScreenBackRequest(); // Menu
			}
		} catch (Exception e) { System.out.println("keyPressed Exception");	}
	}

	protected synchronized void keyReleased(int keyCode) {
	}
	
	protected void showNotify() {
		// Runs each time the screen becomes visible and plays the parent's sound phrase.
		iParent.ReplaySound();
	}
}
