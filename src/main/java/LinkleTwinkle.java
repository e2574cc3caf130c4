/*
 * Acts as the MIDlet entry point and screen switcher. It owns one game canvas and the menu,
 * instructions, about and settings screens, and each request method first prepares a screen or the
 * canvas and then makes it current on the display. startApp shows the canvas and starts a new
 * thread running it. The remaining methods forward sound, vibration and image access to the canvas
 * so the other screens can share its state and images.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LinkleTwinkle extends MIDlet {

	/**
	 * Initialised before the constructor body runs, so the instructions screen receives a ready
	 * canvas.
	 */
	public LinkleTwinkleCanvas canvas=new LinkleTwinkleCanvas(this);

	private Display mDisplay;
	private static int start_flg=0;
	private MenuScreen mMenu;
	private InstructionsScreen mInstructions;
	private AboutScreen mAbout;
	public SettingScreen mSetting;

	public LinkleTwinkle() {
		try {
			// If any construction step throws, the error is only printed and later screen fields
			// stay null.
			mDisplay = Display.getDisplay(this);
			mMenu = new MenuScreen(this);
			mInstructions = new InstructionsScreen(this,canvas);
			mAbout = new AboutScreen(this);
			mSetting = new SettingScreen(this);
			canvas.SetSettingScreenInst(mSetting);
		} catch (Exception e) { System.out.println("LinkleTwinkle() Exception"); }
	}

	public void startApp() {
		mDisplay.setCurrent(canvas);
		Thread gameThread = new Thread(canvas);
		gameThread.start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// Both system shutdown and ExitGame pass through here, so writeDB runs before the MIDlet
		// is destroyed.
		canvas.writeDB();
	}

	public void MenuScreenRequest() {
		// Pauses the game before the menu takes the display, so the game can continue later from
		// the same state.
		canvas.pauseFlg=true; // Force pause
		mMenu.init();
		mDisplay.setCurrent(mMenu);
	}

	public void MenuScreenBackRequest() {
		canvas.titleinit();
		canvas.titleupd();
		canvas.titdraw();
		mDisplay.setCurrent(canvas);
	}

	public void ContinueGame() {
		canvas.ContinueGame();
		mDisplay.setCurrent(canvas);
	}

	public void NewGame() {
		// Initialises, updates and draws one game frame before the canvas becomes visible.
		// NewGameScreenRequest instead shows the canvas first and then calls StartGame.
		canvas.gameinit();
		canvas.gmupdate();
		canvas.gmdraw();
		mDisplay.setCurrent(canvas);
	}

	public void ExitGame() {
		destroyApp(false);
		notifyDestroyed();
	}

	public void MenuScreenSetContinue() {
		mMenu.SetContinue();
	}

	public void MenuScreenRemoveContinue() {
		mMenu.RemoveContinue();
	}

	public void NewGameScreenRequest() {
		canvas.gameinit();
		mDisplay.setCurrent(canvas);
		canvas.StartGame();
	}

	public void GameScreenBackRequest() {
		// Reuses startApp, which also starts another thread running the canvas.
		startApp();
	}

	public void instructionsScreenRequest() {
		mInstructions.init();
		mDisplay.setCurrent(mInstructions);
	}

	public void instructionsScreenBackRequest() {
		mDisplay.setCurrent(mMenu);
	}

	public void AboutScreenRequest() {
		mAbout.init();
		mDisplay.setCurrent(mAbout);
	}

	public void AboutScreenBackRequest() {
		mDisplay.setCurrent(mMenu);
	}

	public void SettingScreenRequest() {
		mSetting.init();
		mDisplay.setCurrent(mSetting);
	}

	public void SettingScreenBackRequest() {
		mDisplay.setCurrent(mMenu);
	}

	public int GetSoundState() {
		return canvas.GetSound();
	}

	public void SetSoundState() {
		canvas.SetSound();
	}

	public int GetVibrateState() {
		return canvas.GetVibrate();
	}

	public void SetVibrateState() {
		canvas.SetVibrate();
	}

	/**
	 * The screens share these images owned by the canvas instead of loading their own copies.
	 */
	public Image GetBGImage() {
		return canvas.bgi;
	}

	public Image GetLinkaImage(int cnt) {
		return canvas.linka[cnt];
	}

	public Image GetMutableImage() {
		return canvas.ofSc;
	}

	public Graphics GetMutableGraphics() {
		return canvas.ofSg;
	}

	public void ReplaySound() {
		// Called from the screens' showNotify, so the phrase plays whenever one of those screens
		// is shown.
		canvas.PlayPhrase(0,1);
	}
	public short GetAllowVibra() {
		return canvas.GetVibAllow();
	}
}
