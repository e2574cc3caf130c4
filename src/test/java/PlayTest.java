/*
 * Each test starts a new game through the menu. It then either presses keys while the canvas runs
 * its own loop, or calls Game.freeze and advances frames itself with Game.step. Positions are set
 * and read shifted left 16 bits, as Game.moveLinka and Game.star write them. Game.freeze re-runs
 * gameinit, so after it the score and the chain begin again from their start values.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3, 4 and 9, and the rules of play they rest on. */
public class PlayTest {

	@Before
	public void play() {
		Game.start();
		Game.newGame();
	}

	private static boolean continueSelected() {
		// During play the menu adds row 0 (Continue) above rows 1 to 5, and a pause must open the
		// menu on that row.
		return Game.current() instanceof MenuScreen
				&& (Boolean) Game.field(MenuScreen.class, Game.current(), "Continue_Flg") && Game.menuRow() == 0;
	}

	private static int fallingStar() {
		Game.waitFor("a star", () -> Game.num("snum") > 0);
		// The test treats an object with of == 3 as a star and scans the first 80 slots for one.
		for (int i = 0; i < 80; i++) if (Game.objs()[i].of == 3) return i;
		throw new AssertionError("no star");
	}

	@Test
	public void linkaMovesWithArrowsAndDigitsAndStarsFall() {
		obj linka = Game.linka();
		int x = linka.ox, y = linka.oy;
		// Holding for 300 ms spans several frames, so Linka moves more than once.
		Game.hold(Game.RIGHT, 300);
		assertTrue(linka.ox > x);
		assertEquals(y, linka.oy);
		x = linka.ox;
		Game.hold(Canvas.KEY_NUM7, 300);
		assertTrue("7 moves left", linka.ox < x);
		assertTrue("7 moves down", linka.oy > y);
		obj star = Game.objs()[fallingStar()];
		int starY = star.oy;
		Game.waitFor("the star to fall", () -> star.oy > starY);
		long start = System.currentTimeMillis();
		int frames = Game.num("cou");
		Game.sleep(2000);
		frames = Game.num("cou") - frames;
		// Checks the pacing of at most one frame per 80 ms, with a slack of 3 frames. For example,
		// 2000 ms of elapsed time allows 2000 / 80 + 3 = 28 frames.
		assertTrue(frames + " frames, one per 80 ms", frames <= (System.currentTimeMillis() - start) / 80 + 3);
	}

	@Test
	public void softKeyPausesAndContinueResumesTheSameGame() {
		Game.hold(Game.LEFT, 200);
		obj star = Game.objs()[fallingStar()];
		Game.press(Game.SOFT_LEFT);
		assertTrue(continueSelected());
		assertTrue(Game.canvas.pauseFlg);
		int x = Game.linka().ox, starY = star.oy;
		// Several frames' worth of time passes, so an unchanged star shows that the paused loop
		// does not advance play.
		Game.sleep(300);
		assertEquals(starY, star.oy);
		Game.press(Game.SOFT_LEFT);
		assertSame(Game.canvas, Game.current());
		assertEquals(0, Game.num("ST"));
		// Linka keeps its position, which shows that Continue resumed the same game rather than
		// starting a new one.
		assertEquals(x, Game.linka().ox);
		Game.waitFor("the star to fall again", () -> star.oy > starY);
	}

	@Test
	public void rightSoftKeyAndHidingPauseWithContinueSelectedAndMenuWraps() {
		Game.press(Game.SOFT_RIGHT);
		assertTrue(continueSelected());
		Game.press(Game.UP);
		assertEquals("Up from Continue wraps to Exit", 5, Game.menuRow());
		Game.press(Game.DOWN);
		assertEquals("Down from Exit wraps to Continue", 0, Game.menuRow());
		// Down moves to row 1 (New game), so the SOFT_LEFT press starts a fresh game.
		Game.press(Game.DOWN);
		Game.press(Game.SOFT_LEFT);
		Game.waitFor("a new game", () -> Game.current() == Game.canvas && Game.num("ST") == 0);
		Display display = Game.display().getDisplay();
		// Showing another screen hides the canvas. The game pauses on hide, and when the canvas is
		// shown again it opens the menu with Continue selected.
		display.setCurrent(new Form("call"));
		Game.waitFor("the canvas hidden", () -> Game.canvas.pauseFlg);
		display.setCurrent(Game.canvas);
		Game.waitFor("the menu", () -> Game.current() instanceof MenuScreen);
		assertTrue(continueSelected());
	}

