/*
 * Drives the title menu and the screens it opens with real key presses on the emulator-run MIDlet,
 * then reads the game's fields through Game's reflection helpers. All tests share one running
 * MIDlet, because Game.start does nothing after its first call, so each test begins by returning
 * to the title. In these tests a music state s plays the Sound at ph[s - 1], and state 0 plays
 * none.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1, 2, 5, 6 and 7: the start, the menu and the screens it opens. */
public class MenusTest {

	@Before
	public void title() {
		// The game keeps whatever state the previous test left, so toTitle presses soft keys until
		// the title shows again.
		Game.start();
		Game.toTitle();
	}

	private static Sound tune(int n) {
		return Game.play("ph", Sound[].class)[n];
	}

	@Test
	public void startLoadsTheResourcesAndShowsTheTitleWithTheFirstTune() {
		assertFalse(Game.startLog, Game.startLog.contains("Exception"));
		assertNotNull(Game.canvas.bgi);
		assertNotNull(Game.canvas.items[4]);
		assertEquals(256, Game.play("sintbl", short[].class)[64]);
		assertEquals(0, Game.num("HI"));
		// Polls rather than asserting at once, because the tune can start after the title appears;
		// it fails after Game.waitFor's ten seconds.
		Game.waitFor("the first tune", () -> tune(0).getState() == Sound.SOUND_PLAYING);
	}

	@Test
	public void menuOpensFromTheTitleMovesWrapsAndGoesBack() {
		Game.press(Game.SOFT_LEFT);
		assertTrue(Game.current() instanceof MenuScreen);
		// The menu can open on a row left by an earlier test, so this presses Up at most five
		// times to reach row 1.
		for (int i = 0; i < 5 && Game.menuRow() != 1; i++) Game.press(Game.UP);
		Game.press(Game.DOWN);
		assertEquals(2, Game.menuRow());
		Game.press(Game.UP);
		// From row 2, one Up reaches row 1 and the second wraps to row 5.
		Game.press(Game.UP);
		assertEquals("Up from New game wraps to Exit", 5, Game.menuRow());
		Game.press(Game.DOWN);
		assertEquals("Down from Exit wraps to New game", 1, Game.menuRow());
		Game.press(Game.SOFT_RIGHT);
		assertTrue(Game.onTitle());
	}

	@Test
	public void settingsCycleTheMusicToggleVibrationAndGoBack() {
		// The test expects this to leave the music on state 1, so the single press below must give
		// state 2.
		if (Game.midlet.GetSoundState() != 1) Game.canvas.MuteSound();
		Game.select(2);
		assertTrue(Game.current() instanceof SettingScreen);
		Game.press(Game.SOFT_LEFT);
		assertEquals(2, Game.midlet.GetSoundState());
		assertEquals(Sound.SOUND_PLAYING, tune(1).getState());
		assertNotEquals(Sound.SOUND_PLAYING, tune(0).getState());
		int vibration = Game.midlet.GetVibrateState();
		// Down moves to the vibration row, and SOFT_LEFT flips its 0/1 state without changing the
		// music.
		Game.press(Game.DOWN);
		Game.press(Game.SOFT_LEFT);
		assertEquals(1 - vibration, Game.midlet.GetVibrateState());
		assertEquals(2, Game.midlet.GetSoundState());
		Game.press(Game.SOFT_RIGHT);
		assertTrue(Game.current() instanceof MenuScreen);
	}

	@Test
	public void musicCyclesThroughOffAndBackToTheFirstTune() {
		Game.select(2);
		// Stops on state 4, so the next press wraps the music round to 0.
		for (int i = 0; i < 5 && Game.midlet.GetSoundState() != 4; i++) Game.press(Game.SOFT_LEFT);
		Game.press(Game.SOFT_LEFT);
		assertEquals(0, Game.midlet.GetSoundState());
		// The settings screen keeps its own static sndmode, which must follow the MIDlet's state.
		assertEquals(0, Game.field(SettingScreen.class, null, "sndmode"));
		for (int i = 0; i < 4; i++) assertNotEquals(Sound.SOUND_PLAYING, tune(i).getState());
		Game.press(Game.SOFT_LEFT);
		assertEquals(1, Game.midlet.GetSoundState());
		assertEquals(1, Game.field(SettingScreen.class, null, "sndmode"));
		assertEquals(Sound.SOUND_PLAYING, tune(0).getState());
	}

	@Test
	public void instructionsPageWithinElevenPagesAndGoBack() {
		Game.select(3);
		assertTrue(Game.current() instanceof InstructionsScreen);
		Object screen = Game.current();
		// Up on page 1 stays on page 1, because the pages do not wrap.
		Game.press(Game.UP);
		assertEquals(1, Game.field(InstructionsScreen.class, screen, "inst_flg"));
		Game.press(Game.DOWN);
		Game.press(Game.SOFT_LEFT);
		assertEquals(3, Game.field(InstructionsScreen.class, screen, "inst_flg"));
		Game.press(Game.UP);
		assertEquals(2, Game.field(InstructionsScreen.class, screen, "inst_flg"));
		// Ten Downs from page 2 would pass page 12, but the pages stop at 11.
		for (int i = 0; i < 10; i++) Game.press(Game.DOWN);
		assertEquals(11, Game.field(InstructionsScreen.class, screen, "inst_flg"));
		Game.press(Game.SOFT_RIGHT);
		assertTrue(Game.current() instanceof MenuScreen);
	}

	@Test
	public void aboutShowsAndGoesBack() {
		Game.select(4);
		assertTrue(Game.current() instanceof AboutScreen);
		Game.press(Game.SOFT_RIGHT);
		assertTrue(Game.current() instanceof MenuScreen);
	}
}
