/*
 * Callback that HTML5Interface fires once the main game page finishes loading.
 */
package core.html5;

public interface HTML5Callback {
    void onGameLoaded();
}
