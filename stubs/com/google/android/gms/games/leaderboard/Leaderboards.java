// Stand-in for Google Play games services' leaderboards: keeps each player's best score in the client's memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps one best score per account and leaderboard in client memory and always treats higher as
 * better, while the real API stores scores on the server and follows each leaderboard's sort
 * order.
 */
public final class Leaderboards {

    public static final class SubmitScoreResult {
        private final Status status;

        SubmitScoreResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static final class LoadPlayerScoreResult {
        private final Status status;
        private final LeaderboardScore score;

        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            this.status = status;
            this.score = score;
        }

        public Status getStatus() {
            return status;
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }

    public static final class LoadScoresResult {
        private final Status status;
        private final LeaderboardScoreBuffer scores;

        LoadScoresResult(Status status, LeaderboardScoreBuffer scores) {
            this.status = status;
            this.scores = scores;
        }

        public Status getStatus() {
            return status;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        if (client.isConnected()) {
            client.leaderboardScores(leaderboardId).merge(client.accountName(), score, Math::max);
        }
        return new PendingResult<>(new SubmitScoreResult(client.status()));
    }

    /**
     * timeSpan and collection are ignored, so every stored score counts; the real call filters by
     * them.
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int timeSpan, int collection) {
        LeaderboardScore score = null;
        if (client.isConnected()) {
            Map<String, Long> scores = client.leaderboardScores(leaderboardId);
            Long best = scores.get(client.accountName());
            if (best != null) {
                score = new LeaderboardScore(client.accountName(), best, rank(scores, best));
            }
        }
        return new PendingResult<>(new LoadPlayerScoreResult(client.status(), score));
    }

    /**
     * timeSpan, collection and forceReload are ignored here.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId,
            int timeSpan, int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> top = new ArrayList<>();
        if (client.isConnected()) {
            Map<String, Long> scores = client.leaderboardScores(leaderboardId);
            for (Map.Entry<String, Long> entry : scores.entrySet()) {
                top.add(new LeaderboardScore(entry.getKey(), entry.getValue(), rank(scores, entry.getValue())));
            }
            top.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
            top = top.subList(0, Math.min(maxResults, top.size()));
        }
        return new PendingResult<>(new LoadScoresResult(client.status(), new LeaderboardScoreBuffer(top)));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    private static long rank(Map<String, Long> scores, long score) {
        long rank = 1;
        for (long other : scores.values()) {
            if (other > score) {
                rank++;
            }
        }
        return rank;
    }
}
