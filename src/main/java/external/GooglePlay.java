/*
 * Bridges Google Play Games sign-in, leaderboards and achievements to the game script. Each
 * request is answered by writing a value into Native._data through GameInterface.SendRequest,
 * keyed by request type and id, where 0 means failure. Init builds one GoogleApiClient with the
 * Plus and Games APIs and makes this object its connection listener. AuthLocalPlayer connects it;
 * onConnected and onConnectionFailed then report the account name or 0 under gamecenter_auth. A
 * failure that has a resolution launches the resolution screen with REQUEST_CODE_RESOLVE_ERR, and
 * its result must come back through onActivityResult to retry the connection or report failure.
 */
package external;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.plus.Plus;

import core.Utils;

import managers.GameInterface;

import org.json.JSONObject;

public class GooglePlay implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set by Init; used for toasts on the UI thread, for launching Play Games screens and for
     * starting connection resolutions.
     */
    private static Activity _activity;
    private static GooglePlay instance = new  GooglePlay();

	/**
	 * Request codes tell the screens apart when their results come back; onActivityResult acts
	 * only on REQUEST_CODE_RESOLVE_ERR.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR 	= 9000;
    private static final int REQUEST_LEADERBOARD		= 9877701;
    private static final int REQUEST_ACHIEVEMENTS		= 9877702;
    private static final int REQUEST_CHALLENGES			= 9877703;

    public static GooglePlay GetInstance() { return instance; }

    public void Init(Activity activity) {

        _activity = activity;

		_mGoogleApiClient = new GoogleApiClient.Builder(_activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.build();
        Utils.Log("GooglePlay.Init");
	}

	/**
	 * Stays null until Init runs; most public methods check for null before touching it.
	 */
	GoogleApiClient _mGoogleApiClient = null;

	/**
	 * Returns false before Init, so callers that only check this answer 0 instead of failing.
	 */
	boolean IsAuthenticated() {
        if(_mGoogleApiClient != null)
		    return _mGoogleApiClient.isConnected();
        return false;
	}

    /**
     * If already connected, the result is reported at once. Otherwise, with showLogin set, connect
     * answers later through onConnected or onConnectionFailed; with showLogin clear, failure is
     * reported right away.
     */
    public void AuthLocalPlayer(boolean showLogin) {

		if (IsAuthenticated()) {
			SendCustomAuthSucceded();
		} else {
			if(showLogin && _mGoogleApiClient != null)
				_mGoogleApiClient.connect();
			else
			    SendCustomAuthFailed();
		}
	}

    public void  LoadLocalPlayerFriends() {
    }

    public void ShowBanner(final String title, final String descr) {
        // A Toast has to be created on the UI thread, so the call is posted to it.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_activity, title + "\n" + descr, Toast.LENGTH_LONG).show();
            }
        });
	}

	/**
	 * If Init has not run, no answer is sent at all. The cumulative flag does not affect what is
	 * submitted.
	 */
	public void ReportScore(final String leaderboard, int score, boolean cumulative) {
        if(_mGoogleApiClient != null) {
            if (!IsAuthenticated()) {
                GameInterface.SendRequest("Native._data['gamecenter_report_score_" + leaderboard + "'] = 0;");
            } else {
                // submitScoreImmediate waits for the server; the callback writes 1 only for
                // STATUS_OK and 0 for any other status.
                Games.Leaderboards.submitScoreImmediate(_mGoogleApiClient, leaderboard, score)
                        .setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                            @Override
                            public void onResult(final Leaderboards.SubmitScoreResult result) {
                                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                    GameInterface.SendRequest("Native._data['gamecenter_report_score_"+leaderboard+"'] = 1;");
                                } else {
                                    GameInterface.SendRequest("Native._data['gamecenter_report_score_"+leaderboard+"'] = 0;");
                                }
                            }
                        });
            }
        }
	}

	public void GetPlayerResults(final String leaderboard) {
        if(_mGoogleApiClient != null) {
            if (!IsAuthenticated()) {
                GameInterface.SendRequest("Native._data['gamecenter_get_player_results_"+leaderboard+"'] = 0;");
            } else {
                // Asks for the current player's all-time entry on the public leaderboard.
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_mGoogleApiClient, leaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(final Leaderboards.LoadPlayerScoreResult scoreResult) {

                                // A null score means the player has no entry on this leaderboard,
                                // and that is reported the same way as an error (0).
                                if (scoreResult != null
                                        && scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK
                                        && scoreResult.getScore() != null) {

                                    long rawScore = scoreResult.getScore().getRawScore();
                                    long rank = scoreResult.getScore().getRank();

                                    // For rank 3 and score 1500 the script receives the string
                                    // '{"rank":3,"score":1500}'.
                                    GameInterface.SendRequest("Native._data['gamecenter_get_player_results_" + leaderboard + "'] = '{\"rank\":" + rank + ",\"score\":" + rawScore + "}';");
                                } else {
                                    GameInterface.SendRequest("Native._data['gamecenter_get_player_results_" + leaderboard + "'] = 0;");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Loads the top 25 all-time public scores whatever count and offset are. The lack of a client
     * is covered because IsAuthenticated is false in that case, so 0 is sent.
     */
    public void GetResultsRange(final String leaderboard, int count, int offset) {

        ResultCallback<Leaderboards.LoadScoresResult> lsDelegate = new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(final Leaderboards.LoadScoresResult result) {

                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {

                    LeaderboardScoreBuffer scores = result.getScores();

                    String page = "";
                    for(int i=0; i<scores.getCount(); i++) {

                        LeaderboardScore lbs = scores.get(i);
                        // Rank is taken from the entry's position in the returned buffer, counting
                        // from 1, not from the score's own rank field.
                        int rank = i+1;
                        long score =  lbs.getRawScore();
                        String playerId = lbs.getScoreHolderDisplayName();
                        if(!page.equals(""))
                            page += ",";

                        // quote escapes the display name. Two entries produce
                        // [{"playerId":"Ann","rank":1,"score":90},{"playerId":"Bo","rank":2,"score":70}].
                        page += "{\"playerId\":"+JSONObject.quote(playerId)+",\"rank\":"+rank+",\"score\":"+score+"}";
                    }
                    // Closing the buffer releases its data, so it must follow the last scores.get
                    // call.
                    scores.close();
                    page = "["+page+"]";

                    // The array text is quoted again, so the script receives it as a string
                    // literal, not as a live array.
                    GameInterface.SendRequest("Native._data['gamecenter_get_results_range_"+leaderboard+"'] = "+JSONObject.quote(page)+";");

                } else {
                    GameInterface.SendRequest("Native._data['gamecenter_get_results_range_"+leaderboard+"'] = 0;");
                }
            }
        };
        if(!IsAuthenticated()) {
            GameInterface.SendRequest("Native._data['gamecenter_get_results_range_"+leaderboard+"'] = 0;");
        } else {
            // The last argument asks for fresh data from the server instead of cached results.
            int maxRes = 25;
            Games.Leaderboards.loadTopScores(_mGoogleApiClient, leaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, maxRes, true)
                    .setResultCallback(lsDelegate);
        }
    }

	/**
	 * When percent_complete is exactly 100 the achievement is unlocked. Otherwise the value is cut
	 * to an int and used as steps: 42.7 becomes 42 steps, added with increment set or set outright
	 * without it.
	 */
	public void ReportAchievement(final String achievment_id, double percent_complete, boolean increment) {

        if(_mGoogleApiClient != null) {

            ResultCallback<Achievements.UpdateAchievementResult> uaDelegate = new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result) {
                    // An unlocked result also counts as success, so unlocking an achievement
                    // already unlocked still reports 1.
                    if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK ||
                            result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
                        GameInterface.SendRequest("Native._data['gamecenter_report_achievement_" + achievment_id + "'] = 1;");
                    } else {
                        GameInterface.SendRequest("Native._data['gamecenter_report_achievement_" + achievment_id + "'] = 0;");
                    }
                }
            };

            // if we have a signin error, the achievement won't be retrieved.
            if (!IsAuthenticated()) {
                GameInterface.SendRequest("Native._data['gamecenter_report_achievement_" + achievment_id + "'] = 0;");
            } else if (percent_complete == 100) {
                Games.Achievements.unlockImmediate(_mGoogleApiClient, achievment_id)
                        .setResultCallback(uaDelegate);
            } else if (increment){
                // Incremental and step calls only apply to incremental achievements; whatever
                // status comes back is passed on through uaDelegate.
                Games.Achievements.incrementImmediate(_mGoogleApiClient, achievment_id, (int) percent_complete)
                        .setResultCallback(uaDelegate);
            } else {
                Games.Achievements.setStepsImmediate(_mGoogleApiClient, achievment_id, (int) percent_complete)
                        .setResultCallback(uaDelegate);
           }
        }
	}

	// Google Play games has no challenges: these answer as a call that can't be carried out
	public void ChallengeWithAchievement(String achievement_id, String message) {
        GameInterface.SendRequest("Native._data['gamecenter_report_challenge_with_achievement_" + achievement_id + "'] = 0;");
    }

	public void ChallengeWithScore( String identifier, String message ) {
        GameInterface.SendRequest("Native._data['gamecenter_report_challenge_with_score_" + identifier + "'] = 0;");
    }

	public void GetChallenges() {
        GameInterface.SendRequest("Native._data['gamecenter_get_challenges'] = 0;");
	}

    /**
     * Nothing happens when signed out or when pageName matches none of the three names, and any
     * exception from launching a screen is ignored.
     */
    public void ShowWindow(String pageName) {

        try {

            if (IsAuthenticated() && _mGoogleApiClient != null) {

                switch(pageName) {
                    case "leaderboards":
                        _activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(_mGoogleApiClient), REQUEST_LEADERBOARD);
                        break;
                    case "achievements":
                        _activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_mGoogleApiClient), REQUEST_ACHIEVEMENTS);
                        break;
                    case "challenges":
                        // The challenges page opens the Quests screen with every quest selected.
                        _activity.startActivityForResult(Games.Quests.getQuestsIntent(_mGoogleApiClient, Quests.SELECT_ALL_QUESTS), REQUEST_CHALLENGES);
                        break;
                }

            }
        } catch (Exception e) { }
    }

	private void SendCustomAuthSucceded() {
		// The Plus account name is what the script receives as playerId.
		String name = Plus.AccountApi.getAccountName(_mGoogleApiClient);
		GameInterface.SendRequest("Native._data['gamecenter_auth'] = '{\"playerId\":\"" + name + "\"}'; ");
	}

	private void SendCustomAuthFailed() {
        GameInterface.SendRequest("Native._data['gamecenter_auth'] = 0;");    }

	Intent mConnectionResult;

	@Override
	public void onConnected(Bundle bundle) {
        Utils.Log("GooglePlay.onConnected");
		// Completes both a login started in AuthLocalPlayer and a reconnect after a resolution.
		SendCustomAuthSucceded();
	}

	@Override
	public void onConnectionSuspended(int i) {
        Utils.Log("GooglePlay.onConnectionSuspended: " + i);
		// Reconnects straight away after a suspension; the outcome is reported through the usual
		// connection callbacks.
		if(_mGoogleApiClient != null)
			_mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)  {

        Utils.Log("GooglePlay.onConnectionFailed: " + connectionResult.getErrorCode());

        // The resolution screen's result comes back through onActivityResult, which retries or
        // reports failure.
        if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(_activity, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution screen cannot be started, connecting again gives another
				// chance to succeed or fail.
				_mGoogleApiClient.connect();
			}
		} else {
			SendCustomAuthFailed();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Utils.Log("onActivityResult: " + responseCode );
		// Only the resolution code is handled. RESULT_OK reconnects, any other result reports
		// failure, and results for the leaderboard, achievement and challenge screens are ignored.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == Activity.RESULT_OK) {
			_mGoogleApiClient.connect();
		} else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			SendCustomAuthFailed();
		}
	}

}
