package com.nokia.mid.sound;

/**
 * Plain stand-in for the phone's speaker, which is a device: it plays nothing, keeps the
 * playing or stopped state that its callers test, and reports play and stop on standard output.
 */
public class Sound {

	public static final int SOUND_PLAYING = 1;

	private final int size;
	private int state;
	private int gain;

	public Sound(byte[] data, int type) {
		size = data.length;
	}

	public int getState() {
		return state;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
		System.out.println("Sound: play " + size + " bytes, loop " + loop + ", gain " + gain);
	}

	public void stop() {
		state = 0;
		System.out.println("Sound: stop " + size + " bytes");
	}
}
