// Stand-in for Google Play games services' achievements: records unlocks and steps in the client's memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stores unlocks and steps in client memory only; the real API stores them server-side.
 */
public final class Achievements {

    public static final class UpdateAchievementResult {
        private final Status status;

        UpdateAchievementResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        if (client.isConnected()) {
            client.unlockedAchievements().add(id);
        }
        return answer(client);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        if (client.isConnected()) {
            client.achievementSteps().merge(id, numSteps, Integer::sum);
        }
        return answer(client);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        if (client.isConnected()) {
            // Overwrites, so steps can go down; the real call never lowers progress.
            client.achievementSteps().put(id, numSteps);
        }
        return answer(client);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    private static PendingResult<UpdateAchievementResult> answer(GoogleApiClient client) {
        return new PendingResult<>(new UpdateAchievementResult(client.status()));
    }
}
