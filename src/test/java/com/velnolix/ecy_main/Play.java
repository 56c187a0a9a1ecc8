/*
 * Drives a scripted session against UnityActivity and holds helpers the other tests share: launch,
 * permission answers, SDK answers and exit capture. main runs the play test through JUnit so that
 * Robolectric's runner builds the Android sandbox, then exits with 0 or 1. play reads lines,
 * splits them on tabs and hands each one to run. run first tries a reflective call on
 * UnityActivity, MHUtil or PersistPathMgr, and only then the fixed command words. After every line
 * the main looper is idled and any newly shown dialog is printed, so returned values, dialogs and
 * errors appear in input order.
 */
package com.velnolix.ecy_main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.view.KeyEvent;

import com.supersdk.presenter.SuperHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The start: launches UnityActivity under Robolectric with the real manifest and resources, as
 * Android would, then plays Unity's part from standard input, one line at a time, fields separated
 * by tabs:
 * - "Name arg...": the public method of UnityActivity, else of MHUtil or PersistPathMgr;
 * - "sdk callback [arg]": the SDK's user or server answers the kept listener with that callback;
 * - "button positive|negative|neutral": clicks that button of the dialog on screen;
 * - an activity step: start, restartActivity, resume, pause, stop, destroy, newIntent, saveState,
 *   restoreState, rotate, result, grant, deny (the last permission request), back, backKey.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /**
     * Searched in this order when UnityActivity has no matching instance method, so the earlier
     * class wins when both have a name.
     */
    private static final Class<?>[] STATIC_TARGETS = { MHUtil.class, PersistPathMgr.class };
    /**
     * Set by play before any line runs; run and all its commands go through it.
     */
    private ActivityController<UnityActivity> controller;
    /**
     * The dialog idle printed last, so each dialog is announced only once.
     */
    private AlertDialog shownDialog;

    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner build the sandbox play needs; a plain
        // main would run with no Android at all.
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the app as Android would: normal permissions granted at install, a file URI handed
     * beyond the app refused (from Android 7), then the launcher.
     */
    public static ActivityController<UnityActivity> launch() throws Exception {
        // These recorders are static and outlive any activity, so each launch empties them and
        // tests read only what happened since.
        UnityPlayer.messages.clear();
        SuperHelper.calls.clear();
        SuperHelper.kept.clear();
        SuperHelper.paid = false;
        // ZEventCenter's map is private, so reflection clears it; otherwise listeners left by an
        // earlier activity would still receive events.
        Field listeners = com.velnolix.ecy_main.event.ZEventCenter.class.getDeclaredField("listenerMaps");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, and anything not on that list stays
        // ungranted until it is requested at run time.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        // setup runs create, start, post-create and resume and makes the activity visible, as a
        // launcher start would.
        return Robolectric.buildActivity(UnityActivity.class).setup();
    }

    /** The user answers the pending permission request with this result for each, as Android hands it back. */
    public static void answerPermissions(Activity activity, int result) {
        // Every name in the last request gets the same result; for example, two names answered
        // with DENIED give {DENIED, DENIED}.
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[requested.length];
        Arrays.fill(results, result);
        // The answer goes back through the activity the request started for result, with the names
        // and results as extras, in the shape Android's permission screen returns.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, requested)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The SDK's user or server answers the newest kept listener that has this callback. */
    public static void answer(String callback, String arg) throws Exception {
        // Walks the kept listeners from newest to oldest, so a callback goes to the listener kept
        // most recently.
        for (int i = SuperHelper.kept.size() - 1; i >= 0; i--) {
            Object listener = SuperHelper.kept.get(i);
            // Only methods of the interfaces the listener's class implements are searched, and the
            // first one whose name matches is called.
            for (Class<?> type : listener.getClass().getInterfaces()) {
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(callback)) {
                        Class<?>[] params = method.getParameterTypes();
                        // A callback with no parameters ignores arg; otherwise arg is converted to
                        // the first parameter's type, so "false" becomes false for a boolean.
                        method.invoke(listener, params.length == 0 ? new Object[0]
                                : new Object[] { convert(arg, params[0]) });
                        return;
                    }
                }
            }
        }
        throw new IllegalStateException("no kept listener has " + callback);
    }

    /** Runs work that ends the JVM, and gives the exit status it asked for (null for none). */
    public static Integer exitStatus(Callable<?> work) throws Exception {
        // A one-element array lets the anonymous manager write the status back out.
        Integer[] status = { null };
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes so the work runs normally; only System.exit is turned into
        // an exception that records its code.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            work.call();
        } catch (SecurityException | InvocationTargetException e) {
            // An exit made inside a reflective call arrives wrapped in InvocationTargetException,
            // so both kinds are caught, and anything thrown without an exit is rethrown.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            // The previous manager is restored even on failure, so later code can exit normally.
            System.setSecurityManager(before);
        }
        // Null when the work returned without trying to exit.
        return status[0];
    }

    @Test
    public void play() throws Exception {
        controller = launch();
        // Lets whatever launch posted run, and prints any dialog shown at start.
        idle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The limit -1 keeps trailing empty fields, so "Name" followed by a tab passes one
            // empty argument instead of none.
            String[] fields = line.split("\t", -1);
            try {
                run(fields[0].trim(), Arrays.copyOfRange(fields, 1, fields.length));
            } catch (Exception e) {
                // A reflective call wraps the real error; printing its cause shows what the method
                // threw, and the loop goes on to the next line.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            idle();
        }
    }

    private void run(String name, String[] args) throws Exception {
        UnityActivity activity = controller.get();
        // The activity's instance methods come first; static ones are searched only when none
        // matches.
        Method method = find(UnityActivity.class, name, args.length, false);
        Object target = activity;
        for (int i = 0; method == null && i < STATIC_TARGETS.length; i++) {
            method = find(STATIC_TARGETS[i], name, args.length, true);
            // A null target tells Method.invoke this is a static call.
            target = null;
        }
        if (method != null) {
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                // Arguments missing from the line are passed as "" and then converted, so an
                // omitted int fails to parse while an omitted String arrives empty.
                values[i] = convert(i < args.length ? args[i] : "", params[i]);
            }
            Object result = method.invoke(target, values);
            // Returned values are echoed, for example "=> 1.0.0" for GetMainVersion; void calls
            // print nothing.
            if (method.getReturnType() != void.class) {
                System.out.println("=> " + result);
            }
            return;
        }
        switch (name) {
            // Command words are reached only when no method carries the name; an sdk line with no
            // callback field fails with an index error, which play prints.
            case "sdk": answer(args[0], args.length > 1 ? args[1] : null); break;
            case "button": click(args[0]); break;
            case "start": controller.start(); break;
            // Runs onRestart and then onStart, as the call list in SdkBridgeTest shows.
            case "restartActivity": controller.restart(); break;
            case "resume": controller.resume(); break;
            case "pause": controller.pause(); break;
            case "stop": controller.stop(); break;
            case "destroy": controller.destroy(); break;
            case "newIntent": controller.newIntent(new Intent(Intent.ACTION_VIEW)); break;
            case "saveState": controller.saveInstanceState(new Bundle()); break;
            case "restoreState": controller.restoreInstanceState(new Bundle()); break;
            case "rotate":
                // Copies the current configuration and flips only the orientation: landscape
                // becomes portrait, and anything else becomes landscape.
                Configuration config = new Configuration(activity.getResources().getConfiguration());
                config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                controller.configurationChange(config);
                break;
            case "result":
                // onActivityResult is protected, so it is looked up on Activity and made
                // accessible; invoke still dispatches virtually, so an override in the activity
                // runs.
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, 1, Activity.RESULT_OK, new Intent());
                break;
            case "grant":
            case "deny":
                // Answers the newest permission request for all its names at once.
                answerPermissions(activity, name.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                break;
            case "back": activity.onBackPressed(); break;
            // Sends one ACTION_DOWN key event with repeat count 0, whereas back calls
            // onBackPressed directly.
            case "backKey": activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
            default: System.out.println("unknown: " + name);
        }
    }

    /** The method with this many parameters, else one with more (the missing ones are ""). */
    private static Method find(Class<?> type, String name, int count, boolean statics) {
        // Holds a longer overload in case no exact match turns up; when several are longer, the
        // last one listed wins.
        Method longer = null;
        for (Method method : type.getMethods()) {
            // Statics match only when statics is true and instance methods only when it is false,
            // so run never calls a static of UnityActivity.
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == statics) {
                if (method.getParameterCount() == count) {
                    return method;
                }
                // A method with fewer parameters than given arguments never matches, so two fields
                // for a one-parameter method fall through to the command words.
                if (method.getParameterCount() > count) {
                    longer = method;
                }
            }
        }
        return longer;
    }

    private static Object convert(String text, Class<?> type) {
        // Ints and booleans are trimmed first; Boolean.parseBoolean gives false for anything but
        // "true" in any letter case.
        if (type == int.class) {
            return Integer.parseInt(text.trim());
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(text.trim());
        }
        if (type == String[].class) {
            // An empty field becomes an empty array rather than an array holding one empty name.
            return text.isEmpty() ? new String[0] : text.split(",");
        }
        if (type == int[].class) {
            // Splits on commas and drops blank items; for example "1, 2,,3" gives {1, 2, 3}.
            return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
        }
        // Every other type gets the raw text, which is what String parameters expect.
        return text;
    }

    private void click(String which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already have been dismissed, so a click needs one that is still
        // showing.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("no dialog on screen");
            return;
        }
        // Any word other than positive or negative clicks the neutral button.
        int button = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : which.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        dialog.getButton(button).performClick();
    }

    /** Lets the main looper run what is due, and shows a dialog that has just opened. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed once: it must differ from the one shownDialog remembers and still be
        // showing after the looper ran.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            StringBuilder buttons = new StringBuilder();
            for (int id : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
                // Only visible buttons are listed, so a dialog with no neutral button shows two.
                if (dialog.getButton(id).getVisibility() == android.view.View.VISIBLE) {
                    buttons.append(" [").append(dialog.getButton(id).getText()).append(']');
                }
            }
            // The output looks like "dialog: Update / A new version [Yes] [Later]".
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + buttons);
        }
    }
}
