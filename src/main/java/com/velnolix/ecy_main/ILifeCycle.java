/*
 * Each method mirrors the Activity callback of the same name. The bridge test shows pause, stop,
 * restart, start, resume, new intent, state saving and restoring, configuration, permission and
 * result callbacks all reaching the SDK in order.
 */
package com.velnolix.ecy_main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Activity callbacks handed on by UnityActivity to the game SDK.
 */
public interface ILifeCycle{
	void OnResume();
	void OnStart();
	void OnRestart();
	void OnStop();
	void OnPause();
	void OnDestroy();
	void OnNewIntent(Intent intent);
	void OnSaveInstanceState(Bundle bundle);
	void OnConfigurationChanged(Configuration conf);
	void OnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
	void OnRestoreInstanceState(Bundle savedInstanceState);
	void OnActivityResult(final int requestCode, final int resultCode, final Intent data);
}
