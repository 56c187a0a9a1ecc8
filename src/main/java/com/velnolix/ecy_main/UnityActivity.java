/*
 * Hosts the Unity game inside an Android activity and connects it to a game SDK and to optional
 * startup hooks, all chosen by the app's manifest meta-data. onCreate reads the meta-data and then
 * works in a fixed order: it calls the static hook methods, runs the base creation, loads the
 * native libraries if "il2cpp" is set, finishes base creation, adds the logo overlay, and builds
 * the game SDK. After that, the entry points Unity calls (login, pay, dialogs, restart, install)
 * pass through to the chosen SDK or to platform services. Every lifecycle callback goes to the
 * lifeCycle delegate, and resume, pause and permission results are also broadcast through
 * ZEventCenter.
 */
package com.velnolix.ecy_main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.velnolix.ecy_main.event.ZEvent;
import com.velnolix.ecy_main.event.ZEventCenter;
import com.velnolix.ecy_main.event.ZEventFun;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

public class UnityActivity extends UnityPlayerActivity {
    /**
     * Set to the newest instance in onCreate; the exit dialog in onBackPressed builds on this
     * static reference.
     */
    public static UnityActivity mainActivity;
    public static Context appContext;
    /**
     * Holds the "sdkinfo" meta-data string, or "mainsdkinfo" when that key is absent.
     */
    public static String sdkInfo = "";
    /**
     * Set only by InitGame, which onCreate calls, so later callbacks such as onStart and onKeyDown
     * can dereference it.
     */
    private IGameSDK gameSDK;
    private ILifeCycle lifeCycle;
    /**
     * Stays null until onAttachedToWindow runs, and GetSafeArea reads its fields.
     */
    private ScreenAdaptation.SafeArea safeArea;
    public static final String EV_On_Request_Permissions_Result = "On_Request_Permissions_Result";
    /**
     * The same event object is reused, and onRequestPermissionsResult overwrites its three args
     * before each dispatch.
     */
    private ZEvent reqPermissionsRetEvent = new ZEvent(EV_On_Request_Permissions_Result);
    public static final String EV_On_Resume = "EV_On_Resume";
    private ZEvent onResumeEvent = new ZEvent(EV_On_Resume);
    public static final String EV_On_Pause = "EV_On_Pause";
    private ZEvent onPauseEvent = new ZEvent(EV_On_Pause);
    /**
     * Implemented in native code, so it can only be called after InitIL2cpp has loaded the
     * libraries.
     */
    public native void initJNI(String str, String str2);

