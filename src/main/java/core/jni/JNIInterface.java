/*
 * Bridges native game code and Java: the static game methods log each event and pass it to
 * GameInterface, while the native methods are implemented in a loaded native library.
 */
package core.jni;

import core.Utils;

import managers.GameInterface;

public class JNIInterface {

	public static void gameButtonPressed(int type) {
		Utils.Log("JNIInterface.gameButtonPressed: " + type);
		GameInterface.SendNativeButtonPressed(type);
	}

	public static void gameOilPumped() {
		Utils.Log("JNIInterface.gameOilPumped");
		GameInterface.SendNativeOilPumped();
	}
	
	public static void gameOilPumpedAuto() {
		Utils.Log("JNIInterface.gameOilPumpedAuto");
		GameInterface.SendNativeOilPumpedAuto();
	
	}

	/**
	 * Only a return of exactly 1 from the native check counts as a hit.
	 */
	public static boolean nativeTryTouch(int x, int y) {
		return nativeCheckTouch(x, y) == 1;
	}

	public static native int nativeCheckTouch(int x, int y);

	public static native void nativeDataUpdated (String name);
	
	public static native void nativePlayTutorial (String name);
	
	public static native void nativePlayAnimation (String name);
}
