package com.nokia.mid.ui;

/**
 * Plain stand-in for the phone's vibra, which is a device: it only reports each call on
 * standard output.
 */
public class DeviceControl {

	public static void startVibra(int freq, long duration) {
		System.out.println("Vibra: strength " + freq + ", " + duration + " ms");
	}
}
