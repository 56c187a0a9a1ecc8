/*
 * Connects Android runtime permission checks to Unity. ChekPermissions splits a '*'-separated
 * permission list and keeps the ones this process lacks. If none are missing it reports success at
 * once. Otherwise it registers a one-shot listener for the ZEventCenter
 * "On_Request_Permissions_Result" event and asks the system for the missing ones. The listener is
 * registered before the request so it is in place when the result event arrives. Every outcome
 * reaches Unity through SendMsg2Unity as "success" or "fail" on the "OnPermissionSuccess" method
 * of the "sdks" object. UnityActivity.mainActivity must be set before any of these calls.
 */
package com.velnolix.ecy_main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.velnolix.ecy_main.event.ZEvent;
import com.velnolix.ecy_main.event.ZEventCenter;
import com.velnolix.ecy_main.event.ZEventFun;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MHUtil {
	/**
	 * A null or empty method name drops the message, and a null param is sent as an empty string.
	 */
	public static void SendMsg2Unity(String fun, String param){
		if( fun != null && fun.length() > 0 ){
			if(param==null) param = "";
			UnityPlayer.UnitySendMessage("sdks", fun, param);
		}
	}

	/**
	 * Passed to Activity.requestPermissions, so the activity's result callback receives this code
	 * with the grant results.
	 */
	private final static int REQUEST_PERMISSIONS_CODE = 22001;
	/*@mark 检查权限*/
	public static void ChekPermissions(String permissions){
		System.out.println("chekPermissions:"+permissions);
		// The '*' is escaped because split takes a regex. For example, "a*b" gives ["a", "b"].
		String[] ps = permissions.split("\\*");
		List<String> missingList = new ArrayList<>();
		for(int i = 0; i < ps.length; i++){
			int permissionState = checkSelfPermission(UnityActivity.mainActivity, ps[i]);
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				missingList.add(ps[i]);
				System.out.println("Permission:"+ps[i]);
			}
		}
		String[] missingPermissions = new String[missingList.size()];
		if( missingList.size() > 0 ){
			for(int i = 0; i < missingList.size(); i++){
				missingPermissions[i] = missingList.get(i);
			}
			Log.d("UnityActivity", "GetPermission call request");
			ZEventCenter.AddEventListener("On_Request_Permissions_Result", new ZEventFun() {
				@Override
				public void OnEventCall(ZEvent e) {
					// The listener unregisters itself first, so it handles exactly one result and
					// sends one reply.
					ZEventCenter.RemoveEventListener("On_Request_Permissions_Result", this);
					// Expects the event's arg2 to carry the grant results as an int array.
					int[] grantResults = (int[])e.arg2;
					// An empty result array means the request was interrupted, so nothing was granted.
					boolean hasAllGranted = grantResults.length > 0;
					for (int i = 0; i < grantResults.length; i++) {
						// This ANDs every result together, so any denial fails the whole request.
						// For example, GRANTED(0) and DENIED(-1) give false.
						hasAllGranted &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
					}
					System.out.println("MHUtil.OnEventCall..."+hasAllGranted);

					if(hasAllGranted){
						SendMsg2Unity("OnPermissionSuccess", "success");
					}else{
						SendMsg2Unity("OnPermissionSuccess", "fail");
					}
				}
			});
			RequestPermission(missingPermissions);
		}else{
			Log.d("UnityActivity", "GetPermission success");
			SendMsg2Unity("OnPermissionSuccess", "success");
		}
	}
	private static void requestPermissions(Activity activity, String[] permissions, int code) {
		// Below API 23 there are no runtime permissions, and this call requests nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(permissions, code);
		}
	}
	/*@mark 请求权限*/
	public static void RequestPermission(String... permissions) {
		// Empty varargs do nothing. Only the first permission is logged and checked for rationale.
		if(permissions.length > 0){
			Log.d("UnityActivity", permissions[0]);
			if (shouldShowRequestPermissionRationale(UnityActivity.mainActivity, permissions[0])) {
				requestPermissions(UnityActivity.mainActivity, permissions, REQUEST_PERMISSIONS_CODE);
			} else {
				Log.d("UnityActivity", "requestPermissions:" + permissions[0]);
				requestPermissions(UnityActivity.mainActivity, permissions, REQUEST_PERMISSIONS_CODE);
			}
		}
	}
	private static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return activity.shouldShowRequestPermissionRationale(permission);
		}
		return false;
	}
	/**
	 * Checks against this process's pid and uid. A null name throws instead of reaching the
	 * platform.
	 */
	private static int checkSelfPermission(Context context, String permission) {
		if (permission == null) {
			throw new IllegalArgumentException("permission is null");
		}
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}
}
