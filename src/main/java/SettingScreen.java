/*
 * Shows and edits the music and vibration settings on a 128×128 full-screen canvas. init reads the
 * current sound and vibration state from the parent, probes the vibra, and starts a roughly 40 ms
 * loop that applies queued Up/Down presses, repaints, and scrolls the background. The left soft
 * key changes the highlighted setting through the parent and mirrors the result locally. The right
 * soft key ends the loop and asks the parent to go back. showNotify re-reads the vibration state
 * whenever the screen returns to the front.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SettingScreen extends FullCanvas implements Runnable {

  private final LinkleTwinkle iParent;
  /**
   * Highlighted row: 1 is music and 2 is vibration.
   */
  private int settings_flg = 1;
  private Font sFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static Image bgi;                    // 背景
  private Image[] lini = new Image[2];
  private static int bg_top_H = 0;             // 背景スクロール変数
  private static boolean settingsMode = false; // メインループ有効/無効
  private static int sndmode   = 0;            // BGM再生変数 0=off 1=曲1 2=曲2 3=曲3 4=曲4
  private static int vibmode   = 0;            // Vibra確認   0=消  1=つく
  /**
   * After vibeSw runs, this is 1 only when the vibra probe threw an exception.
   */
  private static short allowvib = 0;           // Vibra        0=許可 1=拒否
  private static int GetKey = 0;               // キーが押されたか取得 8=下 4=上
  private static int frm_cnt    = 0;           // フレームカウンタ
  private static int frm_lincnt = 0;           // アニメカウンタ


  public SettingScreen(LinkleTwinkle parent) {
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

      sndmode = iParent.GetSoundState();

      // Vibraの状態を確認
      allowvib = iParent.GetAllowVibra();
      vibmode  = iParent.GetVibrateState();
      // The probe can override the parent's values, forcing vibration off when the device rejects
      // the vibra call.
      vibeSw();

      // メインループ開始スレッド
      settingsMode = false;
      new Thread(this).start();

    } catch (Exception e) {
      System.out.println("Settings : init() Exception");
    }
  }


  // Settingsの内容を書き込み
  private void drawSettingsScreen(Graphics g) {
    int y;
    int list_space;

    g.setClip(0,0,128,128);
    g.setColor(0,0,0);
    g.fillRect(0, 0, 128, 128);
    g.setFont(sFont);

    drawBG(g);

    list_space = sFont.getHeight()+2;

    g.setColor(255,255,255);

    if (frm_cnt % 2 == 0) {
      // アニメ画像の切り替え
      frm_lincnt = frm_lincnt ^ 1;
    }
    if (frm_lincnt == 0) {
      g.drawImage(lini[frm_lincnt], 2, 3, Graphics.TOP|Graphics.LEFT);
    } else {
      g.drawImage(lini[frm_lincnt], 2, 1, Graphics.TOP|Graphics.LEFT);
    }
    g.drawString("Settings", 64, (20-list_space)/2, Graphics.TOP|Graphics.HCENTER);
    g.drawLine(0,20,128,20);

    y = 24;
    g.setColor(25, 25, 255);
    // The bar sits on screen row settings_flg-1. For example, row 2 with list_space 14 gives
    // 24+14-1 = 37.
    g.fillRect(0, y+list_space*(settings_flg-1)-1, 128, list_space);
    g.setColor(255, 255, 255);
    // A sndmode outside 0 to 4 draws no music line. The padded labels keep the same width.
    if (sndmode == 0) {
      g.drawString("Music off             ",4,y,Graphics.TOP|Graphics.LEFT);
    } else if (sndmode == 1) {
      g.drawString("Music 1: 'Moon light' ",4,y,Graphics.TOP|Graphics.LEFT);
    } else if (sndmode == 2) {
      g.drawString("Music 2: 'Stream'     ",4,y,Graphics.TOP|Graphics.LEFT);
    } else if (sndmode == 3) {
      g.drawString("Music 3: 'Milky way'  ",4,y,Graphics.TOP|Graphics.LEFT);
    } else if (sndmode == 4) {
      g.drawString("Music 4: 'Little star'",4,y,Graphics.TOP|Graphics.LEFT);
    }
    if (vibmode == 0) {
      g.drawString("Vibration off",4,y+list_space,Graphics.TOP|Graphics.LEFT);
    } else if (vibmode == 1) {
      g.drawString("Vibration on ",4,y+list_space,Graphics.TOP|Graphics.LEFT);
    }
    // The note starts at row 3, leaving row 2 blank under the two settings.
    g.drawString("Note:",4,y+list_space*3,Graphics.TOP|Graphics.LEFT);
    g.drawString("The vibra setting cannot",4,y+list_space*4,Graphics.TOP|Graphics.LEFT);
    g.drawString("be changed when the",4,y+list_space*5,Graphics.TOP|Graphics.LEFT);
    g.drawString("phone vibra setting is",4,y+list_space*6,Graphics.TOP|Graphics.LEFT);
    g.drawString("set to off.",4,y+list_space*7,Graphics.TOP|Graphics.LEFT);
    g.setColor(255,255,0);
    g.drawString("Change",8,128-13,Graphics.TOP|Graphics.LEFT);
    g.drawString("Back",128-(sFont.stringWidth("Back")+8),128-13,Graphics.TOP|Graphics.LEFT);
  }


  private void drawBG(Graphics g) {
    try {
      // 背景を書き込む
      if (bg_top_H >= 128) bg_top_H = 0;
      if (bg_top_H > 0) {
        // Tiles a second copy 128 pixels above so the downward scroll has no gap, then wraps at
        // 128.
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
    drawSettingsScreen(g);
  }


  // --- メインループ ---
  public void run() {
    while (!settingsMode){
      try {
        procKeyState();
        frm_cnt++;
        if ( frm_cnt < 0 )frm_cnt = 0;
        repaint();
        // Waits for the paint to finish, giving one frame per loop pass.
        serviceRepaints();
        Thread.sleep(40);
      } catch (Exception e) { System.out.println("run() Exception");}
    }
  }


  // --- キーイベント処理 ---
  // settingsの表示画面上のキー操作でイベントを発生させます。
  protected synchronized void keyPressed(int keyCode) {
    try{
      int GameAction = keyCode;
      if (GameAction < 0) GameAction = getGameAction(keyCode);
      if (GameAction == Canvas.DOWN) GetKey |= 8;
      else if (GameAction == Canvas.UP) GetKey |= 4;

      // Settings画面での操作
      if (keyCode == KEY_SOFTKEY1) { // 左ボタン
        if (settings_flg == 1) {
          // The parent changes the sound first. The local copy then advances 0 to 4 and wraps, so
          // 4 becomes 0.
          iParent.SetSoundState();
          sndmode++;
          if (sndmode > 4) sndmode = 0;
        } else if (settings_flg == 2) {
          // Re-probes the vibra just before toggling. The toggle happens only if the probe
          // succeeded, and vibmode is re-read from the parent rather than flipped here.
          vibeSw();
          if (allowvib == 0) {
            iParent.SetVibrateState();
            vibmode = iParent.GetVibrateState();
          }
        }
      }
      else if (keyCode == KEY_SOFTKEY2) { // 右ボタン
        // Stops this screen's loop before handing control back to the parent.
        settingsMode = true;
        iParent.SettingScreenBackRequest();
      }
    }catch(Exception e){System.out.println("keyPressed Exception");}
  }


  private synchronized void procKeyState() {
    int k;

    k = GetKey;
    if ((k & 8) != 0) {
      settings_flg++;
      // Two rows only: Down from vibration wraps to music.
      if (settings_flg > 2) settings_flg = 1;
      GetKey &= ~8;
    }
    else if ((k & 4) != 0) {
      settings_flg--;
      // Up from music wraps to vibration.
      if (settings_flg == 0) settings_flg = 2;
      GetKey &= ~4;
    }

  }


  protected synchronized void keyReleased(int keyCode) {
  }


  // --- 表示される度に呼び込まれるメソッド ---
  // アプリが前面へ
  protected void showNotify() {
    // The vibration state may have changed while hidden, so it is re-read and probed again.
    iParent.ReplaySound();

    // Vibraの状態を確認
    allowvib = iParent.GetAllowVibra();
    vibmode  = iParent.GetVibrateState();
    vibeSw();
  }


  private void vibeSw() {
    boolean err_flg = false;

    try {
      // A zero-length, zero-intensity start is used only as a probe. An exception marks the vibra
      // as unavailable.
      DeviceControl.startVibra(0, 0);
    }
    catch(Exception e){
      err_flg = true;
      allowvib = 1;
      vibmode = 0;
    }


    // A successful probe clears an earlier refusal, so allowvib follows the latest probe.
    if (allowvib == 1 && !err_flg) {
      allowvib = 0;
    }
  }


}
