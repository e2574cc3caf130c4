/*
 * Runs a star-linking arcade game on a full-screen canvas. run loads sounds, lookup tables and
 * images behind a progress bar, fills an 80-slot object pool, then loops at about 80 ms a frame,
 * updating state and drawing into an offscreen image that paint copies to the screen. The mode ST
 * selects the title, play or help, and the key handlers set bits in GetKey that each frame turns
 * into fresh presses in GetTrg. In play the player touches falling stars to chain them in cp;
 * touching the first star again with three or more chained encloses everything inside, and
 * doKakomiC scores it. The high score and the sound and vibration settings persist in a record
 * store that is read at construction and written by writeDB.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Nearly all game state is static, so it is shared by every instance. gameinit resets the play
 * fields, while titleinit only changes the mode.
 */
final class LinkleTwinkleCanvas
extends FullCanvas
implements Runnable
{

    /**
     * Owning application object, used to open or update the menu screen and, from the title, to
     * destroy the application and exit.
     */
    private LinkleTwinkle iLT;

    // 乱数
    public static final Random rnd = new Random(); 

    // 画面サイズ
    public static int SW;
    /**
     * Canvas size in pixels, read once at the start of run.
     */
    public static int SH;

    // ゲーム画面サイズ
    private static int GW;
    /**
     * Playfield size: 128 by 128, reduced to the screen size if the screen is smaller. Example: a
     * 120 by 160 screen gives GW 120 and GH 128.
     */
    private static int GH;
    // 表示オフセット
    private static int OX;
    /**
     * Offsets that centre the playfield on the screen. The glyph and sprite helpers add them,
     * while lines, the background and font text use raw coordinates. Example: a 176 by 208 canvas
     * gives OX 24 and OY 40.
     */
    private static int OY;

    // スコア
    private static int SC = 0;
    /**
     * Best score: loaded by readDB, raised by addScore whenever SC passes it, and saved by
     * writeDB.
     */
    private static int HI = 0;
    // ゲーム管理
    private static int ST = -1;
    /**
     * Mode saved by helpinit. The mode ST above is -1 until run reaches titleinit, then 1 on the
     * title, 0 in play and 2 in help; keyPressed ignores the soft keys while it is -1.
     */
    private static int ST_BAK;
    private static int CX;
	private static int CY;
	// 線分上の最近点
	private static int PX;
	/**
	 * Foot of the perpendicular found by getdistlinept, in 16.16 fixed point.
	 */
	private static int PY;
	// 当たった線分
	private static int LX1,LY1,LX2,LY2;

	// 背景
	public Image          bgi;
	/**
	 * Title logo, loaded from its own PNG resource rather than from images.dat.
	 */
	private static Image  tli;

	//オフスクリーン用
	public Image          ofSc;
	/**
	 * Every frame is drawn into the 128 by 144 offscreen image through ofSg. ofDg wraps the same
	 * Graphics so images can be drawn flipped or rotated.
	 */
	public Graphics       ofSg;
	public DirectGraphics ofDg;
    
	// タイトル画面のアニメ用カウンタ
    private int frm_cnt;
    /**
     * Title animation state: the two sparkle frames, the walker's index into sin360, and its
     * direction lin_vect (1 or -1).
     */
    private int frm_prtcnt;
    private int frm_prtcnt2;
    private int frm_lincnt, frm_lincnt2;
    private int lin_vect;

	/**
	 * One Sound per entry of sound.dat, at most four. The sound setting sndmode, from 1 to 4,
	 * selects ph[sndmode-1]; 0 means silent.
	 */
	private Sound[] ph = new Sound[4];
	/**
	 * Indexes handed to bgm_play in turn by nextBGM.
	 */
	private static final short[] bgm_tbl = {8, 6, 7};
	/**
	 * Bonus multiplier for an enclosure. Entry 0 applies when the chain mixed colours; otherwise
	 * the entry is colour+1. So a chain all of colour 1 multiplies by 3, and one all of colour 4
	 * by 6.
	 */
	private static final int[] sctimes_tbl = {1, 2, 3, 4, 5, 6};
	private static final String[] sSW = {"OFF", "ON "};
	private static final String sSC = "SC";
	private static final String sLV = "LV";
	private static final String sHI = "HI";
	private static final String sPAUSE = "PAUSE";
	private static final String sMISS = "You missed!";
	private static final String sGOVER = "Game over";
	private static final String sEXT = "  1 UP!";
	private static final String sBONUS = " Bonus!";
	private static final String sPTS = "pts!";
	private static final String sPTS2 = " pts x ";
	private static final String sLVUP = "Level ";

	Font fnt;

	/**
	 * Pool of 80 game objects; the player is slot 0. Field of holds the kind: 0 free, 1 player, 2
	 * trail effect, 3 star, 4 particle, 5 score popup, 6 item, 7 spike. Positions and velocities
	 * are 16.16 fixed point, so ox>>16 is the pixel column. For a star, oc keeps the colour in
	 * bits 0-2, plus 0x20 while bouncing off the chain, 0x40 once enclosed and 0x80 while chained.
	 * The player uses bit 0 for facing right and 0x8000 while falling.
	 */
	private static obj[] o;
	/**
	 * cp lists chained star indices in linking order, followed by a trailing 0 that conLine
	 * writes, so the chain's last segment ends at the player in slot 0. With cmax at most 8, plus
	 * one closing repeat and the trailing entry, 10 entries suffice.
	 */
	private static short cp[], cd[];
	// 連結線分の端点
	private static int lx1[],ly1[],lx2[],ly2[];
	/**
	 * Indices of the stars and items the player can touch, hmax of them. Spikes are never added.
	 * killObj removes an entry by shifting the later ones down.
	 */
	private static short hl[];
	/**
	 * Per-frame draw lists. gd holds effects and particles and is drawn first; sd holds everything
	 * else and is drawn over it.
	 */
	private static int sd[],gd[];
	private static int hmax, sdnum, gdnum;
	/**
	 * om is searchFree's rotating cursor and cou the frame counter. snum counts live stars and
	 * cnum is the chain length. ctim and gcol are the same-colour combo multiplier and its colour.
	 * bss counts the frames left in the enclosure flash, left holds the lives, and lv is the level
	 * minus one.
	 */
	private static int om, cou, snum, cnum, ctim, gcol, bss, left, lv;
	private static int smax;
	/**
	 * stim counts frames to the next spawn and sint refills it. spdup counts the remaining frames
	 * of faster movement. tcnt counts spawns up to tint for a spike, and bcnt counts down from
	 * bint to a big star. ks_num and ks_col track the colour-4 stars burst from a big star and the
	 * colour forced afterwards.
	 */
	private static short stim, sint, spdup, tcnt, tint, bcnt, bint, ks_num, ks_col;
	/**
	 * Number of upcoming spawns that take colour ks_col instead of a random one.
	 */
	private static int ks_cou;
	/**
	 * cmax is the chain capacity and sspd the base star speed. over counts the frames left before
	 * the title returns after game over. bnum counts enclosures since the last level up.
	 */
	private static short cmax, sspd, over, bnum;
	private static int bsel, bofs;
	/**
	 * Unmultiplied points and multiplier of the last enclosure, shown in the bonus banner.
	 */
	private static int total_pts, total_times, pos4 = 0;
	/**
	 * Vertical scroll offset of the background, kept between 0 and 127.
	 */
	private static int bg_top_H = 0;
	/**
	 * Frames left to show the bonus banner and the info line. info_st selects the info text: 0 for
	 * a miss, 1 for an extra life, 2 for a new level.
	 */
	private static short total_cou, info_cou, info_st;
	/**
	 * Set to 1 by makeParticle. While particles live, gmupdate lists the player, stars, items and
	 * spikes for drawing but does not move them. It is cleared at the end of the first pass that
	 * finds no particles.
	 */
	private static int chk_par_flg = 0;
	// BGMの切り替え
	private static short bgmf;
	// バイブ制御
	private static short vibecou;
	/**
	 * vibestart delays the vibra start by one frame; vibecou is the pulse counter set by
	 * vibeStart.
	 */
	private static short vibestart;

	// 前回の出現X座標
	private static int oldx;
	private static int home_x;
	private static int home_y;
	private static int tit_md;
	private static int tit_cur;
	// ヘルプのページ
	private static int hlp_p;

	private SettingScreen iSS;

	/**
	 * sintbl holds 320 signed 16-bit values. Index d gives the sine of angle d on a 256-step
	 * circle, and d+64 gives its cosine, so any angle from 0 to 255 plus 64 stays inside the
	 * table. tantbl holds 64 values that getdir binary-searches, so they must be ascending.
	 */
	private static short[] sintbl, tantbl;

	
	// 描画関連
/* 画像関連 */
	private Image[]  ascii = new Image[63];

	public Image[] linka = new Image[6];
	public Image[] star  = new Image[9];
	private Image[] link  = new Image[3];
	private Image[] score = new Image[13];
	public Image[] items = new Image[5];
	private Image[] kira2 = new Image[4];
	/**
	 * Particle frames: four colour rows of four animation frames. Each frame is an 8 by 8 quarter
	 * that eff16_draw mirrors into a 16 by 16 burst.
	 */
	private Image[][] prtcl = new Image[4][4];

	
	// images.dat 内の各画像のバイト数
	private static int[][] ChrSiz = {
// ascii
		{133, 133, 136, 141, 143, 143, 132, 139, 140, 142, 138, 133, 129, 130, 139, 143, 129,
		 143, 143, 143, 143, 142, 140, 135, 143, 133, 136, 142, 130, 143, 142, 143, 143, 135,
		 140, 139, 142, 143, 143, 139, 133, 137, 143, 136, 143, 140, 140, 143, 143, 143, 142,
		 137, 133, 136, 137, 142, 140, 143, 133, 140, 134, 133, 127},
// linka
		{358, 361, 365, 341, 359, 355},
// star
		{290, 290, 290, 290, 294, 321, 321, 321, 321},
// link
		{904, 301, 287},
// score
		{269, 267, 269, 266, 270, 270, 269, 271, 268, 271, 269, 271, 271},
// items
		{294, 295, 288, 290, 293},
// kira2
		{277, 298, 277, 268},
// prtcl
		{266, 285, 291, 284, 266, 285, 292, 284, 266, 285, 292, 284, 266, 285, 292, 284}
	};
	

	// 10度刻みのsin値(x1000)
	private static int sin360[] = {
		0,174,342,500,643,766,866,940,
		985,1000,985,940,866,766,643,500,
		342,174,0,-174,-342,-500,-643,-766,
		-866,-940,-985,-1000,-985,-940,-866,-766,
		-643,-500,-342,-174
	};

	// キー入力
	private static int GetKey = 0;
	/**
	 * GetKey holds the keys that are down now, as bits set and cleared by the key handlers.
	 * GetKey_bak is last frame's copy, and GetTrg holds the bits that went down this frame.
	 */
	private static int GetKey_bak;
	private static int GetTrg = 0;
	// ポーズ切り替えスイッチ
	public boolean pauseFlg = false;
	// 画面再描画
	private static int redrawCou;



	/**
	 * Defaults for vibration and sound, used until readDB replaces them with saved values.
	 */
	private static short vibemode = 1;
	private static short sndmode = 1;


	//コンストラクタ
	LinkleTwinkleCanvas(LinkleTwinkle iLT){
		// readDB runs here, before run starts, so the saved high score and settings are in place
		// for the title and for the first writeDB.
		this.iLT = iLT;
        readDB();
	}

	//スレッド
    public void run() {
		ByteArrayOutputStream bos = null;
		// run does all loading on this thread, drawing the progress bar between steps, and then
		// never leaves its frame loop.
		SW = getWidth();
		SH = getHeight();
		GW = 128;
		GH = 128;
		
		if(GW >  SW) GW =  SW;
		if(GH >  SH) GH =  SH;

		OX = ( SW - GW)/2;
		OY = ( SH - GH)/2;
		

        // オフスクリーンの生成
		ofSc = Image.createImage(128, 144);
		ofSg = ofSc.getGraphics();
		ofDg = DirectUtils.getDirectGraphics(ofSg);
		

		// ロード画面
		ofSg.setClip( 0, 0, 128, 128);
		ofSg.setColor(0, 0, 0);
		ofSg.fillRect(0, 0,128, 128);
		

		// 緑色
		_setColor(ofSg, 0, 255, 0);
		ofSg.drawString("LinkleTwinkle",  64,  40, Graphics.HCENTER|Graphics.TOP);
		// 白文字
		_setColor( ofSg, 255, 255, 255);
		ofSg.drawString("Now loading...",  64,  55, Graphics.HCENTER|Graphics.TOP);
		// Each progress step repaints and yields, so the system can show the bar before loading
		// continues.
		drawProgressBar(ofSg, 1);
		repaint();
		Thread.yield();



		
		/* 効果音をリソースからロード */
		int i, j, f_size;
		int sound_num;
		
		try {
            byte[] tmp  = new byte[1024];
            // sound.dat holds an int count, then for each sound an int byte length followed by
            // that many bytes. Each sound passes through the 1024-byte buffer, so no sound may be
            // longer, and ph has room for four.
            DataInputStream din = new DataInputStream(Class.forName("LinkleTwinkle").getResourceAsStream("sound.dat"));
			
            // 効果音の数
			sound_num = din.readInt();
            for(i=0; i<sound_num; i++) {
                bos = new ByteArrayOutputStream(192);
                f_size = din.readInt();
                din.readFully(tmp, 0, f_size);
                bos.write(tmp, 0, f_size);
                ph[i] = new Sound(bos.toByteArray(), 1);
                bos.close();
				// ゲージを伸ばす
				drawProgressBar(ofSg, (sound_num*5));
				repaint();
				Thread.yield();
			}
            din.close();
        } catch(Exception e) {
			System.out.println("sound data read > Exception");
        }

		// 効果音ここまで
	 
		sintbl = new short[320];
		try {
			InputStream in1 = Class.forName("LinkleTwinkle").getResourceAsStream("sin.bin");
			// Each value is two bytes, low byte first. The sum is cast to short, so a high byte of
			// 0xFF gives a negative value: bytes 0x00 then 0xFF become -256.
			for(i=0; i<320; i++)sintbl[i] = (short)(in1.read() + (in1.read() << 8));
            in1.close();
			drawProgressBar(ofSg, 30);
			repaint();
			Thread.yield();
        } catch(Exception e) {
        }

		tantbl = new short[64];
		try {
			InputStream in1 = Class.forName("LinkleTwinkle").getResourceAsStream("tan.bin");
			// Same two-byte format, with 64 entries.
			for(i=0; i<64; i++)tantbl[i] = (short)(in1.read() + (in1.read() << 8));
            in1.close();
			drawProgressBar(ofSg, 40);
			repaint();
			Thread.yield();
        } catch(Exception e) {
		}
 

		
        byte[] tmp  = new byte[1024];
	 
		// 画像をリソースからロード
        try {	
            DataInputStream din = new DataInputStream(Class.forName("LinkleTwinkle").getResourceAsStream("images.dat"));
			f_size = 0;
			
			// images.dat holds the images back to back with no headers. ChrSiz gives each length
			// in exactly this load order, so one wrong length misreads every later image.
			for(i=0; i<63; i++) {
				bos = new ByteArrayOutputStream(ChrSiz[0][i]);
				din.readFully(tmp, 0, ChrSiz[0][i]);
				bos.write(tmp, 0, ChrSiz[0][i]);
				ascii[i] = Image.createImage(bos.toByteArray(),0,ChrSiz[0][i]);
                bos.close();
            }
            
			drawProgressBar(ofSg, 45);
			repaint();
			Thread.yield();
            for(i=0; i<6; i++) {
                bos = new ByteArrayOutputStream(ChrSiz[1][i]);
                din.readFully(tmp, 0, ChrSiz[1][i]);
                bos.write(tmp, 0, ChrSiz[1][i]);
                linka[i] = Image.createImage(bos.toByteArray(), 0, ChrSiz[1][i]);
                bos.close();
            }
			drawProgressBar(ofSg, 50);
			repaint();
			Thread.yield();
            for(i=0; i<9; i++) {
                bos = new ByteArrayOutputStream(ChrSiz[2][i]);
                din.readFully(tmp, 0, ChrSiz[2][i]);
                bos.write(tmp, 0, ChrSiz[2][i]);
                star[i] = Image.createImage(bos.toByteArray(), 0, ChrSiz[2][i]);
                bos.close();
            }
			drawProgressBar(ofSg, 55);
			repaint();
			Thread.yield();
            for(i=0; i<3; i++) {
                bos = new ByteArrayOutputStream(ChrSiz[3][i]);
                din.readFully(tmp, 0, ChrSiz[3][i]);
                bos.write(tmp, 0, ChrSiz[3][i]);
                link[i] = Image.createImage(bos.toByteArray(), 0, ChrSiz[3][i]);
                bos.close();
            }
			drawProgressBar(ofSg, 60);
			repaint();
			Thread.yield();
            for(i=0; i<13; i++) {
                bos = new ByteArrayOutputStream(ChrSiz[4][i]);
                din.readFully(tmp, 0, ChrSiz[4][i]);
                bos.write(tmp, 0, ChrSiz[4][i]);
                score[i] = Image.createImage(bos.toByteArray(), 0, ChrSiz[4][i]);
                bos.close();
            }

			drawProgressBar(ofSg, 65);
			repaint();
			Thread.yield();
            for(i=0; i<5; i++) {
                bos = new ByteArrayOutputStream(ChrSiz[5][i]);
                din.readFully(tmp, 0, ChrSiz[5][i]);
                bos.write(tmp, 0, ChrSiz[5][i]);
                items[i] = Image.createImage(bos.toByteArray(), 0, ChrSiz[5][i]);
                bos.close();
            }
			drawProgressBar(ofSg, 70);
			repaint();
			Thread.yield();
            for(i=0; i<4; i++) {
                bos = new ByteArrayOutputStream(ChrSiz[6][i]);
                din.readFully(tmp, 0, ChrSiz[6][i]);
                bos.write(tmp, 0, ChrSiz[6][i]);
                kira2[i] = Image.createImage(bos.toByteArray(), 0, ChrSiz[6][i]);
                bos.close();
            }
			drawProgressBar(ofSg, 75);
			repaint();
			Thread.yield();
            // The particle lengths are stored flat, row by row: entry i*4+j is colour row i, frame
            // j.
            for(i=0; i<4; i++) {
                for(j=0; j<4; j++) {
                    bos = new ByteArrayOutputStream(ChrSiz[7][(i*4) + j]);
                    din.readFully(tmp, 0, ChrSiz[7][(i*4) + j]);
                    bos.write(tmp, 0, ChrSiz[7][(i*4) + j]);
                    prtcl[i][j] = Image.createImage(bos.toByteArray(), 0, ChrSiz[7][(i*4) + j]);
                    bos.close();
                }
            }


            din.close();

			drawProgressBar(ofSg, 80);
			repaint();
			Thread.yield();
	 
            this.bgi  = Image.createImage("/gamebg.png");
            this.tli  = Image.createImage("/tlogo.png");

            tmp = null;
            bos = null;
            din = null;
            System.gc();

			// フォント
			fnt = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			ofSg.setFont(fnt);
		 
			drawProgressBar(ofSg, 85);
			repaint();
			Thread.yield();

		} catch(ArrayIndexOutOfBoundsException ae) {
			System.out.println("Exception : Image load > ArrayIndexOutOfBoundsException");
		} catch(IllegalArgumentException ie) {
			System.out.println("Exception : Image load > IllegalArgumentException");
		} catch(Exception e) {
			System.out.println("Exception : Image load > Exception");
		}

		drawProgressBar(ofSg, 90);
		repaint();
		Thread.yield();
		// Clears the loading screen before the title takes over.
		ofSg.setColor(0, 0, 0);
		ofSg.fillRect(0, 0, 128, 128);

		// オブジェクト確保
		o = new obj[80];
		for(i=79; i>=0; i--)o[i] = new obj();
		drawProgressBar(ofSg, 95);	
		repaint();
		Thread.yield();
		cp = new short[10];
		cd = new short[10];
		lx1= new int[10]; ly1= new int[10];
		lx2= new int[10]; ly2= new int[10];
		// hl is sized to the pool, since it holds at most one entry per object.
		hl = new short[80];
		sd = new int[80];
		gd = new int[80];
		

	 
		// タイトルへ
		titleinit();

		// BGM
		PlayPhrase(0, 1);
		drawProgressBar(ofSg,100);
		repaint();
		Thread.yield();


		// フレーム時間計測
		long sti, reqt, nowt;
		sti = System.currentTimeMillis();
		reqt = 0;
		
		frm_cnt     = 0;
		frm_prtcnt  = 0;
		frm_prtcnt2 = 2;
		frm_lincnt  = 0;
		frm_lincnt2 = 0;
		lin_vect    = 1;

		// Frame loop: sample keys, update, draw into ofSc, pace to about 80 ms, then repaint.
		for (;;) {

			// Example: with Left held, GetKey is 1. On the first frame GetTrg is 1; on later
			// frames, while the key is still held, it is 0.
			GetTrg = GetKey & ~GetKey_bak;
			GetKey_bak = GetKey;


			// バイブ制御
			if (vibecou>0 && vibestart>0) {
				if(--vibestart==0)vibeSw(true);
			} else if (vibecou>0 && --vibecou==0) {
			}
			

			mupdate();
			// While paused in play, the loop only sleeps 50 ms and skips pacing and repaint. When
			// paused in another mode, it skips drawing but keeps pacing.
			if(pauseFlg==false) {
				// 通常の更新
				mypaint();

				// 画面外の枠
				drawWaku();
			} else if (ST == 0) {
				try {
					Thread.sleep(50); 
				} catch (Exception e) {}
				continue; // ポーズ
			}

 			// A redrawCou of 2 becomes 1 and then -1 over the next two frames.
 			if (redrawCou > 0)if (--redrawCou <= 0)redrawCou = -1;

			
			// スリープまでを計測
			nowt = System.currentTimeMillis();
			// Pacing keeps sti on an 80 ms grid. With 30 ms of work it sleeps 50 and adds 80. With
			// 100 ms it adds the full 100 and only yields, so a slow frame is not made up later.
			reqt = nowt-sti;
			if (reqt >= 80) {
				sti += reqt;
				Thread.yield();
			} else {
				try {
					Thread.sleep(80-reqt); 
				} catch (Exception e) {System.out.println("sleep() > Exception");}
				sti += 80;
			}
			// cou drives the animations that read cou&3 and the trail spawn in mychrCtrl.
			cou++;
			
			

			/* 描画処理開始 */
			//キャンバス内容更新要求
			repaint();

			// serviceRepaints waits for paint to copy ofSc before the next frame draws into it.
			serviceRepaints();
		}
    }

	/**
	 * Grey bar 50 px wide at a fixed place. Values of a from 0 to 50 fill that many pixels; any
	 * other value draws no extra fill.
	 */
	private void paintProgressBar(Graphics g, int a) {
		g.setColor(136, 136, 136);
		
		g.fillRect(35, 75, 50, 6);
		if (a < 0) {
		} else if (a > 50) {
		} else {
			g.fillRect(35, 75, a, 6);
		}
	}

	
	// タイトルへ
	public void titleinit() {


		// Returns to the title: clears the pause, resets the redraw counter and sets ST to 1. The
		// game fields are left as they were.
		redrawCou=0;

		// GCに回収依頼
		System.gc();
		pauseFlg = false;
		ST = 1;
	}

	public void titleupd() {
	}
 
	// サウンドと振動の切り替え
	private void titsw(int tblno) {
		// Toggles with XOR 1, so sndmode 1 becomes 0 and 0 becomes 1, while 2 becomes 3 and 3
		// becomes 2. Values 0 and 99 change nothing.
		switch (tblno) {
		case 0:
			break;
		case 1:
			sndmode ^= 1;
			break;
		case 2:
			vibemode ^= 1;
			break;
 		case 99:
			break;
		}
	}
	

	// Title描画
	public void titdraw() {
        // Drawn every frame over the scrolling background at fixed 128-wide coordinates, without
        // OX or OY.
        int x;

		drawBG();

		// ロゴ表示
		ofSg.drawImage(tli, 64, 22, Graphics.HCENTER|Graphics.TOP);


		// ハイスコアとクレジット
		_setColor(ofSg, 255, 255, 255);
		ofSg.drawString("High score " + HI, 64,  65, Graphics.HCENTER|Graphics.TOP);		
		ofSg.drawString("(c)EXAMPLE 2003",  64,  85, Graphics.HCENTER|Graphics.TOP);
		ofSg.drawString("Originated by KOBO.", 64, 100, Graphics.HCENTER|Graphics.TOP);
		
		// ソフトキー表示
		_setColor(ofSg, 255, 255, 0);
		_drawString( ofSg, "Menu", 8,  115);
		// Right-aligns Exit 8 px from the edge: a 16 px wide string gives x 104.
		x = 128-(8+fnt.stringWidth("Exit"));
		_drawString( ofSg, "Exit", x,  115);

		_setColor(ofSg, 255, 255, 255);
 
		animLinka();
	}

	/**
	 * Advances the title animation by one step per call. The two sparkles start two frames apart,
	 * so they twinkle out of step.
	 */
	private void animLinka() {
		ofSg.drawImage(kira2[frm_prtcnt], 18, 40, Graphics.LEFT|Graphics.TOP);
		ofSg.drawImage(kira2[frm_prtcnt2], 96, 22, Graphics.LEFT|Graphics.TOP);
		frm_prtcnt++;
		if(frm_prtcnt >= 4)frm_prtcnt = 0;
		// きらきら２のアニメ
		frm_prtcnt2++;
		if(frm_prtcnt2 >= 4)frm_prtcnt2 = 0;

		// リンクルの往復
		if(lin_vect == 1) {
			// frm_lincnt bounces between 0 and 35, the first and last indexes of sin360, so it
			// never reads outside the table.
			if(frm_lincnt >= 35) {
				lin_vect = -1;
			} else {
				frm_lincnt++;
			}
		} else {
			if(frm_lincnt <= 0) {
				lin_vect = 1;
			} else {
				frm_lincnt--;
			}
		}

		// リンクル描画
		if (frm_cnt % 2 == 0)frm_lincnt2 ^= 1;
		int a1 = sin360[frm_lincnt];
		int px = frm_lincnt + 70;
		// Example: frm_lincnt 9 reads 1000, giving py 20 while moving right and 0 while moving
		// left. px runs from 70 to 105.
		int py = ((a1 * 10 * lin_vect) / 1000) + 10;
		// The sprite is mirrored while moving right.
		if (lin_vect == 1) {
			obj16_draw(linka[frm_lincnt2], px, py, 1);
		} else {
			obj16_draw(linka[frm_lincnt2], px, py, 0);
		}

        
	}

	//操作説明
	private void helpinit() {
		hlp_p = 0;
		ST_BAK = ST;
		ST = 2;
	}

	// ヘルプのページ送り
	private void helpupd() {
		// GetTrg bits 1 and 4 are Left and Up; bits 2 and 8 are Right and Down. Pages wrap between
		// 0 and 7, and only a fresh press turns a page.
		if ((GetTrg & 5)!=0) { // Left or Up
			// 0-7を行き来
			if (--hlp_p<0) hlp_p = 7;
		} else 
		if ((GetTrg & 10)!=0) { // Right or Down
			if (++hlp_p>7) hlp_p=0;
		}
		home_y-=0x10000;
	}

	// 選択中の行を黄色、それ以外を灰色に
	private void setSelcol(int p, int id) {
		if (p == id) {
			_setColor(ofSg, 255,255,0);
		} else {
			_setColor(ofSg, 128,128,128);
		}
	}
	//描画上の色セット
	private void _setColor(Graphics g, int r, int gr, int b) {

		g.setColor(r, gr, b);

	}
	//文字列を描画
	private void _drawString(Graphics g, String s,int x,int y) {

		g.drawString(s, x, y, Graphics.LEFT|Graphics.TOP);
	}
	
	// 8x8の画像を反転・回転付きで描画
	private void _draw8x8chr(Image iimg, int x, int y, int r) {
		// r codes: 0 plain, 1 mirrored, 2 flipped vertically, 3 to 5 rotated by 90, 180 and 270.
		// Any other value draws nothing. Coordinates are used as given, so callers add OX and OY.
		if (r == 0) {
			ofSg.drawImage(iimg, x, y, Graphics.LEFT|Graphics.TOP);
		} else if (r == 1) {
			ofDg.drawImage(iimg, x, y, Graphics.LEFT|Graphics.TOP,
					           DirectGraphics.FLIP_HORIZONTAL);
		} else if (r == 2) {
			ofDg.drawImage(iimg, x, y, Graphics.LEFT|Graphics.TOP,
							   DirectGraphics.FLIP_VERTICAL);
		} else if (r == 3) {
			ofDg.drawImage(iimg, x, y, Graphics.LEFT|Graphics.TOP,
							   DirectGraphics.ROTATE_90);
		} else if (r == 4) {
			ofDg.drawImage(iimg, x, y, Graphics.LEFT|Graphics.TOP,
							   DirectGraphics.ROTATE_180);
		} else if (r == 5) {
			ofDg.drawImage(iimg, x, y, Graphics.LEFT|Graphics.TOP,
							   DirectGraphics.ROTATE_270);
		}
	}

 
	/*
	 * ============= G ============= 
	 */
	// ゲーム初期化
	public void gameinit() {
		int i;
		 
		// Starts a game: every pool object is cleared, the player is placed at the playfield
		// centre, and difficulty, lives and counters get their starting values. Example: GW 128
		// puts the player at 64<<16, which is pixel 64.
		SC = 0;
		ST = 0;
		tit_md = 0;
		

		for(i=79; i>=0; i--) {
			o[i].of=o[i].os=o[i].od=o[i].ot=o[i].oa=0;
			o[i].ox=o[i].oy=o[i].ovx=o[i].ovy=0;
		}
		o[0].ox = (GW / 2) << 16;
		o[0].oy = (GH / 2) << 16;
		o[0].of = 1;
		o[0].oc=o[0].oa=o[0].ot=0;

		// A ks_num of -1 means no colour-4 burst is being tracked.
		ks_num=-1; ks_cou=0;
		om=cou=0; snum=0; cnum=0; ctim=1; gcol=-1; bss=0;
		left = 3; lv=0; over=0;
		// 画面内の星の最大数
		smax=4;
		// 星の出現間隔
		sint=20; stim = sint;
		// 連結できる星の最大数と星の速さ
		cmax=4; sspd=128;
		// 棘と大きい星の出現間隔
		tcnt=0; tint=50;
		bint=30; bcnt=30;
		hmax=0; bnum=0;
		spdup=0;
		// An oldx of -1 lets the first spawn use any column.
		oldx=-1;
		total_cou = 0;
		info_cou = 0;
		pauseFlg = false;
		redrawCou = 0;
		chk_par_flg = 0;

		

		vibeInit();
	}

	// ゲーム更新
	public void gmupdate() {
		// One game tick. It counts down game over and rebuilds the draw lists while moving each
		// object. Then, unless particles are active, it cuts crossing chain segments, checks the
		// player's hits, ends the enclosure flash and spawns new objects.
		int i;
		int ptcl_flg = 0;

		try {
			

			// ゲームオーバー後にタイトルへ
			if(over>0)if(--over<=0) {
				titleinit();
				return;
			}

			// 描画リスト作成
			gdnum=0; sdnum=0;

			// Scanning from slot 79 down puts high slots first in sd and gd. gmdraw walks the
			// lists backwards, so higher slots are drawn on top and the player in slot 0 lowest.
			for(i=79; i>=0; i--) {
				switch(o[i].of) {
				// 自機
				case 1:
					// A falling player only drops under gravity, and its fall frame oa advances
					// every 5 ticks and stops at 3. A walking player alternates frames every 3
					// ticks.
					if((o[i].oc & 0x8000)!=0) {
						// 落下中
						sd[sdnum++]=i;
						if (chk_par_flg == 1)break;

						total_cou=0;
						mychrFall(i);
						// 落下アニメ
						if(++o[i].ot>4) { 
							o[i].ot=0;
							if(++o[i].oa>3)o[i].oa=3;
						}
					} else {
						sd[sdnum++]=i;
						if (chk_par_flg == 1)break;
						// 操作
						mychrCtrl(i);
						// 歩きアニメ
						if(++o[i].ot>2) {
							o[i].ot=0;
							if(++o[i].oa>=2)o[i].oa=0;
						}
					}
					break;
				// 移動エフェクト
				case 2:
					// A trail effect shows 4 frames of 3 ticks each, then frees its slot.
					gd[gdnum++]=i;
					// アニメパターン
					if(++o[i].ot>2) {
						o[i].ot=0;
						if(++o[i].oa>=4) {
							o[i].of=0;
						}
					}
					break;
				case 3: // star
					sd[sdnum++]=i;
					if (chk_par_flg == 1)break;
					moveStars(i);
					break;
				case 4: // ptcl
					gd[gdnum++]=i;
					ptcl_flg = 1;
					movePtcl(i);
					break;
				case 5: // 得点表示
					sd[sdnum++]=i;
					o[i].oy += o[i].ovy;
					if(--o[i].ol<=0) {
						o[i].of=0;
					}
					break;
				case 6: // item
					sd[sdnum++]=i;
					if (chk_par_flg == 1)break;
					moveBound(i);
					// An item carries only its type in oc, so the 0xe0 test always passes and it
					// bounces on each tick it touches the chain. Away from the chain it bounces at
					// the floor, placed one pixel above it plus the new upward step.
					if ((chkhitLine2(i))>=0) {
						// 線に当たったら跳ね返る
						if ((o[i].oc&0xe0)==0) {
							objLineBnd(i);
						}
					} else {
						// 画面下で跳ね返る
						if (o[i].oy >= GH<<16) {
							o[i].ovy=-o[i].ovy;
							o[i].oy= ((GH-1)<<16)+o[i].ovy;
							updateDir(i);
						}
					}

					// ol starts at 240 ticks.
					if(--o[i].ol<=0)killObj(i); // 寿命
					break;
				// 棘
				case 7:
					sd[sdnum++]=i;
					// Enclosed spikes hold still during the enclosure flash, and all spikes hold
					// still while particles play.
					if(((o[i].oc&0x40)!=0 && bss > 0)||chk_par_flg == 1)break;
					moveBound(i);
					if(bss==0) {
						// 線に当たったら切る
						int lno;
						// A spike crossing the chain unchains the star at the start of that
						// segment: chkhitLine2 returns i-1 for the segment from cp[i-1] to cp[i].
						if((lno=chkhitLine2(i))>=0) {
							cutLine(cp[lno]);
						}
					}
					// 画面下で消える
					if(o[i].oy>= (GH +16)<<16) {
						// Spikes are freed 16 px below the floor without costing a life.
						o[i].of=0;
					}
					// アニメ
					if(++o[i].ot>2) { 
						o[i].ot=0;
						if(++o[i].oa>=4)o[i].oa=0;
					}
					break;
				}
			}

			// パーティクル表示中は以降の処理を止める
			if(ptcl_flg == 1) {
				// With any particle alive, the rest of the tick is skipped, so no hits, cuts or
				// spawns happen during a burst.
				return;
			}
			if(chk_par_flg == 1) {
				chk_par_flg = 0;
			}

			// 線の交差チェック後に当たり判定
			if(((lcutchk())==false) && o[0].of==1 && (o[0].oc & 0x8000)==0) {
				// Reached only when lcutchk made no cut and the player is present and not falling.
				mychrCchk();
			}
			// 囲み演出終了で得点処理
			if(bss>0)if(--bss<=0)doKakomiC();


			if(total_cou>0)total_cou--;
			if(info_cou>0)info_cou--;

			home_x-=0x8000;
			home_y-=0x8000;

			// 星・棘の出現
			int x, y, c, b;
			// Every sint ticks, if fewer than smax stars live, a column at least 16 px from the
			// previous one is chosen. Every tint-th spawn is a spike, and every bint-th star is
			// big. Colours are random from 0 to 3 unless ks_cou forces ks_col.
			if(--stim<=0) {
				// 星の数が上限未満なら
				if(snum < smax) {
					do {
						x=random(GW);
					} while(Math.abs(x-oldx)<16);
					oldx=x;

					if(++tcnt>=tint) { // 棘
						tcnt=0;
						makeToge(x<<16, 0, 0);
					} else {
						b=0;
						if(--bcnt<=0) {
							// 大きい星
							bcnt=bint;
							b=1;
						}

						if(ks_cou==0) {
							// ランダムな色
							c=random(4);
						} else {
							ks_cou--;
							c=ks_col;
						}
						
						makeStar(x<<16, 0, c, b);
					}
				}
				// The timer restarts even when nothing was made.
				stim=sint;
			}

		} catch (Exception e) {
			System.out.println("mupdate() > Exception");
		}
	}
	
	/**
	 * Draws the background, the chain, both object lists, the banners and the HUD. The banners are
	 * hidden whenever bit 2 of their counter is set, so they blink 4 frames on and 4 off.
	 */
	public void gmdraw() {
		try {
			
			drawBG();
			drawConnect();
			int i, px, py;
			for(i=gdnum-1; i>=0; i--)drawGobj(gd[i]);
			for(i=sdnum-1; i>=0; i--)drawGobj(sd[i]);
			if(over == 0) {
				if(total_cou>0) {
					if((total_cou&4)==0) {
						py = (GH>>1)- 14;
						if(total_times>1) {
							px = (128-fnt.stringWidth(sBONUS))/2;
							// Example: total_times 2 shows star[5]; a value of 6 or more cycles
							// star[5] to star[8] with cou.
							obj16_draw(star[total_times<6 ? (5+total_times)-2 : 5+(cou&3)], px-16, ((GH>>1)- 24)-6, 0);
							// Bonus!
							_setColor(ofSg, 255, 255, 255);
							putAlphaCX2((GH>>1)- 24, sBONUS);
							// N pts x M
						    String a1 = "" + total_pts;
							String b1 = (a1 + sPTS2) + total_times;
							px = (128-fnt.stringWidth(b1))/2;
							_setColor(ofSg, 255, 255, 255);
							putAlpha2( px, py, b1);
						} else {
							// N pts!
							String a1 = " ";
							String b1 = (total_pts + a1) + sPTS;
							px = (128-fnt.stringWidth(b1))/2;
							putAlpha2( px, py, b1);
						}
					}
				}
				// 情報表示
				if(info_cou>0)if((info_cou&4)==0) {
					if(info_st==0) { // ミス
						py = 28;
						putAlphaCX2(py, sMISS);
					} else 
					if(info_st==1) { // 1UP!
						py = 28;
						px = ((128-fnt.stringWidth(sEXT))/2)-4;
						_draw8x8chr(link[2], px, py, 0);
						putAlphaCX2(py, sEXT);
					} else
					if(info_st==2) { // Levelx
						py = 28;
						String a1 = "" + (lv+1);
						a1 = sLVUP + a1;
						putAlphaCX2(py, a1);
					}
				}
			}
			if(pauseFlg==true) {
				py=GH>>1;
				putAlphaCX(py, sPAUSE);
			}
			if(over>0) {
				py=(GH>>1)-8;
				putAlphaCX2(py, sGOVER);
			}
			// The HUD puts SC and an 8-digit score from x 48 on row 0, and lives and level at the
			// left.
			px=GW-80;
			py=0;


			putAlpha(px, py, sSC);
			px+=16; putNumber(px, py, SC, 8);

			px=4; py=0;
			_draw8x8chr(link[2], px+OX, py+OY,   0);
			px=16; putNumber(px, py, left, 2);
			px=0; py=8;
			putAlpha(px, py, sLV);
			px=16; putNumber(px, py, lv+1, 2);
			putSgauge();
			
		} catch (Exception e) {
			System.out.println("mypaint() > Exception");
		}
	}

	

	
	// 線で跳ね返る
	private void objLineBnd(int oi) {
		// Bounces an object off the segment that chkhitLine2 stored in LX1..LY2. Angles come from
		// getdir on a 0-255 scale. s is the gap between the segment and velocity angles, at most
		// 255, so s+64 stays inside sintbl. The new heading is the angle of the reversed velocity
		// adjusted by a sintbl term at s scaled by half of os. The velocity is then rebuilt at
		// speed os, and the object steps once along it.
		int s;
		int p1, p2, p3;
		p1 = getdir((LX2-LX1), (LY2-LY1));
		p2 = o[oi].ovx;
		p3 = o[oi].ovy;
		s = Math.abs(p1 - getdir(p2, p3));
		p1 = getdir(
			-p2-sintbl[s+64]*(o[oi].os>>1),
            -p3-sintbl[s   ]*(o[oi].os>>1));
		o[oi].ovx=sintbl[p1+64]*o[oi].os;
		o[oi].ovy=sintbl[p1   ]*o[oi].os;
		updateDir(oi);
		o[oi].ox+=o[oi].ovx;
		o[oi].oy+=o[oi].ovy;
	}
 
	// 速度から向きを更新
	private void updateDir(int oi) {

		// Keeps od, which chkhitLine2 and the bounce read, in line with a changed velocity.
		try {
		int a;

		a = getdir(o[oi].ovx,o[oi].ovy);
		o[oi].od=(short)a;

		} catch(Exception e){System.out.println("updateDir() > Exception");
		}
	}
	
	// 画面端で跳ね返る移動
	private void moveBound(int oi) {
		// 直前の座標
		o[oi].bx=o[oi].ox;
		o[oi].by=o[oi].oy;
		int vx,vy;
		vx=o[oi].ovx;
		vy=o[oi].ovy;
		o[oi].ox+=vx;
		o[oi].oy+=vy;

		// 左右の端
		if(o[oi].ox<=0||o[oi].ox>=GW<<16) {
			// Example: ovx -2<<16 at ox 1<<16 lands at -1<<16, so ovx flips to 2<<16 and ox
			// returns to 1<<16.
			o[oi].ovx=-o[oi].ovx;
			o[oi].ox+=o[oi].ovx;
			updateDir(oi);
		}
		// 上端
		if(o[oi].oy<=0) {
			// After flipping, the object is pushed one pixel down plus its new downward step.
			o[oi].ovy=-o[oi].ovy;
			o[oi].oy+=(1<<16)+o[oi].ovy;
			updateDir(oi);
		}
	}
	// 星の移動
	private void moveStars(int oi) {

		try {
		// 直前の座標
		o[oi].bx=o[oi].ox;
		// Enclosed or chained stars freeze during the flash so the enclosing polygon keeps its
		// shape. Chained stars otherwise move at half speed.
		o[oi].by=o[oi].oy;

		// 囲み演出中は停止
		if ((o[oi].oc&0xc0)!=0&& bss>0)return;
		// ベクトルコピー
		int vx, vy;
		vx=o[oi].ovx;
		vy=o[oi].ovy;
		if ((o[oi].oc&0x80)!=0) {
			// 連結中は半速
			vx>>=1;
			vy>>=1;
		}
		o[oi].ox+=vx;
		o[oi].oy+=vy;
	//chk line bnd
		if ((chkhitLine2(oi))>=0) {
			// Bit 0x20 limits a star to one bounce per contact. It stays set while the star's
			// heading still crosses the chain and clears once it does not. Chained or enclosed
			// stars never bounce.
			if ((o[oi].oc&0xe0)==0) {
				o[oi].oc|=0x20;// バウンド
				objLineBnd(oi);
			}
		} else {
			// バウンド解除
			o[oi].oc&=~0x20;
		}

	//chk bound
		if(o[oi].ox<=0||o[oi].ox>=GW<<16) {
			// The star is clamped one pixel inside the wall before its horizontal speed flips.
			if(o[oi].ox<=0)o[oi].ox=1<<16;
			else o[oi].ox=(GW-1)<<16;
			o[oi].ovx=-o[oi].ovx;
			o[oi].ox+=o[oi].ovx;
			updateDir(oi);
		}
		int mx=GH<<16;
		if(o[oi].oy<=0) {
			o[oi].ovy=-o[oi].ovy;
			o[oi].oy=1<<16;// 1pix下方
			o[oi].oy+=o[oi].ovy;
			updateDir(oi);
		} else if(o[oi].oy>=mx) {
        	// 下端に到達
			if ((o[oi].oc&0x80)==0) {
				// An unchained star reaching the floor costs a life while the player is alive and
				// the game not over. The device vibrates, the chain capacity drops back to 4 and
				// Missed is shown; at zero lives the player starts to fall.
				killObj(oi);
				if (over==0) if ((o[0].oc&0x8000)==0)if (o[0].of==1) {
					vibeStart(3);
					cmaxLimit(4);
					setInfo(0); // missed
					if(--left<=0) { // 残機なし
						left=0;
						setMychrEnd();
					}
				}
			} else {
				// 連結中の星は線から外れて跳ね返る
				cutLine(oi);
				// A chained star leaves the chain instead and bounces up from the last row.
				o[oi].oy=(GH-1)<<16;
				o[oi].ovy=-o[oi].ovy;
				o[oi].oy+=o[oi].ovy;
				updateDir(oi);
			}
		}
		// アニメ
		if(++o[oi].ot>2) { 
			o[oi].ot=0;
			if(++o[oi].oa>=4)o[oi].oa=0;
		}

		} catch(Exception e){System.out.println("moveStar() Exception");
		}
	}

	/**
	 * oh holds a particle still for that many ticks, which staggers the bursts in doKakomiC. Speed
	 * drops by 256 a tick from 1408 down to a floor of 128. ol of 10 ends the particle before its
	 * 12-tick animation finishes, unless it leaves the field first.
	 */
	private void movePtcl(int oi) {
		obj a = o[oi];

		if(a.oh>0) {
			a.oh--;
			return;
		}

		short c,s;
		c = a.od;
		s = a.os;

		a.ovx = sintbl[c+64]*s;
		a.ovy = sintbl[c   ]*s;
		a.ox+=a.ovx;
		a.oy+=a.ovy;
		s-=256;
		if(s<128)s=128;
		a.os = s;
		if(--a.ol<=0) {
			a.of = 0;
		} else
		if(a.ox<0 || a.ox>=GW<<16) {
			a.of=0;
		} else
		if(a.oy<0 || a.oy>=GH<<16) {
			a.of=0;
		} else if(++a.ot>2) {
			a.ot=0;
			if(++a.oa>=4)a.of=0;
		}
	}

	
	// 交差した線を切る
	private boolean lcutchk() {
		// Returns false at once during the flash or when at most one star is chained. The cnum
		// segments run from cp[0] through each chained star to the player at cp[cnum].
		int x1,y1,x2,y2;
		boolean a = false;
		int i,j,k;
		if (bss>0)return(a);
		if (cnum<=1)return (a);
		k=0;
		// 連結線分の一覧
		x1=o[cp[0]].ox>>16;
		y1=o[cp[0]].oy>>16;
		for (i=1; i<=cnum; i++) {
			x2=o[cp[i]].ox>>16;
			y2=o[cp[i]].oy>>16;
			lx1[k]=x1; ly1[k]=y1; lx2[k]=x2; ly2[k]=y2;
			x1=x2; y1=y2;
			k++;
		}
		// A cut shifts cp, so the segments above are stale after it: one cut a frame.
		for (i=0; i<k && !a; i++) for(j=0; j<k && !a; j++) {
			// intersec rejects pairs that share an endpoint, so neighbouring segments never count
			// as crossing.
			if (i!=j) {
				if (intersec( lx1[j],ly1[j],lx2[j],ly2[j],
							  lx1[i],ly1[i],lx2[i],ly2[i])) {
					// The star at the start of segment j leaves the chain.
					cutLine(cp[j]);
					k--;
					a=true;
				}
			}
		}
		return(a);
	}
	/**
	 * Clears the field for the clear item. Each star that is not enclosed, and during the flash
	 * not chained, bursts and scores (colour+1)*10. Each spike that is not enclosed scores 800.
	 * Enclosed objects are left for doKakomiC.
	 */
	private void starClr() {
		int i;
		for(i=79; i>=0; i--) {
			if(o[i].of==3) { // a star?
				if((o[i].oc& 0x40)==0) {
					if(bss == 0 || (o[i].oc & 0x80)==0) {
						int j, k, c, l;
						j=o[i].ox;k=o[i].oy;
						c=o[i].oc & 7;
						l=(c+1)*10;
						makeParticle(j, k, c, 0);
						makePts(j, k, l, 1);
						addScore(l);
						killObj(i);
					}
				}
			} else 
			if(o[i].of==7) { // 棘
				if((o[i].oc& 0x40)==0)clrToge(i);
			}
		}
	}
		private void clrToge(int i) {
			int j, k, l;
			j=o[i].ox;k=o[i].oy;
			l=800;
 
			makePts(j, k, l, 1);
			addScore(l);
			killObj(i);
	}

	// 囲んだ星の得点処理
	private void doKakomiC() {
		// Scores a closed chain once the flash ends. cp[cnum-1] is the first star repeated, so the
		// loop covers cnum-2 down to 0. Walking downward keeps i valid, because the cutLine call
		// inside killObj only shifts entries above the one removed.
		int i, j, k, l;
		int a1, b1;

		l=0;
		b1=0;
		a1 = 1; // 最初の星
		k = -1; // star color
		b1 = 1;
		total_pts = 0;
		for(i=cnum-2; i>=0; i--) {
			j = cp[i];
			l = (o[j].oc & 7)+1;
			// k keeps the colour number while every chain star shares it, and becomes -1 at the
			// first difference.
			if(a1!=0) {a1=0; k=l;}
			else {if(l!=k)k=-1;}
			int x = o[j].ox;
			int y = o[j].oy;
			// Bursts are delayed by 1, 3, 5 ticks and so on, so the chain stars pop one after
			// another.
			makeParticle(x, y, l-1, b1);
			if((l-1)==4)ks_num--;
			b1+=2;
			makePts(x, y, l*100, 1);
			total_pts+=l*100;
			killObj(j);
			// A big chain star splits into two small stars of its colour.
			if(o[j].big > 0) { // big
				makeStar(x, y, l-1, 0);
				makeStar(x, y, l-1, 0);
			}
		}
		// Enclosed spikes score 800 at once, and enclosed stars add (colour+1)*100 to the bonus
		// total. An enclosed big star releases cmax colour-4 stars, each with a heading from 8 to
		// 119, and ks_num counts them. A small enclosed star drops an item whose type is its
		// colour.
		for (i=79; i>=0; i--) {
			if(o[i].of==7 && (o[i].oc& 0x40)!=0) {
				int x=o[i].ox;
				int y=o[i].oy;
				l=800;
				makePts(x, y, l, 1);
				addScore(l);
				killObj(i);
			} else if(o[i].of==3 && (o[i].oc& 0x40)!=0) {
				l=(o[i].oc & 7);
				int x=o[i].ox;
				int y=o[i].oy;
				if(l==4)ks_num--;
				total_pts+=(l+1)*100;
				killObj(i);

				if(o[i].big > 0) { // big
					ks_num=0;
					for(int n=cmax-1; n>=0; n--) {
						makeStar2(x, y, 4, 8+random(112));
						ks_num++;
					}
				}
				if(o[i].big==0) makeItem(x, y, l);
				
				makeParticle(x, y, l, 0);
				b1++;
			}
		}

		// Example: three chain stars of colour 1 give l 2 each, so 600 points, k 2 and multiplier
		// 3. The result is 1800, plus the enclosed stars' points times 3.
		if(k==-1) {
			total_times=sctimes_tbl[0];// nomal pts
		} else {
			total_times=sctimes_tbl[k];// color pts
		}
		// When the last tracked colour-4 star is gone, every star switches to one random colour.
		if(ks_num==0) {
			ks_num=-1;
			l = random(4);
			chgStarColor(l);
		}
		addScore(total_pts*total_times);
		if ((o[0].oc & 0x8000)==0) if (over==0) total_cou=30;
		linit_all();
		// Every fifth enclosure raises the level.
		if(++bnum>=5) {
			bnum=0;
			levelUp();
		}
	}
	// ライン内に星が含まれる判定
	private int kakomiNum() {
		// Marks each unchained star or spike inside the closed chain with 0x40 and returns how
		// many it marked.
		int i, a1;
		a1=0;

		for(i=79; i>=0; i--) {

			switch (o[i].of) {
			case 3:
			case 7:
				if((o[i].oc & 0x80)==0) if(KakomiChk(o[i].ox, o[i].oy)!=0) {
					o[i].oc|=0x40;
					a1++;
				}
				break;
			}
		}
		return a1;
	}

	// 点が連結線に囲まれているかの判定
	private int KakomiChk(int i, int k) {
		// Sums a signed count over the chain edges from cp[0] to cp[cnum-1] whose x-span contains
		// the point, with the sign set by which side of the edge the point lies on. The segment to
		// the player is left out, and coordinates are reduced to whole pixels. kakomiNum treats
		// any nonzero sum as inside.
		int s=0;
		int j, j1, j2, k1, l;
		s=0;
		l = 0;
		for(j=0; j<cnum-1; j++) {

			j1 = (i- o[cp[j]].ox)>>16;
			j2 = (i- o[cp[j+1]].ox)>>16;
			if((j1<0&&j2>=0)||(j1>=0&&j2<0)) {
				k1 = (k- o[cp[j]].oy)>>16;
				l = (o[cp[j+1]].ox- o[cp[j]].ox)>>16;
				if(j1*((o[cp[j+1]].oy- o[cp[j]].oy)>>16)<k1*l) {
					s++;
				} else {
					s--;
				}
			}
		}
		return s;
	}

	// 星の色を一斉に変える
	private void chgStarColor(int c) {
		// Sets every star's oc to the colour alone, which also clears its chain and enclosure
		// bits. The next 8 spawns take that colour.
		ks_col = (short)c;
		ks_cou = 8;
		for(int i=79; i>=0; i--) {
			if(o[i].of==3)o[i].oc=(short)c;
		}
	}
	// 連結を解除
	private void linit_all() {
		// Drops the chain: clears every star flag above the colour bits and resets the combo.
		cnum = 0;
		gcol = -1;
		ctim = 1;
		int i;
		for(i=79; i>=0; i--) if(o[i].of==3) o[i].oc&=7;
	}
	
	// レベルアップ
	private void levelUp() {
		// Each level shortens the spawn interval (down to 4), speeds stars up by 8 (to at most
		// 640), allows one more star (to 10) and brings big stars sooner (down to 10). Every fifth
		// level eases these back by 24, 3, 3 and 3 and grants a life below 9. Example: the fifth
		// level takes sspd from 160 to 144.
		if(++lv>98)lv=98;
		if(--sint<4)sint=4;
		sspd+=8;
		if(sspd>640)sspd=640;
		if(++smax>10)smax=10;
		if(--bint<10)bint=10;
		if(lv%5==0) {
			sspd-=24;
			smax-=3;
			sint+=3;
			bint+=3;
			if(++left>9) {
				left=9;
			} else 
				setInfo(1); // 1up
		}
		setInfo(2); //level
	}
	
	private void addScore(int v) {
		// Capped at 99999999, the most the 8-digit display can show.
		SC+=v;
		if(SC>99999999)SC=99999999;
		if(SC>HI)HI=SC;
	}
	

	// 数値を描画
	private void putNumber(int px, int py, int nm, int sh) {
		// Draws nm right-aligned in sh cells 8 px wide, blanking leading zeros but always drawing
		// the last digit. Example: nm 7 with sh 2 leaves the first cell empty and draws 7 in the
		// second. Digit k uses ascii[k+15], the same glyph putAlpha uses for the character '0'+k.
		int i, j, k, l, a1;

		px+=OX;
		py+=OY;

		j = nm;
		if(j>99999999)j=99999999;
		k=sh-1;
		i = 10000000;
		for (a1=8; a1>sh; a1--) i/=10; 
		a1=1;

		for (l=k; l>=0; l--) {
			k = j / i;
			if (k!=0||l==0) a1=0;
			if (k!=0||a1==0) {
				_draw8x8chr(ascii[k + 15], px, py, 0);
			}
			j -= k * i;
			i /= 10;
			px += 8; 
		}
	}
	// 8ドット文字の中央X
	private int getstrCX(int nm) {
		// Example: 5 glyphs of 8 px give (128-40)/2 = 44.
		return (GW-(nm<<3))>>1;
	}
	
	// 6ドット文字の中央X
	private int getgstrCX(int nm) {
		return (GW-nm*6)>>1;
	}

	// 連結ゲージ
	private void putSgauge() {
		// Chain gauge: an icon and a gap, then one star per chained star up to cmax in that star's
		// colour, and an empty slot for each remaining place. Colour 4 cycles with cou.
		int k, a1, a2, c;
		int p, q;
		p=GW-80; q=8;

		p+=OX;
		q+=OY;

		_draw8x8chr(link[1], p, q, 0);
		p+=8;
		p+=8;

		c=cnum;
		if(c>cmax)c=cmax;
		for(k=0; k<c; k++) {
			a1=(o[cp[k]].oc & 7);
			if(a1==4)a2=(cou&3)<<2; else a2=a1<<2;
			_draw8x8chr(star[a2>>2], p  , q, 0);
			p+=8;
		}
		for(k=0; k<cmax-c; k++) {
			_draw8x8chr(link[2], p   , q, 0);
			p+=8;
		}
	}


	public void readDB() {
		RecordStore rs;
		byte[] b1;
		int recordsize;

		// Records 1 to 3 hold the high score, sound mode and vibration mode as decimal text. The
		// first run adds them with the current values; a read or parse error keeps the defaults.
		try {
			// なければ作成して開く
			rs = RecordStore.openRecordStore("LinkleTwinkle", true);

            
			recordsize = rs.getNumRecords();

			if (recordsize == 0) { // 初回は初期値を保存
				b1 = Integer.toString(HI).getBytes();
				rs.addRecord(b1,0,b1.length);
				b1 = Integer.toString(sndmode).getBytes();
				rs.addRecord(b1,0,b1.length);
				b1 = Integer.toString(vibemode).getBytes();

				rs.addRecord(b1,0,b1.length);
			} else {
				// 読み出し
				b1 = rs.getRecord(1);

				HI = Integer.parseInt(new String(b1));

				b1 = rs.getRecord(2);

				
				sndmode = (short)Integer.parseInt(new String(b1));
                
				b1 = rs.getRecord(3);

				vibemode = (short)Integer.parseInt(new String(b1));
			}
			rs.closeRecordStore();
			rs = null;
			b1 = null;
		} catch(Exception e) {
			System.out.println("ReadDB : access error");
		}
	}
	
	// ハイスコアと設定を保存
	public void writeDB() {

		// Overwrites records 1 to 3 in the same order, so readDB must have created them
		// beforehand.
		RecordStore rs;
		byte[] tmp;

		tmp = null;
		rs = null;
		try {
            rs = RecordStore.openRecordStore("LinkleTwinkle", true);
            
			tmp = Integer.toString(HI).getBytes();
			rs.setRecord(1, tmp, 0, tmp.length);
			tmp = Integer.toString(sndmode).getBytes();
			rs.setRecord(2, tmp, 0, tmp.length);
			tmp = Integer.toString(vibemode).getBytes();
			rs.setRecord(3, tmp, 0, tmp.length);
			rs.closeRecordStore();
		} catch(RecordStoreNotOpenException e) {
			System.out.println("writeDB : RecordStoreNotOpenException");
		} catch (InvalidRecordIDException e) {
			System.out.println("writeDB : InvalidRecordIDException");
		} catch (RecordStoreFullException e) {
			System.out.println("writeDB : RecordStoreFullException");
		} catch(RecordStoreException e) {
			System.out.println("writeDB : RecordStoreException");
		} catch (Exception e) {
			System.out.println("writeDB : write error");
		}
	}

	private int random(int m) {
		// >>>1 clears the sign bit, so the result runs from 0 to m-1; m must be positive.
		return (rnd.nextInt()>>>1) % m;
	}

	// オフスクリーンを転送
	public synchronized void paint(Graphics iSg) {
		// Synchronized like the key handlers; it only copies the offscreen image.
		iSg.drawImage(ofSc, 0, 0, Graphics.LEFT|Graphics.TOP);
	}

	private void mupdate() {
		// frm_cnt goes back to 0 if it overflows to a negative value.
		frm_cnt++;
		if(frm_cnt<0)frm_cnt=0;
		switch(ST) {
		case 0:
			if(pauseFlg==false)gmupdate();
			break;
		case 1: titleupd(); break;
		case 2: helpupd(); break;
	 
		}
	}

	private void mypaint() {

		switch(ST) {
		case 0: gmdraw(); break;
		case 1: titdraw(); break;
		}
    }
	
	// オブジェクト描画
	private void drawGobj(int o_no) {
		// Converts the 16.16 position to pixels. obj16_draw adds OX and OY itself, while direct
		// _draw8x8chr calls add them here. Sprites are centred: 16 px images at -8, 8 px images at
		// -4.
		int px, py;
		int p, q, a1;
		char ch;
		px = o[o_no].ox>>16;
		py = o[o_no].oy>>16;

		a1 = o[o_no].oa << 1;
		try {
			switch(o[o_no].of) {
			case 1:
				// 自機
			    if ((o[0].oc & 0x8000)==0) {
					// A living player is mirrored when bit 0 is set and shows walk frame 0 or 1. A
					// falling player shows linka[2] to linka[5] according to oa.
					if((o[o_no].oc & 1) != 0) {
						if(a1 == 0) 
							obj16_draw(linka[0], px - 8, py - 8, 1);
						else        
							obj16_draw(linka[1], px - 8, py - 8, 1);
				    } else {
						if(a1 == 0) 
							obj16_draw(linka[0], px - 8, py - 8, 0);
						else        
							obj16_draw(linka[1], px - 8, py - 8, 0);
					}
				} else {
					if(a1 == 0) 
						obj16_draw(linka[2], px - 8, py - 8, 0);
					else 
					if(a1 == 2) 
						obj16_draw(linka[3], px - 8, py - 8, 0);
					else 
					if(a1 == 4) 
						obj16_draw(linka[4], px - 8, py - 8, 0);
					else 
					if(a1 == 6) 
						obj16_draw(linka[5], px - 8, py - 8, 0);
				}
				break;
			case 2:
				// anim-eff
				obj16_draw(kira2[a1 >> 1], px - 8, py - 8, 0);
				break;
			case 3:
			case 7:
				if(o[o_no].of==3) {
					ch = (char)(o[o_no].oc & 7);
					if(o[o_no].big==0) {
						// Colour 4 cycles through the first four star images, stepping with cou.
						if(ch==4)ch=(char)((((cou&3)<<2)+o[o_no].oa)/4);

						// oa spins the star by quarter turns.
						if(o[o_no].oa==0) {
							_draw8x8chr(star[ch], OX + px - 4, OY + py - 4, 0);
						} else if(o[o_no].oa==1) {
							_draw8x8chr(star[ch], OX + px - 4, OY + py - 4, 3);
						} else if(o[o_no].oa==2) {
							_draw8x8chr(star[ch], OX + px - 4, OY + py - 4, 4);
						} else if(o[o_no].oa==3) {
							_draw8x8chr(star[ch], OX + px - 4, OY + py - 4, 5);
						}
						break;
					}
					// big
					if(o[o_no].oa==0) {
						obj16_draw(star[ch+5], px - 8, py - 8, 0);
					} else if(o[o_no].oa==1) {
						obj16_draw(star[ch+5], px - 8, py - 8, 3);
					} else if(o[o_no].oa==2) {
						obj16_draw(star[ch+5], px - 8, py - 8, 4);
					} else if(o[o_no].oa==3) {
						obj16_draw(star[ch+5], px - 8, py - 8, 5);
					}
					break;
				}
				// 棘
				_draw8x8chr(star[4], OX + px - 4, OY + py - 4, 0);
				break;
			case 4:

				if(o[o_no].oh>0)break;
				ch = (char)(o[o_no].oc);
				// Colour 0 uses particle row 2, colour 1 row 3, colour 2 row 1 and colour 3 row 0;
				// colour 4 cycles with cou.
				if(ch==4)ch=(char)(cou&3);

				if(ch==0) { 
					eff16_draw(px - 8, py - 8, 2, a1 >> 1);
				} else if(ch==1) {
					eff16_draw(px - 8, py - 8, 3, a1 >> 1);
				} else if(ch==2) {
					eff16_draw(px - 8, py - 8, 1, a1 >> 1);
				} else if(ch==3) {
					eff16_draw(px - 8, py - 8, 0, a1 >> 1);
				}
				break;

			case 5: // pts
				ch = (char)(o[o_no].oc);
				p=px-8;q=py;
				p+=OX; q+=OY;

				// With oa 90 the digit and score[0] are drawn 4 px apart; with 91 the digit is
				// drawn with score[11] 8 px apart. When oh is 2 or more, a second row adds
				// score[12] and score[oh]. Example: makePts with 30 and 3 gives oc 3, oa 90 and oh
				// 3.
				if(o[o_no].oh<2) { 
					q-=4;
					if(o[o_no].oa==90) { // 10
						_draw8x8chr(score[ch]    , p, q, 0);
						_draw8x8chr(score[0]     , p+4, q, 0);
					} else if(o[o_no].oa==91) { // 100
						_draw8x8chr(score[ch]    , p  , q, 0);
						_draw8x8chr(score[11]   , p+8, q, 0);
					} else {
						_draw8x8chr(score[ch]   , p  , q, 0);
						_draw8x8chr(score[0]     , p+4, q, 0);
					}
				} else {
					q-=8;
					_draw8x8chr(score[ch]    , p  , q, 0);
					_draw8x8chr(score[0]     , p+4, q, 0);

					_draw8x8chr(score[12]   , p  , q+8, 0);
					_draw8x8chr(score[o[o_no].oh], p+4, q+8, 0);
				}
				break;
			case 6: // item
				// In its last 30 ticks an item is skipped whenever ol is even, so it blinks before
				// expiring.
				if(o[o_no].ol<30&&(o[o_no].ol&1)==0)break;
				ch = (char)(o[o_no].oc);
				_draw8x8chr(items[ch]  , OX + px - 4, OY + py - 4, 0);
				break;
			}
		} catch (Exception e) {
			System.out.println("drawGobj() > Exception");
		}
	}
	// 画面外を黒で塗る
	private void drawWaku() {

		// Blacks out the strip left of the playfield when the playfield is offset.
		int flg = 0;
		if(OX>0) {
			_setColor(ofSg, 0, 0, 0);
			ofSg.fillRect(0, 0, OX, SH);
			flg = 1;
		}
		if(OY>0) {
			if(flg==0) {
				_setColor(ofSg, 0, 0, 0);
			}
		}
	}

	// ロード進捗バー
	private void drawProgressBar(Graphics g, int a) {
		int wk,px,py;
		// The fill width is a percentage of GW-8: with GW 128, an a of 50 fills 60 px.
		wk = (GW-8)*a/100;

		px = 4;py = GH - 32;
 
		_setColor(g, 0,0,0);
		g.fillRect(px, py, (GW-8), 6);

		_setColor(g, 255,0,0);
		g.fillRect(px, py, wk, 6);
		_setColor(g, 255,255,255);

		g.drawRect(px, py, GW-8, 6);
	}
	
	// pauseGame
	public void PauseGame(boolean pf) {
		// Clears the held keys so none stays pressed across the pause. Only acts in play; resuming
		// sets redrawCou to 2.
		GetKey = GetTrg = 0x0;
		if(ST!=0)return;
		pauseFlg = pf;
		if(pauseFlg)iLT.MenuScreenSetContinue();
		redrawCou = pf ? 0 : 2;
		System.gc();
	}

	private int sgn(int v) {
		if(v==0)return 0;
		return v>0 ? 1 : -1;
	}

	private int abs(int v) {
		return v>0 ? v : -v;
	}

	/**
	 * Projects the point onto the segment, with u in steps of 1/256. Returns -1 if the foot lies
	 * outside the segment; otherwise stores the foot in PX and PY and returns the squared pixel
	 * distance. A uy of 0 becomes 1 so a zero-length segment does not divide by zero. Example:
	 * segment (0,0)-(10,0) and point (5,3) give u 53*256/101 = 134, foot (5,0) and result 9.
	 */
	private int getdistlinept(int px, int py, int x1, int y1, int x2, int y2) {
		int x, y;
		int u, ux, uy;
		int vx, vy;

		// (x1,y1)->(x2,y2)
		ux = x2 - x1;
		uy = y2 - y1;
		if(uy == 0)uy = 1; //div0

		// (x1,y1)->(px,py)
		vx = px - x1;
		vy = py - y1;

		//  (uxvx+uyvy)<<8 / (ux*ux+uy*uy)
		u = (DotProduct(ux, uy, vx, vy)<<8)/(ux*ux+uy*uy);

		if(u < 0 || u > 1<<8)return -1; // 範囲外!!
		x = (ux * u) >> 8;
		y = (uy * u) >> 8;
		x-=vx; y-=vy;
		// 垂線の足
		PX=(px+x)<<16; PY=(py+y)<<16;
		// 距離の2乗
		return x*x+y*y;
	}

	// ベクトルの向き(0-255)
	private int getdir(int x, int y) {
		// Returns a direction from 0 to 255 for a whole turn: 0 is right, 64 down (y grows
		// downward), 128 left and 192 up. The binary search finds the first tantbl entry at least
		// 256*y/x, which gives the angle within the quadrant, and the switch mirrors it into
		// place. Example: x -5, y 1 gives k 1, so i 0 becomes 127, just short of left.
		int i, k, l, m, n, a;
		i = 0;
		// 軸上
		if(x>=0&&y==0)i=0;
		else if(x==0&&y>=0)i=64;
		else if(x<0&&y==0)i=128;
		else if(x==0&&y<0)i=192;
		else {
			// 象限
			k=0;
			if(y<0)k+=2;
			if(x<0)k+=1;
			if(x<0)x=-x;
			if(y<0)y=-y;
			if(x==0)x++;
			// tanを256倍
			a = (y<<8)/x;
			l=0; m=64;
			while(l<m) {
				n=(l+m)>>1;
				if(tantbl[n]<a)l=n+1;
				else m=n;
				if(l>63) {
					l=63;
					break;
				}
			}

		    i = l;
		    switch(k) {
		    case 0: i=i;               break;
		    case 1: i=(i&63^63)+64;  break;
		    case 2: i=(i&63^63)+192;  break;
		    case 3: i=i+128;           break;
		    }
		}
		return(i);
	}
	private boolean intersec(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
		// Tests segments AB and CD. It returns false when B equals C or A equals D, so chained
		// neighbours never count. It then rejects by bounding boxes, and finally requires that
		// neither segment has both ends of the other strictly on one side. A touching end gives a
		// zero product and counts as crossing.
		if(bx==cx && by==cy)return false;
		if(ax==dx && ay==dy)return false;
		// 外接矩形で判定
		if(ax>=bx) {
			if((ax<cx && ax<dx) || (bx>cx && bx>dx))return false;
		} else if((bx<cx && bx<dx) || (ax>cx && ax>dx))return false;
		if(ay>=by) {
			if((ay<cy && ay<dy) || (by>cy && by>dy))return false;
		} else if((by<cy && by<dy) || (ay>cy && ay>dy))return false;
		// 互いの線分の両側にあるか
		int ex = ax-bx;
		int ey = ay-by;
		if((ex*(cy-ay)+ey*(ax-cx))*(ex*(dy-ay)+ey*(ax-dx))>0)return false;
		int fx = cx-dx;
		int fy = cy-dy;
		if((fx*(ay-cy)+fy*(cx-ax))*(fx*(by-cy)+fy*(cx-bx))>0)return false;
		return true;
	}
	/**
	 * Tests whether point (x,y) lies strictly inside the triangle formed by chain stars p, so and
	 * sl, using determinants of dot products in whole pixels.
	 */
	private boolean chkTri(int p, int so, int sl, int x, int y) {
		int a1, b1, c1;
		boolean a = false;
		int o1x, o1y, o2x, o2y, o3x, o3y;
		int x1,y1,x2,y2;
		o1x = o[cp[p]].ox;
		o1y = o[cp[p]].oy;
		o2x = o[cp[so]].ox;
		o2y = o[cp[so]].oy;
		o3x = o[cp[sl]].ox;
		o3y = o[cp[sl]].oy;
		x1 = (o2x-o1x)>>16;
		y1 = (o2y-o1y)>>16;
		x2 = (o3x-o1x)>>16;
		y2 = (o3y-o1y)>>16;
		o1x = (x-o1x)>>16;
		o1y = (y-o1y)>>16;
		a1 = DotProduct(o1x, o1y, x1, y1) *
			    DotProduct(x2, y2, x2, y2) -
			    DotProduct(o1x, o1y, x2, y2) *
			    DotProduct(x2, y2, x1, y1); 
		b1 = DotProduct(o1x, o1y, x2, y2) *
			    DotProduct(x1, y1, x1, y1) -
			    DotProduct(o1x, o1y, x1, y1) *
			    DotProduct(x1, y1, x2, y2);
		c1 = DotProduct(x1, y1, x1, y1) *
			    DotProduct(x2, y2, x2, y2) -
			    DotProduct(x1, y1, x2, y2) * 
			    DotProduct(x1, y1, x2, y2);
		if(a1>0&&b1>0&&a1+b1-c1<0)a=true;
		return a;
	}
	private int DotProduct(int v1x, int v1y, int v2x, int v2y) {
		return v1x*v2x+v1y*v2y;
	}

	private void putAlpha(int px, int py, String a1) {
		char a2[];

		// Character c uses ascii[c-33]. A space is left blank but still advances 8 px, and text
		// wraps to a new 8 px row when px reaches GW.
		a2 = a1.toCharArray();
 
		int i, j;

		px+=OX; py+=OY;

		for(i=0; i<a2.length; i++) {
			j = a2[i] - 32;
			if(j!=0) {
				_draw8x8chr(ascii[j-1], px, py, 0);
			}
			px+=8;
			if(px>=GW) {
				px=0; py+=8;
			}
		}
	}
	private void putAlpha2(int px, int py, String a1) {
		px+=OX; py+=OY;
		_drawString( ofSg, a1,  px, py);
	}
	private void putAlphaCX(int p, String a1) {
		// Centres 8 px glyphs across GW.
		putAlpha((GW-(a1.length()<<3))>>1, p, a1); 
	}

	private void putAlphaCX2(int p, String a1) {
		int px;
		// Centres font text across 128 px; p is used without OY.
		px = (128-fnt.stringWidth(a1))/2;
		_drawString(ofSg, a1, px, p);
	}
	private void drawMsg(Graphics g, int py, String a) {
		_drawString( g, a,  (GW>>1)-(a.length()*6), py);
	}




	private void obj16_draw(Image img, int px, int py, int dt) {
		// Skips images that start more than 24 px outside the playfield. The dt codes match those
		// of _draw8x8chr.
		if(px<-24 || px>=GW+24)return;
		if(py<-24 || py>=GH+24)return;
		int px1, py1;
		px1=px+OX; py1=py+OY;
		if(dt==0) {

			ofSg.drawImage(img,px1  ,py1, Graphics.LEFT|Graphics.TOP);
		} else if(dt==1) {

			ofDg.drawImage(img,px1  ,py1, Graphics.LEFT|Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
		} else if(dt==2) {

			ofDg.drawImage(img,px1  ,py1, Graphics.LEFT|Graphics.TOP, DirectGraphics.FLIP_VERTICAL);
		} else if(dt==3) {
	
			ofDg.drawImage(img,px1  ,py1, Graphics.LEFT|Graphics.TOP, DirectGraphics.ROTATE_90);
		} else if(dt==4) {

			ofDg.drawImage(img,px1  , py1, Graphics.LEFT|Graphics.TOP, DirectGraphics.ROTATE_180);
		} else if(dt==5) {

			ofDg.drawImage(img,px1  , py1, Graphics.LEFT|Graphics.TOP, DirectGraphics.ROTATE_270);
		} 
	}

	private void eff16_draw(int px, int py, int tp, int np) {
		if(px<-24 || px>=GW+24)return;
		if(py<-24 || py>=GH+24)return;
		int px1, py1;
		px1 = px + OX;
		py1 = py + OY;
		// One 8 by 8 quarter is drawn four times, plain, mirrored, flipped and turned 180, to make
		// a symmetric 16 by 16 burst.
		_draw8x8chr(prtcl[tp][np], px1  , py1, 0);
		_draw8x8chr(prtcl[tp][np], px1 + 8, py1, 1);
		_draw8x8chr(prtcl[tp][np], px1  , py1 + 8, 2);
		_draw8x8chr(prtcl[tp][np], px1 + 8, py1 + 8, 4);
	}


	
	// 空きオブジェクトを探す
	private int searchFree() {
		int i;
		// Starts after the last slot handed out and wraps, so freed slots are reused in turn.
		// Returns -1 when all 80 are busy, and callers then skip the spawn.
		for(i=79; i>=0; i--) {
			if(++om>=80)om=0;
			if(o[om].of==0)return om;
		}
		return -1;
	}


	// 自機のミス(落下開始)
	private void setMychrEnd() {
		// Starts the fall only once: drops the chain, sets 0x8000 and gives an upward speed of 4
		// px a tick (-256<<10 equals -4<<16).
		if ((o[0].oc&0x8000)==0) {
			linit_all();
			o[0].oc|= 0x8000;
			o[0].ovy= -256<<10;
			o[0].ot=o[0].oa=0;
			total_cou=0;
		}
	}



	// linka control
	private void mychrCtrl(int o_no) {
		obj m;
		int sp;

		// Only exact bit patterns move the player: the d-pad bits alone or combined into
		// diagonals, or one number key alone. Any other mix of held keys leaves sp at -1, and the
		// player stands still.
		sp = -1;
		// 向き: 0=右, 64=下, 128=左, 192=上
		switch(GetKey & 0xff000f) {
		case 1: case 0x10000:    // Left       ('4')
			sp = 128; break;
		case 2: case 0x20000:     // Right      ('6')
			sp = 0;  break;
		case 4: case 0x80000:     // Up         ('2')
			sp= 192; break;
		case 5: case 0x100000:       // Up-Left    ('1')
			sp= 128+32; break;
		case 6: case 0x200000:      // Up-Right   ('3')
			sp= 128+96; break;
		case 8: case 0x40000:      // Down       ('8')
			sp= 64; break;
		case 9: case 0x400000:    // Down-Left  ('7')
			sp= 64+32; break;
		case 10: case 0x800000:     // Down-Right ('9')
			sp= 64-32; break;
		}
		int base_spd = 1024;
		// Speed is 1024 times the table value, or 1280 times while a speed-up item lasts.
		if(spdup>0){base_spd=1024+256;spdup--;}

		m = o[o_no];		
		// 入力有りなら
		if(sp>=0) {
			m.od=(short)sp;
			sp=base_spd;
			m.ovx=sintbl[m.od+64]*sp;
			m.ovy=sintbl[m.od   ]*sp;
			if(m.ovx<0)m.oc&=~1;
			else
			if(m.ovx>0)m.oc|=1;
			m.ox+=m.ovx;
			m.oy+=m.ovy;
			// x stays between 0 and GW, and y between 8 and GH-8 pixels.
			if(m.ox<0)m.ox=0;
			else
			if(m.ox>=GW<<16)m.ox=GW<<16;
			if(m.oy<0x80000)m.oy=0x80000;
			else
			if(m.oy>=(GH-8)<<16)m.oy=(GH-8)<<16;

			// A trail effect appears every fourth frame while moving.
			if((cou&3)==0) makeEff(m.ox, m.oy, 0);
		}
		// Key 5 drops the chain, except during the flash.
		if((GetKey&(0x1000000)) !=0) {
			if (bss==0) linit_all();
		}
		return;
	}

	private void mychrFall(int o_no) {
		obj m;
		int y, vy;
		m = o[o_no];
		// Gravity adds 1 px a tick to the fall speed, capped at 8. From -4 the steps are -4, -3
		// and so on, so the player rises briefly and then drops; below GH+16 the game ends.
		y=m.oy+m.ovy;
		vy=m.ovy+(1<<16); if(vy>(8<<16))vy=(8<<16);
		m.oy=y;
		m.ovy=vy;
		if(y>(GH+ 16)<<16)setOver();
	}
	// 自機と星・アイテムの当たり判定
	private void mychrCchk() {
		int i, j, k, l, m, n;
		// A hit means both axes are within 8 px, or 14 px for a big star. Only the first hit found
		// is handled each tick.
		if(hmax<=0)return;

		for(i=hmax-1; i>=0; i--) {
			k = hl[i];
			l= o[k].of;
			m = ((l==3&&o[k].big==1) ? 0xe0000 : 0x80000);
			if(abs(o[k].ox-o[0].ox)<m && abs(o[k].oy-o[0].oy)<m) {
				// Items are collected at once, even during the flash.
				if(l == 6) { // item
					j = o[k].ox;m=o[k].oy;n=o[k].oc;
					getItem(j, m, n);
					killObj(k);
					return;
				}

				if(bss==0) {
					l=(o[k].oc & 7)+1;
					// An unchained star scores (colour+1)*10 times the combo and joins the chain.
					// When the chain is full, the oldest star is dropped first.
					if ((o[k].oc&0x80)==0) {
						j=o[k].ox;m=o[k].oy;n=l*10;
						calcStimes(l);
						addScore(l*10*ctim);
						makePts(j, m, n, ctim);
		
						if(cnum<cmax) {
							conLine(k);
							play_conSE(k);
						} else {
							cutLine(cp[0]);
							conLine(k);
							play_conSE(k);
						}
						return;
					}
					// 先頭の星に戻ったら囲み完成
					if (cnum>=3)if (cp[0]==k) {
						// Touching the first star again with at least three chained closes the
						// loop. The star is appended a second time, the 6-frame flash starts, and
						// everything inside is marked.
						j=o[k].ox;m=o[k].oy;
						l=(o[k].oc & 7)+1;
						calcStimes(l);
						addScore(l*10*ctim);
						makePts(j, m, l*10, ctim);
						conLine(k);
						bss=6;
						kakomiNum();
						return;
					}
				}
			}
		}
		return;
	}
	private void cmaxLimit(int nm) {
		// Drops the oldest stars until the chain fits within nm, then sets the capacity.
		if(cnum>nm)while(cnum>nm)cutLine(cp[0]);
		cmax=(short)nm;
	}

	private void getItem(int px, int py, int it_no) {
		int p = 40, sfx = 42;
		getPanX(px);
		// Item types: 0 gives 500 points, 1 gives 400 frames of speed-up, 2 clears the field, 3
		// adds a chain slot up to 8, and 4 adds a life up to 9.
		switch(it_no) {
		case 0: // 500pts
			makePts(px, py, 500, 1);
			addScore(500);
			break;
		case 1: // speed-up
			spdup = 400;
			sfx = 37;
			break;
		case 2: // clear
			starClr();
			sfx = 38;

			break;
		case 3: // cmax up
			if(++cmax>8)cmax=8;
			sfx = 39;
			break;
		case 4: // 1up
			if(++left>9) {
				left=9;
			}
			setInfo(1);
			sfx = 18;
			break;
		default:
			break;
		}

	}
	private void makeEff(int px, int py, int ef_no) {
		int k;
		k = searchFree();
		if(k<0)return;
		obj o1 = o[k];
		o1.of=2;
		o1.ox=px;
		o1.oy=py;
		o1.oa=o1.ot=0;
	}
	private void makeStar(int px, int py, int ps_col, int big) {
		int k;
		obj o1;
		k = searchFree();
		if(k<0)return;
		// The same slot is refilled until |ovx| is at least 16. Headings from 32 to 95 point
		// downward around 64. Speed is sspd plus up to 127, raised by 307/256 while ks_cou forces
		// a colour; for example 200 becomes 239.
		do {
			o1 = o[k];
			o1.of=3;
			o1.ox=px;
			o1.oy=py;
			o1.bx=px;o1.by=py;
			o[k].oa= 0;
			o1.ot=0;
			o1.od=(short) (random(64)+32);// 下向き
			o1.os=(short) (random(128)+sspd);
			if(ks_cou>0){o1.os=(short)((o1.os*307)>>8);}	   
			o1.ovx=sintbl[o1.od+64]*o1.os;
			o1.ovy=sintbl[o1.od   ]*o1.os;
			o1.oc=(short)ps_col;
			o1.ol=5;
			o1.oh=0;
			o1.big=(short)big;
		} while(Math.abs(o1.ovx)< 1<<4);
		snum++;
		hl[hmax++]=(short)k;
	}
	private void makeStar2(int px, int py, int ps_col, int dir) {
		int k;
		k = searchFree();
		if(k<0)return;
		obj o1;
		while(true) {
			o1=o[k];
			o1.of=3;
			o1.ox=px;
			o1.oy=py;
			o1.bx=px;o1.by=py;
			o[k].oa= 0;
			o1.ot=0;
			o1.od=(short)(dir&0xff);
			// Each retry turns the heading by one step. These stars always get the 307/256 speed
			// boost.
			dir++;
			o1.os=(short)(random(128)+sspd);
			o1.os=(short)((o1.os*307)>>8);
			o1.ovx=sintbl[o1.od+64]*o1.os;
			o1.ovy=sintbl[o1.od   ]*o1.os;
			o1.oc=(short)ps_col;
			o1.ol=5;
			o1.oh=0;
			o1.big=0;
			if(Math.abs(o1.ovx)>=1<<4)break;
		}
		snum++;
		hl[hmax++]=(short)k;
	}

	// 棘の生成
	private void makeToge(int px, int py, int toge_type) { 
		int k;
		// Spikes are not put in hl, so the player never touches them, and they are not counted in
		// snum.
		k = searchFree();
		if(k<0)return;
		obj o1;
		do {
			o1=o[k];
			o1.of=7;
			o1.ox=px;
			o1.oy=py;
			o1.bx=px;o1.by=py;
			o1.oa= 0;
			o1.ot=0;
			o1.od=(short)  (random(64)+32); // 下向き
			o1.os=(short) (random(128)+sspd);
			o1.ovx=sintbl[o1.od+64]*o1.os;
			o1.ovy=sintbl[o1.od   ]*o1.os;
			o1.oc=(short) toge_type;
			o1.ol=5;
			o1.oh=0;
		} while(Math.abs(o1.ovx)< 1<<4);

	}

	// パーティクル生成
	private void makeParticle(int px, int py, int tp, int delay_cou) {
		int k, a,s;
		obj o1;
		// Eight particles 32 steps apart give eight directions at speed 1408, and each one sets
		// chk_par_flg. A full pool ends the burst early.
		for(k=0; k<8; k++) {
			a=searchFree();
			if(a<0)break;
			chk_par_flg = 1;
			o1=o[a];
			o1.of=4;
			o1.ox=px;
			o1.oy=py;
			o1.oa=o1.ot=0;
			o1.od=(short)(k<<5);
			s=1408;
			o1.os=(short)s;
			o1.ovx=sintbl[o1.od+64]*s;
			o1.ovy=sintbl[o1.od   ]*s;
			o1.oc=(short)tp;
			o1.oh=(short)delay_cou;
			o1.ol=10;
		}
	}
	private void makePts(int px, int py, int npt, int hld) {
		int k;
		obj o1;
		k = searchFree();
		if(k<0)return;
		o1=o[k];
		o1.of=5;
		o1.ox=px;
		o1.oy=py;
		o1.oa=o1.ot=0;
		// 上へ流れる
		o1.ovx=0;
		o1.ovy=-(1<<15);
		o1.ol=15;
		o1.oh=(short)hld;
		// Values under 100 store the tens digit with oa 90; larger values store the hundreds digit
		// with oa 91. So 30 gives 3 and 90, and 800 gives 8 and 91. The popup rises half a pixel a
		// tick for 15 ticks.
		if(npt<100) {
			o1.oc=(short)(npt/10);
			o1.oa=90;
		} else {
			o1.oc=(short)(npt/100);
			o1.oa=91;
		}
	}

	
	// アイテム生成
	private void makeItem(int px, int py, int item_start) {
		int k;
		k = searchFree();
		if(k<0)return;
		obj o1;
		o1=o[k];
		o1.of=6;
		o1.ox=px;
		o1.oy=py;
		o1.oa=o1.ot=0;
		// Items launch downward like stars, at speeds from 128 to 383, and last 240 ticks.
		o1.od=(short) (random(64)+32);
		o1.os=(short) (random(256)+128);
		o1.ovx=sintbl[o[k].od+64]*o1.os;
		o1.ovy=sintbl[o[k].od   ]*o1.os;
		o1.oc=(short)item_start;
		o1.ol=240; // 寿命
		o1.oh=0;
		hl[hmax++]=(short)k;
	}

	// オブジェクト削除
	private void killObj(int ko) {
		// A star also leaves the live count and, if chained, the chain. The object's hit-list
		// entry is removed by shifting the later entries down.
		if(o[ko].of==3) { // star_mng
			snum--;
			if((o[ko].oc&0x80)!=0)
				cutLine(ko);
		}
		o[ko].of=0;
		if(hmax<=0)return;
		// 当たり判定リストから外す
		for(int i=hmax-1; i>=0; i--) if(hl[i]==ko) {
			int a1 = (hmax-1-i);
			if(a1>0)System.arraycopy(hl, i+1, hl, i, a1);
			hmax--;
			return;
		}
	}

	// 連結から外す
	private void cutLine(int ko) {
		// Searches from cp[cnum] downward for ko and unchains it. The entries above it, including
		// the trailing player entry, shift down by one. Example: cp 5,9,12,0 with cnum 3; cutting
		// 9 gives 5,12,0 and cnum 2.
		if(cnum<=0)return;// None
		int ig = cnum;
		a_chk_ko: while(ig>=0) {
			if(cp[ig] == ko) {
				o[cp[ig]].oc&=7;
				int a1 = (cnum-ig);
				if(a1>0)System.arraycopy(cp, ig+1, cp, ig, a1);
				cnum--;
				break a_chk_ko; // 切り終了
			} else {
				ig--;
			}
		}
	}

	// 連結に加える
	private void conLine(int ko) {
		// Appends ko and then writes 0, the player's slot, after it, so the chain always ends at
		// the player.
		o[ko].oc|=0x80;
		cp[cnum  ]=(short)ko;
		cnum++;
		cp[cnum]=0; cd[cnum]=1<<8;
	}
	// 連結線を描画
	private void drawConnect() {
		int i;
		int x1,y1,x2,y2, c;
		try {
		// Lines use raw pixel coordinates. During the flash the segment to the player is left out,
		// which closes the polygon on the first star, and the colour alternates between white and
		// yellow.
		if(cnum==0) return;
		x1 = o[cp[0]].ox>>16;
		y1 = o[cp[0]].oy>>16;
		c  = cnum;

		if(bss>0) {
			c--;
			if((bss&1)!=0)
				_setColor(ofSg, 255, 255, 255);
			else
				_setColor(ofSg, 255, 255, 0);
		} else {
			_setColor(ofSg, 255, 255, 255);
		}
		for(i=1; i<=c; i++) {
			x2 = o[cp[i]].ox>>16;
			y2 = o[cp[i]].oy>>16;
			ofSg.drawLine(x1,y1,x2,y2);
			x1=x2;y1=y2;
		}
		} catch(Exception e){System.out.println("drawConnect() > Exception");
		}
	}
	// 進行方向の線分と連結線の交差判定
	private int chkhitLine2(int o_no) {
		// Casts a short probe from the object along its heading od, 1280 times the table value
		// shifted down by 16. It tests the probe against every chain segment, including the one to
		// the player. Returns the index of the first segment crossed, keeping its ends in LX1..LY2
		// for objLineBnd, or -1 if none.
		if(cnum==0)return -1;
		int lx1,lx2,ly1,ly2;
		int x1,x2,y1,y2;
		lx1 = o[cp[0]].ox>>16;
		ly1 = o[cp[0]].oy>>16;
		x1 = o[o_no].ox>>16;
		y1 = o[o_no].oy>>16;
		x2 = x1+((sintbl[o[o_no].od+64]*1280)>>16);
		y2 = y1+((sintbl[o[o_no].od   ]*1280)>>16);
		for(int i=1; i<=cnum; i++) {
			lx2 = o[cp[i]].ox>>16;
			ly2 = o[cp[i]].oy>>16;
			if(intersec(lx1,ly1,lx2,ly2,x1,y1,x2,y2)==true) {
				LX1=lx1;LY1=ly1;
				LX2=lx2;LY2=ly2;
				return(i-1);
			}
			lx1=lx2;ly1=ly2;
		}
		return(-1);
	}
	// 背景スクロール
	private void drawBG() {		 
		
        try{
		if(bg_top_H >= 128)bg_top_H = 0;
		// The image scrolls 1 px per frame, and a second copy above covers the gap.
		if(bg_top_H>0)  ofSg.drawImage(bgi, 0, bg_top_H-128, Graphics.LEFT|Graphics.TOP);
		ofSg.drawImage(bgi, 0, bg_top_H, Graphics.LEFT|Graphics.TOP);
        bg_top_H++;
        } catch(Exception e){System.out.println("drawBG() > Exception");
		}
		
	}
	// 同色連続で倍率を上げる
	private void calcStimes(int color) {
		// Consecutive stars of one colour raise ctim up to 9; a different colour resets it to 1.
		// Example: colours 2, 2, 2, 1 give 1, 2, 3, 1.
		if(gcol==color) {
			if(++ctim>9)ctim=9;
		} else {
			ctim=1;
			gcol=color;
		}
	}
 	// ゲームオーバー
	private void setOver() {
		// Runs once per game: removes the player, drops the chain and starts 100 frames of game
		// over.
		if(over!=0)return;
		o[0].of=0; // mychr disable
		linit_all();
		over=100;
	}

	// 情報表示の設定
	private void setInfo(int st) {
		// The info line shows for 30 frames.
		info_cou=30;
		info_st =(short)st;
	}
	
	////SOUND-system///////////////////
	private void nextBGM() {
		// bgmf cycles through 0, 1 and 2.
		if(++bgmf>2)bgmf=0;
		bgm_play(bgm_tbl[bgmf]);
	}
	private void play_conSE(int ko) {
		int a = (o[ko].oc & 3)+ (lv & 1);
	}
	////////////////////////////////////
	private void vibeInit() {
		vibestart=0;
		vibecou=0;
	}
	private void vibeStart(int startTime) {
		// Does nothing while vibration is off.
		if(vibemode==0)return;
		vibestart = 1;
		vibecou = (short)startTime;
	}
	private static short vibe_not_allow = 0;
	private void vibeSw(boolean Vtrg) {
		// startVibra(0,0) first probes the device, and any exception turns vibration off and sets
		// vibe_not_allow. When vibration is on and allowed, the vibra starts at frequency 70 for
		// 100 ms.
		if(Vtrg) {
			if(vibemode==1) {
				int excep = 0;
				try {
					DeviceControl.startVibra(0,0);
				} catch (Exception e) {
					excep = 1;
					vibe_not_allow = 1;
					vibemode = 0;
				}
				if (vibe_not_allow==1) if (excep==0) vibe_not_allow = 0;
				if (vibe_not_allow==0) {
					try {
						DeviceControl.startVibra(70,100); // start
					} catch (Exception e) {
						vibe_not_allow = 1;
						vibemode = 0;
						excep = 1;
					}
				}
				if (vibe_not_allow==1) if (excep==0) vibe_not_allow = 0;
			} else {
				int excep = 0;
				try {
					DeviceControl.startVibra(0,0);
				} catch (Exception e) {
					excep = 1;
					vibe_not_allow = 1;
					vibemode = 0;
				}
				if (excep==0) vibe_not_allow = 0;
			}
		} else{
			int excep = 0;
			try {
				DeviceControl.startVibra(0,0); //stop
			} catch (Exception e) {
				excep = 1;
				vibe_not_allow = 1;
				vibemode = 0;
			}
			if (vibe_not_allow == 1)
				if(excep == 0)vibe_not_allow = 0;
		}
	}


	public void PlayPhrase(int sno, int c) {
		try {
			// Plays the sound chosen by sndmode; sno is only passed on to play. Nothing restarts
			// while that sound is still playing, and sndmode 0 stays silent.
			if (sndmode<=0) return;
			if(ph[sndmode-1].getState()!=Sound.SOUND_PLAYING) {
				ph[sndmode-1].setGain(c);
				ph[sndmode-1].play(sno);
			}
		} catch (Exception e) {
			System.out.println("PlayPhrase() : cannot play BGM");
			e.printStackTrace();
		}
	}

	private void StopPhrase(Sound p) {
		try {
			if(p.getState()==Sound.SOUND_PLAYING) {
				p.stop();
			}
		} catch (Exception e) {
			System.out.println("StopPhrase() : cannot stop");
			e.printStackTrace();
		}
		return;
	}

	private void bgm_play(int n) {
		bgm_playn(n, 0);
	}
	private void bgm_playn(int n, int cnt) {

	}
	private void bgm_stop() {

	}



	// X座標をパン値(0-127)に変換
	private int getPanX(int a1) {
		// Example: pixel 64 in a 128-wide field gives 63.
		int i;
		i = (a1>>16)*127/GW;
		if(i<0)i=0;
		else if(i>127)i=127;
		return i;
	}

	private void phrase_kill() {
	
	}



	protected synchronized void keyPressed(int keyCode){
		try {
		int
			h = keyCode;
		// Negative codes are mapped to game actions. LEFT, RIGHT, UP and DOWN set bits 0 to 3, and
		// number keys set their own bits from 0x10000 up, so mychrCtrl can tell the two apart.
		if(h<0)h=getGameAction(keyCode);
		if(h==Canvas.LEFT) GetKey |= (1<< 0);
		else if (h==Canvas.RIGHT) GetKey |= (1<< 1);
		if(h==Canvas.UP)    GetKey |= (1<< 2);
		else                   
		if (h==Canvas.DOWN)    GetKey |= (1<< 3);

		// The left soft key pauses and opens the menu. The right soft key exits from the title and
		// opens the menu during play.
		if (keyCode==KEY_SOFTKEY1) { // メニュー画面へ
			if (ST == -1)return;
			PauseGame(true);
			iLT.MenuScreenRequest();
		} else
			if (keyCode==KEY_SOFTKEY2) {
				if (ST == -1)return;
				if (ST == 1) {
					// タイトルでは終了
					iLT.destroyApp(false);
					iLT.notifyDestroyed();
				} else if (ST == 0) { // ゲーム中はメニューへ
					iLT.MenuScreenSetContinue();
					iLT.MenuScreenRequest();
				} else if (ST == 4) {
					iLT.MenuScreenRemoveContinue();
					gameinit();
				}
			}
		// Star toggles mute, pound toggles vibration, and 5 sets bit 24 to drop the chain.
		if(h==KEY_STAR){ // mute
			MuteSound();
		} else 
			if(keyCode!=KEY_NUM2 && h==KEY_POUND){ // バイブ
				SetVibrate();
			}
		if(h==KEY_NUM5){ // 連結解除
			GetKey|=(1<<24);
		}
        
		if(h==KEY_NUM4){
			GetKey|=0x10000;
		}else if(h==KEY_NUM6){
			GetKey|=0x20000;
		}else if(h==KEY_NUM8){
			GetKey|=0x40000;
		}else if(h==KEY_NUM2){
			GetKey|=0x80000;
		}else if(h==KEY_NUM1){
			GetKey|=0x100000;
		}else if(h==KEY_NUM3){
			GetKey|=0x200000;
		}else if(h==KEY_NUM7){
			GetKey|=0x400000;
		}else if(h==KEY_NUM9){
			GetKey|=0x800000;
	  }} catch(Exception e) {
		  System.out.println("keyPressed() > Exception");
	  }
	}
	protected synchronized void keyReleased(int keyCode){
		int
			h=keyCode;
		// Clears the same bits that keyPressed sets.
		if(h< 0)h=getGameAction(keyCode);
		if(h==Canvas.LEFT)  GetKey&=~(1<< 0);else
			if(h==Canvas.RIGHT) GetKey&=~(1<< 1);
		if(h==Canvas.UP)    GetKey&=~(1<< 2);else
			if(h==Canvas.DOWN)  GetKey&=~(1<< 3);
		if(keyCode == KEY_SOFTKEY1){
			GetKey &= ~(1<< 5);
		} else if(keyCode == KEY_SOFTKEY2){
			GetKey&=~(1<< 6);
		}
		if(h==KEY_NUM5){
			GetKey&=~(1<<24);
		}else if(h==KEY_NUM4){
			GetKey&=~0x10000;
		}else if(h==KEY_NUM6){
			GetKey&=~0x20000;
		}else if(h==KEY_NUM8){
			GetKey&=~0x40000;
		}else if(h==KEY_NUM2){
			GetKey&=~0x80000;
		}else if(h==KEY_NUM1){
			GetKey&=~0x100000;
		}else if(h==KEY_NUM3){
			GetKey&=~0x200000;
		}else if(h==KEY_NUM7){
			GetKey&=~0x400000;
		}else if(h==KEY_NUM9){
			GetKey&=~0x800000;
	  }
	}

	/**
	 * Pauses whenever the canvas is hidden.
	 */
	protected void hideNotify() {
		//アイコン化(アクティブじゃなくなった時に呼び出される)
		PauseGame(true);
	}

	protected void showNotify() {
		//アイコン化からの復帰時に呼び出される
		PlayPhrase(0, 1);
		// Restarts the sound; if the game is paused, the menu returns instead of the game.
		if(pauseFlg) {
			iLT.MenuScreenRequest();	
		} else {
			repaint();
			// The emulator calls showNotify before the canvas is current, and servicing the
			// repaint then throws.
			if(isShown())serviceRepaints();
		}
	}

	// 描画要求
	public void StartGame() {
		pauseFlg = false;
		repaint();
		serviceRepaints();
	}
	// ゲームを再開
	public void ContinueGame() {
		// Goes back to play without resetting the game, setting redrawCou to 2 as after a pause.
		ST = 0;
		redrawCou = 2;
		pauseFlg = false;
	}
	
	public int GetSound() {
		return sndmode;
	}
	public void SetSound() {
		// Stops the current sound, steps sndmode from 0 to 4 and wraps, then starts the new sound;
		// from 4 it wraps to 0, which is silent.
		if (sndmode>=1&&sndmode<=4) StopPhrase(ph[sndmode-1]);
		if (++sndmode>4) sndmode=0;
		if (sndmode>=1&&sndmode<=4) PlayPhrase(0, 1);
	}
	public void MuteSound() {
		// Toggles between silent and sound 1.
		if (sndmode>=1&&sndmode<=4) {
			StopPhrase(ph[sndmode-1]);
			sndmode=0;
		} else {
			sndmode=1;
			PlayPhrase(0, 1);
		}
	}

	public int GetVibrate() {
		return vibemode;
	}
	public void SetVibrate() {
		// Stops the vibra first, and if that fails the setting is left alone. Turning vibration on
		// gives a short pulse as feedback, except during unpaused play.
		vibeSw(false);
		if(vibe_not_allow!=0)return;
		if ((vibemode ^= 1) == 1)
			if (ST != 0 || pauseFlg)
				vibeSw(true);
	}
	public short GetVibAllow() {
		// Probes the device by stopping the vibra and returns 1 if that failed.
		vibeSw(false);
		return vibe_not_allow;
	}

	public void SetSettingScreenInst(SettingScreen iSS) {
		this.iSS = iSS;
	}

}
