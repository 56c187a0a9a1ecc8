/*
 * A no-op IGameSDK. Every call does nothing, GetVersion reports "1.0.0", and the key handlers
 * return false, so input is never marked as handled.
 */
package com.velnolix.ecy_main;

import android.view.KeyEvent;

public class NoneGameSDK implements IGameSDK{
	public void Init(){
	}
	public String GetVersion(){
		return "1.0.0";
	}
	public void TraceEvent(String eventId, String param){
	}
	public void Login(String param){
	}
	public void Logout(String param){
	}
	public void SwitchAccount(String param){
	}
	public void Pay(String param){
	}
	public void More(String eventId, String param){
	}
	public boolean OnKeyDown(int keyCode, KeyEvent keyEvent){
		return false;
	}
	public boolean OnBackPressed(){
		return false;
	}
}