    //region 重写函数
    //启动logo界面，是否显示由mihualogo元数据决定
    private ImageView bgView = null;
    /**
     * Starts true but is replaced by the "mihualogo" flag; Bundle.getBoolean gives false when the
     * key is missing, which turns the logo off.
     */
    private boolean isBgView = true;
    /**
     * Read from "noPermissionState" and consulted by the permission listener; false when the key
     * is missing.
     */
    private boolean exitOnPermissionDenied = false;
    @Override
    protected void onCreate(Bundle bundle) {
        mainActivity = this;
        appContext = getApplicationContext();
        String gameSDKName = "";
        // Maps a class name to the name of a static no-argument method; it is filled from the
        // meta-data keys that begin with "MH-SDK_".
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        boolean isIL2 = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            isBgView = appInfo.metaData.getBoolean("mihualogo");
            if (appInfo.metaData.containsKey("sdkinfo")) {
                sdkInfo = appInfo.metaData.getString("sdkinfo");
            }
            else {
                sdkInfo = "mainsdkinfo";
            }
            if (appInfo.metaData.containsKey("gameSDK")) {
                gameSDKName = appInfo.metaData.getString("gameSDK");
            }
            else{
                gameSDKName = "none";
            }
            exitOnPermissionDenied = appInfo.metaData.getBoolean("noPermissionState");
            Set<String> set = appInfo.metaData.keySet();
            for (String k : set) {
                if (k.startsWith("MH-SDK_")) {
                    // The 7-character prefix is cut off, so the key "MH-SDK_com.a.Init" with value
                    // "start" becomes the entry com.a.Init → start.
                    arrayMap.put(k.substring(7), appInfo.metaData.getString(k));
                }
            }

            if (appInfo.metaData.containsKey("il2cpp")) {
                isIL2 = appInfo.metaData.getBoolean("il2cpp");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The hooks run before super.onCreate, so they come before any Unity player setup.
        SDKOnCreate(arrayMap);
        super.onCreate(bundle);
        // The native libraries load between the two base creation calls, before onCreateNext.
        if (isIL2) {
            InitIL2cpp();
        }
        super.onCreateNext();
        if (isBgView) {
            bgView = new ImageView(this);
            // The drawable is looked up by name at runtime, so it is found in whatever resources
            // the package ships.
            int resId = getResources().getIdentifier("velnolix_logo", "drawable", getPackageName());
            bgView.setBackgroundResource(resId);
            // The overlay sits on top of the Unity view until HideLogo removes it.
            mUnityPlayer.addView(bgView);
        }
        InitGame(gameSDKName);
        ScreenAdaptation.OpenFullScreenModel(this);
        // This listener removes itself on its first call, so only the first permission result is
        // checked. An empty grant array (an interrupted request) counts as denied.
        ZEventCenter.AddEventListener(EV_On_Request_Permissions_Result, new ZEventFun() {
            @Override
            public void OnEventCall(ZEvent ev) {
                ZEventCenter.RemoveEventListener(EV_On_Request_Permissions_Result, this);
                // arg2 carries the grantResults array exactly as onRequestPermissionsResult stored
                // it.
                int[] grantResults = (int[])ev.arg2;
                boolean isOK = grantResults.length > 0;
                for (int i=0;i<grantResults.length;++i) {
                    // Each result is ANDed in: {GRANTED, GRANTED} gives true, and {GRANTED,
                    // DENIED} turns false at the second entry.
                    isOK = isOK & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                System.out.println("MHUtil.OnEventCall..."+ isOK);
                if (!isOK && exitOnPermissionDenied)
                {
                    ExitGame();
                }
            }
        });
        // Asks for the three network permissions, passed as one '*'-separated string.
        MHUtil.ChekPermissions("android.permission.INTERNET*android.permission.ACCESS_NETWORK_STATE*android.permission.ACCESS_WIFI_STATE");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The safe area is captured once, when the window is attached.
        safeArea = ScreenAdaptation.GetSafeAreaImpl(this);
    }

    //endregion

    //region SDK实现
    private void SDKOnCreate(ArrayMap<String,String> sdkList) {
        // Each class is loaded and its named static method is invoked with no arguments. A failure
        // is printed and the loop goes on to the next entry. The order is the ArrayMap's index
        // order, not the order in the manifest.
        for (int i=0;i<sdkList.size();i++) {
           try {
               Class<?> klass = Class.forName(sdkList.keyAt(i));
               Method method = klass.getMethod(sdkList.valueAt(i));
               method.invoke(null);
           } catch (Exception e) {
               e.printStackTrace();
           }
        }
    }

    //初始化游戏SDK
    private void InitGame(String gameSDKName) {
        try {
            if ("none".equals(gameSDKName)) {
                gameSDK = new NoneGameSDK();
            }
            else {
                // newInstance needs an accessible no-argument constructor. A class that isn't an
                // IGameSDK fails this cast with ClassCastException, which the catch below handles.
                gameSDK = (IGameSDK) Class.forName(gameSDKName).newInstance();
            }
            // An SDK that also implements ILifeCycle receives the activity callbacks; otherwise
            // NoneLifeCycle takes them.
            if (gameSDK instanceof ILifeCycle) {
                lifeCycle = (ILifeCycle)gameSDK;
            }
            else {
                lifeCycle = new NoneLifeCycle();
            }
            // If Init throws, gameSDK is already assigned, so the catch keeps that instance and
            // does not fall back.
            gameSDK.Init();
        } catch (Exception e) {
            e.printStackTrace();
            // A class that can't be loaded or made leaves the game on NoneGameSDK.
            if (gameSDK == null) {
                InitGame("none");
            }
        }

    }

    //返回安全区域
    public String GetSafeArea() {
        // Produces x-y-w-h, for example x=0, y=80, w=1080, h=2160 gives "0-80-1080-2160".
        return String.format("%d-%d-%d-%d", safeArea.x, safeArea.y, safeArea.w, safeArea.h);
    }

    //登录
    public void Login(String param){
        // This method and the next few pass their arguments unchanged to the SDK that InitGame
        // chose.
        gameSDK.Login(param);
    }

    //数据上传
    public void TraceEvent(String reportEvent, String infoJson){
        gameSDK.TraceEvent(reportEvent, infoJson);
    }

    //游戏充值
    public void Pay(String orderInfo){
        gameSDK.Pay(orderInfo);
    }

    //登出
    public void Logout(String param){
        gameSDK.Logout(param);
    }

    public void More(String infName, String param) {
        gameSDK.More(infName, param);
    }

    //切换账号
    public void SwitchAccount(String param) {
        gameSDK.SwitchAccount(param);
    }

    //获取SDK版本号
    public String GetGameVersion() {
        return gameSDK.GetVersion();
    }

    //获取主工程版本号
    public String GetMainVersion(){
        // A fixed string that does not depend on the SDK.
        return "1.0.0";
    }
    //endregion

    //返回键逻辑
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK gets the key first, and returning true consumes it before the back-key handling
        // below.
        if (gameSDK.OnKeyDown(keyCode, event)) {
            return true;
        }
        // Only the first press counts, so holding the back key does not stack exit dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The SDK returns true when it has handled back itself; otherwise the exit confirmation is
        // shown on the UI thread.
        if (!gameSDK.OnBackPressed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle("\u9000\u51fa\u6e38\u620f");
                    builder.setMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f");

                    builder.setPositiveButton("\u786e\u5b9a\u9000\u51fa", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ExitGame();
                        }
                    });
                    // The empty listener relies on AlertDialog dismissing itself when a button is
                    // clicked, so this choice simply closes the dialog.
                    builder.setNeutralButton("\u6682\u4e0d\u9000\u51fa", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder.show();
                }
            });
        }
    }

    public void ExitGame() {
        // The activity finishes and the home screen is started before the process is killed, so
        // the launcher is showing when the game goes away.
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only cancelable == 1 lets the user dismiss the dialog without a button. Each button sends
     * its own message to Unity with an empty payload.
     */
    public void MakeDialog(final String title, final String text, final int cancelable, final String okStr, final String cancelStr){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityActivity.this);
                builder.setTitle(title)
                        .setMessage(text)
                        .setCancelable(cancelable == 1)
                        .setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MHUtil.SendMsg2Unity("OnDialogOK", "");
                            }
                        })
                        .setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MHUtil.SendMsg2Unity("OnDialogCancel", "");
                            }
                        });
                builder.show();
            }
        });
    }

    public void installApk(String path) {
        File file = new File(path);
        // A missing file returns quietly, with no message sent back.
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a file URI may not leave the app, so the installer is given a content URI
        // from the FileProvider and the right to read it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
                : Uri.parse("file://" + file.toString());
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Schedules the launch intent on a wall-clock alarm, then exits. If the time is T, the alarm
     * fires at T+500 ms and starts a fresh process after System.exit(1) has ended this one.
     */
    public void restart(){
        String packageName = getBaseContext().getPackageName();
        System.out.println("restart:"+packageName);
        Intent launchIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // The flags make the relaunch start a new, clean task rather than resume the old activity
        // stack.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(),
                0, launchIntent, launchIntent.getFlags());
        AlarmManager mgr = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()
                + 500, pendingIntent);
        finish();
        System.exit(1);
    }

    public void HideLogo() {
        // With no logo, Unity still gets the same completion message at once, so its flow does not
        // depend on whether the logo is shown.
        if (!isBgView) {
            System.out.println("\u9690\u85cflogo end");
            MHUtil.SendMsg2Unity("OnHideedLogo", "");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fades from opaque to transparent over 1500 ms, and fillAfter keeps the view
                // transparent until it is removed.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                alphaAnimation.setDuration(1500);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the fade ends, the drawable is released, the view is taken out of
                        // the player and the field is cleared, and only then is Unity told.
                        bgView.setBackgroundResource(0);
                        mUnityPlayer.removeView(bgView);
                        bgView.clearAnimation();
                        bgView = null;
                        System.out.println("\u9690\u85cflogo end");
                        MHUtil.SendMsg2Unity("OnHideedLogo", "");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bgView.startAnimation(alphaAnimation);
            }
        });
    }

    //region 生命周期
    @Override
    protected void onStart() {
        // Each callback runs the base implementation first and then forwards to lifeCycle.
        super.onStart();
        lifeCycle.OnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        lifeCycle.OnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifeCycle.OnResume();
        // Listeners see the resume event after the SDK has already handled onResume.
        ZEventCenter.DispatchEvent(onResumeEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifeCycle.OnPause();
        // The pause event likewise goes out after the SDK's OnPause.
        ZEventCenter.DispatchEvent(onPauseEvent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifeCycle.OnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifeCycle.OnDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lifeCycle.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lifeCycle.OnNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifeCycle.OnSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lifeCycle.OnRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifeCycle.OnRequestPermissionsResult(requestCode,permissions,grantResults);
        // arg holds the request code, arg1 the permissions and arg2 the grant results, the slots
        // the listener set up in onCreate reads.
        reqPermissionsRetEvent.arg = requestCode;
        reqPermissionsRetEvent.arg1 = permissions;
        reqPermissionsRetEvent.arg2 = grantResults;
        ZEventCenter.DispatchEvent(reqPermissionsRetEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifeCycle.OnConfigurationChanged(newConfig);
    }
    //endregion

    private void InitIL2cpp()
    {
        // The libraries load in this order before initJNI gets the internal and external app file
        // directories.
        System.loadLibrary("main");
        System.loadLibrary("unity");
        System.loadLibrary("quickjs");
        initJNI(getFilesDir().getPath(), getExternalFilesDir(null).getPath());
    }
}
