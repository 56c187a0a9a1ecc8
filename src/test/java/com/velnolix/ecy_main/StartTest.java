/*
 * Launches UnityActivity under Robolectric and checks its start from the outside, through records
 * that the stubbed channel SDK and Unity player keep in static lists. A test may first edit the
 * manifest meta-data bundle that the package manager hands out, and then launch, so the launch
 * reads the edited values: a gameSDK class, a mihualogo flag and MH-SDK_ keys that name static
 * hook methods. The assertions on those lists compare whole lists, so they hold only if the lists
 * carry nothing but this launch's records.
 */
package com.velnolix.ecy_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.supersdk.presenter.SuperHelper;
import com.unity3d.player.UnityPlayer;
import com.velnolix.sdk.qipa.QipaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Null until hook runs, then TRUE if the activity had no player yet and FALSE if it already
     * had one.
     */
    static Boolean hookSawNoPlayer;

    /** Named by an MH-SDK_ meta-data key in a test below. */
    public static void hook() {
        // If mainActivity is still null, this line throws before the assignment, so the field
        // stays null.
        hookSawNoPlayer = UnityActivity.mainActivity.mUnityPlayer == null;
    }

    /** The manifest's meta-data as the package manager hands it to UnityActivity. */
    static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the shadow's internal, mutable package info, so a put made here is seen by the
        // next launch.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void startRunsTheManifestsApplicationAndSdkAndChecksPermissions() throws Exception {
        UnityActivity activity = Play.launch().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof QipaApplication);
        // A fresh launch has no saved state, hence the null; GM init and logout registration come
        // between create and start.
        assertEquals(Arrays.asList("activity_creat UnityActivity null", "GMHelper.init UnityActivity",
                "register_logoutListen", "activity_start", "activity_resume"), SuperHelper.calls);
        assertEquals(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        int logoId = activity.getResources().getIdentifier("velnolix_logo", "drawable", activity.getPackageName());
        ImageView logo = (ImageView) activity.mUnityPlayer.getChildAt(0);
        assertEquals(logoId, shadowOf(logo.getBackground()).getCreatedFromResId());
        // getIdentifier gives 0 for a missing resource, so this makes sure the match above was
        // made on a real id.
        assertTrue(logoId != 0);
        // The permission result is the only message sent to Unity during start.
        assertEquals(Arrays.asList("sdks.OnPermissionSuccess(success)"), UnityPlayer.messages);
    }

    @Test
    public void hooksRunBeforeThePlayerAndAFailingOneStopsNoOther() throws Exception {
        // ArrayMap runs the keys in hash order: the missing class comes before this one.
        metaData().putString("MH-SDK_com.velnolix.ecy_main.NoSuchHook", "hook");
        // The missing class fails to load, and it runs first, so a TRUE below shows that failure
        // did not stop this hook.
        metaData().putString("MH-SDK_com.velnolix.ecy_main.StartTest", "hook");
        // Cleared so that a value left from an earlier launch cannot pass the check.
        hookSawNoPlayer = null;

        Play.launch();

        // TRUE means the hook ran and found no player; null would mean it never ran.
        assertEquals(Boolean.TRUE, hookSawNoPlayer);
    }

    @Test
    public void withoutGameSdkOrLogoTheActivityRunsOnNoneGameSdkWithNoLogo() throws Exception {
        metaData().remove("gameSDK");
        metaData().putBoolean("mihualogo", false);

        UnityActivity activity = Play.launch().get();

        // Without gameSDK, not a single SDK call is recorded.
        assertTrue(SuperHelper.calls.isEmpty());
        assertEquals("1.0.0", activity.GetGameVersion());
        // With mihualogo false, the player gets no logo child.
        assertEquals(0, activity.mUnityPlayer.getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGameSdkThatCantBeLoadedLeavesTheActivityOnNoneGameSdk() throws Exception {
        metaData().putString("gameSDK", "com.velnolix.sdk.NoSuchSdk");

        UnityActivity activity = Play.launch().get();

        // The version matches the no-gameSDK case above, so the failed load ends on the same path.
        assertEquals("1.0.0", activity.GetGameVersion());
    }
}
