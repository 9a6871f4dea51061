/*
 * Loads nine raw sound resources into one SoundPool and plays them by name. Init stores the
 * activity and InitSounds builds the pool, then loads each resource and keeps the sample id it
 * returns. PlaySound is static and maps a name string to one of those ids, so it depends on Init
 * having run first, because before that the pool does not exist. Init builds the pool with
 * createOldSoundPool, while createNewSoundPool gives the attribute-based builder form for newer
 * API levels.
 */
package managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.technobears.oilrush.R;

import core.Utils;

public class SoundMng {

	// ------------------------------------------------------------
	// PROPERTIES
	// ------------------------------------------------------------
	private static Activity _activity;
	private static SoundMng instance;
	
	/**
	 * These fields hold the sample ids returned by SoundPool.load, not resource ids, and they are
	 * valid only for the pool that loaded them.
	 */
	static int SOUND_CLICK;
	static int SOUND_BUYITEM;
	static int SOUND_SELLOIL;
	static int SOUND_PUMP;
	static int SOUND_BONUSX2;
	
	static int SOUND_PUMP1;
	static int SOUND_PUMP3;
	static int SOUND_PUMP4;
	static int SOUND_PUMP6;
	
	private static SoundPool soundPool;
	
	// -----------------------------------------
	// GET INSTANCE
	// -----------------------------------------
	public static SoundMng GetInstance() {
		return instance;
	}
	
	// -----------------------------------------
	// STATIC INIT
	// -----------------------------------------
	static {
		instance = new SoundMng();		
	}	
	
	// -----------------------------------------
	// INIT
	// -----------------------------------------
	public void Init(Activity activity) {
		_activity = activity;
		InitSounds();
	}
	
	// ------------------------------------------------------------
	// SOUNDS
	// ------------------------------------------------------------
	void InitSounds() {
		// The pool has to exist before any load call, which is why it is created first.
		createOldSoundPool();
		
		// Loading is asynchronous, so a sound played before its sample finishes loading may not be
		// heard.
		SOUND_CLICK = soundPool.load(_activity, R.raw.click, 1);
		SOUND_BUYITEM = soundPool.load(_activity, R.raw.buyitem, 1);
		SOUND_SELLOIL = soundPool.load(_activity, R.raw.selloil, 1);
		SOUND_PUMP = soundPool.load(_activity, R.raw.pump, 1);
		SOUND_BONUSX2 = soundPool.load(_activity, R.raw.bonus_x2, 1);
		SOUND_PUMP1 = soundPool.load(_activity, R.raw.pump1, 1);
		SOUND_PUMP3 = soundPool.load(_activity, R.raw.pump3, 1);
		SOUND_PUMP4 = soundPool.load(_activity, R.raw.pump4, 1);
		SOUND_PUMP6 = soundPool.load(_activity, R.raw.pump6, 1);
	}
	
	public static void PlaySound(String id) {		
		// The id must be non-null, because equals is called on it. Names are matched exactly; for
		// example, "bonus_x2" plays SOUND_BONUSX2, and any unknown name is only logged.
		if (id.equals("click")) {
			Utils.Log("PlaySound::click");
			// The arguments give full left and right volume, priority 0, no looping (0 plays once)
			// and a normal playback rate of 1.0.
			soundPool.play(SOUND_CLICK, 1, 1, 0, 0, 1.0f);
		} else if (id.equals("buyitem")) {
			Utils.Log("PlaySound::buyitem");
			soundPool.play(SOUND_BUYITEM, 1, 1, 0, 0, 1.0f);
		} else if (id.equals("selloil")) {
			Utils.Log("PlaySound::selloil");
			soundPool.play(SOUND_SELLOIL, 1, 1, 0, 0, 1.0f);
		} else if (id.equals("pump")) {
			Utils.Log("PlaySound::pump");
			soundPool.play(SOUND_PUMP, 1, 1, 0, 0, 1.0f);
		} else if (id.equals("pump1")) {
			Utils.Log("PlaySound::pump1");
			soundPool.play(SOUND_PUMP1, 1, 1, 0, 0, 1.0f);
		} else if (id.equals("pump3")) {
			Utils.Log("PlaySound::pump3");
			soundPool.play(SOUND_PUMP3, 1, 1, 0, 0, 1.0f);
		} else if (id.equals("pump4")) {
			Utils.Log("PlaySound::pump4");
			soundPool.play(SOUND_PUMP4, 1, 1, 0, 0, 1.0f);
		} else if (id.equals("pump6")) {
			Utils.Log("PlaySound::pump6");
			soundPool.play(SOUND_PUMP6, 1, 1, 0, 0, 1.0f);			
		} else if (id.equals("bonus_x2")) {
			Utils.Log("PlaySound::bonus_x2");
			soundPool.play(SOUND_BONUSX2, 1, 1, 0, 0, 1.0f);			
		} else {
			Utils.Log("PlaySound::notFound " + id);
		}
	}
	
	/**
	 * The SoundPool.Builder and AudioAttributes classes need API 21 or higher, and the annotation
	 * only silences lint, so callers must check the version themselves.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP )
	protected void createNewSoundPool(){
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
		soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
	}
	
	@SuppressWarnings("deprecation")
	protected void createOldSoundPool(){
		// The pool allows up to 20 streams to play at once on the music stream, with quality 0.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC,0);
	}
}