	@Test
	public void starAndPoundToggleMusicAndVibrationInPlay() {
		// Turns the music on first, if it is off, so that there is a playing tune to stop.
		if (Game.midlet.GetSoundState() == 0) Game.canvas.MuteSound();
		int tune = Game.midlet.GetSoundState();
		Sound playing = Game.play("ph", Sound[].class)[tune - 1];
		Game.press(Canvas.KEY_STAR);
		assertEquals(0, Game.midlet.GetSoundState());
		assertNotEquals(Sound.SOUND_PLAYING, playing.getState());
		// Star turns the music back on at state 1, the first tune, not at the tune that was
		// playing before.
		Game.press(Canvas.KEY_STAR);
		assertEquals(1, Game.midlet.GetSoundState());
		assertEquals(Sound.SOUND_PLAYING, Game.play("ph", Sound[].class)[0].getState());
		int vibration = Game.midlet.GetVibrateState();
		Game.press(Canvas.KEY_POUND);
		assertEquals(1 - vibration, Game.midlet.GetVibrateState());
		Game.press(Canvas.KEY_POUND);
		assertEquals(vibration, Game.midlet.GetVibrateState());
	}

	/** Chains three stars of one colour and touches the first again; returns its slot. */
	private static int chainLoop(int colour) {
		// The three stars make a triangle with corners at (40, 50), (90, 50) and (64, 100). Linka
		// then touches each corner in turn, one frame per touch, and ends on the first star to
		// close the loop.
		int first = Game.star(40, 50, colour, 0);
		Game.star(90, 50, colour, 0);
		Game.star(64, 100, colour, 0);
		int[][] touches = {{40, 50}, {90, 50}, {64, 100}, {40, 50}};
		for (int[] t : touches) {
			Game.moveLinka(t[0], t[1]);
			Game.step(1);
		}
		return first;
	}

	@Test
	public void closingALoopScoresItTurnsEnclosedStarsToItemsAndClearsTheChain() {
		Game.freeze();
		// The colour-0 star at (64, 70) lies inside the triangle, so closing the loop encloses it.
		Game.star(64, 70, 0, 0);
		// With bnum preset to 4, this loop is the fifth, which the lv assertion below expects to
		// raise lv to 1.
		Game.setField(LinkleTwinkleCanvas.class, "bnum", (short) 4);
		int a = chainLoop(1);
		assertEquals("three stars and the first again", 4, Game.num("cnum"));
		// Each touch scores 20 times its place in the chain: 20 + 40 + 60 + 80 = 200.
		assertEquals(20 + 40 + 60 + 80, Game.num("SC"));
		assertEquals(0x80, Game.objs()[a].oc & 0x80);
		Game.step(6);
		assertEquals(0, Game.num("cnum"));
		assertEquals("one colour triples the loop", 3, Game.num("total_times"));
		// The 200 from the touches, plus (3 * 200 + 100) times the multiplier 3, gives 200 + 2100
		// = 2300.
		assertEquals(200 + (3 * 200 + 100) * 3, Game.num("SC"));
		int stars = 0, items = 0, particles = 0;
		for (obj o : Game.objs()) {
			if (o.of == 3) stars++;
			// The counts follow the test's own labels: of 3 is a star, of 6 with oc 0 is an item,
			// and of 4 is a particle.
			if (o.of == 6 && o.oc == 0) items++;
			if (o.of == 4) particles++;
		}
		assertEquals(0, stars);
		assertEquals("the enclosed star is an item", 1, items);
		assertTrue(particles > 0);
		assertEquals("fifth loop", 1, Game.num("lv"));

		Game.freeze();
		chainLoop(4);
		Game.step(6);
		assertEquals("colour 4 multiplies by six", 6, Game.num("total_times"));
		// The touches score 50 each step: 50 + 100 + 150 + 200 = 500. The loop adds 3 * 500 * 6 =
		// 9000. Freeze reset the score, so the first loop's 2300 is not included.
		assertEquals(50 + 100 + 150 + 200 + 3 * 500 * 6, Game.num("SC"));
		Game.setField(LinkleTwinkleCanvas.class, "total_cou", (short) 24);
		// Draws one frame with total_cou at 24, and fails if the drawing code prints its exception
		// message.
		String log = Game.capture(Game.canvas::gmdraw);
		assertFalse(log, log.contains("mypaint() > Exception"));
	}

