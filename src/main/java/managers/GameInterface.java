/*
 * Bridges JavaScript running in the HTML5 view to native services. The page calls nativeCall with
 * a JSON string, GetNativeCommandCode maps its "command" field to an integer, and
 * HandleCommingCall reads that command's fields. It then acts directly (DataMng storage, local
 * notifications, sound, ads) or delegates to Vkontakte, GooglePlay or Billing. Replies go back
 * through SendRequest as JavaScript that assigns into Native._data or calls Game methods. Until
 * GameMng reports that the game has started, those scripts are parked in _msgNormalQueue and
 * replayed later by HandleQueueRequest.
 */
package managers;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import core.Utils;
import core.html5.HTML5Engine;
import core.http.HTTPAdapter;
import core.http.HTTPCallback;
import core.notifications.LocalNotificationMng;

import external.Advertisement;
import external.Billing;
import external.GooglePlay;
import external.Vkontakte;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInterface
{
    /**
     * Init sets this field, and SendRequest uses it only to post script execution to the UI
     * thread.
     */
    private static Activity _activity = null;
    private static GameInterface instance = new GameInterface();

    public static GameInterface GetInstance()
    {
        return instance;
    }

    /**
     * Call this with the hosting activity before the game counts as started. After that point
     * SendRequest dereferences _activity for every script.
     */
    public void Init( Activity activity )
    {
        _activity = activity;
    }

    /**
     * These are internal codes for the JSON command names. GetNativeCommandCode returns 0 for any
     * unknown name, and 0 falls to the default branch of the switch.
     */
    static final int NATIVE_IS_ONLINE                                   = 1;
    static final int NATIVE_HTTP_GET                                    = 2;
    static final int NATIVE_HTTP_POST                                   = 3;
    static final int NATIVE_ASK_FOR_LOCAL_NOTIFICATIONS                 = 4;
    static final int NATIVE_SCHEDULE_LOCAL_NOTIFICATION                 = 5;
    static final int NATIVE_ASK_FOR_REMOTE_NOTIFICATIONS                = 6;
    static final int NATIVE_SET_VALUE                                   = 7;
    static final int NATIVE_GET_VALUE                                   = 8;
    static final int NATIVE_REMOVE_VALUE                                = 9;
    static final int NATIVE_SET_VALUE_KEYCHAIN                          = 10;
    static final int NATIVE_GET_VALUE_KEYCHAIN                          = 11;
    static final int NATIVE_REMOVE_VALUE_KEYCHAIN                       = 12;
    static final int NATIVE_VK_AUTH                                     = 13;
    static final int NATIVE_VK_STATUS                                   = 14;
    static final int NATIVE_VK_USERS_INFO                               = 15;
    static final int NATIVE_VK_FRIENDS_GET                              = 16;
    static final int NATIVE_VK_GROUPS_IS_MEMBER                         = 17;
    static final int NATIVE_VK_GROUPS_JOIN                              = 18;
    static final int NATIVE_VK_WALL_POST                                = 19;
    static final int NATIVE_VK_MESSAGES_SEND                            = 20;
    static final int NATIVE_GAMECENTER_AUTH                             = 21;
    static final int NATIVE_GAMECENTER_SHOW_BANNER                      = 22;
    static final int NATIVE_GAMECENTER_SHOW_WINDOW                      = 23;
    static final int NATIVE_GAMECENTER_REPORT_SCORE                     = 24;
    static final int NATIVE_GAMECENTER_GET_PLAYER_RESULTS               = 25;
    static final int NATIVE_GAMECENTER_GET_RESULTS_RANGE                = 26;
    static final int NATIVE_GAMECENTER_REPORT_ACHIEVEMENT               = 27;
    static final int NATIVE_GAMECENTER_REPORT_CHALLENGE_WITH_ACHIEVEMENT = 28;
    static final int NATIVE_GAMECENTER_REPORT_CHALLENGE_WITH_SCORE      = 29;
    static final int NATIVE_GAMECENTER_GET_CHALLENGES                   = 30;
    static final int NATIVE_INAPPS_BUY                                  = 31;
    static final int NATIVE_ON_BEFORE_CLOSE_COMPLETE                    = 32;
    static final int NATIVE_GAME_SAVE_STATE                             = 33;
    static final int NATIVE_GAME_LOAD_STATE                             = 34;
    static final int NATIVE_GAME_API_HTTP_GET                           = 35;
    static final int NATIVE_GAME_API_HTTP_POST                          = 36;
    static final int NATIVE_OPEN_URL                                    = 37;
    static final int NATIVE_ON_GAME_STARTED                             = 38;
    static final int NATIVE_PLAY_SOUND                                  = 39;
    static final int NATIVE_VK_FRIENDS_ADDITIONAL                       = 40;
    static final int NATIVE_SET_JS_STATE                                = 41;
    static final int NATIVE_SHOW_FULLSCREEN_ADS                         = 42;

    /**
     * Holds scripts while the game is not started: AddQueueRequest fills it and HandleQueueRequest
     * drains it. The copy-on-write list lets the drain loop iterate over a snapshot, so an add
     * during the loop does not throw ConcurrentModificationException.
     */
    static public List<String> _msgNormalQueue = Collections.synchronizedList( new CopyOnWriteArrayList<String>() );
    /**
     * This separate queue is filled by SendIncomingPush and replayed by HandleQueueDelayedRequest,
     * so push scripts can be released at a different moment from the normal queue.
     */
    static public List<String> _msqDelayedQueue = Collections.synchronizedList( new CopyOnWriteArrayList<String>() );

    //==============================================================
    @JavascriptInterface
    @Deprecated
    public void nativeCall( String request )
    {
        // The page's JavaScript reaches this method through @JavascriptInterface. The WebView
        // calls it on its own background bridge thread, not on the UI thread.
        Utils.Log( "Native call recieved: " + request );
        HandleCommingCall( request );
    }

    //==============================================================
    private static int GetNativeCommandCode( String command )
    {
        // Works as a linear chain of string comparisons: the first matching name wins, and any
        // unmatched name yields 0. For example, "vk-friends-additional" yields 40 even though it
        // sits between the names for 16 and 17. Two names differ from their constants:
        // "game-on-load-complete" maps to NATIVE_ON_GAME_STARTED and "set-js-active" maps to
        // NATIVE_SET_JS_STATE.
        return command.equals( "is-online" ) ? NATIVE_IS_ONLINE :
                command.equals( "http-get" ) ? NATIVE_HTTP_GET :
                        command.equals( "http-post" ) ? NATIVE_HTTP_POST :
                                command.equals( "ask-for-local-notifications" ) ? NATIVE_ASK_FOR_LOCAL_NOTIFICATIONS :
                                        command.equals( "schedule-local-notification" ) ? NATIVE_SCHEDULE_LOCAL_NOTIFICATION :
                                                command.equals( "ask-for-remote-notifications" ) ? NATIVE_ASK_FOR_REMOTE_NOTIFICATIONS :
                                                        command.equals( "set-value" ) ? NATIVE_SET_VALUE :
                                                                command.equals( "get-value" ) ? NATIVE_GET_VALUE :
                                                                        command.equals( "remove-value" ) ? NATIVE_REMOVE_VALUE :
                                                                                command.equals( "set-value-keychain" ) ? NATIVE_SET_VALUE_KEYCHAIN :
                                                                                        command.equals( "get-value-keychain" ) ? NATIVE_GET_VALUE_KEYCHAIN :
                                                                                                command.equals( "remove-value-keychain" ) ? NATIVE_REMOVE_VALUE_KEYCHAIN :
                                                                                                        command.equals( "vk-auth" ) ? NATIVE_VK_AUTH :
                                                                                                                command.equals( "vk-status" ) ? NATIVE_VK_STATUS :
                                                                                                                        command.equals( "vk-users-info" ) ? NATIVE_VK_USERS_INFO :
                                                                                                                                command.equals( "vk-friends-get" ) ? NATIVE_VK_FRIENDS_GET :
                                                                                                                                command.equals( "vk-friends-additional" ) ? NATIVE_VK_FRIENDS_ADDITIONAL :
                                                                                                                                        command.equals( "vk-groups-is-member" ) ? NATIVE_VK_GROUPS_IS_MEMBER :
                                                                                                                                                command.equals( "vk-groups-join" ) ? NATIVE_VK_GROUPS_JOIN :
                                                                                                                                                        command.equals( "vk-wall-post" ) ? NATIVE_VK_WALL_POST :
                                                                                                                                                                command.equals( "vk-messages-send" ) ? NATIVE_VK_MESSAGES_SEND :
                                                                                                                                                                        command.equals( "gamecenter-auth" ) ? NATIVE_GAMECENTER_AUTH :
                                                                                                                                                                                command.equals( "gamecenter-show-banner" ) ? NATIVE_GAMECENTER_SHOW_BANNER :
                                                                                                                                                                                        command.equals( "gamecenter-show-window" ) ? NATIVE_GAMECENTER_SHOW_WINDOW :
                                                                                                                                                                                                command.equals( "gamecenter-report-score" ) ? NATIVE_GAMECENTER_REPORT_SCORE :
                                                                                                                                                                                                        command.equals( "gamecenter-get-player-results" ) ? NATIVE_GAMECENTER_GET_PLAYER_RESULTS :
                                                                                                                                                                                                                command.equals( "gamecenter-get-results-range" ) ? NATIVE_GAMECENTER_GET_RESULTS_RANGE :
                                                                                                                                                                                                                        command.equals( "gamecenter-report-achievement" ) ? NATIVE_GAMECENTER_REPORT_ACHIEVEMENT :
                                                                                                                                                                                                                                command.equals( "gamecenter-report-challenge-with-achievement" ) ? NATIVE_GAMECENTER_REPORT_CHALLENGE_WITH_ACHIEVEMENT :
                                                                                                                                                                                                                                        command.equals( "gamecenter-report-challenge-with-score" ) ? NATIVE_GAMECENTER_REPORT_CHALLENGE_WITH_SCORE :
                                                                                                                                                                                                                                                command.equals( "gamecenter-get-challenges" ) ? NATIVE_GAMECENTER_GET_CHALLENGES :
                                                                                                                                                                                                                                                        command.equals( "inapps-buy" ) ? NATIVE_INAPPS_BUY :
                                                                                                                                                                                                                                                                command.equals( "on-before-close-complete" ) ? NATIVE_ON_BEFORE_CLOSE_COMPLETE :
                                                                                                                                                                                                                                                                        command.equals( "game-save-state" ) ? NATIVE_GAME_SAVE_STATE :
                                                                                                                                                                                                                                                                                command.equals( "game-load-state" ) ? NATIVE_GAME_LOAD_STATE :
                                                                                                                                                                                                                                                                                        command.equals( "game-api-http-get" ) ? NATIVE_GAME_API_HTTP_GET :
                                                                                                                                                                                                                                                                                                command.equals( "game-api-http-post" ) ? NATIVE_GAME_API_HTTP_POST :
                                                                                                                                                                                                                                                                                                        command.equals( "open-url" ) ? NATIVE_OPEN_URL :
                                                                                                                                                                                                                                                                                                                command.equals( "game-on-load-complete" ) ? NATIVE_ON_GAME_STARTED :
                                                                                                                                                                                                                                                                                                                        command.equals( "play-sound" ) ? NATIVE_PLAY_SOUND :
                                                                                                                                                                                                                                                                                                                                command.equals( "set-js-active" ) ? NATIVE_SET_JS_STATE :
                                                                                                                                                                                                                                                                                                                                        command.equals("show-fullscreen-ads") ? NATIVE_SHOW_FULLSCREEN_ADS : 0;
    }

    //==============================================================
    static public void HandleCommingCall( String jsonStr )
    {
        try
        {
            // Broken JSON, or a missing or mistyped required field, throws JSONException and
            // aborts the whole command. Optional fields are therefore checked with json.has before
            // they are read.
            JSONObject json = new JSONObject( jsonStr );
            String command = json.getString( "command" );

            // Each case reads only the fields its command needs. Only some cases send a reply to
            // the page; the rest act silently.
            switch ( GetNativeCommandCode( command ) )
            {
            case NATIVE_IS_ONLINE             :
            {
                // Replies immediately by setting Native._data['is_online'] to 1 or 0, which the
                // page reads back.
                SendRequest( "Native._data['is_online'] = " + ( Utils.isOnline() ? "1" : "0" ) );
                break;
            }

            case NATIVE_HTTP_GET              :
            {
                // The key names the result slot; with key "news", the response lands in
                // Native._data['http_get_news'].
                final String key = json.getString( "key" );
                final String url = json.getString( "url" );

                // The final false separates these plain requests from the game-api requests below,
                // which pass true. The callback fires later, after this method has already
                // returned.
                HTTPAdapter adapter = new HTTPAdapter( url, "GET", "", false );
                adapter.callback = new HTTPCallback()
                {
                	@Override
                    public void onRequsetSucceded( String responce )
                    {
                		// JSONObject.quote turns the response into a double-quoted, escaped string
                		// literal, so any response text can be embedded in the generated script.
                		SendRequest( "Native._data['http_get_" + key + "'] = "+ JSONObject.quote( responce ) +";");
                    }
                	//----------------------------------------------------------------
                	@Override
                    public void onRequestFailed()
                    {
                		// On failure the slot is still written, with an empty string, so it no
                		// longer reads as undefined on the page.
                		SendRequest( "Native._data['http_get_" + key + "'] = '';" );
                    }
                };
                adapter.StartRequest();
                break;
            }

            case NATIVE_HTTP_POST             :
            {
            	// Follows the same flow as http-get, except that the body comes from the required
            	// postData field and results go under the http_post_ prefix.
            	final String key = json.getString( "key" );
                String url = json.getString( "url" );
                String post = json.getString( "postData" );
                
                HTTPAdapter adapter = new HTTPAdapter( url, "POST", post, false );
                adapter.callback = new HTTPCallback()
                {
                	@Override
                    public void onRequsetSucceded( String responce )
                    {
                		SendRequest( "Native._data['http_post_" + key + "'] = "+ JSONObject.quote( responce ) +";");
                    }
                	//----------------------------------------------------------------
                	@Override
                    public void onRequestFailed()
                    {
                		SendRequest( "Native._data['http_post_" + key + "'] = '';" );
                    }
                };
                adapter.StartRequest();
                break;
            }

            // Accepted and ignored; the same is true of ask-for-remote-notifications and
            // on-before-close-complete below.
            case NATIVE_ASK_FOR_LOCAL_NOTIFICATIONS                     :
            	break;
            case NATIVE_SCHEDULE_LOCAL_NOTIFICATION                     :
            {
            	String id = json.getString( "id" );
            	String title = json.getString( "title" );
                String text = json.getString( "text" );
                // All four fields are required. time stays a string and is handed over unparsed.
                String time = json.getString( "time" );
                boolean important = false;
                
                // important is optional and defaults to false. When it is true, the notification
                // goes to AddImportant instead of AddToQueue.
                if( json.has( "important" ) )
                {
                	important = json.getBoolean( "important" );
                }
                                
                if ( important )
                {
                	LocalNotificationMng.GetInstance().AddImportant( id, title, text, time );
                }
                else
                {
                	LocalNotificationMng.GetInstance().AddToQueue( id, title, text, time );
                }
                break;
            }

            case NATIVE_ASK_FOR_REMOTE_NOTIFICATIONS                    :
            	break;

            case NATIVE_ON_BEFORE_CLOSE_COMPLETE                        :
            	break;

            case NATIVE_SET_VALUE                             :
            // The keychain variants use the same DataMng storage as the plain ones, so
            // set-value-keychain and get-value both see key "x", stored as game_internal_data_x.
            case NATIVE_SET_VALUE_KEYCHAIN                    :
            {
                String k = json.getString( "key" );
                String d = json.getString( "value" );
                
                Utils.Log( "SET value for key " + k + " - " + d );
                // Both the key and the value are written to the log.
                DataMng.SetGameData( k, d );
                break;
            }

            case NATIVE_GET_VALUE                             :
            case NATIVE_GET_VALUE_KEYCHAIN                    :
            {
                String k = json.getString( "key" );
                // An absent key comes back as an empty string, which reaches the page as "".
                String d = DataMng.GetGameData( k );
                
                Utils.Log( "GET value for key " + k + " - " + d );
                // With key "lvl" and stored text "3", the script becomes
                // Native._data['get_value_lvl'] = "3";
                SendRequest( "Native._data['get_value_" + k + "'] = " + JSONObject.quote( d ) + ";" );
                break;
            }

            case NATIVE_REMOVE_VALUE                          :
            case NATIVE_REMOVE_VALUE_KEYCHAIN                 :
                // Locals in the unbraced cases share the scope of the whole switch, so their names
                // must differ from those in every other case. That is why names such as
                // memberGroupId and rangeLeaderboard are used.
                String k = json.getString( "key" );
                DataMng.RemoveGameData( k );
                break;

            case NATIVE_VK_AUTH                               :
                // Only the value 1 passes true to Auth; any other integer passes false.
                int interactive = json.getInt( "interactive" );
                Vkontakte.GetInstance().Auth( interactive == 1 );
                break;

            case NATIVE_VK_STATUS                             :
            {
            	String s = Vkontakte.GetInstance().IsAthorized() ? "1" : "0";
            	// Answers at once with 1 or 0, taken from Vkontakte's IsAthorized result at the
            	// time of the call.
            	SendRequest( "Native._data['vk_status'] = ("+ s +");" );
                break;
            }

            case NATIVE_VK_USERS_INFO                         :
                String userIds = json.getString( "userIds" );
                // Nothing is sent back to the page from here for this or the other Vkontakte data
                // calls; any reply has to come from the Vkontakte class.
                Vkontakte.GetInstance().GetUsersInfo( userIds );
                break;

            case NATIVE_VK_FRIENDS_GET                        :
            	Vkontakte.GetInstance().GetAppFriends();
                break;

            case NATIVE_VK_FRIENDS_ADDITIONAL                 :
            	String userId = json.getString( "userId" );
                String order = json.getString( "order" );
                int count = json.getInt( "count" );
                // offset is optional and defaults to 0, while userId, order and count are
                // required.
                int offset = 0;
                
                if( json.has( "offset" ) )
                {
                	offset = json.getInt( "offset" );
                }
                Vkontakte.GetInstance().GetFriends( userId, order, count, offset );
                break;

            case NATIVE_VK_GROUPS_IS_MEMBER                   :
            	String uid = json.getString( "userId" );
            	String memberGroupId = json.getString( "groupId" );
                Vkontakte.GetInstance().IsMemberOfGroup( uid, memberGroupId );
                break;

            case NATIVE_VK_GROUPS_JOIN                        :
            	String joinGroupId = json.getString( "groupId" );
                Vkontakte.GetInstance().JoinGroup( joinGroupId );
                break;

            case NATIVE_VK_WALL_POST                          :
                // userId is optional; without it, an empty fromId is passed to PostOnUserWall.
                // message and attachments are required.
                String fromId = "";
                
                if( json.has( "userId" ) )
                {
                	fromId = json.getString( "userId" );
                }
                String mess = json.getString( "message" );
                String atts = json.getString( "attachments" );
                Vkontakte.GetInstance().PostOnUserWall( fromId, mess, atts );
                break;

            case NATIVE_VK_MESSAGES_SEND                      :
            	String messageUserIds = json.getString( "userIds" );
            	String messageText = json.getString( "message" );
            	String messageAttachments = json.getString( "attachments" );
                Vkontakte.GetInstance().SendMessage( messageUserIds, messageText, messageAttachments );
                break;

            case NATIVE_GAMECENTER_AUTH                       :
            	// Uses the same convention as vk-auth: interactive must be exactly 1 for true to
            	// be passed.
            	boolean shouldAuth = json.getInt( "interactive" ) == 1;
                GooglePlay.GetInstance().AuthLocalPlayer( shouldAuth );
                break;

            case NATIVE_GAMECENTER_SHOW_BANNER                :
            	String bannerTitle = json.getString( "title" );
            	String bannerMessage = json.getString( "message" );
            	GooglePlay.GetInstance().ShowBanner( bannerTitle, bannerMessage );
                break;

            case NATIVE_GAMECENTER_SHOW_WINDOW                :
            	String page = json.getString( "page" );
                GooglePlay.GetInstance().ShowWindow( page );
                break;

            case NATIVE_GAMECENTER_REPORT_SCORE               :
            	// cumulative is an integer flag that is true only when it equals 1. leaderboard
            	// and score are both required.
            	boolean cumulative = json.getInt( "cumulative" ) == 1;
            	String leaderboard = json.getString( "leaderboard" );
            	int score = json.getInt( "score" );
            	GooglePlay.GetInstance().ReportScore( leaderboard, score, cumulative );
                break;

            case NATIVE_GAMECENTER_GET_PLAYER_RESULTS         :
            {
            	String resultsLeaderboard = json.getString( "leaderboard" );
                GooglePlay.GetInstance().GetPlayerResults( resultsLeaderboard );
            }
            // This break sits after the braced block, so it still ends the case.
            break;

            case NATIVE_GAMECENTER_GET_RESULTS_RANGE          :
            {
            	int rangeCount = json.getInt( "count" );
            	String rangeLeaderboard = json.getString( "leaderboard" );
            	// Unlike the vk-friends-additional offset, this offset defaults to 1, not 0.
            	int rangeOffset = 1;
                if( json.has( "offset" ) ) rangeOffset = json.getInt( "offset" );

                GooglePlay.GetInstance().GetResultsRange( rangeLeaderboard, rangeCount, rangeOffset );
                break;
            }

            case NATIVE_GAMECENTER_REPORT_ACHIEVEMENT:
            {
            	// The cumulative field is reused here as the increment flag. percentComplete
            	// defaults to 100.0 when it is absent.
            	boolean increment = json.getInt( "cumulative" ) == 1;
            	String achievement = json.getString( "achievement" );
            	double percentComplete = 100.0;
                if( json.has( "percentComplete" ) )
                {
                	percentComplete = json.getDouble( "percentComplete" );
                }
                GooglePlay.GetInstance().ReportAchievement( achievement, percentComplete, increment );
                break;
            }

            case NATIVE_GAMECENTER_REPORT_CHALLENGE_WITH_ACHIEVEMENT  :
            {
            	// message is optional and defaults to an empty string. The braces scope
            	// challengeMessage, so the next case can declare the same name.
            	String challengeMessage = "";
            	String challengeAchievement = json.getString( "achievement" );
                if( json.has( "message" ) )
                {
                	challengeMessage = json.getString( "message" );
                }
                GooglePlay.GetInstance().ChallengeWithAchievement( challengeAchievement, challengeMessage );
                break;
            }

            case NATIVE_GAMECENTER_REPORT_CHALLENGE_WITH_SCORE          :
            {
            	String challengeMessage = "";
            	String challengeLeaderboard = json.getString( "leaderboard" );
                if( json.has( "message" ) )
                {
                	challengeMessage = json.getString( "message" );
                }
                GooglePlay.GetInstance().ChallengeWithScore( challengeLeaderboard, challengeMessage );
                break;
            }

            case NATIVE_GAMECENTER_GET_CHALLENGES       :
                GooglePlay.GetInstance().GetChallenges();
                break;

            case NATIVE_INAPPS_BUY                      :
            	// productIdentifier is required, and nothing is sent back to the page from this
            	// method.
            	String i4n = json.getString( "productIdentifier" );
                Billing.GetInstance().BuyProduct( i4n );
                break;
           
            case NATIVE_GAME_SAVE_STATE                 :
            	String state = json.getString( "value" );
            	// Saved state lives under the ordinary game-data prefix with key "_game_state", so
            	// get-value with key "_game_state" reads the same text.
            	DataMng.SetGameData( "_game_state", state );
                break;
                
            case NATIVE_GAME_LOAD_STATE                 :
            	String savedState = DataMng.GetGameData( "_game_state" );
                // The loaded state lands in Native._data['_game_state']; it is "" when nothing was
                // saved.
                SendRequest( "Native._data['_game_state'] = " + JSONObject.quote( savedState ) + ";" );
                break;

            case NATIVE_GAME_API_HTTP_GET               :
            {
            	final String key = json.getString( "key" );
            	String url = json.getString( "url" );
                
                // The true flag marks this as a game-api request for HTTPAdapter. Results go to
                // Native._data['game_api_<key>'].
                HTTPAdapter adapter = new HTTPAdapter( url, "GET", "", true );
                adapter.callback = new HTTPCallback()
                {
                	@Override
                    public void onRequsetSucceded( String responce )
                    {
                		SendRequest( "Native._data['game_api_" + key + "'] = "+ JSONObject.quote( responce ) +";");
                    }
                	//----------------------------------------------------------------
                	@Override
                    public void onRequestFailed()
                    {
                		SendRequest( "Native._data['game_api_" + key + "'] = '';" );
                    }
                };
                adapter.StartRequest();
                break;
            }

            case NATIVE_GAME_API_HTTP_POST              :
            {
            	final String key = json.getString( "key" );
            	String url = json.getString( "url" );
            	String post = json.getString( "postData" );
                
                // Game-api GET and POST share the game_api_ prefix, so if both use one key,
                // whichever reply arrives later overwrites the slot.
                HTTPAdapter adapter = new HTTPAdapter( url, "POST", post, true );
                adapter.callback = new HTTPCallback()
                {
                	@Override
                    public void onRequsetSucceded( String responce )
                    {
                		SendRequest( "Native._data['game_api_" + key + "'] = "+ JSONObject.quote( responce ) +";");
                    }
                	//----------------------------------------------------------------
                	@Override
                    public void onRequestFailed()
                    {
                		SendRequest( "Native._data['game_api_" + key + "'] = '';" );
                    }
                };
                adapter.StartRequest();
                break;
            }

            case NATIVE_OPEN_URL                        :
            {
                // appurl is tried first and wwwurl second. open_url becomes '1' if the app link
                // opened, '2' if the web link opened, and '0' otherwise, including when neither
                // field is present.
                if( json.has( "appurl" ) && Utils.openUrl( json.getString( "appurl" ) ) )
                    SendRequest( "Native._data['open_url'] = '1';" );
                else if ( json.has( "wwwurl" ) && Utils.openUrl( json.getString( "wwwurl" ) ) )
                        SendRequest( "Native._data['open_url'] = '2';" );
                else
                {
                    SendRequest( "Native._data['open_url'] = '0';" );
                }
                
                break;
            }
            case NATIVE_ON_GAME_STARTED                 :
            	Utils.Log("Js.Game.Started");
            	// Reached through the command name game-on-load-complete; the rest of the handling
            	// is up to GameMng.
            	GameMng.GetInstance().onJsGameStartedConfirmed();
                break;                
            case NATIVE_PLAY_SOUND                      :
            {
            	SoundMng.PlaySound( json.getString( "sound" ) );
                break;
            }
            
            case NATIVE_SET_JS_STATE				   :
                // A value of 1 marks JavaScript as active, and any other integer marks it as
                // passive.
                int value = json.getInt("value");
                if ( value == 1)
                	GameMng.SetJsIsActive();
                else
                	GameMng.SetJsIsPassive();
                break;
                
            case NATIVE_SHOW_FULLSCREEN_ADS:
            	Utils.Log("NATIVE_SHOW_FULLSCREEN_ADS");
            	// The page gets no reply from here about whether the ad was shown.
            	Advertisement.GetInstance().Show();
            	break;
            
            default                             :
            	// Reached for every name GetNativeCommandCode does not recognise, since those
            	// return 0.
            	Utils.Log( "Native not implemented command" );
                break;
            }
        }
        catch ( JSONException e )
        {
        	// Broken JSON and missing or mistyped fields all end here. Nothing is sent back, so
        	// the page gets no result slot for that command.
        	Utils.Log( "Native request incorrect" );
        }
    }
    
    //==============================================================
    public static void SendRequest( final String request )
    {
    	// Before GameMng reports the game as started, scripts are queued in order of arrival.
    	// After that, each one is posted to the UI thread, because WebView script execution
    	// belongs there and callers such as the JavaScript bridge run on other threads.
    	Utils.Log( "JSRequest: " + request );

    	if ( !GameMng.GetGameStarted() )
        {
    		AddQueueRequest( request );
        }
        else
        {
	        _activity.runOnUiThread(new Runnable()
	        {
	        	public void run()
	        	{
	        		Utils.Log( "ExecureJS: " + request );
	        		// The request is wrapped in an immediately invoked function, so its var
	        		// declarations stay local. For "Game.pumpOil();" the executed string is
	        		// javascript:( function () { Game.pumpOil(); } ) ().
	        		HTML5Engine.GetInstance().ExecureJS( "javascript:( function () { " + request + " } ) ()" );
	        	}
	        });
        }
    }

    //==============================================================
    public static void SendRequestCurrentThread( String request )
    {
    	// This variant skips the UI-thread hop. Once the game has started, it must therefore be
    	// called from the UI thread itself.
    	Utils.Log( "JSRequest: " + request );

        if ( !GameMng.GetGameStarted() )
        {
        	AddQueueRequest( request );
        }
        else
        {
        	// Uses the same function wrapper as SendRequest.
        	HTML5Engine.GetInstance().ExecureJS( "javascript:( function () { " + request + " } ) ()" );
        }
    }

    //==============================================================
    public static void HandleQueueRequest()
    {
    	Utils.Log( "HandleQueueRequest" );
    	// Each queued script goes back through SendRequest in the order it was added, and the
    	// queue is emptied only after the loop.
    	for ( String i: _msgNormalQueue )
        {
            SendRequest( i );
        }

        _msgNormalQueue.clear();
    }

    //==============================================================
    public static void HandleQueueDelayedRequest()
    {
    	Utils.Log( "HandleQueueDelayedRequest" );
        // Replays the push queue the same way; call it after the game has started so the scripts
        // run instead of being moved to the normal queue.
        for ( String i: _msqDelayedQueue )
        {
            SendRequest( i );
        }
            
        _msqDelayedQueue.clear();
    }

    //==============================================================
    public static void AddQueueRequest( String command )
    {
    	// Only the normal queue is appended here; push scripts go to the delayed queue through
    	// SendIncomingPush.
    	_msgNormalQueue.add( command );
    }

    //==============================================================
    public static void SendBackPressed()
    {
    	// Because it uses the current-thread variant, this must be called on the UI thread once
    	// the game has started.
    	SendRequestCurrentThread( "Game.androidGoBack();" );
    }
    
    //==============================================================
    public static void SendNetworkState( boolean isOnline )
    {
        // Reports a connectivity change by calling Native.onOnline or Native.onOffline in the
        // page.
        if( isOnline )
        {
            SendRequest( "Native.onOnline();" );
        }
        else
        {
            SendRequest( "Native.onOffline();" );
        }
    }
    
    //==============================================================
    public static void SendSaveGame()
    {
    	// Asks the page to save its state, passing true straight to Game.saveState.
    	SendRequest( "Game.saveState(true);" );
    }
    
    //==============================================================
    public static void SendGameOnFocus()
    {
    	// Dispatches a synthetic window focus event, so page handlers listening for focus fire as
    	// if the window had regained it.
    	SendRequest( " var event = document.createEvent('HTMLEvents'); " +
    			     "event.initEvent('focus', true, true); " +
    			     "window.dispatchEvent(event); " );
    }
    
    //==============================================================
    public static void SendGameOnBlur()
    {
    	// Mirrors SendGameOnFocus with a blur event, using the same createEvent and initEvent
    	// steps.
    	SendRequest( " var event = document.createEvent('HTMLEvents'); " +
       	             "event.initEvent('blur', true, true); " +
       	             "window.dispatchEvent(event); " );
    }
  
    //==============================================================
    public static void SendIncomingPush( String id )
    {
    	//! Use delayed queue
    	_msqDelayedQueue.add( "Game.processPushWithId('" + id + "');" );
    }

    //==============================================================
    public static void SendNativeButtonPressed( int buttonEnum )
    {
        // Maps native button codes to page actions. Codes 1 to 4 call Game.showShop with 'active',
        // 'passive', 'offline' or 'special', and codes 5 to 10 open other windows or trigger game
        // actions. Any other code sends nothing.
        boolean needSaving = false;
        String switchId = null;
        Utils.Log( "SendNativeButtonPressed: " + buttonEnum );
        // Each branch sends exactly one script, so the call is queued until the game has started.
        switch ( buttonEnum )
        {
        case 1:
            SendRequest( "Game.showShop('active');" );
            break;
        case 2:
            SendRequest( "Game.showShop('passive');" );
            break;
        case 3:
            SendRequest( "Game.showShop('offline');" );
            break;
        case 4:
            SendRequest( "Game.showShop('special');" );
            break;
        case 5:
            SendRequest( "Game.showSettingsWnd();" );
            break;
        case 6:
            SendRequest( "Game.openGameCenter('leaderboards');" );
            break;
        case 7:
            SendRequest( "Game.collectBarrel();" );
            break;
        case 8:
            SendRequest( "Game.boostOnClick();" );
            break;
        case 9:
            SendRequest( "Game.showMarket();" );
            break;
        case 10:
            SendRequest( "Game.autoPumper.showWindow();" );
            break;
        default:
            break;
        }
        if( needSaving )
            SendRequest( "Game.saveState( '" + switchId + "' );" );
    }
    
    //==============================================================
    public static void SendNativeOilPumped()
    {
    	// Sends the same script as SendNativeOilPumpedAuto, so the page receives an identical call
    	// for a manual pump and an automatic one.
    	SendRequest( "Game.pumpOil();" );
    }
    
    //==============================================================
    public static void SendNativeOilPumpedAuto()
    {
        // Sends the identical Game.pumpOil() call as the manual variant, through the same queueing
        // rules of SendRequest.
        SendRequest( "Game.pumpOil();" );
    }
}
