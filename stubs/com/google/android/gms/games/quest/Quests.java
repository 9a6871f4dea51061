// Stand-in for Google Play games services' quests: gives the intent of the quests screen.
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Quests {
    public static final int SELECT_ALL_QUESTS = 0;

    public Intent getQuestsIntent(GoogleApiClient client, int selector) {
        return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("quest_selector", selector);
    }
}
