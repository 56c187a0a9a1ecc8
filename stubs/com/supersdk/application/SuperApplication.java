// Stand-in for the channel SDK's application class: it only reports that it was created.
package com.supersdk.application;

import android.app.Application;

import com.supersdk.presenter.SuperHelper;

public class SuperApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SuperHelper.record("application_onCreate");
    }
}
