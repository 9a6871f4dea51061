/*
 * Receives an HTTPAdapter outcome: the possibly decoded response body, or a failure.
 */
package core.http;

public interface HTTPCallback {
    void onRequsetSucceded(String result);
    void onRequestFailed();
}
