/*
 * Hosts the game as its single activity. onCreate initialises the shared singletons in a fixed
 * order against this activity, forwards any notification id from the launch intent to the page,
 * and then shows the splash that drives loading. The lifecycle callbacks pass on to the game,
 * notification and splash managers. The _paused flag makes onResume resume the game and hide the
 * splash only after a real pause. Back presses and activity results are forwarded to other code
 * rather than handled here.
 */
package com.technobears.oilrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import core.Utils;
import core.html5.HTML5Engine;
import core.http.NetworkStateReceiver;
import core.notifications.LocalNotificationAdapter;
import core.notifications.LocalNotificationMng;
import core.notifications.RemoteNotification;

import external.Advertisement;
import external.Billing;
import external.GooglePlay;
import external.Vkontakte;

import managers.DataMng;
import managers.GameInterface;
import managers.GameMng;
import managers.LoginMng;
import managers.SoundMng;
import managers.UpdateMng;

import views.SplashView;

public class AppActivity extends Activity {

    /**
     * Set in onPause and cleared in onResume. It starts false, so the onResume that follows
     * onCreate skips ResumeGame and Hide.
     */
    private boolean _paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Utils keeps this activity for its helpers, which dereference it, so those helpers would
        // throw a NullPointerException if they were called before this line.
        Utils.Init(this);
        DataMng.GetInstance().Init(this);
        DataMng.LoadInformationFromStorage();
        HTML5Engine.GetInstance().Init(this);
        GameInterface.GetInstance().Init(this);
        // After HTML5Engine: it sets the page's load callback
        GameMng.GetInstance().Init(this);
        LoginMng.GetInstance().Init(this);
        UpdateMng.GetInstance().Init(this);
        SoundMng.GetInstance().Init(this);
        LocalNotificationAdapter.GetInstance().Init(this);
        NetworkStateReceiver.Init(this);
        RemoteNotification.Init(this);
        Billing.GetInstance().Init(this);
        GooglePlay.GetInstance().Init(this);
        Vkontakte.GetInstance().Init(this);
        Advertisement.GetInstance().Init(this);

        // This covers the intent the activity was created with; onNewIntent covers intents
        // delivered later to the existing instance.
        HandleNotificationIntent(getIntent());

        // Loader, login, game install and page load
        SplashView.GetInstance().Init(this);
        SplashView.GetInstance().Show(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HandleNotificationIntent(intent);
    }

    // A tapped local notification carries notify.id, a push its fromPushData
    private void HandleNotificationIntent(Intent intent) {
        String id = intent.getStringExtra("notify.id");
        // When both extras are present, the local notification's id wins. When neither is present,
        // nothing is sent to the page.
        if (id == null)
            id = intent.getStringExtra("fromPushData");
        if (id != null)
            GameInterface.SendIncomingPush(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        _paused = true;
        // The game is paused first, then the notification manager, then the splash switches to its
        // paused look. onResume undoes the game and splash steps only when _paused is set.
        GameMng.GetInstance().PauseGame();
        LocalNotificationMng.GetInstance().onPause();
        SplashView.GetInstance().ShowPausedState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalNotificationMng.GetInstance().onResume();
        if (_paused) {
            _paused = false;
            GameMng.GetInstance().ResumeGame();
            SplashView.GetInstance().Hide();
        }
    }

    @Override
    protected void onDestroy() {
        LocalNotificationMng.GetInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish the activity here; the page's
        // handler decides what it does.
        GameInterface.SendBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both billing and the Google Play module, with no filtering by
        // requestCode at this level.
        Billing.GetInstance().onActivityResult(requestCode, resultCode, data);
        GooglePlay.GetInstance().onActivityResult(requestCode, resultCode, data);
    }
}
