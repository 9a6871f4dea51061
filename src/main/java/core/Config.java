/*
 * Holds the app's settings as static state: fixed values returned by getters, public fields
 * changed at runtime, and a player id and content version that are written to storage through
 * DataMng when asked.
 */
package core;

import managers.DataMng;

/**
 * The app's settings.
 */
public class Config {

    // The version of the game content this build carries; a stored one that differs installs it again.
    private static final int INTERNAL_VERSION = 1;
    /**
     * Starts at 0, which differs from INTERNAL_VERSION, so the content counts as not valid until
     * SetInternalVersion or SetInternalVersionActual sets a matching value.
     */
    private static int _internalVersion = 0;
    private static String _playerId = "";

    public static boolean showAds = false;
    public static String statPathUrl = "";
    public static String remoteNotificationToken = "";
    // Product ids that Billing never consumes.
    public static String[] unconsumablePurchases = {};
    // The game API server's base URL; the start run and the tests point it at a server on this machine.
    public static String gameApiUrl = "http://localhost:8080";

    public static float GetSplashShowTime() {
        return 2.5f;
    }

    public static String GetPlatformName() {
        return "android";
    }

    public static int GetGameVersion() {
        return 1;
    }

    public static String GetPlayerId() {
        return _playerId;
    }

    /**
     * With save=false only the in-memory id changes; with save=true the id is also written through
     * DataMng.
     */
    public static void SetPlayerId(String id, boolean save) {
        _playerId = id;
        if (save)
            DataMng.UpdatePlayerId(id);
    }

    public static String GetGameApiUrl() {
        return gameApiUrl;
    }

    public static String GetPaymentCheckApi() {
        // Built on each call, so a gameApiUrl changed at runtime, as the tests do, is picked up at
        // once.
        return gameApiUrl + "/payment_check";
    }

    public static String GetGameZipFilename() {
        return "game.zip";
    }

    public static String GetGameFolder() {
        return "game";
    }

    public static String GetMainGamePage() {
        return GetGameFolder() + "/index.html";
    }

    public static String GetUnzipedFileMarker() {
        return ".unzipped";
    }

    public static boolean GetAllwaysReinitTheGame() {
        return false;
    }

    public static void SetInternalVersion(int version) {
        _internalVersion = version;
    }

    /**
     * Example: a stored 0 against INTERNAL_VERSION 1 gives true, so the content is installed
     * again.
     */
    public static boolean GetIsInternalVersionNotValid() {
        return _internalVersion != INTERNAL_VERSION;
    }

    /**
     * Sets memory and storage together so that the next start reads a matching version.
     */
    public static void SetInternalVersionActual() {
        _internalVersion = INTERNAL_VERSION;
        DataMng.UpdateInternalVersion(INTERNAL_VERSION);
    }

    public static String GetNativeRedirectMarker() {
        return "native-redirect";
    }

    public static String GetRemoteNotificationSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }

    public static String GetRemoteNotificationToken() {
        return remoteNotificationToken;
    }

    public static String GetAppSecret() {
        return "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    }

    public static String GetInappPayload() {
        return "inapp";
    }

    public static String GetVkontakteAppId() {
        return "YOUR_VK_APP_ID";
    }
}
