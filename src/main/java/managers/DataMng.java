/*
 * Keeps the player id, an internal version, a resource version and free-form game values in one
 * Android SharedPreferences file, and loads the first two into Config at startup. Init must run
 * before any static method, because every reader and writer goes through the shared _pref field
 * that Init sets. Game values are stored as strings under keys that begin with GAMEDATA_TAG. None
 * of the fixed keys begins with that prefix, so a game value never lands on one of them.
 */
package managers;

import android.app.Activity;
import android.content.SharedPreferences;

import core.Config;

public class DataMng
{
    /**
     * GetGameDataKey adds this prefix, so the key "coins" is stored as "game_internal_data_coins".
     */
    private static final String GAMEDATA_TAG = "game_internal_data_";
    private static final String GAME_INTERNAL_VERSION = "game_internal_version";
    private static final String RES_VERSION = "res_version";
    private static final String PLAYER_ID = "player_id";
    private static final String PREFERENCES_NAME = "game_data";
    
    private static Activity _activity = null;
    private static SharedPreferences _pref = null;
    /**
     * The instance is created when the class loads, but Init still has to be called on it before
     * any static method is used.
     */
    private static DataMng instance = new DataMng();

	public static DataMng GetInstance()
	{
        return instance;
	}
	
	//==============================================================
    public void Init(Activity activity)
    {
        _activity = activity;
        // The preferences are opened once here and reused afterwards. Every static method below
        // dereferences _pref, so calling one before Init throws a NullPointerException.
        _pref = _activity.getSharedPreferences( PREFERENCES_NAME, Activity.MODE_APPEND );
    }

    //==============================================================
    public static void LoadInformationFromStorage()
    {
    	// When an entry is missing, the player id falls back to an empty string and the internal
    	// version to 0. The false argument is passed to Config unchanged.
    	Config.SetPlayerId( _pref.getString( PLAYER_ID, "" ), false );
    	Config.SetInternalVersion( _pref.getInt( GAME_INTERNAL_VERSION, 0 ) );
    }

    //==============================================================
    public static void UpdateResourcesVersion( int version )
    {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt( RES_VERSION, version );
        // commit writes synchronously on the calling thread, and its boolean result is ignored, as
        // it is in every writer below.
        editor.commit();
    }

    //==============================================================
    public static void UpdatePlayerId(String id)
    {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString( PLAYER_ID, id );
        editor.commit();
    }
    
    //==============================================================
    public static void UpdateInternalVersion( int value )
    {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putInt( GAME_INTERNAL_VERSION, value );
        editor.commit();
    }

    //==============================================================
    private static String GetGameDataKey( String key )
    {
    	return GAMEDATA_TAG + key;
    }
    
    //==============================================================
    public static String GetGameData( String key )
    {
    	// An absent key and a stored empty string both come back as "", so callers cannot tell the
    	// two apart.
    	return _pref.getString( GetGameDataKey( key ), "" );
    }
    
    //==============================================================
    public static void SetGameData( String key, String value )
    {
        SharedPreferences.Editor editor = _pref.edit();
        editor.putString( GetGameDataKey( key ), value );
        editor.commit();
    }
    
    //==============================================================
    public static void SetGameData( String key, int value )
    {
        SharedPreferences.Editor editor = _pref.edit();
        // Integers are stored as decimal text, so after SetGameData(key, 42) a later
        // GetGameData(key) returns "42".
        editor.putString( GetGameDataKey( key ), Integer.toString( value ) );
        editor.commit();
    }
    
    //==============================================================
    public static void RemoveGameData( String key )
    {
        SharedPreferences.Editor editor = _pref.edit();
        // Only the prefixed entry is removed, so fixed entries such as PLAYER_ID cannot be deleted
        // through this method.
        editor.remove( GetGameDataKey( key ) );
        editor.commit();
    }
}
