/*
 * Draws and runs the game's main menu on a 128×128 full-screen canvas. init loads the images from
 * the parent and starts a thread that polls the arrow keys about every 40 ms, repaints, and
 * scrolls the background. keyPressed records Up and Down as bits in GetKey, and procKeyState
 * consumes them on the next frame to move the highlight. The left soft key activates the
 * highlighted row through the parent, and the right soft key goes back. SetContinue and
 * RemoveContinue add or remove a leading Continue row and reset the cursor.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen extends FullCanvas implements Runnable  {

  private final LinkleTwinkle iParent;
  /**
   * When true, Continue appears as row 0, so menu_flg ranges from 0 to 5. When false, it ranges
   * from 1 to 5.
   */
  private boolean Continue_Flg = false;        // Continueが選択可能か
  /**
   * Action index of the highlighted row. 1 is New game and 5 is Exit whether or not Continue is
   * shown.
   */
  private int menu_flg = 1;                    // Menuの選択位置
  private Font sFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static Image bgi;                    // 背景
  private Image[] lini = new Image[2];
  private static int bg_top_H = 0;             // 背景スクロール変数
  /**
   * Static flag that keeps the loop alive while false. It is shared by every MenuScreen instance,
   * so it also stops any older thread.
   */
  private static boolean menuMode = false;     // メインループ有効/無効
  private static int GetKey = 0;               // キーが押されたか取得 8=下 4=上
  /**
   * Makes keyPressed return at once if a previous key event is still being handled.
   */
  private static boolean key_proc_flg = false; // キーイベント重複回避
  private static int frm_cnt   = 0;            // フレームカウンタ
  private static int frm_lincnt = 0;           // アニメカウンタ


  public MenuScreen(LinkleTwinkle parent) {
    iParent = parent;
  }

  public void init() {
    try {
      //  --- resource ---
      bgi = iParent.GetBGImage();

      for (int i = 0; i < 2; i++) {
        lini[i] = iParent.GetLinkaImage(i);
      }
      //  ----------------

      // メインループ開始スレッド
      menuMode = false;
      // The thread runs until a soft-key action sets menuMode to true.
      new Thread(this).start();

    } catch (Exception e) {
      System.out.println("Menu : init() Exception");
    }
  }

  // Menuの内容を描画
  private void drawMenuScreen(Graphics g) {
    int y;
    int list_space;

    g.setClip(0,0,128,128);
    g.setColor(0,0,0);
    g.fillRect(0, 0, 128, 128);
    g.setFont(sFont);

    drawBG(g);

    list_space = sFont.getHeight()+2;

    g.setColor(255,255,255);

    // frm_lincnt flips on every even frame, so each of the two images stays up for two ticks.
    // Drawing them at y 3 and y 1 makes the character bob.
    if (frm_cnt % 2 == 0) {
      // アニメ画像の切り替え
      frm_lincnt = frm_lincnt ^ 1;
    }
    if (frm_lincnt == 0) {
      g.drawImage(lini[frm_lincnt], 2, 3, Graphics.TOP|Graphics.LEFT);
    } else {
      g.drawImage(lini[frm_lincnt], 2, 1, Graphics.TOP|Graphics.LEFT);
    }
    // Centres the title in the 20-pixel header. For example, a font height of 12 gives list_space
    // 14 and y = (20-14)/2 = 3.
    g.drawString("LinkleTwinkle", 64, (20-list_space)/2, Graphics.TOP|Graphics.HCENTER);
    g.drawLine(0,20,128,20);

    y = 24;
    if (Continue_Flg) {
      g.setColor(25, 25, 255);
      // With Continue shown, the screen row equals menu_flg. For example, menu_flg 2 with
      // list_space 14 gives a bar at 24+28-1 = 51, behind New game.
      g.fillRect(0, y+list_space*menu_flg-1, 128, list_space);
      g.setColor(255, 255, 255);
      g.drawString("Continue",4,y,Graphics.TOP|Graphics.LEFT);
      g.drawString("New game",4,y+list_space,Graphics.TOP|Graphics.LEFT);
      g.drawString("Settings",4,y+list_space*2,Graphics.TOP|Graphics.LEFT);
      g.drawString("Instructions",4,y+list_space*3,Graphics.TOP|Graphics.LEFT);
      g.drawString("About",4,y+list_space*4,Graphics.TOP|Graphics.LEFT);
      g.drawString("Exit",4,y+list_space*5,Graphics.TOP|Graphics.LEFT);
    } else {
      g.setColor(25, 25, 255);
      // Without Continue, New game sits on screen row 0 but has menu_flg 1, so the bar is shifted
      // up one row.
      g.fillRect(0, y+list_space*(menu_flg-1)-1, 128, list_space);
      g.setColor(255, 255, 255);
      g.drawString("New game",4,y,Graphics.TOP|Graphics.LEFT);
      g.drawString("Settings",4,y+list_space,Graphics.TOP|Graphics.LEFT);
      g.drawString("Instructions",4,y+list_space*2,Graphics.TOP|Graphics.LEFT);
      g.drawString("About",4,y+list_space*3,Graphics.TOP|Graphics.LEFT);
      g.drawString("Exit",4,y+list_space*4,Graphics.TOP|Graphics.LEFT);
    }
    g.setColor(255,255,0);
    g.drawString("Select",8,128-13,Graphics.TOP|Graphics.LEFT);
    // Right-aligns Back 8 pixels from the right edge, whatever the string's width.
    g.drawString("Back",128-(sFont.stringWidth("Back")+8),128-13,Graphics.TOP|Graphics.LEFT);
  }


  private void drawBG(Graphics g) {
    try {
      // 背景を書き込む
      if (bg_top_H >= 128) bg_top_H = 0;
      // While the image has scrolled down, a second copy 128 pixels higher fills the gap at the
      // top. For example, offset 30 draws copies at -98 and 30.
      if (bg_top_H > 0) {
        g.drawImage(bgi, 0, bg_top_H-128, Graphics.TOP|Graphics.LEFT);
      }
      g.drawImage(bgi, 0, bg_top_H,Graphics.TOP|Graphics.LEFT);
      bg_top_H = bg_top_H + 1;
    }catch(Exception e){
      System.out.println("drawBG() > Exception");
    }
  }


  // --- 画像描画表示 ---
  // 画像の描画が終了するまで次の関数を読み込ませない
  public synchronized void paint(Graphics g) {
    drawMenuScreen(g);
  }


  // --- メインループ ---
  public void run() {
    while (!menuMode){
      try {
        procKeyState();
        frm_cnt++;
        // Once the counter overflows to negative it restarts at 0, which keeps the even/odd
        // animation test valid.
        if ( frm_cnt < 0 ) frm_cnt = 0;
        repaint();
        // Blocks until paint finishes, so each loop pass draws exactly one frame before the 40 ms
        // sleep.
        serviceRepaints();
        Thread.sleep(40);
      } catch (Exception e) {
        System.out.println("run() Exception");
      }
    }
  }


  private synchronized void procKeyState() {
    int k;

    k = GetKey;
    // Down wins if both bits are set, and the cursor moves one row per frame. Clearing only the
    // consumed bit leaves an Up press for the next frame.
    if ((k & 8) != 0) {
      menu_flg++;
      // Moving past Exit wraps to the first row, which is 0 with Continue and 1 without.
      if (menu_flg > 5) {
        if (Continue_Flg) {
          menu_flg = 0;
        }
        else {
          menu_flg = 1;
        }
      }
      GetKey &= ~8;
    }
    else if ((k & 4) != 0) {
      menu_flg--;
      // Moving up from New game reaches 0. That is kept when Continue exists and wraps to Exit
      // otherwise. With Continue, -1 wraps to 5.
      if (menu_flg == 0) {
        if (!Continue_Flg) {
          menu_flg = 5;
        }
      }
      else if (menu_flg < 0) {
        if (Continue_Flg) {
          menu_flg = 5;
        }
      }
      GetKey &= ~4;
    }
  }


  // --- キーイベント処理 ---
  protected synchronized void keyPressed(int keyCode) {
    try{

      if (key_proc_flg) return;
      else key_proc_flg = true;


      int GameAction = keyCode;
      // Negative codes are device-specific keys, so they are mapped to a game action. Others are
      // compared as they are.
      if (GameAction < 0) GameAction = getGameAction(keyCode);
      if (GameAction == Canvas.DOWN) GetKey |= 8;
      else if (GameAction == Canvas.UP) GetKey |= 4;

      // The two soft keys are labelled Select and Back at the bottom of the screen.
      if (keyCode == KEY_SOFTKEY1) { // 左ボタン
        // The loop is stopped and the Continue row dropped before the parent resumes the game, so
        // the menu resets to New game.
        if (menu_flg == 0) {
          menuMode = true;
          RemoveContinue();
          iParent.ContinueGame();
        }
        else if (menu_flg == 1) {
          // A new game drops the paused one, so the next pause shows Continue selected again.
          RemoveContinue();
          iParent.NewGame();
          menuMode = true;
        }
        else if (menu_flg == 2) {
          // Settings, Instructions and About leave menuMode false, so this loop keeps running
          // while the parent switches screens.
          iParent.SettingScreenRequest();
        }
        else if (menu_flg == 3) {
          iParent.instructionsScreenRequest();
        }
        else if (menu_flg == 4) {
          iParent.AboutScreenRequest();
        }
        else if (menu_flg == 5) {
          iParent.ExitGame();
        }
      }
      else if (keyCode == KEY_SOFTKEY2) { // 右ボタン
        menuMode = true;
        iParent.MenuScreenBackRequest();
      }
      key_proc_flg = false;
    }catch(Exception e){key_proc_flg = false; System.out.println("keyPressed Exception");}
  }


  protected synchronized void keyReleased(int keyCode) {
  }


  public void SetContinue() {
    // Only the first call moves the cursor onto Continue. Repeated calls keep the current
    // selection.
    if (Continue_Flg == false) {
      Continue_Flg = true;
      menu_flg = 0;
    }
  }


  public void RemoveContinue() {
    if (Continue_Flg) {
      Continue_Flg = false;
      // Puts the cursor back on New game so it never points at the removed row 0.
      menu_flg = 1;
    }
  }


  // --- 表示される度に呼び込まれるメソッド ---
  // アプリが前面へ
  protected void showNotify() {
    // Each time the menu becomes visible, the parent is asked to replay sound.
    iParent.ReplaySound();
  }


}
