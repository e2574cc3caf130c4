import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet once per test JVM in MicroEmulator's Headless mode (record
 * store in memory), presses keys through the emulator and reads what the game holds.
 */
final class Game {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static LinkleTwinkle midlet;
	static LinkleTwinkleCanvas canvas;
	/** What the game printed while it started. */
	static String startLog;

	static synchronized void start() {
		if (midlet != null) return;
		startLog = capture(() -> {
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "128",
					"LinkleTwinkle"});
			attach();
		});
	}

	/** Takes the MIDlet that the emulator runs now and waits for its title. */
	static void attach() {
		waitFor("the MIDlet", () -> MIDletBridge.getMIDletAccess().midlet instanceof LinkleTwinkle);
		midlet = (LinkleTwinkle) MIDletBridge.getMIDletAccess().midlet;
		canvas = midlet.canvas;
		waitFor("the title", Game::onTitle);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static boolean onTitle() {
		return current() == canvas && num("ST") == 1;
	}

	/** Presses and releases a key, then waits for the screens' frame loops to take it. */
	static void press(int key) {
		DisplayAccess display = display();
		display.keyPressed(key);
		display.keyReleased(key);
		sleep(200);
	}

	static void hold(int key, int ms) {
		display().keyPressed(key);
		sleep(ms);
		display().keyReleased(key);
		sleep(100);
	}

	/** Goes back to the title as a player would, from wherever the game is. */
	static void toTitle() {
		for (int i = 0; i < 4 && !onTitle(); i++) {
			if (current() == canvas) press(SOFT_LEFT);
			else press(SOFT_RIGHT);
		}
		waitFor("the title", Game::onTitle);
	}

	static int menuRow() {
		return (Integer) field(MenuScreen.class, current(), "menu_flg");
	}

	/** Opens the menu from the title and selects a row (1 New game ... 5 Exit). */
	static void select(int row) {
		toTitle();
		press(SOFT_LEFT);
		for (int i = 0; i < 6 && menuRow() != row; i++) press(DOWN);
		press(SOFT_LEFT);
	}

	static void newGame() {
		select(1);
		waitFor("play", () -> current() == canvas && num("ST") == 0);
	}

	/** Stops the canvas's own loop (paused play only sleeps) so a test can step frames itself. */
	static void freeze() {
		canvas.pauseFlg = true;
		sleep(200);
		canvas.gameinit();
		canvas.pauseFlg = true;
	}

	static void step(int frames) {
		for (int i = 0; i < frames; i++) canvas.gmupdate();
	}

	static obj[] objs() {
		return play("o", obj[].class);
	}

	static obj linka() {
		return objs()[0];
	}

	static void moveLinka(int x, int y) {
		linka().ox = x << 16;
		linka().oy = y << 16;
	}

	/** Makes a resting star at (x, y) with the canvas's own makeStar and returns its slot. */
	static int star(int x, int y, int colour, int big) {
		call("makeStar", x << 16, y << 16, colour, big);
		int k = num("om");
		obj s = objs()[k];
		s.ovx = s.ovy = 0;
		s.os = 0;
		return k;
	}

	static int num(String name) {
		return ((Number) field(LinkleTwinkleCanvas.class, null, name)).intValue();
	}

	static <T> T play(String name, Class<T> type) {
		return type.cast(field(LinkleTwinkleCanvas.class, canvas, name));
	}

	static Object field(Class<?> c, Object target, String name) {
		try {
			return declared(c, name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Class<?> c, String name, Object value) {
		try {
			declared(c, name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field declared(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void call(String name, int... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				types[i] = int.class;
				values[i] = args[i];
			}
			Method m = LinkleTwinkleCanvas.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			m.invoke(canvas, values);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the action and returns what it printed on standard output. */
	static String capture(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		out.print(buf);
		return buf.toString();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
