// Stand-in for Google Play services' API client: signs in with the device's first Google account and keeps that player's games data in memory.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

    private static final int NO_ACCOUNT_ERROR = 4;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The api argument is ignored, so build() succeeds with no API added, whereas Play
         * services' builder rejects a client without any API.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private String accountName;
    private final Map<String, Map<String, Long>> leaderboards = new HashMap<>();
    private final Map<String, Integer> achievementSteps = new HashMap<>();
    private final Set<String> unlockedAchievements = new HashSet<>();

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    public boolean isConnected() {
        return accountName != null;
    }

    /**
     * Here connecting is synchronous and the callbacks run inside connect(), whereas Play
     * services' connect() returns at once and reports the result later.
     */
    public void connect() {
        if (isConnected()) {
            return;
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            ConnectionResult result = new ConnectionResult(NO_ACCOUNT_ERROR, null);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
            return;
        }
        accountName = accounts[0].name;
        for (ConnectionCallbacks listener : callbacks) {
            listener.onConnected(null);
        }
    }

    // The signed-in player's data, read and written by the Games and Plus stand-ins.

    public String accountName() {
        return accountName;
    }

    /** The status of a games call: OK while signed in. */
    public Status status() {
        return new Status(isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
    }

    /** Best raw score per player name on one leaderboard. */
    public Map<String, Long> leaderboardScores(String leaderboardId) {
        return leaderboards.computeIfAbsent(leaderboardId, id -> new HashMap<>());
    }

    public Map<String, Integer> achievementSteps() {
        return achievementSteps;
    }

    public Set<String> unlockedAchievements() {
        return unlockedAchievements;
    }
}
