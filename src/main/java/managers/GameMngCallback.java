/*
 * Listener that GameMng notifies when it starts the page and when the JavaScript confirms the
 * start.
 */
package managers;

public interface GameMngCallback {
	public void gameStarted();
	public void gameStartedConfirmedJS();
}
