/*
 * Checks what Exit stores across one exit and restart of the MIDlet in the same JVM. records()
 * reads the store's three records in order, which the assertions treat as high score, music state
 * and vibration state. After the first exit, the test resets the canvas's static fields and
 * restarts the MIDlet through the emulator. The restarted MIDlet must then show the stored values.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.launcher.Launcher;

/** Job 8: Exit keeps the high score, the music and the vibration for the next start. */
public class SaveTest {

	private static String[] records() throws Exception {
		RecordStore store = RecordStore.openRecordStore("LinkleTwinkle", false);
		try {
			String[] values = new String[store.getNumRecords()];
			// Record ids start at 1, so value i comes from record i + 1.
			for (int i = 0; i < values.length; i++) values[i] = new String(store.getRecord(i + 1));
			return values;
		} finally {
			store.closeRecordStore();
		}
	}

	private static void exited(LinkleTwinkle midlet) {
		// The emulator replaces the exited MIDlet, so the bridge stops returning it.
		Game.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletAccess().midlet != midlet);
	}

	@Test
	public void exitSavesAndTheNextStartReadsItBack() throws Exception {
		Game.start();
		assertArrayEquals("first start", new String[] {"0", "1", "1"}, records());

		Game.newGame();
		Game.freeze();
		// The game is frozen first, so no play changes the 1230 before Exit saves it.
		Game.call("addScore", 1230);
		Game.select(2);
		Game.press(Game.SOFT_LEFT);
		// These presses take the music from 1 to 2 to 3, then turn vibration from 1 to 0 on the
		// next row, then return to the menu.
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.DOWN);
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.SOFT_RIGHT);
		for (int i = 0; i < 6 && Game.menuRow() != 5; i++) Game.press(Game.UP);
		LinkleTwinkle first = Game.midlet;
		Game.press(Game.SOFT_LEFT);
		exited(first);
		// Exit stores the score 1230, music state 3 and vibration 0.
		assertArrayEquals(new String[] {"1230", "3", "0"}, records());

		// A new start begins with the values the canvas's fields are declared with.
		Game.setField(LinkleTwinkleCanvas.class, "HI", 0);
		Game.setField(LinkleTwinkleCanvas.class, "sndmode", (short) 1);
		Game.setField(LinkleTwinkleCanvas.class, "vibemode", (short) 1);
		// The emulator starts the MIDlet again, as its window's restart does.
		Object launcher = MIDletBridge.getMIDletAccess().midlet;
		((CommonInterface) Game.field(Launcher.class, launcher, "common")).initMIDlet(true);
		// Waits for the new MIDlet and its title, then points Game at its canvas.
		Game.attach();
		assertNotSame(first, Game.midlet);
		assertEquals(1230, Game.num("HI"));
		Game.select(2);
		assertEquals("Settings show the kept music", 3, Game.field(SettingScreen.class, null, "sndmode"));
		assertEquals(0, Game.midlet.GetVibrateState());

		// Advances the music from 3 to 4, so the second save below can be told apart from the
		// first.
		Game.press(Game.SOFT_LEFT);
		Game.toTitle();
		LinkleTwinkle second = Game.midlet;
		Game.press(Game.SOFT_RIGHT);
		exited(second);
		assertArrayEquals("Exit on the title saves too", new String[] {"1230", "4", "0"}, records());
	}
}
