/*
 * Robolectric tests of how UnityActivity passes Unity's requests to the channel SDK and turns the
 * SDK's answers into messages for Unity. SuperHelper.calls holds the SDK calls as strings and
 * SuperHelper.kept holds the listeners handed over, which Play.answer drives as the SDK's user or
 * server would. Tests compare the calls made after a chosen point and the Unity messages in order,
 * where the first message after launch is the permission report. Some tests change the gameSDK
 * meta-data before launch to swap which SDK the activity loads.
 */
package com.velnolix.ecy_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.supersdk.presenter.SuperHelper;
import com.unity3d.player.UnityPlayer;
import com.velnolix.ecy_main.event.ZEvent;
import com.velnolix.ecy_main.event.ZEventCenter;
import com.velnolix.ecy_main.event.ZEventFun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    /**
     * Fields are joined by '|'; the createRole assertion shows where each one lands: 101 service
     * id, S1 service name, the third the role name, r9 role id, 5 level, 100 power, 2 vip, 300
     * money.
     */
    private static final String ROLE = "101|S1|Bob|r9|5|100|2|300";

    /** A game SDK that keeps every key, named by the gameSDK meta-data in a test below. */
    public static class KeySdk extends NoneGameSDK {
        static int keys;

        @Override
        public boolean OnKeyDown(int keyCode, KeyEvent keyEvent) {
            keys++;
            // Returning true claims the key, which the test below expects to stop the activity's
            // own back handling.
            return true;
        }
    }

    private static List<String> callsSince(int from) {
        // Copies the tail so later calls cannot change the list the test compares.
        return new ArrayList<>(SuperHelper.calls.subList(from, SuperHelper.calls.size()));
    }

    private static String lastCall() {
        return SuperHelper.calls.get(SuperHelper.calls.size() - 1);
    }

    @Test
    public void loginSendsUidAndTokenOnlyForAFullAnswer() throws Exception {
        UnityActivity activity = Play.launch().get();
        // A complete answer; the loop below sends four more copies, each missing one key.
        String full = "{'super_user_id':'7','token':'t1','auth':1,'birthday':'2000-01-01'}";

        activity.Login("");
        Play.answer("login_success", full);
        // The birthday key is removed together with its leading comma, so the rest still parses.
        for (String key : new String[] { "'super_user_id':'7',", "'token':'t1',", "'auth':1,", ",'birthday':'2000-01-01'" }) {
            Play.answer("login_success", full.replace(key, ""));
        }

        // Only the full answer reaches Unity, as uid and token joined by '*'.
        assertEquals(Arrays.asList("sdks.OnPermissionSuccess(success)", "sdks.OnLoginSuccess(7*t1)"), UnityPlayer.messages);
    }

    @Test
    public void roleReportsGoToTheSdkOnlyWhileTheServerIsAccepted() throws Exception {
        UnityActivity activity = Play.launch().get();
        // Counting from here leaves out the calls launch made.
        int from = SuperHelper.calls.size();

        // Before any server is accepted, a role report must produce no SDK call.
        activity.TraceEvent("createRole", ROLE);
        activity.TraceEvent("SeleteServer", "101|S1");
        // A refused server keeps role reports blocked, so the levelup below adds nothing.
        Play.answer("canEnterListen", "false");
        activity.TraceEvent("levelup", ROLE);
        activity.TraceEvent("SeleteServer", "101|S1");
        // Once the server is accepted, createRole, levelup and roleEnterGame each become a setData
        // call, with roleEnterGame sent as enterserver, and an unknown event adds nothing: two
        // canEnter calls and three setData calls in all.
        Play.answer("canEnterListen", "true");
        activity.TraceEvent("createRole", ROLE);
        activity.TraceEvent("levelup", ROLE);
        activity.TraceEvent("roleEnterGame", ROLE);
        activity.TraceEvent("unknownEvent", ROLE);

        List<String> calls = callsSince(from);
        assertEquals(5, calls.size());
        // SeleteServer's two fields give the service id and name.
        assertEquals("canEnter GameInfor{service_name=S1, service_id=101}", calls.get(0));
        assertTrue(calls.get(2).startsWith("setData GameInfor{role_type=createrole, service_name=S1, service_id=101, role_id=r9,"
                + " role_name=Bob, role_level=5, describe=, power_value=100, money=300, experience=5, vip=2, partyName="));
        assertTrue(calls.get(3).startsWith("setData GameInfor{role_type=levelup,"));
        assertTrue(calls.get(4).startsWith("setData GameInfor{role_type=enterserver,"));
    }

    @Test
    public void gmStoreOpensOnTheOrdinalAndItsTopUpReachesUnity() throws Exception {
        UnityActivity activity = Play.launch().get();

        // The argument is an ordinal, and 2 must select MONTH_CARD.
        activity.TraceEvent("openGMStore", "2");
        Play.answer("onTopupClick", null);

        assertEquals("GMHelper.openGMStore MONTH_CARD", lastCall());
        // Index 1 because index 0 is the report launch sends.
        assertEquals("sdks.ExtraMethod(openShopFromGMStore)", UnityPlayer.messages.get(1));
    }

    @Test
    public void payHandsTheOrderToTheSdkAndReportsItsAnswer() throws Exception {
        UnityActivity activity = Play.launch().get();
        // The assertion shows the fields used: service 101 and S1, role name, r9, level 5, then
        // count 60, goods name, price 6.5, goods id g1 and remark ext; the text between pay_time
        // and money is not checked.
        String order = "101|S1|Bob|r9|5|2|300|P|o1|Gold|60|6.5|g1|ext";

        activity.Pay(order);
        String call = lastCall();
        // The second pay is answered as paid, so the two attempts report fail and then success.
        SuperHelper.paid = true;
        activity.Pay(order);

        // pay_time depends on the clock, so only the text before and after it is compared.
        assertTrue(call.startsWith("pay SupersdkPay{remark=ext, pay_time="));
        assertTrue(call.endsWith("money=6.5, good_name=Gold, good_id=g1, count=60, service_id=101, service_name=S1,"
                + " role_name=Bob, role_level=5, role_id=r9}"));
        assertEquals(Arrays.asList("sdks.OnPFail()", "sdks.OnPSuccess()"), UnityPlayer.messages.subList(1, 3));
    }

    @Test
    public void logoutReachesUnityAndStopsRoleReportsUntilAServerIsAccepted() throws Exception {
        UnityActivity activity = Play.launch().get();
        activity.TraceEvent("SeleteServer", "101|S1");
        Play.answer("canEnterListen", "true");

        // Logout reports to Unity and drops the accepted server, so a role report right after
        // makes no call.
        activity.Logout("");
        int from = SuperHelper.calls.size();
        activity.TraceEvent("levelup", ROLE);
        assertTrue(callsSince(from).isEmpty());
        // Only a freshly accepted SeleteServer lets reports through again.
        activity.TraceEvent("SeleteServer", "101|S1");
        Play.answer("canEnterListen", "true");
        activity.TraceEvent("levelup", ROLE);

        assertEquals("sdks.OnLogoutSuccess()", UnityPlayer.messages.get(1));
        assertTrue(lastCall().startsWith("setData GameInfor{role_type=levelup,"));
    }

    @Test
    public void backOpensTheSdksExitDialogWhoseCancelKeepsTheGameAndConfirmExits() throws Exception {
        UnityActivity activity = Play.launch().get();

        // The back key goes to the SDK's exit flow, recorded as EndGame, rather than to the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("EndGame", lastCall());
        // cancel leaves the game running.
        Play.answer("cancel", null);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals("EndGame", lastCall());
        // confirm ends in exit status 0; the checks below show the activity finished, the home
        // screen was started, and no AlertDialog was shown.
        assertEquals(Integer.valueOf(0), Play.exitStatus(() -> { Play.answer("confirm", null); return null; }));

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNoneGameSdkBackOpensTheActivitysDialogAndARepeatedKeyOpensNothing() throws Exception {
        // Without the gameSDK entry the activity falls back to NoneGameSDK, which leaves the back
        // key to the activity's own dialog.
        StartTest.metaData().remove("gameSDK");
        UnityActivity activity = Play.launch().get();

        // A key with repeat count 1, as sent while the key is held down, must open no dialog.
        KeyEvent repeated = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
        activity.dispatchKeyEvent(repeated);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Neutral closes the dialog without leaving the game.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // onBackPressed opens the same dialog, and its positive button exits to the home screen.
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theSdkSeesTheBackKeyFirstAndMayKeepIt() throws Exception {
        StartTest.metaData().putString("gameSDK", KeySdk.class.getName());
        UnityActivity activity = Play.launch().get();
        // Reset after launch, because the static count outlives earlier tests.
        KeySdk.keys = 0;

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The SDK saw the key once and kept it, so no exit dialog appeared.
        assertEquals(1, KeySdk.keys);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionsComeFromTheMainProjectAndTheChosenSdk() throws Exception {
        UnityActivity activity = Play.launch().get();
        int from = SuperHelper.calls.size();

        activity.SwitchAccount("");
        activity.More("share", "");

        // The main version comes from the main project and the game version is null with this SDK;
        // SwitchAccount and More("share") make no SDK call here.
        assertEquals("1.0.0", activity.GetMainVersion());
        assertNull(activity.GetGameVersion());
        assertTrue(callsSince(from).isEmpty());
    }

    @Test
    public void everyActivityCallbackReachesTheSdkAndResumeAndPauseAreDispatched() throws Exception {
        ActivityController<UnityActivity> controller = Play.launch();
        List<String> events = new ArrayList<>();
        ZEventFun listener = new ZEventFun() {
            @Override
            public void OnEventCall(ZEvent e) {
                events.add(e.name);
            }
        };
        // Launch has already resumed the activity, so the listener sees only the pause, resume and
        // pause driven below.
        ZEventCenter.AddEventListener(UnityActivity.EV_On_Resume, listener);
        ZEventCenter.AddEventListener(UnityActivity.EV_On_Pause, listener);
        int from = SuperHelper.calls.size();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // controller.restart() yields activity_restart followed by activity_start, which is why
        // both names appear below in that order.
        controller.pause().stop().restart().resume().newIntent(new Intent()).saveInstanceState(new Bundle())
                .restoreInstanceState(new Bundle()).configurationChange(landscape);
        // These two callbacks are called directly, because the controller has no step for them.
        controller.get().onRequestPermissionsResult(3, new String[] { "p" }, new int[] { 0 });
        controller.get().onActivityResult(1, 2, null);
        controller.pause().stop().destroy();

        List<String> names = new ArrayList<>();
        for (String call : callsSince(from)) {
            // The name of each call is the first space-separated word of its string, such as
            // activity_pause.
            names.add(call.split(" ")[0]);
        }
        assertEquals(Arrays.asList("activity_pause", "activity_stop", "activity_restart", "activity_start", "activity_resume",
                "activity_newIntent", "activity_save_instance_state",
                "activity_restore_instance_state", "activity_configurationChanged", "activity_RequestPermissionsResult",
                "activity_Result", "activity_pause", "activity_stop", "activity_destroy"), names);
        assertEquals(Arrays.asList("EV_On_Pause", "EV_On_Resume", "EV_On_Pause"), events);
    }
}
