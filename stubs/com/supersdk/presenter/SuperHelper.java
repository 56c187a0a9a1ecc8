// Stand-in for the channel SDK's entry point. Each call is printed with its data and recorded.
// It answers nothing by itself except pay (pay_defeat, unpaid, unless a test's own call set it
// paid) and logout (logout_success to its listener and to the registered one). Every other
// listener is kept, so that the caller can play the SDK's user or server and answer it.
package com.supersdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuperHelper {
    private static final SuperHelper api = new SuperHelper();
    /** Every call the SDK was handed, as "name data...", oldest first. */
    public static final List<String> calls = new ArrayList<>();
    /** Listeners waiting for an answer, oldest first. */
    public static final List<Object> kept = new ArrayList<>();
    /** Only a test's own call sets this; the SDK answers unpaid otherwise. */
    public static boolean paid = false;
    private LogoutListen logoutListen;

    public static SuperHelper geApi() {
        return api;
    }

    public static void record(String name, Object... data) {
        StringBuilder line = new StringBuilder(name);
        for (Object item : data) {
            line.append(' ').append(item instanceof Object[] ? Arrays.toString((Object[]) item)
                    : item instanceof int[] ? Arrays.toString((int[]) item) : String.valueOf(item));
        }
        System.out.println("SDK <- " + line);
        calls.add(line.toString());
    }

    public static void keep(String name, Object listener, Object... data) {
        record(name, data);
        kept.add(listener);
    }

    public void activity_creat(Activity activity, Bundle bundle) {
        record("activity_creat", activity.getClass().getSimpleName(), bundle);
    }

    public void register_logoutListen(LogoutListen listen) {
        record("register_logoutListen");
        logoutListen = listen;
    }

    public void login(LoginListen listen) {
        keep("login", listen);
    }

    public void canEnter(GameInfor data, CanEnterListen listen) {
        keep("canEnter", listen, data);
    }

    public void setData(GameInfor data, GameInforListen listen) {
        keep("setData", listen, data);
    }

    public void pay(SupersdkPay data, PayListen listen) {
        record("pay", data);
        if (paid) {
            listen.pay_success("paid");
        } else {
            listen.pay_defeat("unpaid");
        }
    }

    public void logout(LogoutListen listen) {
        record("logout");
        listen.logout_success("logout");
        if (logoutListen != null) {
            logoutListen.logout_success("logout");
        }
    }

    public void EndGame(LogoutGameListen listen) {
        keep("EndGame", listen);
    }

    public void activity_start() {
        record("activity_start");
    }

    public void activity_restart() {
        record("activity_restart");
    }

    public void activity_resume() {
        record("activity_resume");
    }

    public void activity_pause() {
        record("activity_pause");
    }

    public void activity_stop() {
        record("activity_stop");
    }

    public void activity_destroy() {
        record("activity_destroy");
    }

    public void activity_Result(int requestCode, int resultCode, Intent data) {
        record("activity_Result", requestCode, resultCode, data);
    }

    public void activity_newIntent(Intent intent) {
        record("activity_newIntent", intent);
    }

    public void activity_save_instance_state(Bundle outState) {
        record("activity_save_instance_state", outState);
    }

    public void activity_restore_instance_state(Bundle savedInstanceState) {
        record("activity_restore_instance_state", savedInstanceState);
    }

    public void activity_RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("activity_RequestPermissionsResult", requestCode, permissions, grantResults);
    }

    public void activity_configurationChanged(Configuration newConfig) {
        record("activity_configurationChanged", newConfig.orientation);
    }
}
