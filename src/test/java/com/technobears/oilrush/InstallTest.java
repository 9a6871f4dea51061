/*
 * Checks how launches unpack the game into the app's files folder, with the stored
 * game_internal_version in the game_data preferences deciding whether to unpack again.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import core.Config;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class InstallTest extends AppTest {

    /**
     * Empties loaded before launching again, so the list holds only what the new launch records.
     */
    private void Relaunch() {
        loaded.clear();
        LaunchToGamePage(null);
    }

    // the first start unzips the game and marks it, the next keeps it, a new internal version installs again
    @Test
    public void InstallsOnceAndAgainOnNewVersion() throws Exception {
        LaunchToGamePage(null);
        File page = new File(activity.getFilesDir(), Config.GetMainGamePage());
        String game = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        assertTrue(game.contains("<html"));
        assertTrue(new File(activity.getFilesDir(), Config.GetGameFolder() + "/" + Config.GetUnzipedFileMarker()).exists());

        // Overwriting the page shows whether the next launch unpacks again; reading back "changed"
        // proves the files were kept.
        Files.write(page.toPath(), "changed".getBytes());
        Relaunch();
        assertEquals("changed", new String(Files.readAllBytes(page.toPath())));

        // A stored version 7 differs from the 1 expected afterwards, so the next launch must
        // unpack again, restoring the original page and storing 1.
        activity.getSharedPreferences("game_data", Context.MODE_PRIVATE).edit().putInt("game_internal_version", 7).commit();
        Relaunch();
        assertEquals(game, new String(Files.readAllBytes(page.toPath()), "UTF-8"));
        assertEquals(1, activity.getSharedPreferences("game_data", Context.MODE_PRIVATE).getInt("game_internal_version", 0));
    }
}
