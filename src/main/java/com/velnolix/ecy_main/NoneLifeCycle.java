/*
 * An ILifeCycle whose activity callbacks, from OnResume through OnActivityResult, all have empty
 * bodies. It can stand in wherever a lifecycle listener is required without reacting to any
 * activity event, permission result or saved state.
 */
package com.velnolix.ecy_main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class NoneLifeCycle implements ILifeCycle{
	public void OnResume(){
	}
	public void OnStart(){
	}
	public void OnRestart(){
	}
	public void OnStop(){
	}
	public void OnPause(){
	}
	public void OnDestroy(){
	}
	public void OnNewIntent(Intent intent){
	}
	public void OnSaveInstanceState(Bundle bundle){
	}
	public void OnConfigurationChanged(Configuration conf){
	}
	public void OnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
	}
	public void OnRestoreInstanceState(Bundle savedInstanceState){
	}
	public void OnActivityResult(final int requestCode, final int resultCode, final Intent data){
	}	
}
