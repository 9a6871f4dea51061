/*
 * Unpacks the game bundled as a zip in the app assets into internal storage, and does so only when
 * needed. InitialiseGame checks whether initialisation is needed, then copies the asset zip into
 * the files directory and unzips it into the game folder. It writes a marker file only after a
 * successful unzip, so a failure at any step repeats the whole process on the next call. Config
 * can force this either by marking the internal version invalid or by asking for reinitialisation
 * every time.
 */
package managers;

import android.app.Activity;
import android.content.res.AssetManager;

import core.Config;
import core.FileUtils;
import core.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateMng {

	// ------------------------------------------------------------
	// PROPERTIES
	// ------------------------------------------------------------
	private static Activity _activity;
	private static UpdateMng instance;
	
	// -----------------------------------------
	// GET INSTANCE
	// -----------------------------------------
	public static UpdateMng GetInstance() {
		return instance;
	}
	
	// -----------------------------------------
	// STATIC INIT
	// -----------------------------------------
	static {
		instance = new UpdateMng();
	}
	
	// -----------------------------------------
	// INIT
	// -----------------------------------------
	public void Init(Activity activity) {
		_activity = activity;		
	}
	
	public void InitialiseGame() {
		boolean need_init = CheckNeedToInitializeGame();
		if (need_init) {
			// Each step runs only if the one before it succeeded, so a failed copy or unzip leaves
			// no marker behind.
			boolean copied = CopyOrigGameToInternalStorage();
			if (copied) {
				String zipFile = FileUtils.GetAbsFilePath(_activity, Config.GetGameZipFilename());
				String unzipPath = FileUtils.GetAbsFilePath(_activity, Config.GetGameFolder());
				// The zip and the destination are both resolved against the app's own storage
				// through FileUtils.
				boolean result = FileUtils.UnzipFile(zipFile, unzipPath, true);
				if (result) {
					CreateFlagFile();
				}
			}
		}
	}
	
	private boolean CopyOrigGameToInternalStorage() {
		Utils.Log("ZipGame.Original CopyOrigGameToInternalStorage");
		AssetManager assetManager = _activity.getAssets();
		String[] files = null;
		try {
			// Listing with an empty path returns the names at the root of the assets folder.
			files = assetManager.list("");
		} catch (IOException e) {
			Utils.Log("ZipGame.Original Error Assets " + e.getMessage());
			e.printStackTrace();
		}
		
		for(String filename : files) {
			//get asset file name here
			Utils.Log("ZipGame.Original AssetFile "+ filename);
		    // Only the asset whose name equals the configured zip filename is copied; the first
		    // match returns true.
		    if (filename.equals(Config.GetGameZipFilename())){
		    	Utils.Log("ZipGame.Original Start");
		    	try {
					InputStream in = assetManager.open(filename);
					// MODE_PRIVATE replaces any zip already in the files directory, so a rerun
					// starts from a fresh copy.
					OutputStream out = _activity.openFileOutput(Config.GetGameZipFilename(), android.content.Context.MODE_PRIVATE);
					
					FileUtils.CopyFile(in, out);
					
					in.close();
					out.flush();
					out.close();
					
					Utils.Log("ZipGame.Original Copied");
					return true;
					
				} catch (IOException e) {
					Utils.Log("ZipGame.Original ERROR");
					Utils.Log("ZipGame.Original ERROR "+ e.getMessage());
					e.printStackTrace();
				}
		    }
		}//for		
		// This point is reached when no asset matched the name or the copy threw an IOException.
		Utils.Log("ZipGame.Original Copy FAILED");
		return false;
	}
	
	public boolean CheckNeedToInitializeGame() {
		boolean need_init = true;
		
		// An invalid internal version forces initialisation whether or not the marker exists.
		if (Config.GetIsInternalVersionNotValid()) {
			Utils.Log("### INTERNAL VERSION NOT VALID");
		} else {
			// check, if we already initialized the Game
			if (!Config.GetAllwaysReinitTheGame()) {
				// For example, a game folder named game and a marker named done give the path
				// <filesDir>/game/done.
				File flag_file = new File(_activity.getFilesDir() + "/" + Config.GetGameFolder(), Config.GetUnzipedFileMarker());
				if (flag_file.exists()) {
					Utils.Log("Game already initialized");
				}
				need_init = !flag_file.exists();
			}
		}
		return need_init;
	}

	void CreateFlagFile() {
		// The marker is placed inside the unzipped game folder, so that folder must already exist.
		File flag_file = new File(_activity.getFilesDir() + "/" + Config.GetGameFolder(), Config.GetUnzipedFileMarker());
		try {
			// createNewFile leaves an existing marker in place, and a failure here is ignored,
			// which means the next launch reinitialises the game.
			flag_file.createNewFile();
			Utils.Log("Game.Inited.Flag created");
		} catch (IOException e) {

		}
	}
}
