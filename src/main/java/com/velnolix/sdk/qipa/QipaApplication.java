/*
 * Runs the SDK application base class's creation step, then prints an init line to standard
 * output.
 */
package com.velnolix.sdk.qipa;

import com.supersdk.application.SuperApplication;

public class QipaApplication extends SuperApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        System.out.println("QipaSDK app init");
    }
}
