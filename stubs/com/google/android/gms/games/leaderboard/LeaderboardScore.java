// Stand-in for Google Play games services' leaderboard score: one player's best score and rank.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {

    private final String holderName;
    private final long rawScore;
    private final long rank;

    LeaderboardScore(String holderName, long rawScore, long rank) {
        this.holderName = holderName;
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }

    public String getScoreHolderDisplayName() {
        return holderName;
    }
}
