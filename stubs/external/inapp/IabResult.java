// Stand-in for the Google Play in-app billing helper's IabResult.
package external.inapp;

/**
 * Lacks the real class's getMessage; the message appears only through toString.
 */
public class IabResult {

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isCanceled() {
        return response == IabHelper.CANCELED;
    }

    public int getResponse() {
        return response;
    }

    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
