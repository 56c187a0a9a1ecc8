/*
 * Creation is split in two: onCreate only prepares the window, and a subclass must call
 * onCreateNext before the first onResume, because resume, pause and destroy all use the player.
 */
package com.velnolix.ecy_main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player: onCreate sets the window up, onCreateNext creates the player and shows
 * it, and the activity's resume, pause and destroy are handed on to the player.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Stays null until onCreateNext runs.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before any content view is set, and the content view
        // is set only later, in onCreateNext.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
    }

    protected void onCreateNext() {
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