	@Test
	public void crossingSegmentSpikeAndFiveCutTheChain() {
		Game.freeze();
		Game.star(30, 60, 0, 0);
		Game.star(90, 60, 1, 0);
		Game.star(60, 30, 2, 0);
		int[][] touches = {{30, 60}, {90, 60}, {60, 30}};
		for (int[] t : touches) {
			Game.moveLinka(t[0], t[1]);
			Game.step(1);
		}
		assertEquals(3, Game.num("cnum"));
		// The line from the last star (60, 30) to Linka at (60, 100) crosses the first segment,
		// (30, 60) to (90, 60), at (60, 60).
		Game.moveLinka(60, 100);
		Game.step(1);
		assertTrue("the line to Linka crosses the first segment", Game.num("cnum") < 3);

		int chained = Game.num("cnum");
		short[] cp = Game.play("cp", short[].class);
		obj first = Game.objs()[cp[0]], second = Game.objs()[cp[1]];
		// Places a spike 3 pixels above the midpoint of the first remaining segment and holds it
		// still, so it touches only that segment.
		Game.call("makeToge", (first.ox + second.ox) / 2, (first.oy + second.oy) / 2 - (3 << 16), 0);
		obj spike = Game.objs()[Game.num("om")];
		spike.od = 64;
		spike.ovx = spike.ovy = 0;
		Game.moveLinka(60, 120);
		Game.step(1);
		assertEquals("the spike cuts the segment", chained - 1, Game.num("cnum"));

		// Key 5 stays down across a frame so the frame sees it pressed, and that clears the whole
		// chain.
		Game.display().keyPressed(Canvas.KEY_NUM5);
		Game.sleep(100);
		Game.step(1);
		Game.display().keyReleased(Canvas.KEY_NUM5);
		assertEquals(0, Game.num("cnum"));
	}

	@Test
	public void lostStarCostsALifeAndVibratesAndTheLastEndsTheGame() {
		// Turns vibration on, so the lost star's vibra call is printed and can be checked.
		if (Game.midlet.GetVibrateState() == 0) Game.midlet.SetVibrateState();
		Game.freeze();
		int lives = Game.num("left");
		String log = Game.capture(() -> {
			// The star starts on the screen's last row and falls 2 pixels per frame, so one step
			// carries it off the 128-pixel screen. The sleep stays inside capture so output
			// printed in that time is caught too.
			Game.objs()[Game.star(60, 127, 0, 0)].ovy = 2 << 16;
			Game.step(1);
			Game.sleep(300);
		});
		assertEquals(lives - 1, Game.num("left"));
		assertTrue(log, log.contains("Vibra: strength 70, 100 ms"));
		Game.setField(LinkleTwinkleCanvas.class, "left", 1);
		Game.objs()[Game.star(20, 127, 0, 0)].ovy = 2 << 16;
		Game.step(1);
		assertEquals(0, Game.num("left"));
		// Thirty frames reach game over, and the hundred below let the game return to the title.
		Game.step(30);
		assertTrue("Game over", Game.num("over") > 0);
		Game.step(100);
		Game.waitFor("the title", Game::onTitle);
	}
}
