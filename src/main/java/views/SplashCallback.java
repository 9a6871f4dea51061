/*
 * Callback contract with one method signalling that the splash finished showing.
 */
package views;

public interface SplashCallback {
    void finishShow();
}
