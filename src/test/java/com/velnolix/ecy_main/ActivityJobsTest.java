/*
 * Robolectric tests of the jobs UnityActivity and its static helpers do for Unity: hiding the
 * logo, sizing the safe area, dialogs, APK install, exit and restart, permission checks, message
 * sending, storage paths, saving screenshots and the event center. Most tests start the app
 * through Play.launch, which empties the recorded Unity messages and SDK calls. They then assert
 * on UnityPlayer.messages, on started intents, or on what Robolectric's shadows recorded. Messages
 * are compared as strings of the form sdks.Name(payload). Work the activity posts runs only once
 * the main looper is idled, so several tests idle before checking.
 */
package com.velnolix.ecy_main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.velnolix.ecy_main.event.ZEvent;
import com.velnolix.ecy_main.event.ZEventCenter;
import com.velnolix.ecy_main.event.ZEventFun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    /**
     * Play.launch does not grant this one, so every check of it ends in a request that the test
     * must answer.
     */
    private static final String CAMERA = "android.permission.CAMERA";

    /**
     * Runs every task due on the main looper; without this, posted work such as the logo fade
     * stays pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The permission dialog is interrupted, and Android hands back no answer (empty arrays). */
    private static void interruptPermissions(UnityActivity activity) {
        // The permission request shows up as an activity started for result, and answering it with
        // RESULT_CANCELED and no data is how a dismissed request comes back.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    private static List<String> sentSinceStart() {
        // Skips the first message, which launch itself sends (SdkBridgeTest shows it as
        // OnPermissionSuccess(success)), so assertions see only what the test caused.
        return UnityPlayer.messages.subList(1, UnityPlayer.messages.size());
    }

    @Test
    public void hideLogoFadesTheLogoOutThenTellsUnity() throws Exception {
        UnityActivity activity = Play.launch().get();

        activity.HideLogo();
        // Right after HideLogo the logo view is still a child of the player: its removal waits for
        // the fade that runs on the looper.
        assertEquals(1, activity.mUnityPlayer.getChildCount());
        idle();

        assertEquals(0, activity.mUnityPlayer.getChildCount());
        // Unity is told only after the fade has finished and the logo is gone.
        assertEquals(Arrays.asList("sdks.OnHideedLogo()"), sentSinceStart());
    }

    @Test
    public void hideLogoWithoutALogoTellsUnityAtOnce() throws Exception {
        // With the mihualogo flag false there is no logo to fade, so HideLogo must report to Unity
        // without any idle.
        StartTest.metaData().putBoolean("mihualogo", false);
        UnityActivity activity = Play.launch().get();

        activity.HideLogo();

        assertEquals(Arrays.asList("sdks.OnHideedLogo()"), sentSinceStart());
    }

    @Test
    public void safeAreaIsTheWholeScreenWithoutACutOutAndLeavesTheStatusBarBesideOne() throws Exception {
        UnityActivity activity = Play.launch().get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // GetSafeArea joins x, y, width and height with '-'; without a cutout it is the whole
        // display, for example 0-0-1080-1920 on a 1080 by 1920 screen.
        assertEquals("0-0-" + width + "-" + height, activity.GetSafeArea());
        // Short-edges mode lets the window reach into a cutout, so the game needs the safe area to
        // keep clear of it.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // Fakes a 30-pixel cutout at the top by handing the view root a changed insets state, as
        // happens when the display reports a notch.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState());
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 30, 0, 0), null, new Rect(100, 0, 200, 30), null, null));
        root.getInsetsController().onStateChanged(state);
        idle();
        ScreenAdaptation.SafeArea area = ScreenAdaptation.GetSafeAreaImpl(activity);
        int statusBar = ScreenAdaptation.getStatusBarHeight(activity);

        // The expected inset is the status-bar height on both sides, not the cutout's 30 pixels:
        // with a status bar of 24 and a width of 1080, x is 24 and w is 1032.
        assertTrue(statusBar > 0);
        assertEquals(statusBar, area.x);
        assertEquals(width - 2 * statusBar, area.w);
    }

    @Test
    public void onAndroid8AnOppoNotchInsetsBySecondValueOfItsScreenProperty() throws Exception {
        UnityActivity activity = Play.launch().get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int sdk = Build.VERSION.SDK_INT;
        // Forces Android 8 so the manufacturer-specific path is taken; the finally block puts the
        // real level back even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            ShadowBuild.setManufacturer("OPPO");
            // The manufacturer alone changes nothing: without the system feature and the screen
            // property, the area still starts at 0.
            assertEquals(0, ScreenAdaptation.GetSafeAreaImpl(activity).x);
            shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
            ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "324,80:0,80");

            ScreenAdaptation.SafeArea area = ScreenAdaptation.GetSafeAreaImpl(activity);

            // The property must yield an inset of 80 on each side, so the width loses 160.
            assertEquals(80, area.x);
            assertEquals(width - 160, area.w);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void makeDialogShowsTheTextsAndItsButtonsReachUnity() throws Exception {
        UnityActivity activity = Play.launch().get();

        // The third argument decides whether the dialog is cancelable: 0 gives one that only its
        // buttons close, 1 one that can be cancelled.
        activity.MakeDialog("Update", "A new version", 0, "Yes", "Later");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle());
        assertEquals("A new version", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(shadowOf(dialog).isCancelable());
        // Each click is followed by idle, so whatever the button posted has run before the next
        // dialog becomes the latest.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.MakeDialog("Update", "A new version", 1, "Yes", "Later");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Positive reports OnDialogOK and negative reports OnDialogCancel, in click order.
        assertEquals(Arrays.asList("sdks.OnDialogOK()", "sdks.OnDialogCancel()"), sentSinceStart());
    }

    @Test
    public void installApkViewsAnExistingFileAndIgnoresAMissingOne() throws Exception {
        UnityActivity activity = Play.launch().get();
        File apk = new File(activity.getCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(7);
        }

        // A path with no file behind it must start nothing.
        activity.installApk(new File(activity.getCacheDir(), "missing.apk").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.installApk(apk.getPath());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The URI must be a content URI with read access granted; a file URI would throw here,
        // because launch turns on StrictMode's death on file URI exposure.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading the first byte back through the resolver proves the content URI points at the
        // file written above.
        assertEquals(7, activity.getContentResolver().openInputStream(intent.getData()).read());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void exitGameFinishesGoesHomeAndKillsTheProcess() throws Exception {
        UnityActivity activity = Play.launch().get();

        activity.ExitGame();

        // ExitGame finishes the activity, starts the home screen and kills its own process, which
        // ShadowProcess records instead of dying.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restartSchedulesTheLaunchIntentThenExits() throws Exception {
        UnityActivity activity = Play.launch().get();
        long before = System.currentTimeMillis();

        // restart ends in System.exit(1), and Play.exitStatus turns that exit into a returned
        // status so the test can go on.
        assertEquals(Integer.valueOf(1), Play.exitStatus(() -> { activity.restart(); return null; }));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm is due about 500 ms after restart ran; the bounds are the clock read before
        // the call plus 500 and the clock read after it plus 500.
        assertTrue(alarm.triggerAtTime >= before + 500 && alarm.triggerAtTime <= System.currentTimeMillis() + 500);
        assertEquals(UnityActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkPermissionsAsksForWhatIsMissingAndReportsTheAnswer() throws Exception {
        UnityActivity activity = Play.launch().get();

        // ChekPermissions takes names joined by '*'; INTERNET is already granted at launch and is
        // left out, so only CAMERA is requested.
        MHUtil.ChekPermissions("android.permission.INTERNET*" + CAMERA);
        assertArrayEquals(new String[] { CAMERA }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Three rounds follow: a denial reports fail, a grant reports success, and an interrupted
        // request with empty answers also reports fail.
        Play.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        MHUtil.ChekPermissions(CAMERA);
        Play.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        MHUtil.ChekPermissions(CAMERA);
        interruptPermissions(activity);

        assertEquals(Arrays.asList("sdks.OnPermissionSuccess(fail)", "sdks.OnPermissionSuccess(success)",
                "sdks.OnPermissionSuccess(fail)"), sentSinceStart());
        // Without the noPermissionState flag, a refusal only reports to Unity and leaves the game
        // running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeniedPermissionExitsOnlyWhenNoPermissionStateIsSet() throws Exception {
        // With this flag set, both a denial and an interrupted request must finish the activity.
        StartTest.metaData().putBoolean("noPermissionState", true);
        UnityActivity activity = Play.launch().get();

        MHUtil.RequestPermission(CAMERA);
        Play.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // A second launch gives a fresh activity, and the request below is expected on it, since
        // interruptPermissions answers the request started from that activity.
        UnityActivity interrupted = Play.launch().get();
        MHUtil.RequestPermission(CAMERA);
        interruptPermissions(interrupted);

        assertTrue(activity.isFinishing());
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void sendMsg2UnityDropsANamelessMessageAndSendsANullPayloadAsEmpty() throws Exception {
        // No launch runs here, so the shared message list is emptied by hand.
        UnityPlayer.messages.clear();

        MHUtil.SendMsg2Unity(null, "x");
        MHUtil.SendMsg2Unity("", "x");
        MHUtil.SendMsg2Unity("OnX", null);

        // A null or empty name sends nothing; a null payload is sent as empty parentheses.
        assertEquals(Arrays.asList("sdks.OnX()"), UnityPlayer.messages);
    }

    @Test
    public void persistencePathsFollowTheStorageState() throws Exception {
        UnityActivity activity = Play.launch().get();
        String internal = activity.getFilesDir().getAbsolutePath();

        // With external storage mounted the path is the app's external files directory; unmounted,
        // it falls back to the internal files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), PersistPathMgr.GetExternalPersistencePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(internal, PersistPathMgr.GetExternalPersistencePath());
        assertEquals(internal, PersistPathMgr.GetInternalPersistencePath());
        // With no current activity, both paths come back as an empty string, not null.
        UnityPlayer.currentActivity = null;
        assertEquals("", PersistPathMgr.GetInternalPersistencePath());
        assertEquals("", PersistPathMgr.GetExternalPersistencePath());
    }

    @Test
    public void addPictureWritesAJpegIntoScreenshotsAndFailsForAnUnreadableFile() throws Exception {
        UnityActivity activity = Play.launch().get();
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 4 by 4 PNG so AddPicture has an image to read.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

        assertTrue(PersistPathMgr.AddPicture("shot", png.getPath()));
        // A missing source file makes AddPicture return false.
        assertFalse(PersistPathMgr.AddPicture("gone", new File(activity.getCacheDir(), "gone.png").getPath()));

        // Insert 0 is the successful call; it must land in Pictures/Screenshots with a JPEG MIME
        // type.
        assertEquals("Pictures/Screenshots", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The test expects the inserted row at id 1 under the external images URI.
        byte[] jpeg = activity.getContentResolver().openInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)).readAllBytes();
        // A JPEG begins with the bytes FF D8, so this shows the PNG was written out as JPEG rather
        // than copied.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    @Test
    public void zEventCenterCallsTheNewestFirstSurvivesSelfRemovalAndRemovesOneCopy() {
        List<String> calls = new ArrayList<>();
        ZEventFun older = e -> calls.add("older");
        // Removes itself while the event is being delivered, and dispatch must carry on
        // regardless.
        ZEventFun leaving = new ZEventFun() {
            @Override
            public void OnEventCall(ZEvent e) {
                calls.add("leaving");
                ZEventCenter.RemoveEventListener("test", this);
            }
        };
        ZEventFun twice = e -> calls.add("twice");
        // Registration order is older, twice, twice, leaving; adding the same listener twice keeps
        // two copies.
        ZEventCenter.AddEventListener("test", older);
        ZEventCenter.AddEventListener("test", twice);
        ZEventCenter.AddEventListener("test", twice);
        ZEventCenter.AddEventListener("test", leaving);

        // The first dispatch runs newest first: leaving (which removes itself), twice, twice,
        // older.
        ZEventCenter.DispatchEvent(new ZEvent("test"));
        // One removal drops only one copy of twice, so the second dispatch calls twice and then
        // older.
        ZEventCenter.RemoveEventListener("test", twice);
        ZEventCenter.DispatchEvent(new ZEvent("test"));
        // Removing the rest leaves the shared static center empty for tests that never launch.
        ZEventCenter.RemoveEventListener("test", twice);
        ZEventCenter.RemoveEventListener("test", older);

        assertEquals(Arrays.asList("leaving", "twice", "twice", "older", "twice", "older"), calls);
    }
}
