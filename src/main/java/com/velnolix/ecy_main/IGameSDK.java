/*
 * Covers setup, version, tracing, account, payment and extra calls, plus key handling, where a
 * true result from OnKeyDown keeps the key from the activity.
 */
package com.velnolix.ecy_main;

import android.view.KeyEvent;

/**
 * The game's channel SDK as UnityActivity drives it. The class is named by the gameSDK meta-data.
 */
public interface IGameSDK{
	void Init();
	String GetVersion();
	void TraceEvent(String eventId, String param);
	void Login(String param);
	void Logout(String param);
	void SwitchAccount(String param);
	void Pay(String param);
	void More(String eventId, String param);
	boolean OnKeyDown(int keyCode, KeyEvent keyEvent);
	boolean OnBackPressed();
}
